/*
 * Takes the payment response that the bank app sends back in the "from_bankabc_param" extra and
 * passes it to the "ABCPay" service through notifyState, then closes this activity. onNewIntent
 * and onResume both do this work.
 */
package com.dorvotra.powerapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvotra.abcpay.service.ABCPayService;

import app.download.MainApplication;

public class ABCPayEntryActivity extends Activity {
	public static final String TAG = "ABCPayEntryActivity";
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
	}

	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored Intent makes getIntent, here and in the onResume that follows,
		// return the new response instead of the Intent that first started the activity.
		setIntent(intent);
		// Any failure, such as an unregistered service or a failed cast, is swallowed, and finish
		// is then skipped.
		try{
		String ABCPayResponse = getIntent().getStringExtra("from_bankabc_param");

		MainApplication mainApp = MainApplication.getInstance();				
		ABCPayService abc = (ABCPayService)mainApp.getServiceManager().getService("ABCPay");
		abc.notifyState(ABCPayResponse);
        finish();
		}catch(Exception ee)
		{}
	}
	
	 

    // 将农行支付返回的参数交给 ABCPay 服务处理
    @Override
    public void onResume() {
        super.onResume(); 
        try{
    	String ABCPayResponse = getIntent().getStringExtra("from_bankabc_param");
    	MainApplication mainApp = MainApplication.getInstance();				
		ABCPayService abc = (ABCPayService)mainApp.getServiceManager().getService("ABCPay");
		abc.notifyState(ABCPayResponse);  
        finish();					
    }  catch(Exception ee)
	{
		System.out.println("666666");
		ee.printStackTrace();
	}
}

}
