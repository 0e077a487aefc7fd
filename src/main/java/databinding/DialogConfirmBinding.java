/*
 * Gives typed access to the confirm dialog layout's message TextView and two Buttons, found once
 * by id. inflate hands the parsed root to bind, which casts it to LinearLayout and builds the
 * binding; ConfirmDialog inflates it with no parent and sets getRoot as its content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import voicerecording.livehearing.hearingamplifier.R;

/**
 * Binds the views of layout dialog_confirm.xml by id, in the form that view binding generates.
 */
public final class DialogConfirmBinding {
    private final LinearLayout rootView;
    /**
     * Public so a caller can replace the layout's default message text through it.
     */
    public final TextView messageText;
    public final Button confirmButton;
    public final Button cancelButton;

    private DialogConfirmBinding(LinearLayout rootView) {
        this.rootView = rootView;
        messageText = rootView.findViewById(R.id.messageText);
        confirmButton = rootView.findViewById(R.id.confirmButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogConfirmBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogConfirmBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_confirm, parent, false);
        if (attachToParent) {
            // Needs a non-null parent, since attaching calls addView on it.
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogConfirmBinding bind(View rootView) {
        return new DialogConfirmBinding((LinearLayout) rootView);
    }
}
