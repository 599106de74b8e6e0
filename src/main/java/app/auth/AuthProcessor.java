/*
 * Runs the client side of a device and user key sync for fingerprint authentication, built on an
 * IFAA configuration. checkStatus inspects local state (token, key entries, device and hardware
 * keys) and records what is missing in instance fields. It either checks local registration
 * directly or returns a JSON request for the server. verifyServerResponse must be called
 * afterwards on the same instance, because it reads those flags and the SecureSession that
 * checkStatus created. It decrypts the keys in the server reply and stores them.
 */
package app.auth;

import android.os.Build;
import android.util.Base64;

import com.valmeza.ifaa.constants.EtasCipherSuite;

import ifaa.IFAAConfig;
import ifaa.IFAASdk;
import ifaa.model.AuthRequest;
import ifaa.model.AuthResult;
import ifaa.model.AuthSession;
import ifaa.model.KeyMaterial;
import ifaa.model.SessionInfo;
import ifaa.model.SslConfig;
import ifaa.util.IfaaPrefs;
import ifaa.util.JsonUtil;

import app.log.CommonUtil;
import app.log.Logger2;
import app.auth.device.ContextHolder;
import app.auth.device.DeviceKeyHelper;
import app.auth.device.KeyStoreFacade;
import app.auth.device.SecureSession;
import app.crypto.util.StringUtils;
import authkit.device.DeviceInfoUtil;

import org.json.JSONException;

public class AuthProcessor {
    /**
     * Stays null if the constructor was given a null config, so every other method relies on a
     * non-null config having been passed.
     */
    public IFAAConfig baseInfo = null;
    public IfaaPrefs tokenStore = null;
    /**
     * Created by checkStatus only when a sync is needed; verifyServerResponse uses it to derive
     * the session and decrypt the reply.
     */
    public SecureSession teeKeyExchanger = null;
    public boolean userNotSynced = false;
    public boolean keysMissing = false;
    /**
     * Static, so it is shared by every instance; when true, checkStatus treats keys as missing
     * even if both are present, forcing a key sync.
     */
    public static boolean forceKeySync;

    public AuthProcessor(IFAAConfig ifaaBaseInfo) {

        // Only logs when the SDK is not initialised; construction still continues.
        if (!IFAASdk.isInit) {
            Logger2.error("请在Application中调用ETASManager.IFAAInit(context);进行IFAA初始化，否则将会出现不可预测的异常" );
        }

        if (CommonUtil.isNull(ifaaBaseInfo)) {
            Logger2.error("传入参数错误, ifaaBaseInfo == null");

            return;
        }
        tokenStore = new IfaaPrefs(ifaaBaseInfo);
        baseInfo = ifaaBaseInfo;
    }

    public AuthResult checkStatus() {
        // An empty device id means no usable TEE, so the flag is saved and the method stops with
        // code 17 before building any request.
        String di = baseInfo.initAuthenticator().getDeviceId();
        if (CommonUtil.isEmpty(di)) {
            //无TEE判断
            tokenStore.saveIsIfaa("FLAG_TEE_UNAVAILABLE");
        }
        if (CommonUtil.isEmpty(di)) {
            Logger2.error("TEE 错误:deviceId == null");

            return new AuthResult("17", "TEE 错误:deviceId == null");
        }
        String token = tokenStore.getIfaaToken();
        Logger2.info("check status token : " + token);
        Logger2.info("check status di : " + di);

        AuthRequest authRequest = new AuthRequest();
        authRequest.setVersion(baseInfo.getSdkVersionFull());
        authRequest.setAction("CAP");
        authRequest.setUid(baseInfo.getAppId());
        authRequest.setTransactionId(baseInfo.getPayloadKey());
        authRequest.setTransType(baseInfo.getBizId());
        authRequest.setUserId(baseInfo.getTelecomId());
        authRequest.setSecret("com.valmeza.ifaa");
        authRequest.setPlatform("1");
        authRequest.setAuthType(baseInfo.getAuthType().getValue());
        authRequest.setSignature(baseInfo.getSdkVersion());
        // The fingerprint set id is only fetched on API 23 (M) and above; older devices send the
        // request without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            authRequest.setEncryptedData(IFAASdk.getFingerprintSetId(baseInfo.getContext()));
        }
        authRequest.setDeviceId(di);
        String deviceInfo = DeviceInfoUtil.getDeviceInfo(baseInfo.getContext(), null);
        // Device info is Base64 encoded with NO_WRAP, so it is a single line, and stored in the
        // timestamp field.
        authRequest.setTimestamp(Base64.encodeToString(deviceInfo.getBytes(), Base64.NO_WRAP));

