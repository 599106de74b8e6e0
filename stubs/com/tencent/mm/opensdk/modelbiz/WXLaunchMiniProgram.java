// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, AAR only): launch a mini program.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public static final int MINIPROGRAM_TYPE_RELEASE = 0;
        public static final int MINIPROGRAM_TYPE_TEST = 1;
        public static final int MINIPROGRAM_TYPE_PREVIEW = 2;

        public String userName;
        public String path;
        public int miniprogramType = MINIPROGRAM_TYPE_RELEASE;

        @Override
        public int getType() {
            return 19;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("_launch_wxminiprogram_username", userName);
            b.putString("_launch_wxminiprogram_path", path);
            b.putInt("_launch_wxminiprogram_type", miniprogramType);
        }
    }
}
