/*
 * Builds commands for an IFAA manager, sends them, and parses the replies. A command is a header
 * followed by a 4-byte command id. The header holds a version, the SHA-1 of the app's first
 * signing certificate and the package name, and each variable field is preceded by its 4-byte
 * length. sendCommand builds the command and invokeCommand loads a manager and dispatches by its
 * version. parseResponse then splits the reply into a status and data. invokeCommand and
 * initManager store each freshly loaded manager in the shared static field.
 */
package app.zenletra.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.ifaa.android.manager.IFAAManager;

import app.log.CommonUtil;
import app.log.Logger2;
import app.crypto.util.LeBytes;
import app.auth.ta.result.TaResponse;
import vendor.auth.ifaa.manager.IfaaManagerBase;
import authkit.vendor.ifaa.factory.IfaaManagerFactory;

public class IfaaBridge {
    public static final String IFAA_FACTORY_METHOD = "getIFAAManager";
    public static final String IFAA_FACTORY_CLASS = "org.ifaa.android.manager.IFAAManagerFactory";
    public static final int RESULT_FAILURE = 101;
    public static final int STATUS_UNSUPPORTED = 405;
    public static final int TYPE_TEE = 1;
    /**
     * Overwritten by initManager and by every invokeCommand call, which never reuses an earlier
     * value.
     */
    public static IFAAManager ifaaManager;

    /**
     * 创建命令头
     * <p>
     * 版本号 4字节（1）+ 签名hash长度 4字节 + 签名hash + 包名长度 4字节 + 包名
     */
    public static byte[] buildHeader(Context context) {
        try {
            byte[] signatureHash = getSignatureHash(context, context.getPackageName());
            byte[] packageNameBytes = context.getPackageName().getBytes();
            int signatureLength = signatureHash.length;
            int packageNameLength = packageNameBytes.length;
            // With a 20-byte SHA-1 hash and a 10-byte package name this is 4+4+20+4+10 = 42. The
            // version fills bytes 0-3, the hash length 4-7, the hash 8-27, the name length 28-31
            // and the name 32-41.
            int length = 4 + 4 + signatureLength + 4 + packageNameLength;
            byte[] header = new byte[length];

            System.arraycopy(LeBytes.toBytes(1), 0, header, 0, 4);

            int offset = 8;
            System.arraycopy(LeBytes.toBytes(signatureLength), 0, header, 4, 4);

            System.arraycopy(signatureHash, 0, header, offset, signatureLength);

            System.arraycopy(LeBytes.toBytes(packageNameLength), 0, header, offset + signatureLength, 4);

            System.arraycopy(packageNameBytes, 0, header, offset + 4 + signatureLength, packageNameLength);
            return header;
        } catch (Exception e) {
            // Any failure, such as an unknown package or a missing digest algorithm, returns null,
            // and sendCommand turns that into RESULT_FAILURE.
            Logger2.error("TAInterationV1 getHeader error:" + e.getMessage());
            return null;
        }

    }

    public static byte[] invokeCmd(Context context, byte[] commandData) {
        return invokeCommand(context, commandData);
    }

    public static IFAAManager loadManager(Context context) {
        // Uses the same class monitor as the synchronized static methods, so loading is serialized
        // with invokeCommand and getDeviceModel2.
        synchronized (IfaaBridge.class) {

            // 反射 Class.forName org.ifaa.android.manager.IFAAManagerFactory getIFAAManager(context,1);如果失败了用老的方式加载
            IFAAManager ifaaManager = null;

            try {
                // Any Throwable from the lookup or the call, such as an absent class or method,
                // falls back to the vendor factory.
                Class<?> ifaaManagerFactory = Class.forName(IFAA_FACTORY_CLASS);
                Method getIFAAManager = ifaaManagerFactory.getDeclaredMethod(IFAA_FACTORY_METHOD, Context.class, Integer.TYPE);
                // If the platform factory returns null, that null is returned without trying the
                // fallback.
                ifaaManager = (IFAAManager) getIFAAManager.invoke(null, context, Integer.valueOf(TYPE_TEE));
            } catch (Throwable e) {
                ifaaManager = IfaaManagerFactory.getManager(context);
                if (ifaaManager != null) {
                    return ifaaManager;
                }
                return null;
            }

            return ifaaManager;

        }
    }