        // Resets the flags and exchanger on every call so results from an earlier check cannot
        // leak into this one or into a later verifyServerResponse.
        userNotSynced = false;
        keysMissing = false;
        teeKeyExchanger = null;


        Logger2.debug("查询状态 isCompatAuthenticator: " + true);

        // 缺少本地登录状态否?
        if (StringUtils.isEmpty(token)) {
            // No stored token means the user was never synced. With a token, the keystore must
            // also hold an entry for the token bytes, or the user counts as unsynced.
            userNotSynced = true;
        } else {
            // 本地登录状态是否能正常获取?
            final boolean isSyncUser = KeyStoreFacade.hasKeyEntry(token.getBytes());
            Logger2.debug("查询状态 isSyncUser: " + isSyncUser);
            if (!isSyncUser) {
                userNotSynced = true;
            }
        }

        // Registers the config's context with the shared holder before the key lookups run.
        ContextHolder.getInstance().setContext(baseInfo.getContext());
        // 缺少设备密钥否?
        final boolean isDeviceKeyExist = DeviceKeyHelper.hasSignatureKey();
        // 缺少硬件密钥否?
        final boolean isHwKeyExist = DeviceKeyHelper.hasHwKey();
        // Any one of the signature key or hardware key missing, or the static force flag, marks
        // keys as missing.
        if (!isDeviceKeyExist || !isHwKeyExist || forceKeySync) {
            keysMissing = true;
        }

        Logger2.debug("查询状态 isDeviceKeyExist: " + isDeviceKeyExist);
        Logger2.debug("查询状态 isHwKeyExist: " + isHwKeyExist);


