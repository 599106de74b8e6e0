// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, AAR only): send a message to a chat (scene 0), moments (1) or favourites (2).
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            if (message != null) {
                b.putString("_wxobject_title", message.title);
                b.putString("_wxobject_description", message.description);
                b.putByteArray("_wxobject_thumbdata", message.thumbData);
                if (message.mediaObject instanceof WXWebpageObject) {
                    b.putString("_wxwebpageobject_webpageUrl", ((WXWebpageObject) message.mediaObject).webpageUrl);
                }
            }
        }
    }
}
