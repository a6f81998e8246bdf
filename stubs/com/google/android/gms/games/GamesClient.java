/* Stand-in for Google Play Games (not served): keeps the local player's achievements and scores per id. */
package com.google.android.gms.games;

import android.view.View;

/** No popups are shown, so the view is not kept. */
public class GamesClient {
    public void setViewForPopups(View view) {
    }
}