        // 同步需要的秘钥
        if (userNotSynced || keysMissing) {
            // The key exchange session is only built when something must be synced. Its session
            // info travels to the server inside the client data.
            teeKeyExchanger = new SecureSession();
            SessionInfo session = teeKeyExchanger.createKeyExchange();
            SslConfig sslConfig = new SslConfig();
            // The enabled flag tells the server whether device keys are requested, separately from
            // a user-only sync.
            sslConfig.setEnabled(keysMissing);
            sslConfig.setSession(session);
            int[] cipherSuites;
            // On API 23 and above two suites are offered, ECDSA first and then RSA; below that
            // only RSA is offered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cipherSuites = new int[2];
                cipherSuites[0] = EtasCipherSuite.ECDSA_AES256_SHA256.getValue();
                cipherSuites[1] = EtasCipherSuite.RSA_AES256_SHA256.getValue();
            } else {
                cipherSuites = new int[1];
                cipherSuites[0] = EtasCipherSuite.RSA_AES256_SHA256.getValue();
            }
            sslConfig.setCipherSuites(cipherSuites);
            authRequest.setClientData(Base64.encodeToString(JsonUtil.toJSON(sslConfig).getBytes(), Base64.DEFAULT));
        }

        final String ifaaRequestJson = authRequest.toJson();
        Logger2.debug("查询状态 ifaaRequestJson is : \n" + ifaaRequestJson);

        // Example: a stored token, a keystore entry for it, both keys present and the force flag
        // off lead to a purely local registration check. Otherwise code 0 is returned with the
        // request JSON for the caller to send to the server.
        if (token != null && !userNotSynced && !keysMissing) {
            return checkLocalRegistration(token);
        } else {
            return new AuthResult("0", ifaaRequestJson);
        }
    }

    /**
     * Returns null on success and an AuthResult with code 9 on any failure. If neither flag was
     * set by checkStatus, nothing is parsed and null comes back at once.
     */
    public AuthResult verifyServerResponse(String serverResponse, String token) {
        // Device key sync: the reply must carry both requestId and privateKey. requestId decrypts
        // to the device signature key and privateKey to the hardware key, and each must be
        // non-empty and import successfully.
        if (keysMissing) {
            String jsonString = new String(Base64.decode(serverResponse, Base64.DEFAULT));
            AuthSession synResponse = null;
            try {
                synResponse = JsonUtil.parseObject(jsonString, AuthSession.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (synResponse == null || StringUtils.isEmpty(synResponse.getRequestId()) ||
                    StringUtils.isEmpty(synResponse.getPrivateKey())) {
                Logger2.error("system error,synchronous response parameter is empty.");
                return new AuthResult("9","system error,synchronous response parameter is empty.");
            }
            SessionInfo serverXchg = synResponse.getSession();
            // The server session must supply both a random value and a session key before
            // deriveSession is attempted; each missing part returns its own message.
            if (serverXchg == null) {
                return new AuthResult("9", "keyExchange is null");
            }
            if (serverXchg.getRandom() == null) {
                return new AuthResult("9", "server Random is null");
            }
            if (serverXchg.getSessionKey() == null) {
                return new AuthResult("9", "server iv is null");
            }
            KeyMaterial keyMaterial;
            try {
                // Any exception from key derivation is turned into a code 9 result carrying the
                // exception message.
                keyMaterial = teeKeyExchanger.deriveSession(serverXchg);
            } catch (Exception e) {
                return new AuthResult("9", e.getMessage());
            }
            byte[] keyMaterialNew = Base64.decode(synResponse.getRequestId(), Base64.DEFAULT);
            final byte[] devicePrivKey = teeKeyExchanger.decrypt(keyMaterial, keyMaterialNew);
            if (devicePrivKey == null || devicePrivKey.length < 1) {
                Logger2.error("system error,decrypt device key failed.");
                return new AuthResult("9","system error,decrypt device key failed.");
            }
            if (!DeviceKeyHelper.saveSignatureKey(devicePrivKey)) {
                Logger2.error("system error,import device key failed.");
                return new AuthResult("9","system error,import device key failed.");
            }

            //导入硬件密钥
            final byte[] hwPrivKey = teeKeyExchanger.decrypt(keyMaterial,
                    Base64.decode(synResponse.getPrivateKey(), Base64.DEFAULT));
            if (hwPrivKey == null || hwPrivKey.length < 1) {
                Logger2.error("system error,decrypt hardware key failed.");
                return new AuthResult("9","system error,decrypt hardware key failed.");
            }
            if (!DeviceKeyHelper.saveHwKey(hwPrivKey)) {
                Logger2.error("system error,import hardware key failed.");
                return new AuthResult("9","system error,import hardware key failed.");
            }
        }
        // Runs when either flag is set, so a key-only sync also passes through here. That means
        // the reply is parsed again and both keys are imported a second time. A non-empty token is
        // required because the user key is stored under its bytes.
        if (userNotSynced | keysMissing) {
            if (CommonUtil.isEmpty(token)) {
                Logger2.error("token 字段为空，参数异常");
                return new AuthResult("9", "token 字段为空，参数异常");
            }
            String jsonString = new String(Base64.decode(serverResponse, Base64.DEFAULT));
            AuthSession synResponse = null;
            try {
                synResponse = JsonUtil.parseObject(jsonString, AuthSession.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This branch requires publicKey instead of privateKey; privateKey is checked further
            // down, and only when keys are missing.
            if (synResponse == null || StringUtils.isEmpty(synResponse.getRequestId()) ||
                    StringUtils.isEmpty(synResponse.getPublicKey())) {
                Logger2.error("system error,synchronous response parameter is empty.");
                return new AuthResult("9", "system error,synchronous response parameter is empty.");
            }

            SessionInfo serverXchg = synResponse.getSession();
            if (serverXchg == null) {
                return new AuthResult("9", "keyExchange is null");
            }
            if (serverXchg.getRandom() == null) {
                return new AuthResult("9", "server Random is null");
            }
            if (serverXchg.getSessionKey() == null) {
                return new AuthResult("9", "server iv is null");
            }
            KeyMaterial keyMaterial;
            try {
                keyMaterial = teeKeyExchanger.deriveSession(serverXchg);
            } catch (Exception e) {
                return new AuthResult("9", e.getMessage());
            }
            byte[] keyMaterialNew = Base64.decode(synResponse.getRequestId(), Base64.DEFAULT);
            final byte[] devicePrivKey = teeKeyExchanger.decrypt(keyMaterial, keyMaterialNew);
            if (devicePrivKey == null || devicePrivKey.length < 1) {
                Logger2.error("system error,decrypt user key failed.");
                return new AuthResult("9", "system error,decrypt user key failed.");
            }

            // The decrypted publicKey must be non-empty, otherwise the sync fails.
            final byte[] data = teeKeyExchanger.decrypt(keyMaterial,
                    Base64.decode(synResponse.getPublicKey(), Base64.DEFAULT));
            if (data == null || data.length < 1) {
                Logger2.error("system error,decrypt authInfo failed.");
                return new AuthResult("9", "system error,decrypt authInfo failed.");
            }
            //导入硬件密钥
            if (keysMissing) {
                if (StringUtils.isEmpty(synResponse.getPrivateKey())) {
                    Logger2.error("system error,synchronous hwKey is empty.");
                    return new AuthResult("9", "system error,synchronous hwKey is empty.");
                }
                final byte[] hwPrivKey = teeKeyExchanger.decrypt(keyMaterial,
                        Base64.decode(synResponse.getPrivateKey(), Base64.DEFAULT));
                if (hwPrivKey == null || hwPrivKey.length < 1) {
                    Logger2.error("system error,decrypt hardware key failed.");
                    return new AuthResult("9", "system error,decrypt hardware key failed.");
                }
                if (!DeviceKeyHelper.saveHwKey(hwPrivKey)) {
                    Logger2.error("system error,import hardware key failed.");
                    return new AuthResult("9", "system error,import hardware key failed.");
                }
            }
            // The key decrypted from requestId is saved both as the signature key and as the
            // certificate entry under the token. checkStatus later looks for that entry to decide
            // whether the user is synced.
            if (!DeviceKeyHelper.saveSignatureKey(devicePrivKey)) {
                Logger2.error("system error,import device key failed.");
                return new AuthResult("9", "system error,import device key failed.");
            }
            if (!KeyStoreFacade.storeCertificate(token.getBytes(), devicePrivKey)) {
                Logger2.error("system error,import user key failed.");
                return new AuthResult("9", "system error,import user key failed.");
            }
        }
        return null;
    }

    public AuthResult checkLocalRegistration(String token) {
        Logger2.debug("开始检查本地注册状态：token = " + token);
        // The authenticator's status for this token decides both the result code and whether the
        // stored token is kept.
        final int status = baseInfo.initAuthenticator().queryStatus(token);
        Logger2.debug("本地注册状态： status = " + status);
        AuthResult afResult;

        // 2: 已注册; 0: 未注册; 1 和 -1: 指纹数据已删除; 其他: 状态异常
        switch (status) {
            case 2:
                // A registered status saves the token again, so the token checked here becomes the
                // stored one.
                tokenStore.saveIfaaToken(token);
                Logger2.info("账号本地已经注册，注册的 TOKEN 为 ： " + token);
                afResult = new AuthResult("6", token);
                break;
            case 0:
                Logger2.info("本地指纹尚未注册");
                afResult = new AuthResult("5", "本地指纹尚未注册");
                break;
            case 1:
            case -1:
                Logger2.info("本地指纹已经注册，但是注册的指纹模组数据已经被删除");
                afResult = new AuthResult("10", "本地指纹已经注册，但是注册的指纹模组数据已经被删除");
                break;
            default:
                afResult = new AuthResult("8", "错误 ： 本地注册状态异常");
                break;
        }
        // Status 2 keeps the re-saved token, and 1 or -1 keep it so the record survives deleted
        // fingerprint data. Any other status clears it. For example, 0 or 3 clears it, so the next
        // checkStatus sees no token and asks for a user sync.
        if (status != 2 && status != 1 && status != -1) {
            Logger2.info("清除本地保存的 token 信息, token = " + token);
            tokenStore.saveIfaaToken(null);
        }
        return afResult;
    }
}
