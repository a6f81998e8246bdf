package com.nornerio.android.icnh.sinalizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric tests of the results screen, built from intent extras describing a finished quiz.
 * The first pager page shows the score and its rating. The second page lists the wrongly answered
 * signs and opens their details. The menu shares the score or asks for a store rating. Back either
 * finishes or, once the approved-quiz count in the shared preferences is due, shows a like dialog
 * first.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultadoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MySinalizacoesPrefs", 0);

    /**
     * Builds a finished regular-and-warning game in easy mode. TOTAL is hits plus misses, and the
     * wrong sign codes go in SINALIZACOES_ERROS.
     */
    private ResultadoActivity result(int acertos, int erros, String... wrong) {
        Intent intent = new Intent(context, ResultadoActivity.class).putExtra("ACERTOS", acertos).putExtra("ERROS", erros)
                .putExtra("IS_DIF", false).putExtra("IS_REG", true).putExtra("IS_ADV", true).putExtra("IS_AUX", false)
                .putExtra("TOTAL", acertos + erros).putExtra("TIMER", 3725000L).putExtra("SINALIZACOES_ERROS", wrong);
        return Robolectric.buildActivity(ResultadoActivity.class, intent).setup().get();
    }

    /**
     * Pager fragments are found by the "android:switcher:<viewpager id>:<position>" tag that a
     * FragmentPagerAdapter gives them. requireView throws if that page has no view yet.
     */
    private static View page(ResultadoActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).requireView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsShowTheGameAndTheSignsToStudy() {
        ResultadoActivity activity = result(2, 1, "R_06c");
        View score = page(activity, 0);
        assertEquals("Precisa estudar", ((ArcProgress) score.findViewById(R.id.arc_progress)).getBottomText());
        assertEquals("Modo fácil", text(score, R.id.txtModo));
        // Counts are zero-padded to three digits, so 2 shows as "002".
        assertEquals("002", text(score, R.id.txtAcertos));
        assertEquals("001", text(score, R.id.txtErros));
        // IS_REG and IS_ADV true, with the other groups false, give this combined label.
        assertEquals("(Regulamentação e Advertência)", text(score, R.id.txtGrupo));
        // TIMER is 3725000 ms, which is 3725 s, or 1 h 2 min 5 s.
        assertEquals("01:02:05", text(score, R.id.txtTempo));

        RecyclerView study = page(activity, 1).findViewById(R.id.resultado_recycler_view);
        // One wrong code, "R_06c", gives exactly one row to study.
        assertEquals(1, study.getAdapter().getItemCount());
        View row = study.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Proibido parar e estacionar", text(row, R.id.txtDescricao));
        // Tapping a row opens the details screen for that sign's code.
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetalhesActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("R_06c", details.getStringExtra("ARG_POS"));

        shadowOf(activity).clickMenuItem(R.id.item_menu_share);
        // Sharing goes through a chooser, so the share text sits in the EXTRA_INTENT of the
        // started intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Acertei 2 de 3 placas no modo fácil do quiz de sinalização de trânsito!", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.item_menu_star);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work posted from the dialog click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // with no store app the screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.item_menu_star);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnAlbum).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Here no like dialog is due, so back finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scoreBandsGiveTheRating() {
        // Hit ratios are 1/1 = 100%, 9/10 = 90%, 4/5 = 80%, 7/10 = 70%, 7/20 = 35% and 1/3 ≈ 33%.
        // Both 35% and the 2/3 game above rate "Precisa estudar", while 33% already rates "Ruim".
        int[][] games = {{1, 0}, {9, 1}, {4, 1}, {7, 3}, {7, 13}, {1, 2}};
        String[] ratings = {"Perfeito", "Excelente", "Muito bom", "Bom", "Precisa estudar", "Ruim"};
        for (int i = 0; i < games.length; i++) {
            View score = page(result(games[i][0], games[i][1]), 0);
            assertEquals(ratings[i], ((ArcProgress) score.findViewById(R.id.arc_progress)).getBottomText());
        }
    }

    @Test
    public void likeDialogAppearsOnBackWhenDue() {
        // With three approved quizzes already stored, this perfect game makes the like dialog due.
        prefs.edit().putInt("qtyApprovedQuiz", 3).apply();
        ResultadoActivity activity = result(3, 0);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The read default is 1, so 2 proves the screen stored the count when it showed the
        // dialog.
        assertEquals(2, prefs.getInt("TimesThatShowLikeAppDialog", 1));
    }
}
