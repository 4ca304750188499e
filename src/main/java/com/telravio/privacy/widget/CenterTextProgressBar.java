/*
 * Paints a caller-set label in dark grey 12sp, centred over the stock horizontal bar; setting the
 * label redraws it.
 */
package com.telravio.privacy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar with a text (e.g. "42%") drawn in its middle. */
public class CenterTextProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String centerText = "";

    public CenterTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public String getCenterText() {
        return centerText;
    }

    public void setCenterText(String text) {
        // Null is stored as empty, so onDraw never hands drawText a null string.
        centerText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so this lowers the baseline by half the glyph height: ascent -11,
        // descent 3 and height 40 give y = 20 + 4 = 24.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(centerText, getWidth() / 2f, y, paint);
    }
}
