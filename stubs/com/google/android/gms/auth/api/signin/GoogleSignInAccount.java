/* Stand-in for Google sign-in (not usable here): a signed-in local player. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
