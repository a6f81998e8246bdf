/*
 * Recolors an activity's widgets to match a sign group. A subclass assigns whichever protected
 * view fields its layout has, then calls changeTabColor. That method picks a main color and a
 * darker color for the group, tints every non-null view, colors the status bar and builds color
 * lists for checkable controls. The chosen group is kept in a static field, shared by every
 * activity of this kind for as long as the process lives, and getSetActivityGrupo reads it back.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.sinalizacao.model.Grupos;

public class ActivityBase extends AppCompatActivity {
    /**
     * Name of the shared preferences file that settings are read from and written to, for example
     * the album tip flag and the ads flag in AlbumActivity.
     */
    public static final String PREFS = "MySinalizacoesPrefs";
    /**
     * Static, so the group last set by changeTabColor carries over between activities; it stays
     * REGULAMENTACAO until the first call.
     */
    private static Grupos setActivityGrupo = Grupos.REGULAMENTACAO;
    /**
     * Views a subclass may bind; changeTabColor skips any that are still null when it runs.
     */
    protected Toolbar toolbar;
    protected TabLayout tabLayout;
    protected FloatingActionButton fab;
    protected ExtendedFloatingActionButton fabExt;
    protected NavigationView navigationView;
    protected BottomAppBar bottomAppBar;
    protected ArcProgress bar;
    protected AppCompatButton button;
    protected AppCompatButton button2;
    protected Snackbar snackbar;
    protected NumberPicker np;
    /**
     * Rebuilt on each changeTabColor call; the disabled entry and the enabled entry both hold the
     * dark group color.
     */
    protected ColorStateList colorStateList;
    /**
     * State sets matched in order against thumbColors and trackColors, and the first set that
     * matches wins. An enabled, checked control fails the first two sets and gets index 2, the
     * group color. A disabled control matches index 0 whether it is checked or not.
     */
    protected int[][] states;
    protected int[] thumbColors;
    protected int[] trackColors;

    /**
     * Reflects the latest call from any instance, and REGULAMENTACAO if there has been none.
     */
    protected static Grupos getSetActivityGrupo() {//        verifica o grupo selecionado anteriormente
        return setActivityGrupo;
    }

    /**
     * Sets the static group and picks two color resources. colorId is used for backgrounds and
     * progress text; buttonColorId, the dark variant, is used for button tints, dividers, the
     * snackbar action and the status bar. Views must be bound before the call, because only the
     * fields set at that moment are colored.
     */
    protected void changeTabColor(Grupos grupo) {
        // These defaults are kept for IDENTIFICACAO and for the default branch, which records
        // AUXILIARES for any group not listed.
        int colorId = R.color.colorAux;
        int buttonColorId = R.color.colorAuxDark;

        switch (grupo) {
            case ADVERTENCIA:
                setActivityGrupo = Grupos.ADVERTENCIA;
                colorId = R.color.colorAdv;
                buttonColorId = R.color.colorAdvDark;
                break;
            case REGULAMENTACAO:
                setActivityGrupo = Grupos.REGULAMENTACAO;
                colorId = R.color.colorReg;
                buttonColorId = R.color.colorRegDark;
                break;
            case OBRAS:
                setActivityGrupo = Grupos.OBRAS;
                colorId = R.color.colorObr;
                buttonColorId = R.color.colorObrDark;
                break;
            case IDENTIFICACAO:
                setActivityGrupo = Grupos.IDENTIFICACAO;
                break;
            case ORIENTACAO:
                setActivityGrupo = Grupos.ORIENTACAO;
                colorId = R.color.colorInd;
                buttonColorId = R.color.colorIndDark;
                break;
            case ATRATIVOS_TURISTICOS:
                setActivityGrupo = Grupos.ATRATIVOS_TURISTICOS;
                colorId = R.color.colorAtr;
                buttonColorId = R.color.colorAtrDark;
                break;
            default:
                setActivityGrupo = Grupos.AUXILIARES;
                break;
        }

        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorId));
        }

        if (tabLayout != null) {
            tabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorId));
        }

        if (fab != null) {
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), buttonColorId)));
        }

        if (fabExt != null) {
            fabExt.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), buttonColorId)));
        }

        if (bottomAppBar != null) {
            bottomAppBar.setBackgroundTint(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), colorId)));
        }

        if (button != null) {
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), buttonColorId)));
            button.setTextColor(getResources().getColor(R.color.windowBackground));
        }

        if (button2 != null) {
            button2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), buttonColorId)));
            button2.setTextColor(getResources().getColor(R.color.windowBackground));
        }

        if (snackbar != null) {
            snackbar.setActionTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), buttonColorId)));
        }

        if (bar != null) {
            bar.setTextColor(ContextCompat.getColor(getApplicationContext(), colorId));
            bar.setFinishedStrokeColor(ContextCompat.getColor(getApplicationContext(), buttonColorId));
        }

        if (np != null) {
            np.setDividerColor(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), buttonColorId)));
        }

//        Esta parte do código troca a cor do cabeçalho da NavigationView
        if (navigationView != null) {
            // Expects a header view at index 0; only that header takes the main color, not the
            // whole drawer.
            View headerView = navigationView.getHeaderView(0);
            headerView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorId));
        }

        // The status bar always takes the dark variant, whichever views are bound.
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), buttonColorId));

        colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        ContextCompat.getColor(getApplicationContext(), buttonColorId),
                        ContextCompat.getColor(getApplicationContext(), buttonColorId)
                }
        );

        // These arrays are only stored here, in protected fields; this method applies them to no
        // view.
        states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        thumbColors = new int[]{
                Color.parseColor("#48E0E0E0"),//        cor quando desabilitado
                Color.parseColor("#F5F5F5"),//        cor quando habilitado
                ContextCompat.getColor(getApplicationContext(), buttonColorId)//        cor quando selecionado
        };

        // The checked track reuses the RGB of the main color with alpha 100 out of 255. For
        // example, an opaque main color 0xFF123456 becomes 0x64123456.
        trackColors = new int[]{//        cor da trilha
                Color.parseColor("#48757575"),//        cor quando desabilitado
                Color.parseColor("#9E9E9E"),//        cor quando habilitado
                Color.argb(100,//        cor quando selecionado
                        Color.red(ContextCompat.getColor(getApplicationContext(), colorId)),
                        Color.green(ContextCompat.getColor(getApplicationContext(), colorId)),
                        Color.blue(ContextCompat.getColor(getApplicationContext(), colorId)))
        };
    }
}
