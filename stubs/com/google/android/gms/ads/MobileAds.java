// Stand-in for the Google Mobile Ads SDK, which is not served here: it records the set-up call
// and serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
