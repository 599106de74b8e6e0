/*
 * Gathers helpers for the network and certificate code: a Retrofit CertApi factory on one shared
 * OkHttp client, device-ID lookup, file and INI read/write helpers, an SM3-based digest, directory
 * creation, reflective no-argument invocation and an XML-style dump of configuration nodes.
 * getDeviceId, saveDeviceId and copyAssetToFile read DirectoryScanner.appContext, so that context
 * must be set before they are called. The OkHttp client is built once, when SslClientHolder is
 * first initialized. Every CertApi made here therefore shares its TLS setup, timeouts and
 * interceptors.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.hutool.core.io.FileUtil;
import cn.hutool.crypto.SmUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;

import app.jalnevel.service.DirectoryScanner;
import retrofit2.Retrofit;

/**
 * SdkUtils.java
 */
public class SdkUtils {

    /**
     * A new Retrofit is built per call, but all of them reuse SslClientHolder.client. Retrofit
     * rejects a baseUrl whose path does not end in "/". Because the CertApi paths start with "/",
     * they resolve from the host root and drop any path in serverAddress.
     */
    public static CertApi createApi(String serverAddress){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverAddress)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(SslClientHolder.client)
                .build();
        return retrofit.create(CertApi.class);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(){
        String deviceId;
        Context context = DirectoryScanner.appContext;
        // From Android 10 (Q) on, ANDROID_ID is used directly; older versions try the telephony
        // identifier first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null telephony ID falls back to ANDROID_ID; otherwise API 26+ uses getImei and
            // older versions use getDeviceId. On these versions the telephony calls throw
            // SecurityException without the READ_PHONE_STATE permission.
            if(manager.getDeviceId() != null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = manager.getImei();
                } else {
                    deviceId =  manager.getDeviceId();
                }
            } else {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }


    /**
     * True only when filePath/fileName exists and hutool's FileUtil.isNotEmpty accepts it, so a
     * zero-length file counts as invalid.
     */
    public static boolean isFileValid(String filePath,String fileName){
        File file = new File(filePath + File.separator + fileName);
        return file.exists() && FileUtil.isNotEmpty(file);
    }

    public static boolean fileExists(String filePath,String fileName){
        File file = new File(filePath + File.separator + fileName);
        return file.exists();
    }

    /**
     * Overwrites filePath/fileName with getDeviceId() in UTF-8, so it needs appContext just as
     * getDeviceId does.
     */
    public static void saveDeviceId(String filePath,String fileName){
        File file = new File(filePath + File.separator + fileName);
        FileUtil.writeString(getDeviceId(),file,"utf8");
    }

    /**
     * 读 INI 文件
     *
     * @param filePath 文件路径
     * @param section  部分
     * @param key      键
     * @throws ConfigurationException ConfigurationException
     */
    public static String readIniValue(String filePath, String section, String key) throws ConfigurationException {
        // The whole file is parsed on every call; a key absent from the section makes getString
        // return null.
        HierarchicalINIConfiguration config = new HierarchicalINIConfiguration(new File(filePath));
        SubnodeConfiguration sub = config.getSection(section);
        return sub.getString(key);
    }

    /**
     * 写 INI 文件
     * @param filePath 文件路径
     * @param section  部分
     * @param key      键
     * @param value    值
     * @throws ConfigurationException ConfigurationException
     */
    public static void writeIniValue(String filePath, String section, String key, Object value) throws ConfigurationException {
        // Each call re-reads and rewrites the whole file, so writing several keys costs one full
        // load and save per key.
        HierarchicalINIConfiguration config = new HierarchicalINIConfiguration(new File(filePath));
        // The constructor has already loaded the file by now, so this encoding governs the save,
        // not that read.
        config.setEncoding("UTF-8");
        SubnodeConfiguration sub = config.getSection(section);
        sub.setProperty(key, value);
        config.save();
    }

    /**
     * Holds the single OkHttpClient; the JVM builds it when this class is first initialized, e.g.
     * by the first createApi call.
     */
    public static final class SslClientHolder {

        public static final OkHttpClient client = createSslClient();

