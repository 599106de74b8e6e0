// Stand-in for the UnionPay payment control's pay screen: returns "pay_result" (fail without a trade
// number or with a mode other than 00/01, else the answer of UPPayAssistEx, cancel by default).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        String mode = getIntent().getStringExtra("mode");
        boolean valid = !TextUtils.isEmpty(tn) && ("00".equals(mode) || "01".equals(mode));
        setResult(RESULT_OK, new Intent().putExtra("pay_result", valid ? UPPayAssistEx.getAnswer() : "fail"));
        finish();
    }
}
