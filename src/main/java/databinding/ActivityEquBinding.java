/*
 * Gives typed access to the equalizer layout's views: two buttons, five SeekBars, panels, a text
 * view and an ad container, each found once by id. inflate passes the parsed root to bind, which
 * casts it to LinearLayout and builds the binding; getRoot returns that root for setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import voicerecording.livehearing.hearingamplifier.R;

/**
 * Binds the views of layout activity_equ.xml by id, in the form that view binding generates.
 */
public final class ActivityEquBinding {
    private final LinearLayout rootView;
    public final View btnBack;
    public final View btnReset;
    /**
     * Typed as SeekBar, so the view under each of these ids must be a SeekBar or the constructor
     * throws ClassCastException; an absent id leaves the field null.
     */
    public final SeekBar seekBar60;
    public final SeekBar seekBar230;
    public final SeekBar seekBar910;
    public final SeekBar seekBar3_6k;
    public final SeekBar seekBar14k;
    public final View eqPanel;
    public final View eqBandsPanel;
    public final View tvNotSupported;
    public final FrameLayout flAdplaceholder;
    public final View tvAdLoading;

    private ActivityEquBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnBack = rootView.findViewById(R.id.btnBack);
        btnReset = rootView.findViewById(R.id.btnReset);
        seekBar60 = rootView.findViewById(R.id.seekBar60);
        seekBar230 = rootView.findViewById(R.id.seekBar230);
        seekBar910 = rootView.findViewById(R.id.seekBar910);
        seekBar3_6k = rootView.findViewById(R.id.seekBar3_6k);
        seekBar14k = rootView.findViewById(R.id.seekBar14k);
        eqPanel = rootView.findViewById(R.id.eqPanel);
        eqBandsPanel = rootView.findViewById(R.id.eqBandsPanel);
        tvNotSupported = rootView.findViewById(R.id.tvNotSupported);
        flAdplaceholder = rootView.findViewById(R.id.flAdplaceholder);
        tvAdLoading = rootView.findViewById(R.id.tvAdLoading);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityEquBinding inflate(LayoutInflater inflater) {
        // With no parent, LayoutInflater ignores the root's layout_ attributes, since there is no
        // parent to build its layout params from.
        return inflate(inflater, null, false);
    }

    public static ActivityEquBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_equ, parent, false);
        if (attachToParent) {
            // Only reached with attachToParent true, which therefore needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityEquBinding bind(View rootView) {
        return new ActivityEquBinding((LinearLayout) rootView);
    }
}
