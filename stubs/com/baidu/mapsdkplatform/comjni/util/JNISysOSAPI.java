// Stand-in for the Baidu map SDK's native OS API (JNI): holds the context between init and unInit.
package com.baidu.mapsdkplatform.comjni.util;

public class JNISysOSAPI {
    static Object context;

    public static void init(Object object) { context = object; }

    public static void create() { }

    public static void unInit() { context = null; }
}
