/*
 * Shows the activity_test layout with one button that opens an applet through ShareClickListener,
 * and logs the pay_result string delivered back to it in onActivityResult.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import android.annotation.Nullable;

import com.dorvotra.zhsw.R;

import app.ui.Logger2;

public class PayActivity extends Activity {
    public Button btn_open;

    private void initViews() {
        // Must run after setContentView, since findViewById searches the inflated layout; onCreate
        // keeps that order.
        btn_open = (Button) findViewById(R.id.btn_open);
        btn_open.setOnClickListener(new ShareClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result is logged with its codes before the extras are checked.
        Logger2.d("onActivityResult", "requestCode：" + requestCode + "  resultCode：" + resultCode);
        // Returns early when there is no Intent or no extras; otherwise expects a pay_result string.
        // Values other than success, fail or cancel, compared ignoring case, are not logged.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();

        String strRet = bundle.getString("pay_result");
        if (strRet.equalsIgnoreCase("success")) {
            Logger2.d("onActivityResult", "success");
        } else if (strRet.equalsIgnoreCase("fail")) {
            Logger2.d("onActivityResult", "fail");
        } else if (strRet.equalsIgnoreCase("cancel")) {
            Logger2.d("onActivityResult", "cancel");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initViews();
    }
}
