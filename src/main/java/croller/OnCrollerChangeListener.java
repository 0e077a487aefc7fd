package croller;

import voicerecording.livehearing.hearingamplifier.vv.seekhandler.crollerTest.Croller;

/**
 * Hears a Croller knob being turned, by touch or by setProgress.
 */
public interface OnCrollerChangeListener {
    void onProgressChanged(Croller croller, int progress);

    void onStartTrackingTouch(Croller croller);

    void onStopTrackingTouch(Croller croller);

    /**
     * The knob's angle in degrees, 0 at 3 o'clock and clockwise: Croller.START_ANGLE at progress
     * 0, START_ANGLE + SWEEP_ANGLE at max.
     */
    void onAngleChanged(float angle);
}
