/*
 * Confirming in RejectPopup counts as agreeing: it reaches through the ConfuseClickListener to its
 * PrivacyPopup and calls that popup's AgreeCallback.onAgree when one is set.
 */
package app.popup;

public class RejectConfirmListener implements RejectPopup.RejectCallback {
    public final ConfuseClickListener listener;

    public RejectConfirmListener(ConfuseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        if (listener.popup.getCallback() != null) listener.popup.getCallback().onAgree();
    }
}
