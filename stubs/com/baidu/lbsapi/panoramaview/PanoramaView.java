// Stand-in for the Baidu panorama SDK's view (a renderer): a FrameLayout that keeps which panorama it was asked to show.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public String panoramaId;
    public String uid;
    public int uidType;

    public PanoramaView(Context context) {
        super(context);
    }

    public void setPanorama(String pid) {
        panoramaId = pid;
        uid = null;
    }

    public void setPanoramaByUid(String uid, int type) {
        this.uid = uid;
        uidType = type;
        panoramaId = null;
    }
}
