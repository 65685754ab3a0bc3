// Stand-in for the level meter library's view: a bar filled in proportion to the level.
package com.google.speech.levelmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BarLevelDrawable extends View {
    private final Paint paint = new Paint();
    private double level;

    public BarLevelDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
    }

    /** Level from 0 to 1; values outside are clamped. */
    public void setLevel(double level) {
        this.level = Double.isNaN(level) ? 0 : Math.max(0, Math.min(1, level));
        invalidate();
    }

    public double getLevel() {
        return level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, (float) (getWidth() * level), getHeight(), paint);
    }
}
