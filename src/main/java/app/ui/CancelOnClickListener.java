/*
 * Dialog click listener that ignores which button was pressed and cancels the pending fingerprint
 * authentication through the signal held by FingerprintAuth.
 */
package app.ui;

import android.content.DialogInterface;

public class CancelOnClickListener implements DialogInterface.OnClickListener {
    public final FingerprintAuth auth;

    public CancelOnClickListener(FingerprintAuth auth) {
        this.auth = auth;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FingerprintAuth.getCancelSignal(auth).cancel();
    }
}
