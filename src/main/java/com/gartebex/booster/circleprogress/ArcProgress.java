/*
 * Draws a 270-degree arc open at the bottom: a background track, then a progress sweep
 * proportional to progress clamped to 0..100, with the unclamped value printed as a centred
 * percentage. setProgress stores the value and invalidates, so onDraw repaints. Stroke, bounds and
 * text size are recomputed from the view size on every draw.
 */
package com.gartebex.booster.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.gartebex.booster.R;

/**
 * An open arc filled to getProgress() out of 100, with the percentage written inside.
 */
public class ArcProgress extends View {

    /**
     * Canvas angles run clockwise from three o'clock, so 135 is lower left. Sweeping 270 ends at
     * 45, lower right, leaving the bottom quarter open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private int progress;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int backgroundColor;
    private final int progressColor;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundColor = ContextCompat.getColor(context, R.color.arcBackground);
        progressColor = ContextCompat.getColor(context, R.color.arcProgress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side, so 240x240 px gives 20 px. Insetting the
        // bounds by a whole stroke keeps the round caps inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        arcPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);

        arcPaint.setColor(backgroundColor);
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        arcPaint.setColor(progressColor);
        // With the clamp, 50 sweeps 135 degrees, 150 sweeps the full 270, and -5 draws nothing.
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE * Math.max(0, Math.min(progress, 100)) / 100f, false, arcPaint);

        textPaint.setTextSize(getHeight() / 5f);
        // The baseline centres the glyphs vertically: on a 200 px view with ascent -40 and descent
        // 10, y = (200 + 40 - 10) / 2 = 115.
        canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
