/*
 * Gives typed access to the views of the activity layout, each found once by id when the binding
 * is built. Either inflate overload parses the layout and passes its root to bind, which casts it
 * to LinearLayout and runs the private constructor; getRoot then returns that root for
 * setContentView. All fields are final, so a binding stays tied to the one view tree it was built
 * from.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import voicerecording.livehearing.hearingamplifier.R;
import voicerecording.livehearing.hearingamplifier.vv.seekhandler.CircularSeekBar;
import voicerecording.livehearing.hearingamplifier.vv.seekhandler.crollerTest.Croller;

/**
 * Binds the views of layout activity.xml by id, in the form that view binding generates.
 */
public final class ActivityBinding {
    /**
     * Private and reachable only through getRoot; typed as LinearLayout because bind casts the
     * root to that class.
     */
    private final LinearLayout rootView;
    public final View btnHearing;
    public final View btnRecord;
    public final View recordIcon;
    public final TextView tvRecordTime;
    public final View hearingIndicator;
    public final View llDisableClick;
    /**
     * The assignment casts the found view to the field's type, so a view of another class under
     * this id throws ClassCastException while the binding is built.
     */
    public final Croller volumeCroller;
    public final Croller boostCroller;
    public final ImageView volumeNeedle;
    public final ImageView boostNeedle;
    public final CircularSeekBar mCircularSeekBar;
    public final CircularSeekBar mCircularSeekBar1;
    public final View btnRecordings;
    public final View btnEqualizer;
    public final View btnPresets;
    public final FrameLayout flAdplaceholder;
    public final View adFallbackView;

    private ActivityBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById searches the root and its descendants and returns null when no view has the
        // id, so a field whose id is absent from the layout stays null.
        btnHearing = rootView.findViewById(R.id.btnHearing);
        btnRecord = rootView.findViewById(R.id.btnRecord);
        recordIcon = rootView.findViewById(R.id.recordIcon);
        tvRecordTime = rootView.findViewById(R.id.tvRecordTime);
        hearingIndicator = rootView.findViewById(R.id.hearingIndicator);
        llDisableClick = rootView.findViewById(R.id.llDisableClick);
        volumeCroller = rootView.findViewById(R.id.volumeCroller);
        boostCroller = rootView.findViewById(R.id.boostCroller);
        volumeNeedle = rootView.findViewById(R.id.volumeNeedle);
        boostNeedle = rootView.findViewById(R.id.boostNeedle);
        mCircularSeekBar = rootView.findViewById(R.id.mCircularSeekBar);
        mCircularSeekBar1 = rootView.findViewById(R.id.mCircularSeekBar1);
        btnRecordings = rootView.findViewById(R.id.btnRecordings);
        btnEqualizer = rootView.findViewById(R.id.btnEqualizer);
        btnPresets = rootView.findViewById(R.id.btnPresets);
        flAdplaceholder = rootView.findViewById(R.id.flAdplaceholder);
        adFallbackView = rootView.findViewById(R.id.adFallbackView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the parent only supplies layout params for the root; attaching
        // is done separately below.
        View root = inflater.inflate(R.layout.activity, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, since addView is called on it.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityBinding bind(View rootView) {
        return new ActivityBinding((LinearLayout) rootView);
    }
}