        /**
         * Assigned inside createSslClient while client's initializer runs. It has no initializer
         * of its own, which is why that assignment survives; an "= null" here would run after
         * client's initializer and clear it.
         */
        public static SSLContext sslContext;
        private static OkHttpClient createSslClient() {
            // The same trust manager initializes the SSLContext and is handed to sslSocketFactory,
            // which OkHttp expects to match the socket factory.
            X509TrustManager trustManager = getTrustManager();
            try {
                sslContext = SSLContext.getInstance("SSL");
                TrustManager[] trustManagers = { trustManager };
                sslContext.init(null, trustManagers, new SecureRandom());
            } catch (Exception e) {
                Log.e("SslUtils", "Error during creating SslContext for certificate from assets", e);
                // The exception escapes the static initializer. The first access to
                // SslClientHolder then throws ExceptionInInitializerError, and later accesses
                // throw NoClassDefFoundError.
                throw new RuntimeException("Error during creating SslContext for certificate from assets");
            }

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

            // Connect timeout 20 s; read and write timeouts 60 s each.
            builder.connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS);
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new LogcatLogger());
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // Interceptors run in the order added, so the BASIC logger sees each request before
            // HeaderInterceptor sets its headers; BASIC prints only request and response lines
            // anyway.
            return builder.addInterceptor(loggingInterceptor)
                    .addInterceptor(new HeaderInterceptor())
                    .build();
        }

        private static X509TrustManager getTrustManager() {
            X509TrustManager trustManager;
            try {
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                // The platform default factory must yield exactly one X509TrustManager; anything
                // else throws here, and the catch below rethrows it as a RuntimeException.
                if (trustManagers.length != 1
                        || !(trustManagers[0] instanceof X509TrustManager)) { throw new IllegalStateException(
                        "Unexpected default trust managers:"
                                + Arrays.toString(trustManagers)); }
                trustManager = (X509TrustManager) trustManagers[0];
            } catch (Exception e) {
                Log.e("getTrustManager", "Error during creating trustManagerFactory for sslSocketFactory", e);
                throw new RuntimeException("Error during creating trustManagerFactory for sslSocketFactory");
            }
            return trustManager;
        }

    }

    /**
     * 拷贝证书文件
     * @param filePath 文件路径
     * @param fileName 文件名
     * @throws IOException IOException
     */
    public static void copyAssetToFile(String filePath,String fileName) throws IOException {
        // Copies the asset named fileName into filePath under the same name, overwriting any
        // existing file; an unknown asset name throws IOException from AssetManager.open.
        File root = new File(filePath + File.separator + fileName);
        FileUtil.writeFromStream(DirectoryScanner.appContext.getAssets().open(fileName),root);
    }

    /**
     * 摘要并编码
     * @param originString 原始字符串
     * @param randomCode 附加字符串
     * @return 编码后的摘要
     */
    public static String digestAndEncode(String originString,String randomCode){
        // SM3 yields 32 bytes, so each Base64 step gives 44 characters. The first result is joined
        // as "<44 chars>;" + randomCode and hashed again, so the return value is 44 characters for
        // any inputs.
        String digestAndEncodeFront = cn.hutool.core.codec.Base64.encode(SmUtil.sm3().digest(originString)) + ";" + randomCode;
        return cn.hutool.core.codec.Base64.encode(SmUtil.sm3().digest(digestAndEncodeFront));
    }

    /**
     * 创建多层目录
     *
     * @param path 路径
     * @return 1创建成功，0未执行，2失败
     */
    public static int ensureDirectory(String path) {
        File root = new File(path);
        // An existing path returns 0 even when it is a regular file rather than a directory; a
        // failed mkdirs returns 2.
        if (!root.exists()) {
            boolean b = root.mkdirs();
            if (b) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

    /**
     * 调取方法
     * 始终按空参数列表查找并调用，args 不参与
     * @param object
     * @param methodName
     * @param args
     */
    @SuppressWarnings("unchecked")
    public static Object invokeMethod(Object object, final String methodName, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // emptyArgs has length 0, so the loop below never runs and parameterTypes stays an empty
        // array.
        Object[] emptyArgs = org.apache.commons.lang.ArrayUtils.EMPTY_OBJECT_ARRAY;
        int length = emptyArgs.length;
        Class[] parameterTypes = new Class[length];
        for (int i = 0; i < length; i++) {
            parameterTypes[i] = emptyArgs[i].getClass();
        }
        Class cls = object.getClass();
        Method method;
        try {
            // getMethod finds only public methods, declared or inherited; a found method is passed
            // to a_2.a before it is invoked.
            method = cls.getMethod(methodName, parameterTypes);
            e.a.a.b.d.a_2.a((AccessibleObject) method);
        } catch (NoSuchMethodException ex) {
            Method[] methods = cls.getMethods();
            Method bestMatch = null;
            for (Method method1 : methods) {
                // With an empty parameterTypes, commons-lang isAssignable fails for arrays of
                // different length, so only methods that also take no parameters pass this test.
                if (method1.getName().equals(methodName) && org.apache.commons.lang.ClassUtils.isAssignable(parameterTypes, method1.getParameterTypes(), true)) {
                    // 查找可访问的同名方法
                    Method accessible = null;
                    if (e.a.a.b.d.a_2.a((Member) method1)) {
                        Class declaringClass = method1.getDeclaringClass();
                        // A method on a public declaring class is used as is. Otherwise the same
                        // signature is sought on public interfaces, then on the nearest public
                        // superclass only: the loop breaks at the first public one whether or not
                        // it has the method.
                        if (Modifier.isPublic(declaringClass.getModifiers())) {
                            accessible = method1;
                        } else {
                            String name = method1.getName();
                            Class[] methodTypes = method1.getParameterTypes();
                            // Check the implemented interfaces and subinterfaces
                            accessible = findMethod(declaringClass, name, methodTypes);
                            if (accessible == null) {
                                // Check the first public superclass
                                for (Class superclass = declaringClass.getSuperclass(); superclass != null; superclass = superclass.getSuperclass()) {
                                    if (Modifier.isPublic(superclass.getModifiers())) {
                                        try {
                                            accessible = superclass.getMethod(name, methodTypes);
                                        } catch (NoSuchMethodException ignored) {
                                            // 公共父类中没有该方法
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (accessible != null) {
                        if (bestMatch == null) {
                            bestMatch = accessible;
                        } else {
                            // remember the best match
                            float methodsDistance = e.a.a.b.d.a_2.a(parameterTypes, accessible.getParameterTypes());
                            float methodDistance = e.a.a.b.d.a_2.a(parameterTypes, bestMatch.getParameterTypes());
                            if (methodsDistance < methodDistance) {
                                bestMatch = accessible;
                            }
                        }
                    }
                }
            }
            if (bestMatch != null) {
                e.a.a.b.d.a_2.a((AccessibleObject) bestMatch);
            }
            method = bestMatch;
        }
        // Neither lookup produced a method, so the call fails with a message naming the method and
        // class.
        if(method == null) {
            throw new NoSuchMethodException("No such accessible method: "+
                    methodName+"() on object: "+ object.getClass().getName());
        }
        // Always invoked with no arguments; an exception thrown by the target comes back wrapped
        // in InvocationTargetException.
        return method.invoke(object,emptyArgs);
    }

    /**
     * 查找方法
     * @param cls
     * @param methodName
     * @param parameterTypes
     * @return
     */
    public static Method findMethod(Class cls,String methodName, Class[] parameterTypes){
        Method method = null;
        // Walks cls and then each superclass, checking every public interface of each; a match
        // ends the scan of that class's interfaces. It returns null when no public interface up
        // the hierarchy declares the signature.
        for (; cls != null; cls = cls.getSuperclass()) {
            final Class[] interfaces = cls.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                // Is this interface public?
                if (!Modifier.isPublic(interfaces[i].getModifiers())) {
                    continue;
                }
                // Does the method exist on this interface?
                try {
                    // getDeclaredMethod looks only at the interface itself. Inherited interface
                    // methods are reached by the recursive call; for an interface, getSuperclass()
                    // is null, so that call scans only its superinterfaces.
                    method = interfaces[i].getDeclaredMethod(methodName,
                            parameterTypes);
                } catch (NoSuchMethodException e) {
                    // Swallow, if no method is found after the loop then this
                    // method returns null.
                }
                if (method != null) {
                    break;
                }
                // Recursively check our parent interfaces
                method = findMethod(interfaces[i], methodName,
                        parameterTypes);
                if (method != null) {
                    break;
                }
            }
        }

        return method;
    }

    public static void printXmlElement(PrintStream out,String indent, org.apache.commons.configuration.tree.ConfigurationNode element){
        // e.g. a node "a" with attribute x = 1, value "v" and no children, at indent "", prints
        // "<a x='1'>v</a>" followed by a newline.
        StringBuffer buf = new StringBuffer(indent);
        buf.append("<").append(element.getName());
        for (org.apache.commons.configuration.tree.ConfigurationNode attr : element.getAttributes()) {
            buf.append(" ").append(attr.getName()).append("='").append(attr.getValue()).append("'");
        }
        buf.append(">");
        out.print(buf.toString());
        if (null != element.getValue())
            out.print(element.getValue());
        int childrenSize = element.getChildrenCount();
        // With children, a newline ends the opening line, each child is printed two spaces deeper,
        // and the closing tag goes on its own line at this node's indent.
        if (childrenSize > 0) {
            out.print("\n");
            Iterator children = element.getChildren().iterator();
            while (children.hasNext()) {
                printXmlElement(out,indent + "  ", (org.apache.commons.configuration.tree.ConfigurationNode) children.next());
            }
        }
        if (childrenSize > 0) {
            out.print(indent);
        }
        out.println("</" + element.getName() + ">");
    }

}
