/* Stand-in for Google Play Games (not served): keeps the local player's achievements and scores per id. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    /** Last score submitted, per leaderboard id. */
    public static final Map<String, Long> SCORES = new HashMap<>();

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.LEADERBOARDS"));
    }

    public void submitScore(String leaderboardId, long score) {
        SCORES.put(leaderboardId, score);
    }
}
