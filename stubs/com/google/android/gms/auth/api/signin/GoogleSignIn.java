/* Stand-in for Google sign-in (not usable here): a signed-in local player. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    private static final GoogleSignInAccount LOCAL_PLAYER = new GoogleSignInAccount();

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return LOCAL_PLAYER;
    }
}
