package com.obbevel.common.ads;

import android.view.View;

import java.util.List;

public interface AdsHolder {

    boolean isAdEnabled();

    boolean isBannerVisible();

    /**
     * Views shown above a dialog's panel; each is a LinearLayout.
     */
    List<View> getExtraViews();
}
