/*
 * Wraps one shared IscJcrypt instance to drive a key container: it loads user data from assets,
 * opens the container at a path built from a base path and an id (logging in when a pin is given),
 * then generates keys, signs, verifies, encrypts, writes certificates, changes the pin and runs a
 * two-step client handshake. Each operation writes its outcome into the shared crypt fields
 * errorCode, errorMsg, resultData, outLen and deviceHandle, so calls on any AuthClient act on the
 * same open device and must not overlap. Most calls need openDevice to have set deviceHandle
 * first. Errors come back as the returned code or are thrown as AuthException with errorCode and a
 * prefixed errorMsg.
 */
package app.jalnevel.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.byzk.cloudsignsdk.common.ResultEnum;

import isc.auth.client.AuthException;
import isc.crypt.IscJcrypt;

import app.ui.Logger2;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.HexUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 认证服务客户端
 */

public final class AuthClient {
    /**
     * Singleton slot filled by init or getInstance; init keeps the first instance, so a caller
     * that needs new credentials sets this to null before calling init.
     */
    public static AuthClient instance = null;
    /**
     * Shared by every instance and by the static methods; its handle, error and result fields
     * carry state from one call to the next.
     */
    public static IscJcrypt crypt = new IscJcrypt();
    /**
     * Login pin read by openDevice; a null or empty value makes openDevice skip the login.
     */
    public String pin;
    /**
     * Container path read by openDevice; it stays null when the no-argument constructor is used.
     */
    public String containerPath;



    /**
     * Leaves containerPath and pin null, so openDevice on such an instance fails at
     * path.getBytes() with a NullPointerException.
     */
    public AuthClient() {

    }

    /**
     *  初始化AuthClient
     * @param instId 用户id
     * @param pin 用户口令
     * @param basePath 容器根路径
     * @return 单例实例
     */
    public static AuthClient init(String instId, String pin, String basePath) {
        // Only the first call builds an instance; later calls return it unchanged and ignore their
        // arguments. Example: basePath "b" and instId "u" give the path "/b/u/SM2256".
        if (instance == null) {
            String path = "/" + basePath + "/" + instId + "/SM2256";
            instance = new AuthClient(path, pin);
        }
        return instance;
    }

    /**
     *  初始化AuthClient
     * @param path 容器路径
     * @param pin 用户口令
     */
    public AuthClient(String path, String pin) {
        this.containerPath = path;
        this.pin = pin;
    }

    /**
     *  获取单例实例
     * @return 单例实例
     */
    public static AuthClient getInstance() {
        // Builds an instance with no path or pin only when none exists; otherwise returns whatever
        // init stored.
        if (instance == null) {
            instance = new AuthClient();
        }
        return instance;
    }

    /**
     *  @param context 应用程序context（用于读取资源文件）
     * @return 结果码
     */
    public static String initialize(Context context) {
        // Reads the whole user.dat asset and passes its hex text (HexUtil) to IscJcrypt.setUserdat.
        // Any exception, including a missing asset, returns INIT_USER_DATA_ERROR.
        try {
            AssetManager assetManager = context.getResources().getAssets();
            try (InputStream in = assetManager.open("user.dat")) {
                // 获取文件的字节数
                int lenght = in.available();
                // available() is taken as the whole asset size; a size of zero returns
                // INIT_USER_DATA_EMPTY before any read.
                if (lenght == 0) {
                    Logger2.log("[AuthClient.initialize]", ResultEnum.INIT_USER_DATA_EMPTY.getMsg());
                    return ResultEnum.INIT_USER_DATA_EMPTY.getCode();
                }
                // 创建byte数组
                byte[] buffer = new byte[lenght];
                // 将文件中的数据读到byte数组中
                if (in.read(buffer) != -1) {
                    IscJcrypt.setUserdat(HexUtil.encodeHexStr(buffer));
                }
            }
        } catch (Exception e) {
            Logger2.log("[AuthClient.initialize]", ResultEnum.INIT_USER_DATA_ERROR.getMsg());
            return ResultEnum.INIT_USER_DATA_ERROR.getCode();
        }
        // Also reached when read returns -1, in which case no user data is set but SUCCESS is
        // still returned.
        return ResultEnum.SUCCESS.getCode();
    }

