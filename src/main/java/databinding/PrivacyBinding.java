/*
 * Gives typed access to the privacy layout's WebView and back button, found once by id. inflate
 * hands the parsed root to bind, which casts it to LinearLayout and builds the binding; getRoot
 * returns that root for setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import voicerecording.livehearing.hearingamplifier.R;

/**
 * Binds the views of layout privacy.xml by id, in the form that view binding generates.
 */
public final class PrivacyBinding {
    private final LinearLayout rootView;
    /**
     * Must be a WebView under this id, or the constructor's implicit cast throws
     * ClassCastException.
     */
    public final WebView webView;
    public final View backButton;

    private PrivacyBinding(LinearLayout rootView) {
        this.rootView = rootView;
        webView = rootView.findViewById(R.id.webView);
        backButton = rootView.findViewById(R.id.backButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PrivacyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrivacyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.privacy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PrivacyBinding bind(View rootView) {
        return new PrivacyBinding((LinearLayout) rootView);
    }
}
