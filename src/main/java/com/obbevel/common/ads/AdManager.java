/*
 * Holds the banner and interstitial ad units and creates, loads and shows them. isAdEnabled reads
 * the static ObbevelActivity.adsDisabled at each call, so a change takes effect at the next call.
 * The call order is attachBanner, then setSecondaryAdUnitId, then loadAds; showInterstitial does
 * nothing until an interstitial has loaded.
 */
package com.obbevel.common.ads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obbevel.common.ObbevelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner and the interstitial. Nothing is attached, loaded or shown while ads are disabled.
 */
public class AdManager implements AdsHolder {

    private final Activity activity;
    private final String bannerAdUnitId;
    private String interstitialAdUnitId;
    private AdView banner;
    private InterstitialAd interstitial;
    /**
     * Starts empty and nothing here adds to it; callers fill the returned list themselves.
     */
    private final List<View> extraViews = new ArrayList<View>();

    public AdManager(Activity activity, String bannerAdUnitId) {
        this.activity = activity;
        this.bannerAdUnitId = bannerAdUnitId;
    }

    public void setSecondaryAdUnitId(String adUnitId) {
        interstitialAdUnitId = adUnitId;
    }

    public void attachBanner(RelativeLayout container) {
        if (!isAdEnabled()) {
            return;
        }
        // Each call creates and adds another AdView; the field keeps only the latest one.
        banner = new AdView(activity);
        banner.setAdUnitId(bannerAdUnitId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(banner, params);
    }

    public void loadAds() {
        if (!isAdEnabled()) {
            return;
        }
        // The banner is loaded only if attachBanner has run while ads were enabled.
        if (banner != null) {
            banner.loadAd(new AdRequest.Builder().build());
        }
        // The interstitial is created once, on the first load after a secondary id is set. A later
        // setSecondaryAdUnitId has no effect on an interstitial that already exists.
        if (interstitial == null && interstitialAdUnitId != null) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(interstitialAdUnitId);
        }
        // A request is sent only when nothing is loaded yet, so repeated loadAds calls don't
        // replace a ready ad.
        if (interstitial != null && !interstitial.isLoaded()) {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Never requests an ad itself; only loadAds loads a new one.
     */
    public void showInterstitial() {
        if (isAdEnabled() && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public boolean isAdEnabled() {
        return !ObbevelActivity.adsDisabled;
    }

    @Override
    public boolean isBannerVisible() {
        // True as soon as a banner is attached, even before any ad has loaded.
        return isAdEnabled() && banner != null;
    }

    @Override
    public List<View> getExtraViews() {
        return extraViews;
    }
}
