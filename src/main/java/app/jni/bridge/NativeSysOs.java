/*
 * Instance methods that each forward one call, with no checks, to the static native JNISysOSAPI
 * entry points for init, create and unInit.
 */
package app.jni.bridge;

import com.baidu.mapsdkplatform.comjni.util.JNISysOSAPI;

public class NativeSysOs {
    public void init(Object object) {
        JNISysOSAPI.init(object);
    }

    public void create() {
        JNISysOSAPI.create();
    }

    public void unInit() {
        JNISysOSAPI.unInit();
    }
}