    /**
     *  验证PIN
     * @param pin PIN码
     * @return 返回设备的结果数据
     * @throws AuthException
     */
    public String verifyPin(String pin) throws AuthException {
        // Any exception, including the AuthException thrown below for a nonzero result, is caught
        // and rethrown with crypt.errorCode and the caught exception's message.
        try {
            if (crypt.verifyPin(pin) != 0) {
                throw new AuthException(crypt.errorCode, crypt.errorMsg);
            }
        } catch (Exception exception) {
            throw new AuthException(crypt.errorCode, exception.getMessage());
        }
        // resultData is whatever the native verify left in the shared crypt.
        return crypt.resultData;
    }

    /**
     *  关闭设备
     * @return 返回关闭设备的结果码，0 为成功，其他为错误码
     */
    public int closeDevice() {
        // Logs errorMsg when the close call returns nonzero; the value returned is the shared
        // crypt.errorCode field, not this local result.
        int result = crypt.closeDevice();
        if (result != 0) {
            Logger2.log("[AuthClient.closeDevice]", crypt.errorMsg);
        }
        return crypt.errorCode;
    }

    /**
     *  生成公私钥对
     * @return 返回生成公私钥对的结果码，0 为成功，其他为错误码
     */
    public int genKeyPair() {
        byte[] pubKey = new byte[2048];
        // pubKeyLen aliases crypt.outLen, so the public-key length written by the native call is
        // the crypt.outLen[0] read below; both key buffers start at 2048 bytes.
        int[] pubKeyLen = crypt.outLen;
        pubKeyLen[0] = 2048;
        byte[] priKey = new byte[2048];
        int[] priKeyLen = {2048};
        if ((crypt.errorCode = IscJcrypt.Crypt_GenKeyPair(crypt.deviceHandle, 2, pubKey, pubKeyLen, priKey, priKeyLen)) == 0) {
            // Only the public key is encoded into resultData, with options 0; the private-key
            // buffer is not handed back.
            crypt.resultData = crypt.encodeResult(pubKey, crypt.outLen[0], 0);
        }
        // Error text is set for every outcome, success included, then given a fixed operation
        // prefix; only nonzero codes are logged.
        crypt.setErrorMsg(crypt.errorCode);
        crypt.errorMsg = "\u4ea7\u751f\u516c\u79c1\u94a5\u5bf9--" + crypt.errorMsg;
        if (crypt.errorCode != 0) {
            Logger2.log("[AuthClient.genKeyPair]", crypt.errorMsg);
        }
        return crypt.errorCode;
    }

    /**
     *  打开设备
     * @return 返回打开设备的结果码，0 为成功，其他为错误码
     */
    public int openDevice() {
        String path = this.containerPath;
        String pin = this.pin;
        int[] handle = new int[1];
        // A handle left from an earlier open is closed first, so only one device is held through
        // the shared crypt.
        if (crypt.deviceHandle != 0) {
            crypt.closeDevice();
        }
        // 设备路径写入定长缓冲区
        byte[] pathBytes = path.getBytes();
        // The path goes into a zeroed 256-byte buffer, so every byte after the path is 0; a path
        // longer than 256 bytes in the platform charset makes System.arraycopy throw
        // IndexOutOfBoundsException.
        byte[] pathBuf = new byte[256];
        for (int i = 0; i < 256; i++) {
            pathBuf[i] = 0;
        }
        System.arraycopy(pathBytes, 0, pathBuf, 0, pathBytes.length);
        crypt.errorCode = IscJcrypt.Crypt_OpenDevice(handle, pathBuf, "libmsskf.so", 2050, 0);
        if (crypt.errorCode == 0) {
            // deviceHandle is updated only when the open succeeds.
            crypt.deviceHandle = handle[0];
        }
        // Login runs only after a successful open and with a non-empty pin; its code replaces the
        // open code, and resultData is set to the path whatever the login outcome.
        if (crypt.errorCode == 0 && !crypt.isEmpty(pin)) {
            // 打开设备后验证用户口令
            crypt.setErrorMsg(crypt.errorCode = IscJcrypt.Crypt_Login(crypt.deviceHandle, pin));
            crypt.errorMsg = "\u6253\u5f00\u8bbe\u5907\u65f6\u9a8c\u8bc1\u7528\u6237\u53e3\u4ee4--" + crypt.errorMsg;
            crypt.resultData = path;
        } else {
            // Reached when the open failed or no pin was given, so the open code alone decides the
            // result.
            crypt.setErrorMsg(crypt.errorCode);
            crypt.errorMsg = "\u6253\u5f00\u8bbe\u5907--" + crypt.errorMsg;
        }
        if (crypt.errorCode != 0) {
            Logger2.log("[AuthClient.openSWSjd]", crypt.errorMsg);
        }
        return crypt.errorCode;
    }

