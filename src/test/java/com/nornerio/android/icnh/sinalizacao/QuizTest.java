/*
 * Robolectric tests of the quiz flow: the setup screen that builds the game intent, the easy game
 * with four option buttons and the hard game with a typed answer. Games are started through game
 * with only regulation signs. option, albumItem and background read the screen and the saved album
 * after each click, and tests read the current code and answer before pressing next, because next
 * replaces them. The sounds' media info is registered before each test so the player can prepare
 * them.
 */
package com.nornerio.android.icnh.sinalizacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import org.robolectric.RuntimeEnvironment;

import com.nornerio.android.icnh.sinalizacao.model.Album;
import com.nornerio.android.icnh.sinalizacao.model.AlbumItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The four answer buttons of an easy question, in screen order.
     */
    private static final int[] OPTIONS = {R.id.rdoResp1, R.id.rdoResp2, R.id.rdoResp3, R.id.rdoResp4};
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void soundsHaveMediaInfo() {
        // As a device's media framework would, Robolectric's MediaPlayer gets to know the sounds.
        for (int sound : new int[]{R.raw.pop, R.raw.drop}) {
            // Each sound's resource URI gets a duration of 100 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    private <T extends Activity> ActivityController<T> game(Class<T> type, int questions) {
        // Only the regulation group is on, so every question comes from it.
        Intent intent = new Intent(context, type).putExtra("NUM_PER", questions)
                .putExtra("IS_REG", true).putExtra("IS_ADV", false).putExtra("IS_AUX", false);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Reads a fresh album every time, so it sees what the game has saved; returns null when no
     * item has the code.
     */
    private AlbumItem albumItem(String codigo) {
        for (AlbumItem item : new Album(context, Album.SAVE_STRING).getAlbum()) {
            if (item.getCodigo().equals(codigo)) return item;
        }
        return null;
    }

    /**
     * With right true it returns the button showing the answer; with right false it returns the
     * first button that does not; it returns null if none matches.
     */
    private static AppCompatButton option(Activity game, boolean right, String answer) {
        for (int id : OPTIONS) {
            AppCompatButton button = game.findViewById(id);
            if (button.getText().toString().equals(answer) == right) return button;
        }
        return null;
    }

    /**
     * Assumes the background is a ColorDrawable; any other drawable throws ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void setupStartsTheGameWithTheChosenCountAndGroups() {
        PreferenciasActivity setup = Robolectric.buildActivity(PreferenciasActivity.class).setup().get();
        // the interstitial load fails, which shows the start buttons
        assertEquals(View.VISIBLE, setup.findViewById(R.id.buttonFacil).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.progress_indicator).getVisibility());
        NumberPicker wheel = setup.findViewById(R.id.numberPicker);
        assertArrayEquals(new String[]{"10", "15", "25", "50", "Todas"}, wheel.getDisplayedValues());
        // Value 2 ends up as NUM_PER 15 in the intent checked below.
        wheel.setValue(2);
        shadowOf(setup).clickMenuItem(R.id.item_details_help);
        assertEquals(setup.getString(R.string.preferencias_dialog_google_play_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        setup.findViewById(R.id.buttonDificil).performClick();
        // The hard button does not start the game yet; it asks for the groups first.
        assertNull(shadowOf(setup).getNextStartedActivity());
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking list item 1 leaves only IS_ADV set in the intent below.
        groups.getListView().performItemClick(null, 1, 1);
        groups.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the game start triggered by the positive button be recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(setup).getNextStartedActivity();
        assertEquals(GameDificilActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(15, intent.getIntExtra("NUM_PER", 0));
        assertFalse(intent.getBooleanExtra("IS_REG", true));
        assertTrue(intent.getBooleanExtra("IS_ADV", false));
        assertFalse(intent.getBooleanExtra("IS_AUX", true));
    }

    @Test
    public void easyGameIsPlayedToTheResult() {
        ActivityController<GameFacilActivity> controller = game(GameFacilActivity.class, 2);
        GameFacilActivity game = controller.get();
        // The code is read before answering, since the next button replaces it.
        String right = game.codigoSinalizacaoAtual;
        option(game, true, game.respostaSinalizacaoAtual).performClick();
        assertEquals(Color.parseColor(game.getString(R.string.BgButtonCorrect)), background(option(game, true, game.respostaSinalizacaoAtual)));
        // After an answer the feedback image's tag is no longer transparent.
        assertNotEquals(android.R.color.transparent, game.findViewById(R.id.imgResp1).getTag());
        // A right answer is saved to the album at once, marked new and easy but not hard.
        assertTrue(albumItem(right).isNovo() && albumItem(right).isFacil() && !albumItem(right).isDificil());

        game.findViewById(R.id.fabExt).performClick();
        String wrong = game.codigoSinalizacaoAtual;
        AppCompatButton chosen = option(game, false, game.respostaSinalizacaoAtual);
        chosen.performClick();
        // The chosen wrong button turns red, and the right one is still marked green.
        assertEquals(Color.parseColor(game.getString(R.string.BgButtonWrong)), background(chosen));
        assertEquals(Color.parseColor(game.getString(R.string.BgButtonCorrect)), background(option(game, true, game.respostaSinalizacaoAtual)));
        // A wrong answer leaves the easy flag unset.
        assertFalse(albumItem(wrong).isFacil());

        // Next on the last of 2 questions starts the result screen with 1 hit, 1 miss and the
        // missed code.
        game.findViewById(R.id.fabExt).performClick();
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultadoActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("ACERTOS", 0));
        assertEquals(1, result.getIntExtra("ERROS", 0));
        assertArrayEquals(new String[]{wrong}, result.getStringArrayExtra("SINALIZACOES_ERROS"));
    }

    @Test
    public void everyQuestionOffersFourOptionsWithTheRightOneOnce() {
        GameFacilActivity game = game(GameFacilActivity.class, 10).get();
        assertEquals(10, game.Perguntas.size());
        // Whatever option 1 holds, clicking it and then next moves through all 10 questions.
        for (int question = 0; question < 10; question++) {
            int right = 0;
            List<String> options = new ArrayList<>();
            for (int id : OPTIONS) {
                String text = ((TextView) game.findViewById(id)).getText().toString();
                options.add(text);
                if (text.equals(game.respostaSinalizacaoAtual)) right++;
            }
            // If the answer appears other than once, the failure message lists the four options.
            assertEquals(options.toString(), 1, right);
            // All four option texts are different.
            assertEquals(4, options.stream().distinct().count());
            game.findViewById(R.id.rdoResp1).performClick();
            game.findViewById(R.id.fabExt).performClick();
        }
    }

    @Test
    public void easyGameKeepsItsStateAndSettings() {
        ActivityController<GameFacilActivity> controller = game(GameFacilActivity.class, 3);
        GameFacilActivity game = controller.get();
        AppCompatButton chosen = option(game, false, game.respostaSinalizacaoAtual);
        int chosenId = chosen.getId();
        String codigo = game.codigoSinalizacaoAtual;
        chosen.performClick();

        // recreate rebuilds the activity from its saved state: same question, one miss, options
        // locked, next visible and the wrong colour kept.
        game = controller.recreate().get();
        assertEquals(codigo, game.codigoSinalizacaoAtual);
        assertEquals(1, game.getErros());
        assertFalse(game.findViewById(R.id.rdoResp1).isEnabled());
        assertEquals(View.VISIBLE, game.findViewById(R.id.fabExt).getVisibility());
        assertEquals(Color.parseColor(game.getString(R.string.BgButtonWrong)), background(game.findViewById(chosenId)));

        // sound and vibration toggles store their state
        shadowOf(game).clickMenuItem(R.id.item_menu_volume_on);
        // Both toggles are stored in settings as false; the default of true in the check means a
        // missing key would fail the test.
        shadowOf(game).clickMenuItem(R.id.item_menu_vibration_on);
        assertFalse(game.settings.getBoolean("isVolumeOn", true));
        assertFalse(game.settings.getBoolean("isVibrateOn", true));

        // back twice leaves
        game.onBackPressed();
        // The first back press does not leave; the second one finishes the activity.
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void hardGameIsPlayedToTheResult() {
        GameDificilActivity game = game(GameDificilActivity.class, 2).get();
        TextView answer = game.findViewById(R.id.txtResposta);
        TextView label = game.findViewById(R.id.lblResposta);
        View button = game.findViewById(R.id.fabExt);
        String right = game.codigoSinalizacaoAtual;

        // no speech recognizer here: the button focuses the field
        button.performClick();
        // Nothing was started, and focus moved to the answer field.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(answer.hasFocus());

        // the keyboard's send action confirms the answer
        answer.setText(" " + game.respostaSinalizacaoAtual.toUpperCase() + " ");
        // The answer is padded and in upper case yet still accepted, so the check trims it and
        // ignores case.
        answer.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(game.getString(R.string.gamedificil_correct), label.getText().toString());
        // Hard mode saves the sign as new and hard, not easy.
        assertTrue(albumItem(right).isNovo() && albumItem(right).isDificil() && !albumItem(right).isFacil());

        // Moves to question 2; its answer is read before the wrong text is sent.
        button.performClick();
        String expected = game.respostaSinalizacaoAtual;
        answer.setText("placa nenhuma");
        button.performClick();
        // A wrong answer shows the expected one in the label and locks the field.
        assertEquals(expected, label.getText().toString());
        assertFalse(answer.isEnabled());

        // Next after the last question starts the result screen, flagged as hard.
        button.performClick();
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultadoActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("IS_DIF", false));
        assertEquals(1, result.getIntExtra("ACERTOS", 0));
        assertEquals(1, result.getIntExtra("ERROS", 0));
    }

    @Test
    public void hardAnswerIgnoresCaseAccentsAndCommas() {
        GameDificilActivity game = game(GameDificilActivity.class, 1).get();
        TextView answer = game.findViewById(R.id.txtResposta);
        // The expected answer is set by hand; the typed text drops the accents and the comma and
        // has "ou" where the answer has "/", yet it is still counted as right.
        game.respostaSinalizacaoAtual = "Dê a preferência, à direita/esquerda";
        answer.setText("DE A PREFERENCIA A DIREITA OU ESQUERDA");
        game.findViewById(R.id.fabExt).performClick();
        assertEquals(1, game.getAcertos());
    }
}
