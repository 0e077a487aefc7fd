/*
 * Gives typed access to the views of the activity_pres layout: five buttons, two switches typed as
 * CompoundButton, and an ad container with its loading view. inflate hands the parsed root to
 * bind, which casts it to LinearLayout and builds the binding; getRoot returns it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import voicerecording.livehearing.hearingamplifier.R;

/**
 * Binds the views of layout activity_pres.xml by id, in the form that view binding generates.
 */
public final class ActivityPresBinding {
    private final LinearLayout rootView;
    public final View btnBack;
    public final View btnShare;
    public final View btnSetting;
    public final View btnPrivacy;
    public final View btnCheckInternet;
    /**
     * CompoundButton covers Switch, SwitchCompat and CheckBox alike, so the layout can use any of
     * them under these ids without breaking the cast.
     */
    public final CompoundButton switchAutoRecording;
    public final CompoundButton switchScreenOn;
    public final FrameLayout adContainer;
    public final View tvAdLoading;

    private ActivityPresBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnBack = rootView.findViewById(R.id.btnBack);
        btnShare = rootView.findViewById(R.id.btnShare);
        btnSetting = rootView.findViewById(R.id.btnSetting);
        btnPrivacy = rootView.findViewById(R.id.btnPrivacy);
        btnCheckInternet = rootView.findViewById(R.id.btnCheckInternet);
        switchAutoRecording = rootView.findViewById(R.id.switchAutoRecording);
        switchScreenOn = rootView.findViewById(R.id.switchScreenOn);
        adContainer = rootView.findViewById(R.id.adContainer);
        tvAdLoading = rootView.findViewById(R.id.tvAdLoading);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityPresBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the root is neither attached nor given layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    public static ActivityPresBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pres, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true makes this addView call throw.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityPresBinding bind(View rootView) {
        return new ActivityPresBinding((LinearLayout) rootView);
    }
}
