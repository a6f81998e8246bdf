/* Stand-in for Google Play Games (not served): keeps the local player's achievements and scores per id. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    /** Ids of the unlocked achievements. */
    public static final Set<String> UNLOCKED = new HashSet<>();
    /** Steps added so far, per incremental achievement id. */
    public static final Map<String, Integer> STEPS = new HashMap<>();

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.ACHIEVEMENTS"));
    }

    public void unlockImmediate(String id) {
        UNLOCKED.add(id);
    }

    public void increment(String id, int numSteps) {
        STEPS.merge(id, numSteps, Integer::sum);
    }
}
