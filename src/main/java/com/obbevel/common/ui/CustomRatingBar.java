/*
 * Draws five stars in a row and sets a rating of 1 to 5 from where a touch lands. The rating
 * starts at 0, so all stars show off until the first touch. Each touch event recomputes the rating
 * and redraws the stars. Releasing the finger performs a click, so a click listener can read
 * getRating.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbevel.common.AppResources;

/**
 * Five stars in a row. A touch picks 1 to 5 stars from where it lands and performs a click.
 */
public class CustomRatingBar extends LinearLayout {

    private static final int STARS = 5;
    private int rating = 0;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            addView(new ImageView(context));
        }
        showRating();
    }

    /**
     * Replaces the layout params of every star, so it only has an effect after the constructor has
     * added the five children.
     */
    public void setStarSize(int width, int height) {
        for (int i = 0; i < STARS; i++) {
            getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
    }

    public float getRating() {
        return rating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0) {
            // Example: with a width of 500 and x of 320, 320 * 5 / 500 = 3.2 truncates to 3, plus
            // 1 gives 4 stars. Touches left of or beyond the view are clamped to 1 and 5.
            rating = Math.max(1, Math.min(STARS, (int) (event.getX() * STARS / getWidth()) + 1));
            showRating();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true on every event keeps the following move and up events coming to this
        // view.
        return true;
    }

    private void showRating() {
        // The first rating children show star_on, and the rest show star_off.
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < rating ? AppResources.Drawables.star_on : AppResources.Drawables.star_off);
        }
    }
}
