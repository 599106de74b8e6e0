// Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener; shrunk to g.b.c.c_2 in the app).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
