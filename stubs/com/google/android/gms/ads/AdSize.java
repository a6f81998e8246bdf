/* Stand-in for the Google Mobile Ads SDK (not usable here): no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size; only its width in dp is kept. */
public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width);
    }
}
