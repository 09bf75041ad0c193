package com.dalnolin.blocks.tangram;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's legacy Paint gives every text empty bounds at any size, so ScoreDialogs.fitTextSize,
 * which grows the size until the bounds pass the view's limits, would never end (native graphics
 * has no Linux arm64 library). This gives bounds that grow with the text size, as a font's do.
 * For the tests that open such dialogs; the launcher's native graphics measures for real.
 */
@Implements(Paint.class)
public class TextBoundsPaint extends ShadowPaint {
    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, (int) -getTextSize(), (int) (getTextSize() * (end - start) / 2), 0);
    }
}
