/*
 * Shows each message from the third-party SDK as a short toast on the SDKWebViewActivity passed in
 * at construction.
 */
package renvevex.ccb.llbt.ccbpaylibrary;

import android.widget.Toast;

import renvevex.ccb.llbt.ccbpaylibrary.linstener.GovPayResponseThirdSdkListener;

public class ThirdSdkResultListener implements GovPayResponseThirdSdkListener {
    private final SDKWebViewActivity host;


    public ThirdSdkResultListener(SDKWebViewActivity host) {
        this.host = host;
    }


    @Override
    public void thirdSdkListener(String msg) {
        // The host activity serves as the toast's Context.
        Toast.makeText(host, msg, Toast.LENGTH_SHORT).show();
        if ("".equals(msg)) {

        }
    }
}