    /**
     *  加密数据
     * @param data 待加密数据
     * @return 返回加密后的数据
     * @throws AuthException
     */
    public String encrypt(String data) throws AuthException {
        // The input is encoded as UTF-8; the ciphertext buffer holds 20480 bytes and the local
        // outLen passes that capacity to the native call.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[20480];
        int[] outLen = {20480};
        // Empty input sets code 9 without calling the native encrypt and ends in the AuthException
        // below.
        if (crypt.isEmpty(data)) {
            crypt.errorCode = 9;
            crypt.setErrorMsg(9);
            crypt.errorMsg = "\u52a0\u5bc6--" + crypt.errorMsg;
        } else {
            crypt.outLen[0] = bytes.length + 3000;
            // The ciphertext is trimmed to the length returned in outLen before Base64 encodes it
            // into resultData.
            if ((crypt.errorCode = IscJcrypt.Crypt_PublicEncrypt(crypt.deviceHandle, bytes, bytes.length, 1, out, outLen, "".getBytes(), 0)) == 0) {
                int len = outLen[0];
                byte[] cipher = new byte[len];
                System.arraycopy(out, 0, cipher, 0, len);
                crypt.resultData = Base64.encode(cipher);
            }
            crypt.setErrorMsg(crypt.errorCode);
            crypt.errorMsg = "\u52a0\u5bc6--" + crypt.errorMsg;
        }
        if (crypt.errorCode != 0) {
            // Any nonzero code, from empty input or the native call, is thrown; on success
            // resultData holds the Base64 ciphertext.
            throw new AuthException(crypt.errorCode, crypt.errorMsg);
        }
        return crypt.resultData;
    }

    /**
     *  创建容器
     * @param instId 容器名称
     * @param algId 算法标识
     * @param basePath 容器存储路径
     * @return 返回创建容器的结果码，0 为成功，其他为错误码
     */
    public static int createContainer(String instId, int algId, String basePath) {
        // Only algId 0, 1 and 0x10 select a folder suffix: RSA1024, RSA2048 and SM2256
        // respectively.
        String path = null;
        if (algId == 0) {
            // 1、创建RSA1024容器
            path = "/" + basePath + "/" + instId + "/RSA1024";
        } else if (algId == 1) {
            // 2、创建RSA2048容器
            path = "/" + basePath + "/" + instId + "/RSA2048";
        } else if (algId == 0x10) {
            // 3、创建SM2容器
            path = "/" + basePath + "/" + instId + "/SM2256";
        }
        // The trailing "\0" is sent as part of the bytes and counted in length. Example: basePath
        // "b", instId "u", algId 0x10 give "/b/u/SM2256\0", which is 12 bytes.
        path = path + "\0";
        byte[] bytes = path.getBytes();
        int length = bytes.length;
        // Uses neither deviceHandle nor an instance, so no device needs to be open; the code is
        // returned and logged, never thrown.
        crypt.setErrorMsg(crypt.errorCode = IscJcrypt.Crypt_SetProvParam(0, 20180906, bytes, length, 0));
        crypt.errorMsg = "\u8bbe\u7f6e\u53c2\u6570--" + crypt.errorMsg;
        if (crypt.errorCode != 0) {
            Logger2.log("[AuthClient.createContainer]", crypt.errorMsg);
        }
        return crypt.errorCode;
    }

    /**
     *  修改PIN码
     * @param oldPin 旧PIN码
     * @param newPin 新PIN码
     * @return 返回修改PIN码的结果码，0 为成功，其他为错误码
     */
    public int changePin(String oldPin, String newPin) {
        // Works on the currently open deviceHandle, so openDevice must succeed first; the code is
        // returned, not thrown.
        crypt.setErrorMsg(crypt.errorCode = IscJcrypt.Crypt_ChangePin(crypt.deviceHandle, oldPin, newPin));
        crypt.errorMsg = "\u4fee\u6539\u53e3\u4ee4--" + crypt.errorMsg;
        if (crypt.errorCode != 0) {
            Logger2.log("[AuthClient.changePin]", crypt.errorMsg);
        }
        return crypt.errorCode;
    }

