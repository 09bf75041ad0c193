package com.obbevel.common.overlay;

import android.app.AlertDialog;
import android.app.Dialog;

import com.obbevel.common.AppResources;
import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.ads.AdsHolder;

/**
 * Shows the library's dialogs over the game, one at a time.
 */
public class OverlayManager {

    private static Dialog current;

    public static void show(Dialog dialog) {
        current = dialog;
        dialog.show();
    }

    /**
     * The banner of the ads holder stays where it is, under the dialog.
     */
    public static void show(Dialog dialog, AdsHolder adsHolder) {
        show(dialog);
    }

    public static void hide() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    /**
     * Tells the player that the ranking needs a connection.
     */
    public static void showOfflineNotice() {
        show(new AlertDialog.Builder(ActivityTracker.getInstance().getHolder().getActivity())
                .setMessage(AppResources.Strings.offline_notice)
                .setPositiveButton(android.R.string.ok, null)
                .create());
    }
}
