/*
 * Gives typed access to the views of the activity_ma_rec layout, a RecyclerView among them, each
 * found once by id when the binding is built. inflate parses the layout and passes its root to
 * bind, which casts it to LinearLayout and builds the binding; getRoot returns that root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import voicerecording.livehearing.hearingamplifier.R;

/**
 * Binds the views of layout activity_ma_rec.xml by id, in the form that view binding generates.
 */
public final class ActivityMaRecBinding {
    private final LinearLayout rootView;
    public final View backButton;
    public final View selectButton;
    public final View selectAllButton;
    public final View deleteButton;
    /**
     * Must be a RecyclerView in the layout, or the constructor's implicit cast throws
     * ClassCastException; an id missing from the layout leaves it null.
     */
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final View progressView;
    public final FrameLayout adContainer;
    public final View adPlaceholder;

    private ActivityMaRecBinding(LinearLayout rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.backButton);
        selectButton = rootView.findViewById(R.id.selectButton);
        selectAllButton = rootView.findViewById(R.id.selectAllButton);
        deleteButton = rootView.findViewById(R.id.deleteButton);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.emptyView);
        progressView = rootView.findViewById(R.id.progressView);
        adContainer = rootView.findViewById(R.id.adContainer);
        adPlaceholder = rootView.findViewById(R.id.adPlaceholder);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMaRecBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMaRecBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, if any, is passed only for layout params; attaching is left to the check
        // that follows.
        View root = inflater.inflate(R.layout.activity_ma_rec, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMaRecBinding bind(View rootView) {
        // Throws ClassCastException if rootView is not a LinearLayout.
        return new ActivityMaRecBinding((LinearLayout) rootView);
    }
}