    public static boolean initManager(Context context) {
        ifaaManager = loadManager(context);
        return ifaaManager != null;
    }

    /**
     * 解头 前8个字节是处理结果，status从开头读取，其后是数据
     */
    public static TaResponse parseResponse(byte[] cmd) {
        // A null reply, or one shorter than 8 bytes, maps to STATUS_UNSUPPORTED with no data. A
        // 12-byte reply gives 4 data bytes, and an 8-byte reply gives an empty array.
        if (cmd != null && cmd.length >= 8) {
            byte[] data = new byte[cmd.length - 8];
            // Data starts at byte 8, while the status is read from the start of the reply.
            LeBytes.copyRange(cmd, 8, cmd.length - 8, data, 0);
            TaResponse teeResponse = new TaResponse();
            teeResponse.setStatus(LeBytes.readInt(cmd));
            teeResponse.setData(data);
            return teeResponse;
        }
        return new TaResponse(STATUS_UNSUPPORTED, null);
    }


    /**
     * @param commandData header + 命令id (4字节)
     */
    public synchronized static byte[] invokeCommand(Context context, byte[] commandData) {
        ifaaManager = loadManager(context);
        if (ifaaManager != null) {
            // Version 2 and above is cast to IfaaManagerBase and uses processCommand, and any
            // exception there, including a failed cast, is logged and yields null. Older managers
            // use processCmd directly.
            if (ifaaManager.getVersion() >= 2) {
                try {
                    return ((IfaaManagerBase) ifaaManager).processCommand(context, commandData);
                } catch (Exception e) {
                    Logger2.error("TAInterationV1 invokeCmd error:" + e.getMessage());
                    return null;
                }
            } else {
                return ifaaManager.processCmd(context, commandData);
            }
        } else {
            Logger2.error("TAInterationV1 invokeCmd error: IFAAManager == null");
        }
        return null;
    }

    /**
     * 获取包名对应签名的hash
     *
     * @throws PackageManager.NameNotFoundException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public static byte[] getSignatureHash(Context context, String packageName) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, CertificateException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Only the first signature is used. The 20-byte SHA-1 digest covers the whole encoded
        // certificate.
        Signature signature = packageInfo.signatures[0];
        byte[] sigArray = signature.toByteArray();
        InputStream sigInputStream = new ByteArrayInputStream(sigArray);
        CertificateFactory certFactory = CertificateFactory.getInstance("X509");
        Certificate cert = certFactory.generateCertificate(sigInputStream);
        byte[] encodedKey = cert.getEncoded();
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(encodedKey);
        return md.digest();
    }

    /**
     * 发送命令：header + 命令id (4字节)
     */
    public static TaResponse sendCommand(Context context, int commandId) {
        byte[] header = buildHeader(context);
        if (header ==null || header.length ==0){
            return new TaResponse(RESULT_FAILURE,null);
        }
        byte[] command = new byte[header.length+4];
        System.arraycopy(header,0,command,0,header.length);
        // With a 42-byte header the id occupies bytes 42-45 of a 46-byte command.
        System.arraycopy(LeBytes.toBytes(commandId),0,command,header.length+0,4);
        // A null reply from invokeCmd becomes STATUS_UNSUPPORTED through parseResponse.
        return parseResponse(IfaaBridge.invokeCmd(context, command));
    }

    /**
     * 返回型号 空格替换成_
     */
    public synchronized static String getDeviceModel2(Context context) {
        IFAAManager manager = loadManager(context);
        // Returns null when no manager loads.
        String deviceModel = manager == null ? null : manager.getDeviceModel();
        if (!CommonUtil.isEmpty(deviceModel)) {
            // Each space becomes an underscore, so "Model X 2" becomes "Model_X_2".
            deviceModel = deviceModel.replace(" ", "_");
        }
        return deviceModel;
    }
}