    /**
     *  向证书容器写证书
     * @param type 写证书类型
     * @param data 待写证书数据
     * @throws AuthException
     */
    public void writeCert(int type, String data) throws AuthException {
        // The certificate text is encoded with the platform default charset; a nonzero code is
        // thrown as AuthException rather than returned.
        byte[] bytes = data.getBytes();
        int length = bytes.length;
        crypt.setErrorMsg(crypt.errorCode = IscJcrypt.Crypt_WriteCert(crypt.deviceHandle, type, bytes, length));
        crypt.errorMsg = "\u5199\u5165\u8bc1\u4e66--" + crypt.errorMsg;
        if (crypt.errorCode != 0) {
            throw new AuthException(crypt.errorCode, crypt.errorMsg);
        }
    }

    /**
     *  数字签名
     * @param data 待签名数据
     * @param dataLen 数据长度
     * @param algName 签名算法
     * @param options 签名选项
     * @return 返回签名后的数据
     * @throws AuthException
     */
    public String signData(String data, int dataLen, String algName, int options) throws AuthException {
        // signParam is an 8-byte zero buffer passed unchanged; algId is the out-array for the name
        // lookup.
        byte[] signParam = new byte[8];
        int[] algId = new int[1];
        // Empty data sets code 9 and skips straight to the throw at the end.
        if (crypt.isEmpty(data)) {
            crypt.errorCode = 9;
            crypt.setErrorMsg(9);
            crypt.errorMsg = "\u6570\u5b57\u7b7e\u540d--" + crypt.errorMsg;
        } else {
            byte[] dataBytes;
            int length;
            // 长度为原文一半时按16进制串解码
            if ((dataLen == 0 ? data.length() : dataLen) * 2 == data.length()) {
                dataBytes = crypt.decodeData(data, 16);
                length = dataBytes.length;
            } else {
                dataBytes = data.getBytes();
                length = dataBytes.length;
            }
            int alg;
            int ret;
            // An empty algName uses crypt.defaultAlgId; otherwise the lookup's code decides, and a
            // nonzero code skips signing.
            if (crypt.isEmpty(algName)) {
                alg = crypt.defaultAlgId;
                ret = 0;
            } else {
                ret = IscJcrypt.Crypt_AlgNameToAlgId(algName, algId);
                alg = algId[0];
            }
            algId[0] = alg;
            crypt.errorCode = ret;
            if (ret != 0) {
                crypt.setErrorMsg(ret);
                crypt.errorMsg = "\u6570\u5b57\u7b7e\u540d--" + crypt.errorMsg;
            } else {
                // The signature buffer is the input length plus 3000 bytes; signLen aliases
                // crypt.outLen, so the length the native call writes feeds encodeResult.
                int bufLen = length + 3000;
                byte[] sign = new byte[bufLen];
                int[] signLen = crypt.outLen;
                signLen[0] = bufLen;
                // Only the low byte of options reaches the native call, while the full value goes
                // to encodeResult. Example: options 0x110 sends 0x10.
                if ((crypt.errorCode = IscJcrypt.Crypt_SignData(crypt.deviceHandle, dataBytes, length, algId[0], signParam, options & 0xff, sign, signLen)) == 0) {
                    crypt.resultData = crypt.encodeResult(sign, crypt.outLen[0], options);
                }
                crypt.setErrorMsg(crypt.errorCode);
                crypt.errorMsg = "\u6570\u5b57\u7b7e\u540d--" + crypt.errorMsg;
            }
        }
        if (crypt.errorCode != 0) {
            throw new AuthException(crypt.errorCode, crypt.errorMsg);
        }
        return crypt.resultData;
    }

