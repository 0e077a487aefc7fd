/*
 * A rotary knob view that draws a filled disc, a track arc and a progress arc over one fixed
 * sweep. Touch events are turned into an angle around the centre, snapped into the sweep and
 * scaled by max, and the result goes through setProgress. setProgress stores the value, repaints
 * the view and reports both the progress and the matching angle to the listener. A down event
 * reports start of tracking, and an up or cancel event reports the stop. progress and max are the
 * only state shared by drawing, touch handling and the listener calls.
 */
package voicerecording.livehearing.hearingamplifier.vv.seekhandler.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import croller.OnCrollerChangeListener;

/**
 * A rotary knob. Progress 0..max maps linearly to angles START_ANGLE..START_ANGLE + SWEEP_ANGLE
 * (degrees, 0 at 3 o'clock, clockwise), leaving a gap at the bottom. The default max of 5000 is
 * the boost gain range, since the boost knob's max is never set from code.
 */
public class Croller extends View {
    public static final float START_ANGLE = 155f;
    public static final float SWEEP_ANGLE = 230f;
    /**
     * Sets the width of both arcs and is also used to pull in the radius, once for the arcs and
     * once more for the disc inside them.
     */
    private static final float STROKE = 12f;

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    /**
     * A progress of 2500 against this max is the half-way point of the sweep.
     */
    private int max = 5000;
    private OnCrollerChangeListener listener;

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.parseColor("#2B2D30"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(STROKE);
        arcPaint.setColor(Color.parseColor("#4E5053"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE);
        progressPaint.setColor(Color.parseColor("#01C462"));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Also tells the listener (if set) the new progress and angle, so code-driven steps move
     * whatever follows the knob.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        // Each setProgress call notifies the listener, even one made from code with an unchanged
        // value. Touch handling alone skips unchanged values.
        if (listener != null) {
            listener.onProgressChanged(this, progress);
            listener.onAngleChanged(getAngle());
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    private float getFraction() {
        // A max of zero or less gives fraction 0 rather than dividing by zero.
        return max > 0 ? (float) progress / max : 0f;
    }

    private float getAngle() {
        // Example: progress 2500 of 5000 gives 155 + 0.5 * 230 = 270 degrees, which is straight
        // up.
        return START_ANGLE + getFraction() * SWEEP_ANGLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by a full stroke width, and the disc sits a further stroke width
        // inside the arcs.
        float radius = Math.min(cx, cy) - STROKE;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius - STROKE, discPaint);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        canvas.drawArc(arcRect, START_ANGLE, getFraction() * SWEEP_ANGLE, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the down event keeps the move and up events of the same gesture
        // coming to this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                turnTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                turnTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Sets progress from the touch's angle around the centre. A touch in the gap snaps to the
     * nearer end of the sweep.
     */
    private void turnTo(MotionEvent event) {
        // The screen's y axis points down, so atan2 of (dy, dx) gives degrees clockwise from 3
        // o'clock, in the range -180..180.
        float degrees = (float) Math.toDegrees(
                Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // Java's % keeps the sign of its left operand, so 360 is added before the second modulo to
        // bring every angle into 0..360 measured from START_ANGLE. A touch at 0 degrees gives
        // -155, then 205, which lies inside the 230-degree sweep.
        float offset = ((degrees - START_ANGLE) % 360f + 360f) % 360f;
        if (offset > SWEEP_ANGLE) {
            // The gap runs from 230 to 360, and its midpoint is 230 + 65 = 295. A touch at 60
            // degrees gives an offset of 265, which snaps to the end of the sweep. A touch at 120
            // degrees gives 325, which snaps to the start.
            offset = offset > SWEEP_ANGLE + (360f - SWEEP_ANGLE) / 2f ? 0f : SWEEP_ANGLE;
        }
        // Rounds to the nearest step. With max 14, an offset of 205 gives 205 / 230 * 14 = 12.48,
        // which becomes 12.
        int value = Math.round(offset / SWEEP_ANGLE * max);
        // Moves that stay on the same step cause no repaint and no listener calls.
        if (value != progress) {
            setProgress(value);
        }
    }
}
