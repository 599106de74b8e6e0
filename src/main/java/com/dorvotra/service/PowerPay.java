/*
 * Starts UnionPay payments for a transaction number tn and a mode, either from Java with an
 * Activity or from page script with a window handle, and reads the "pay_result" extra from a
 * result intent.
 */
package com.dorvotra.service;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.unionpay.UPPayAssistEx;

import app.shell.ActivityProvider;
import app.ui.Logger2;

public class PowerPay extends ActivityProvider {

    public void startUnionPay(Activity activity, String serverId, String serverName, String tn, String mode) {
        Logger2.error("PowerPay", tn);
        UPPayAssistEx.startPay(activity, null, null, tn, mode);
    }

    /**
     * A null intent ends early; otherwise the extra is compared case-insensitively with the three
     * outcomes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // the result is only checked, not acted on
        if (str.equalsIgnoreCase("success")) {
        } else if (str.equalsIgnoreCase("fail")) {
        } else if (str.equalsIgnoreCase("cancel")) {
        }
    }

    @JavascriptInterface
    public void pay(int handle, String serverId, String serverName, String tn, String mode) {
        // tn is logged before the handle check, so it appears even when no window matches and no
        // payment starts.
        Logger2.error("PowerPay", tn);
        WindowActivity act = (WindowActivity) getActivity(handle);
        if (act == null) {
            return;
        }
        UPPayAssistEx.startPay(act, null, null, tn, mode);
    }
}