    /**
     *  验证签名
     * @param data 待验签的原文
     * @param dataLen 待验签的原文长度
     * @param sign 签名数据
     * @param cert 证书数据
     * @param signOptions 验签选项
     * @throws AuthException
     */
    public void verifySign(String data, int dataLen, String sign, String cert, int signOptions) throws AuthException {
        boolean signEmpty = crypt.isEmpty(sign);
        // result starts at 9, so the empty-signature branch throws without touching the device.
        int result = 9;
        if (signEmpty) {
            crypt.errorMsg = "\u9a8c\u8bc1\u7b7e\u540d\uff0d\u7b7e\u540d\u6570\u636e\u4e3a\u7a7a\u5b57\u7b26\u4e32(0x9)";
            crypt.errorCode = 9;
        } else {
            // The signature, and the certificate below, are decoded with mode -1.
            byte[] signBytes = crypt.decodeData(sign, -1);
            int signLen = signBytes.length;
            byte[] dataBytes;
            int length;
            // Empty data is sent as a one-byte buffer with length 0.
            if (crypt.isEmpty(data)) {
                dataBytes = new byte[1];
                length = 0;
            } else {
                if (dataLen == 0) {
                    dataLen = data.length();
                }
                // Bit 0x10 of signOptions forces mode -1 for the data; otherwise the half-length
                // hex rule of signData applies. Example: signOptions 0x11 has the bit set, so the
                // hex test is skipped.
                if ((signOptions & 0x10) != 0) {
                    dataBytes = crypt.decodeData(data, -1);
                    length = dataBytes.length;
                } else if (dataLen * 2 == data.length()) {
                    dataBytes = crypt.decodeData(data, 16);
                    length = dataBytes.length;
                } else {
                    dataBytes = data.getBytes();
                    length = dataBytes.length;
                }
            }
            byte[] certBytes;
            int certLen;
            // An empty certificate is passed as null with length 0.
            if (crypt.isEmpty(cert)) {
                certBytes = null;
                certLen = 0;
            } else {
                certBytes = crypt.decodeData(cert, -1);
                certLen = certBytes.length;
            }
            crypt.setErrorMsg(crypt.errorCode = IscJcrypt.Crypt_VerifySignedData(crypt.deviceHandle, signBytes, signLen, signOptions, dataBytes, length, certBytes, certLen));
            crypt.errorMsg = "\u9a8c\u8bc1\u7b7e\u540d--" + crypt.errorMsg;
            result = crypt.errorCode;
        }
        // A nonzero native result throws; success returns with no value.
        if (result != 0) {
            throw new AuthException(crypt.errorCode, crypt.errorMsg);
        }
    }

    /**
     *  双向身份认证：1、生成clientHello
     * @return 返回生成的clientHello数据（16进制串）
     * @throws AuthException
     */
    public String clientHello() throws AuthException {
        byte[] hello = new byte[4096];
        // helloLen aliases crypt.outLen; the native call writes the hello length there, and that
        // many bytes are turned into hex.
        int[] helloLen = crypt.outLen;
        helloLen[0] = 4096;
        // First handshake step on the open handle; clientAuth must later run on the same handle.
        crypt.setErrorMsg(crypt.errorCode = IscJcrypt.Crypt_ClientHello(crypt.deviceHandle, 1, hello, helloLen));
        crypt.errorMsg = "\u751f\u6210ClientHello--" + crypt.errorMsg;
        if (crypt.errorCode == 0) {
            crypt.resultData = IscJcrypt.ByteToHexString(hello, crypt.outLen[0]);
        }
        if (crypt.errorCode != 0) {
            throw new AuthException(crypt.errorCode, crypt.errorMsg);
        }
        return crypt.resultData;
    }

    /**
     *  双向身份认证：2、生成客户端认证码
     * @param data 待处理的数据（16进制串）
     * @return 返回生成的客户端认证码数据
     * @throws AuthException
     */
    public String clientAuth(String data) throws AuthException {
        byte[] serverData = new byte[4096];
        byte[] authCode = new byte[4096];
        // The hex server reply is decoded into a 4096-byte buffer; the returned count is the
        // length given to the native call.
        int serverDataLen = crypt.HexStringToByteArray(data, serverData, 4096);
        int[] authCodeLen = crypt.outLen;
        authCodeLen[0] = 4096;
        crypt.setErrorMsg(crypt.errorCode = IscJcrypt.Crypt_ClientAuth(crypt.deviceHandle, serverData, serverDataLen, authCode, authCodeLen));
        crypt.errorMsg = "\u751f\u6210\u5ba2\u6237\u7aef\u8ba4\u8bc1\u7801--" + crypt.errorMsg;
        if (crypt.errorCode == 0) {
            // The auth code is returned as hex; any nonzero code is thrown instead.
            crypt.resultData = IscJcrypt.ByteToHexString(authCode, crypt.outLen[0]);
        }
        if (crypt.errorCode != 0) {
            throw new AuthException(crypt.errorCode, crypt.errorMsg);
        }
        return crypt.resultData;
    }
}
