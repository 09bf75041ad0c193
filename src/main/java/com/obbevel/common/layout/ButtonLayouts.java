/*
 * Sizes and places dialog buttons as fractions of the screen width. layoutButtons sets a shared
 * bottom margin, so it must run before the param builders. On a 1080-pixel-wide screen every
 * button is 250 by 100 with a top margin of 20, and side buttons sit 100 from their edge.
 */
package com.obbevel.common.layout;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * Places a dialog's buttons in its button row, sized from the screen width.
 */
public class ButtonLayouts {

    /**
     * Shared by every later buttonParams call until layoutButtons runs again; it stays 0 until
     * layoutButtons is first called.
     */
    private static int bottomMargin = 0;

    /**
     * With a banner on screen the buttons keep clear of it.
     */
    public static void layoutButtons(DisplayMetrics displayMetrics, boolean banner) {
        // Integer division truncates: at 1080 pixels the margin is 150 with a banner and 20
        // without.
        bottomMargin = banner ? displayMetrics.widthPixels * 5 / 36 : displayMetrics.widthPixels / 54;
    }

    public static RelativeLayout.LayoutParams leftButtonParams(DisplayMetrics displayMetrics) {
        RelativeLayout.LayoutParams params = buttonParams(displayMetrics);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = displayMetrics.widthPixels * 5 / 54;
        return params;
    }

    public static RelativeLayout.LayoutParams rightButtonParams(DisplayMetrics displayMetrics) {
        RelativeLayout.LayoutParams params = buttonParams(displayMetrics);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = displayMetrics.widthPixels * 5 / 54;
        return params;
    }

    public static RelativeLayout.LayoutParams centeredButtonParams(DisplayMetrics displayMetrics) {
        RelativeLayout.LayoutParams params = buttonParams(displayMetrics);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    private static RelativeLayout.LayoutParams buttonParams(DisplayMetrics displayMetrics) {
        // Width is 25/108 and height 5/54 of the screen width, keeping each button 2.5 times as
        // wide as it is tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 25 / 108, displayMetrics.widthPixels * 5 / 54);
        params.topMargin = displayMetrics.widthPixels / 54;
        params.bottomMargin = bottomMargin;
        return params;
    }
}
