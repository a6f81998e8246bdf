/* Stand-in for the Google Mobile Ads SDK (not usable here): no ad is ever served. */
package com.google.android.gms.ads;

/** What every load reports: no ad was served. */
public class LoadAdError {
}
