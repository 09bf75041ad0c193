/*
 * Fits the text to the view by shrinking its size at each layout, never above the size last set.
 * The size from the constructor or from setTextSize is kept as a ceiling in pixels. Each layout
 * measures the text with a copy of the paint, stepping down one pixel at a time from the ceiling
 * until the text fits the inner width and height. The fitted size is then applied through the
 * superclass, so the ceiling is left alone. Text changes and size changes request a layout, so the
 * fit runs again.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size is a largest size: at layout the text shrinks until it fits the
 * view's inner width and height.
 */
public class AutoResizeTextViewNew extends TextView {

    /**
     * The ceiling in pixels, because getTextSize reports pixels whatever unit was passed in.
     */
    private float maxTextSize;

    public AutoResizeTextViewNew(Context context) {
        this(context, null);
    }

    public AutoResizeTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only an outside call lands here and resets the ceiling; fitText calls super.setTextSize,
        // so shrinking never lowers the ceiling.
        maxTextSize = getTextSize();
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Compound padding includes the space taken by compound drawables, so the text is fitted
        // to the area it is actually drawn in.
        fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
    }

    private void fitText(int width, int height) {
        // With no room yet, as before the first real layout, or with no text, the current size
        // stays.
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        // A copy, so trying sizes never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Example: a ceiling of 48 px with text that first fits at 30 px checks 48, 47 and so on
        // down to 30. If nothing fits, the loop stops once the size is 1 or less.
        while (size > 1 && !fits(paint, size, width, height)) {
            size--;
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        // A single line is checked by its measured width and one line's font spacing; otherwise a
        // StaticLayout wraps the text at the width, and its total height is compared.
        if (getMaxLines() == 1) {
            return paint.measureText(getText().toString()) <= width && paint.getFontSpacing() <= height;
        }
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height && layout.getWidth() <= width;
    }
}
