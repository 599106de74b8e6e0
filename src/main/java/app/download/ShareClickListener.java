/*
 * Opens an applet on each click, creating a new PowerWXShare and calling onOpenApplet with the
 * owning PayActivity, an empty string and a fixed id.
 */
package app.download;

import android.view.View;

import com.dorvotra.service.PowerWXShare;

public class ShareClickListener implements View.OnClickListener {
    private final PayActivity payActivity;

    public ShareClickListener(PayActivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void onClick(View v) {
        new PowerWXShare().onOpenApplet(payActivity,"","YOUR_MINI_PROGRAM_ID");
    }
}
