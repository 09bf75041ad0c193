// Stand-in for the Google Mobile Ads SDK's interstitial: loading always succeeds at once, and a
// show only counts, so that callers can see that an interstitial was asked for.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private static int showCount = 0;

    private String adUnitId;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        showCount++;
    }

    public static int getShowCount() {
        return showCount;
    }
}
