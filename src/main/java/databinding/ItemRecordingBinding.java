/*
 * Gives typed access to the views of the item_recording layout: two TextViews, play and more
 * buttons, a playing indicator and a selection box, each found once by id. inflate hands the
 * parsed root to bind, which casts it to LinearLayout and builds the binding; getRoot returns that
 * root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import voicerecording.livehearing.hearingamplifier.R;

/**
 * Binds the views of layout item_recording.xml by id, in the form that view binding generates.
 */
public final class ItemRecordingBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView detailText;
    public final View playButton;
    public final View moreButton;
    public final View playingIndicator;
    public final View selectionBox;

    private ItemRecordingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.titleText);
        detailText = rootView.findViewById(R.id.detailText);
        playButton = rootView.findViewById(R.id.playButton);
        moreButton = rootView.findViewById(R.id.moreButton);
        playingIndicator = rootView.findViewById(R.id.playingIndicator);
        selectionBox = rootView.findViewById(R.id.selectionBox);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemRecordingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRecordingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // A RecyclerView row should be inflated with the list as parent and attachToParent false:
        // the parent then supplies layout params, and the list adds the row itself.
        View root = inflater.inflate(R.layout.item_recording, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemRecordingBinding bind(View rootView) {
        return new ItemRecordingBinding((LinearLayout) rootView);
    }
}
