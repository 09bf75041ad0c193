/*
 * Shows a short-lived text message over an activity: showPopup builds a TextView that ignores
 * touches and wraps it in a screen-sized PopupWindow that passes touches through. It shows the
 * window centred on the given view and posts a PopupDismisser on the shared static handler, which
 * dismisses the window after the delay. Screen size is read once, cached in a static field and
 * reused for all later popups.
 */
package com.obbevel.common.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbevel.common.AppResources;

public class TextPopup {

	/**
	 * The no-argument constructor binds to the Looper of the thread that loads this class, so
	 * every dismissal runs on that thread.
	 */
	private static Handler handler = new Handler();
	
	public static int colorCyan = Color.CYAN;
	public static int colorGreen = Color.GREEN;
	public static int colorBlue = Color.BLUE;
	public static int colorYellow = Color.YELLOW;
	public static int colorWhite = Color.WHITE;
	public static int colorRed = Color.RED;
	
	private static DisplayMetrics metrics = null;
	
	/**
	 * Filled from the first activity passed in; later calls reuse it without reading the display
	 * again.
	 */
	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		if (metrics == null) {
			metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}
	
	// Shows a centred, non-touchable text popup over the view and dismisses it after the given delay
	public static void showPopup(final Activity activity, View view, String popupText, int color,
			int textSize, int duration, Typeface typeface, int shadowColor) {
		
		final TextView popupTV = new TextView(activity) {
			@Override public boolean onTouchEvent(MotionEvent ev) { return false; }
		};
		popupTV.setText(popupText);
		popupTV.setTextSize(textSize);
		popupTV.setTextColor(color);
		popupTV.setTypeface(typeface);
		popupTV.setGravity(Gravity.CENTER);
		popupTV.setShadowLayer(3, 0, 0, shadowColor);
		
		try {
			// No window is created for a finishing activity; any exception while showing is caught
			// below and the call returns without a popup.
			if (!activity.isFinishing()) {
				
				final PopupWindow window = new PopupWindow(popupTV, 
						getDisplayMetrics(activity).widthPixels, getDisplayMetrics(activity).heightPixels, false);
				
				window.setTouchInterceptor(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) { return false; }
				});
				
				// With the window untouchable, taps go to whatever lies beneath it.
				window.setTouchable(false);

				window.setAnimationStyle(AppResources.Styles.AnimationPopup);
				window.showAtLocation(view, Gravity.CENTER, 0, 0);
				
				PopupDismisser dismisser = new PopupDismisser(window);
				
				// duration is in milliseconds: 2000 dismisses the window two seconds after it is
				// shown.
				handler.postDelayed(dismisser, duration);

			}
			
		} catch (Exception e) {
		}
	}
		
	// Dismisses the given popup window when run
	public static class PopupDismisser implements Runnable {

		PopupWindow popup;
		
		public PopupDismisser(PopupWindow popup) {
			this.popup = popup;
		}
		
		@Override
		public void run() {
			if (popup != null)
				try {
					popup.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
	}	

}
