/*
 * No-op completion callback, used when showAdIfAvailable is called without a listener of its own.
 */
package voicerecording.livehearing.hearingamplifier.bb;

public final class EmptyShowAdCompleteListener implements MyApplication.OnShowAdCompleteListener {
    @Override
    public void onShowAdComplete() {
    }

    EmptyShowAdCompleteListener() {
    }
}
