// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, AAR only): creates the API object; requests go by explicit intent to the installed WeChat app
// (com.tencent.mm), and fail (false) when it is not installed.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean installed() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                return installed();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req == null || !installed()) {
                    return false;
                }
                Bundle b = new Bundle();
                req.toBundle(b);
                Intent intent = new Intent().setComponent(new ComponentName(WECHAT_PACKAGE,
                        "com.tencent.mm.plugin.base.stub.WXEntryActivity"));
                intent.putExtras(b).putExtra("_mmessage_appPackage", context.getPackageName())
                        .putExtra("_wxapi_appid", appId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
