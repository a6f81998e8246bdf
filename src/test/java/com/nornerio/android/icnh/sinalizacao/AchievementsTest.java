/*
 * Robolectric tests of the game rewards. They build ResultadoActivity from result extras, or play
 * a full hard game into it, then read what was recorded in the static UNLOCKED set, STEPS map and
 * SCORES map of the games clients. Because that state is static it outlives a test, so newPlayer
 * clears it before each test and between the cases of one test.
 */
package com.nornerio.android.icnh.sinalizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Set<String> unlocked = AchievementsClient.UNLOCKED;

    @Before
    public void newPlayer() {
        unlocked.clear();
        AchievementsClient.STEPS.clear();
        LeaderboardsClient.SCORES.clear();
    }

    /**
     * TOTAL is always hits plus misses, the time is always 60000 ms and regulation is always on;
     * allGroups turns on both other groups, and the list of missed signs is empty.
     */
    private ResultadoActivity result(boolean dificil, int acertos, int erros, boolean allGroups) {
        Intent intent = new Intent(context, ResultadoActivity.class).putExtra("IS_DIF", dificil)
                .putExtra("ACERTOS", acertos).putExtra("ERROS", erros).putExtra("TOTAL", acertos + erros).putExtra("TIMER", 60000L)
                .putExtra("IS_REG", true).putExtra("IS_ADV", allGroups).putExtra("IS_AUX", allGroups)
                .putExtra("SINALIZACOES_ERROS", new String[0]);
        // setup() runs the activity through create, start and resume, so the rewards are recorded
        // before it returns.
        return Robolectric.buildActivity(ResultadoActivity.class, intent).setup().get();
    }

    @Test
    public void perfectHardGameOfAllSignsUnlocksAndSubmits() {
        // Asks for 1000 questions, more than there are signs; the game still ends, with the 52
        // hits asserted below.
        Intent all = new Intent(context, GameDificilActivity.class).putExtra("NUM_PER", 1000);
        GameDificilActivity game = Robolectric.buildActivity(GameDificilActivity.class, all).setup().get();
        View button = game.findViewById(R.id.fabExt);
        // The expected text is typed in; the first click checks it and the second moves on, which
        // after the last question starts the result screen.
        for (int question = 0; question < game.numeroPerguntasQuiz; question++) {
            ((TextView) game.findViewById(R.id.txtResposta)).setText(game.respostaSinalizacaoAtual);
            button.performClick();
            button.performClick();
        }
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(52, intent.getIntExtra("ACERTOS", 0));
        ResultadoActivity result = Robolectric.buildActivity(ResultadoActivity.class, intent).setup().get();

        assertTrue(unlocked.contains("achievement_bem_jogado__modo_difcil"));
        assertTrue(unlocked.contains("achievement_perfeito__modo_difcil"));
        assertTrue(unlocked.contains("achievement_grande_mestre_das_sinalizaes"));
        // The incremental achievement gets a single step for this run.
        assertEquals(1, (int) AchievementsClient.STEPS.get("achievement_lenda_das_sinalizaes"));
        // The leaderboard score is the TIMER value the game passed on.
        assertEquals(intent.getLongExtra("TIMER", 0), (long) LeaderboardsClient.SCORES.get("leaderboard_todasplacasmododificil"));

        // the results menu opens the stand-in's screens
        shadowOf(result).clickMenuItem(R.id.nav_conquistas);
        // Idling the main looper lets the activity started by the menu be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.google.android.gms.games.ACHIEVEMENTS", shadowOf(result).getNextStartedActivity().getAction());
        shadowOf(result).clickMenuItem(R.id.nav_placares);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.google.android.gms.games.LEADERBOARDS", shadowOf(result).getNextStartedActivity().getAction());
    }

    @Test
    public void achievementAndLeaderboardRules() {
        // Easy, 10 of 10, all groups: both easy rewards and the 10-sign easy score, but no master
        // award and no steps.
        result(false, 10, 0, true);
        assertTrue(unlocked.contains("achievement_perfeito__modo_fcil"));
        assertTrue(unlocked.contains("achievement_bem_jogado__modo_fcil"));
        assertFalse(unlocked.contains("achievement_mestre_das_sinalizaes"));
        assertTrue(AchievementsClient.STEPS.isEmpty());
        assertEquals(60000L, (long) LeaderboardsClient.SCORES.get("leaderboard_10placasmodofacil"));

        newPlayer();
        // Hard, 7 of 10: only the hard well-played award, and no score.
        result(true, 7, 3, true);
        assertEquals(Set.of("achievement_bem_jogado__modo_difcil"), unlocked);
        assertTrue(LeaderboardsClient.SCORES.isEmpty());

        newPlayer();
        // Hard, 15 of 15, regulation only: perfect is unlocked, yet no score is posted.
        result(true, 15, 0, false);
        assertTrue(unlocked.contains("achievement_perfeito__modo_difcil"));
        assertTrue(LeaderboardsClient.SCORES.isEmpty());
    }
}
