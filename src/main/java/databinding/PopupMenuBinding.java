/*
 * Gives typed access to the popup_menu layout's share and delete views, found once by id. inflate
 * hands the parsed root to bind, which casts it to LinearLayout and builds the binding; getRoot
 * returns the root to place in the popup.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import voicerecording.livehearing.hearingamplifier.R;

/**
 * Binds the views of layout popup_menu.xml by id, in the form that view binding generates.
 */
public final class PopupMenuBinding {
    private final LinearLayout rootView;
    /**
     * Typed as plain View, so any view class under these ids passes the cast.
     */
    public final View shareButton;
    public final View deleteButton;

    private PopupMenuBinding(LinearLayout rootView) {
        this.rootView = rootView;
        shareButton = rootView.findViewById(R.id.shareButton);
        deleteButton = rootView.findViewById(R.id.deleteButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PopupMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopupMenuBinding bind(View rootView) {
        return new PopupMenuBinding((LinearLayout) rootView);
    }
}
