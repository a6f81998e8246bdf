/*
 * Robolectric tests of the main screen: the tabs and their sign lists, tapping a sign through to
 * DetalhesActivity with its help and one-time tip, and the privacy dialog opened from the drawer.
 * list finds a tab's page fragment by the tag FragmentPagerAdapter gives it. row reads the
 * description of a row that has been laid out; for a row that is not laid out the holder is null
 * and the test fails.
 */
package com.nornerio.android.icnh.sinalizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static RecyclerView list(MainActivity activity, int tab) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + tab)
                .requireView().findViewById(R.id.my_recycler_view);
    }

    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtDescricao)).getText().toString();
    }

    @Test
    public void tabsListTheSignsOfTheirGroup() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Nine tabs, one per Grupos value.
        assertEquals(9, tabs.getTabCount());
        assertEquals("Advertência", tabs.getTabAt(0).getText().toString());
        RecyclerView advertencia = list(activity, 0);
        // The first tab, Advertência, lists 22 signs.
        assertEquals(22, advertencia.getAdapter().getItemCount());
        assertEquals("Curva acentuada à esquerda", row(advertencia, 0));

        // Idling lets the pager build the new page and the tab listener recolour the toolbar.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Regulamentação", tabs.getTabAt(1).getText().toString());
        assertEquals("Parada obrigatória", row(list(activity, 1), 0));
        // The toolbar takes the regulation colour once that tab is selected.
        assertEquals(activity.getColor(R.color.colorReg), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void tappingASignOpensItsDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 3 of the regulation tab is R-4a; clicking it starts DetalhesActivity.
        list(main, 1).findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetalhesActivity.class.getName(), intent.getComponent().getClassName());

        DetalhesActivity detalhes = Robolectric.buildActivity(DetalhesActivity.class, intent).setup().get();
        ViewPager pager = detalhes.findViewById(R.id.container);
        // The details pager holds 20 pages and opens on the tapped sign.
        assertEquals(20, pager.getAdapter().getCount());
        // instantiateItem returns the fragment of the current page, so its views can be read.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).requireView();
        assertEquals("R-4a", ((TextView) page.findViewById(R.id.txtCodigo)).getText().toString());
        assertEquals("Proibido virar à esquerda", ((TextView) page.findViewById(R.id.txtDescricao)).getText().toString());
        // The name of the sign's sub-group is shown with it.
        assertEquals("Conversão e retorno", ((TextView) page.findViewById(R.id.txtGrupoSinais)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.txtSignificado)).getText().toString().contains("conversão à esquerda"));

        shadowOf(detalhes).clickMenuItem(R.id.item_details_help);
        Dialog help = ShadowDialog.getLatestDialog();
        // The help text is the regulation one, chosen from the sign's group.
        assertEquals(detalhes.getString(R.string.detalhes_reg), ((TextView) help.findViewById(android.R.id.message)).getText().toString());

        // the first-time tip goes away for good once its button is pressed
        detalhes.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Once the tip's action has been pressed, a new details screen opened with the same intent
        // shows no tip.
        DetalhesActivity again = Robolectric.buildActivity(DetalhesActivity.class, intent).setup().get();
        // Idling first means any posted snackbar would already be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.findViewById(com.google.android.material.R.id.snackbar_action));
    }

    @Test
    public void privacyTermsShowAndClose() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_privacidade, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog sits on the framework fragment manager under "privacy", where MainActivity
        // shows it.
        PrivacyFragment privacy = (PrivacyFragment) activity.getFragmentManager().findFragmentByTag("privacy");
        assertEquals(activity.getString(R.string.privacy_term), ((TextView) privacy.getView().findViewById(R.id.txtPrivacy)).getText().toString());

        // The close button removes the dialog.
        privacy.getView().findViewById(R.id.btnFechar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isAdded());
    }
}
