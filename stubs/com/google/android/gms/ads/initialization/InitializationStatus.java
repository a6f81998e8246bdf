/* Stand-in for the Google Mobile Ads SDK (not usable here): no ad is ever served. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
