/*
 * Paints a stroked track arc and a second arc over it whose length is progress's share of the
 * min..max range. Geometry, range, progress, colour, thickness and cap setters store their value
 * and call invalidate, so onDraw always repaints from the current fields. Nothing is measured or
 * cached between draws: the radius and start angle are worked out again from the view size on each
 * onDraw call.
 */
package voicerecording.livehearing.hearingamplifier.vv.seekhandler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc showing progress between min and max. The arc is centred on arcRotation (degrees, 0 at
 * 3 o'clock, clockwise) and spans sweepAngle, so rotation 270 with sweep 180 is the upper half
 * circle. The plain arc has no markings, dot markers, popup, gradient or needle: their setters
 * change nothing.
 */
public class CircularSeekBar extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int sweepAngle = 270;
    private int arcRotation = 270;
    private int min;
    private int max = 100;
    /**
     * Kept as a float so the float overload keeps fractions between whole steps; getProgress
     * truncates toward zero, so 11.9 reads back as 11.
     */
    private float progress;
    /**
     * Picks which end of the sweep the progress arc grows from; onDraw reads it on each draw.
     */
    private boolean clockwise = true;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(20);
        arcPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(20);
        progressPaint.setColor(Color.GREEN);
    }

    public void setDrawMarkings(boolean drawMarkings) {
    }

    public void setDotMarkers(boolean dotMarkers) {
    }

    public void setPopup(boolean popup) {
    }

    public void setIsGradient(boolean isGradient) {
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setArcRotation(int arcRotation) {
        this.arcRotation = arcRotation;
        invalidate();
    }

    public void setArcThickness(int thickness) {
        arcPaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setProgressBarThickness(int thickness) {
        progressPaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return (int) progress;
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setRoundedEdges(boolean roundedEdges) {
        Paint.Cap cap = roundedEdges ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        arcPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setNeedleLengthInDP(int needleLengthInDP) {
    }

    public void setNeedleDistanceFromCenter(int needleDistanceFromCenter) {
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the radius is pulled in by half the thicker stroke
        // to keep both arcs inside the view. With widths 20 and 30 the inset is 15, and a 200 by
        // 100 view gets radius 50 - 15 = 35.
        float inset = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep is split evenly around arcRotation: rotation 270 with sweep 180 starts at 180
        // and ends at 360.
        float start = arcRotation - sweepAngle / 2f;
        canvas.drawArc(arcRect, start, sweepAngle, false, arcPaint);
        // A range where max is not above min gives fraction 0 instead of dividing by zero or a
        // negative span. Progress is not clamped, so values outside min..max give a fraction below
        // 0 or above 1. For min 0, max 15 and progress 12, the fraction is 0.8 and the progress
        // arc spans 0.8 * 270 = 216 degrees.
        float fraction = max > min ? (progress - min) / (max - min) : 0f;
        float progressSweep = fraction * sweepAngle;
        if (clockwise) {
            canvas.drawArc(arcRect, start, progressSweep, false, progressPaint);
        } else {
            // Counter-clockwise starts at the far end of the sweep and draws a negative sweep, so
            // the filled part grows back toward the start.
            canvas.drawArc(arcRect, start + sweepAngle, -progressSweep, false, progressPaint);
        }
    }
}
