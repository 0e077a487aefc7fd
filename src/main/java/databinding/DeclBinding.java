/*
 * Gives typed access to the decl layout's check box, NestedScrollView and two buttons, each found
 * once by id. inflate hands the parsed root to bind, which casts it to LinearLayout and builds the
 * binding; getRoot returns that root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;

import voicerecording.livehearing.hearingamplifier.R;

/**
 * Binds the views of layout decl.xml by id, in the form that view binding generates.
 */
public final class DeclBinding {
    private final LinearLayout rootView;
    /**
     * Must be a CheckBox under this id or construction throws ClassCastException; an absent id
     * leaves it null.
     */
    public final CheckBox termsCheckBox;
    public final NestedScrollView scrollView;
    public final View exitButton;
    public final View acceptButton;

    private DeclBinding(LinearLayout rootView) {
        this.rootView = rootView;
        termsCheckBox = rootView.findViewById(R.id.termsCheckBox);
        scrollView = rootView.findViewById(R.id.scrollView);
        exitButton = rootView.findViewById(R.id.exitButton);
        acceptButton = rootView.findViewById(R.id.acceptButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DeclBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DeclBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.decl, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind performs the LinearLayout cast for both inflate paths.
        return bind(root);
    }

    public static DeclBinding bind(View rootView) {
        return new DeclBinding((LinearLayout) rootView);
    }
}
