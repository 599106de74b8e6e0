/*
 * Entry point of the certificate SDK. init stores app settings and the files-folder base path and
 * loads user data; each later call picks a container name and folder from the person type and
 * numbers. byId splits types into id-number and user-number routes, and userKey and section derive
 * the names that openDevice hands to AuthClient.init. Certificate operations run on their own
 * threads and answer through ResultCallback; identification and checkCert close the device through
 * CloseDeviceCallback, while clientHello leaves it open for clientAuth, which closes it.
 */
package app.jalnevel.service;

import android.content.Context;

import app.cert.apply.ApplyCertThread;
import app.cert.apply.ApplyCertThread2;
import app.cert.apply.ApplyCertThread3;
import app.cert.apply.AutographSM2Thread;
import app.cert.apply.CertDownloadThread;
import app.cert.apply.CertInfoThread;
import app.cert.apply.CertInfoThread2;
import app.cert.apply.CertInfoThread3;
import app.cert.apply.CertUpdateThread;
import app.cert.apply.DownloadCertThread;
import app.cert.apply.DownloadCertThread2;
import app.cert.apply.IdentificationThread;
import app.cert.apply.LogoutCertThread;
import app.cert.apply.LogoutCertThread2;
import app.cert.apply.LogoutCertThread3;
import app.cert.apply.UpdateCertThread;
import app.cert.apply.UpdateCertThread2;
import app.common.AppConfig;
import app.common.AppPaths;
import app.network.SdkUtils;
import cn.hutool.core.util.ArrayUtil;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import isc.auth.client.AuthException;
import sdk.callback.ResultCallback;

import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.util.List;

public class DirectoryScanner {
    public static DirectoryScanner instance = null;
    /**
     * Application context saved by init, not the caller's own context.
     */
    public static Context appContext;

    public DirectoryScanner() {

    }

    /**
     *  获取单例实例
     * @return 单例实例
     */
    public static DirectoryScanner getInstance() {
        // Checks again inside the class lock so two first callers do not each build an instance.
        if (instance == null) {
            synchronized (DirectoryScanner.class) {
                if (instance == null) {
                    instance = new DirectoryScanner();
                }
            }
        }
        return instance;
    }

    /**
     *  初始化SDK：上下文、应用编号、服务地址、包名；返回密码库初始化结果码
     */
    public String init(Context context, String appId, String address, String packageName) {
        appContext = context.getApplicationContext();
        AppConfig.put("appId", appId);
        AppConfig.put("address", address);
        AppConfig.put("packageName", packageName);
        AppConfig.put("token", "");
        // Sets the container root to "<files dir>/msskf"; CertStatusCallback reads
        // AppPaths.basePath, so init must run first.
        AppPaths.basePath = context.getFilesDir().getAbsolutePath() + File.separator + "msskf";
        // Returns the AuthClient.initialize code, for example INIT_USER_DATA_EMPTY when user.dat
        // is empty.
        return AuthClient.initialize(context);
    }

    // 人员类型：1、4 证件号；2、3 用户号；5 手机号+登录密码
    public static boolean byId(String type) {
        // Any value other than "2", "3" or "5", including null or unknown types, counts as
        // id-number based. Example: "4" gives true and "5" gives false.
        return !"2".equals(type) && !"3".equals(type) && !"5".equals(type);
    }

    /**
     *  用户密钥容器名
     */
    public static String userKey(String type, String userNumber, String idNumber) {
        String appId = AppConfig.get("appId");
        // Example with appId "A", userNumber "U", idNumber "I": type "5" gives "A-U", type "1"
        // gives "A_U_I", type "2" gives "A_U".
        if ("5".equals(type)) {
            return appId + "-" + userNumber;
        }
        return byId(type) ? appId + "_" + userNumber + "_" + idNumber : appId + "_" + userNumber;
    }

    /**
     *  应用容器名
     */
    public static String section(String type, String userNumber, String idNumber) {
        // Characters 2 to 5 of the chosen number follow "1"; example idNumber "110105..." gives
        // "10105". Only id-number types fall back to the first three characters plus "00" when the
        // code is not listed, and the number needs at least 6 characters.
        String code = "1" + (byId(type) ? idNumber : userNumber).substring(2, 6);
        if (byId(type) && !ArrayUtil.contains(AppPaths.sectionCodes, (Object) code)) {
            code = code.substring(0, 3) + "00";
        }
        return AppConfig.get("appId") + code;
    }

    public void applyCert(String type, String userNumber, String idNumber, String pin, ResultCallback callback) {
        if (byId(type)) {
            new ApplyCertThread(type, userNumber, idNumber, pin, callback).start();
        } else {
            new ApplyCertThread2(type, userNumber, pin, callback).start();
        }
    }

    /**
     * This overload always uses ApplyCertThread3 and takes no id number.
     */
    public void applyCert(String type, String userNumber, String pin, String loginPwd, String statusCode, String userAction, String deviceId, ResultCallback callback) {
        new ApplyCertThread3(type, userNumber, pin, loginPwd, statusCode, userAction, deviceId, callback).start();
    }

    public void downloadCert(String type, String userNumber, String idNumber, String pin, String loginPwd, ResultCallback callback) {
        // Type "5" is tested before byId because byId("5") is false and would send it down the
        // user-number route; certInfo, updateCert and logoutCert keep the same order.
        if ("5".equals(type)) {
            new DownloadCertThread(type, userNumber, pin, loginPwd, callback).start();
        } else if (byId(type)) {
            new DownloadCertThread2(type, userNumber, idNumber, pin, callback).start();
        } else {
            new CertDownloadThread(type, userNumber, pin, callback).start();
        }
    }

    public void certInfo(String type, String userNumber, String idNumber, String pin, String loginPwd, ResultCallback callback) {
        if ("5".equals(type)) {
            new CertInfoThread3(type, userNumber, loginPwd, callback).start();
        } else if (byId(type)) {
            new CertInfoThread(type, userNumber, idNumber, pin, callback).start();
        } else {
            new CertInfoThread2(type, userNumber, pin, callback).start();
        }
    }

    public void updateCert(String type, String userNumber, String idNumber, String pin, String loginPwd, ResultCallback callback) {
        if ("5".equals(type)) {
            new CertUpdateThread(type, userNumber, pin, loginPwd, callback).start();
        } else if (byId(type)) {
            new UpdateCertThread(type, userNumber, idNumber, pin, callback).start();
        } else {
            new UpdateCertThread2(type, userNumber, pin, callback).start();
        }
    }

    public void logoutCert(String type, String userNumber, String idNumber, String pin, String loginPwd, ResultCallback callback) {
        if ("5".equals(type)) {
            new LogoutCertThread3(type, userNumber, pin, loginPwd, callback).start();
        } else if (byId(type)) {
            new LogoutCertThread(type, userNumber, idNumber, pin, callback).start();
        } else {
            new LogoutCertThread2(type, userNumber, pin, callback).start();
        }
    }

    /**
     *  打开用户密钥容器
     */
    public int openDevice(String type, String userNumber, String idNumber, String pin) {
        // Clearing the singleton makes AuthClient.init build a new client with these credentials;
        // init alone would keep the previous one.
        AuthClient.instance = null;
        // The container path becomes "/" + section + "/" + userKey + "/SM2256", and the open code
        // is returned.
        return AuthClient.init(userKey(type, userNumber, idNumber), pin, section(type, userNumber, idNumber)).openDevice();
    }

    /**
     *  双向身份认证（扫码登录）：clientHello -> /serverHello -> clientAuth -> /serverAuth
     */
    public void identification(String type, String userNumber, String idNumber, String pin, ResultCallback callback) {
        int ret = openDevice(type, userNumber, idNumber, pin);
        if (ret != 0) {
            // The failure text is the enum code with the device code appended.
            callback.onFailure(ResultEnum.RESOLVING_SCAN_CRYPT_API_CLIENT_HELLO_ERROR_V1.getCode() + ret);
            return;
        }
        String key = userKey(type, userNumber, idNumber);
        // The device opened above stays open while the thread runs; CloseDeviceCallback closes it
        // on either outcome.
        new IdentificationThread(key, type, key, userNumber, idNumber, pin, new CloseDeviceCallback(this, callback)).start();
    }

    /**
     *  签名数据（逗号分隔）并提交到 /setValue，key 为扫码得到的业务标识
     */
    public void sign(String type, String userNumber, String idNumber, String pin, String key, String signData, ResultCallback callback) {
        int ret = openDevice(type, userNumber, idNumber, pin);
        if (ret != 0) {
            callback.onFailure(ResultEnum.RESOLVING_SCAN_CRYPT_API_SM2_SIGN_ERROR_V1.getCode() + ret);
            return;
        }
        new AutographSM2Thread(key, userKey(type, userNumber, idNumber), signData, type, userNumber, idNumber, pin, callback).start();
    }

    /**
     *  修改口令：先改密钥容器口令，再通知服务端
     */
    public void changePassword(String type, String userNumber, String idNumber, String pin, String newPin, ResultCallback callback) {
        String key = userKey(type, userNumber, idNumber);
        int ret = openDevice(type, userNumber, idNumber, pin);
        if (ret == 0) {
            // The pin change runs only if the open succeeded; the device is closed either way
            // before any server call.
            ret = AuthClient.getInstance().changePin(pin, newPin);
        }
        AuthClient.getInstance().closeDevice();
        if (ret != 0) {
            callback.onFailure(ResultEnum.CHANGE_PIN_SERVICE_API_CHANGE_PWD_ERROR.getCode() + ret);
            return;
        }
        // The server receives SdkUtils.digestAndEncode of each pin with the container key, not the
        // pins themselves.
        new JalneVelService().changePassword(key, type, userNumber, idNumber, SdkUtils.digestAndEncode(pin, key), SdkUtils.digestAndEncode(newPin, key), callback);
    }

    /**
     *  获取令牌（同时取得密钥容器数量上限 keySize）
     */
    public void getToken(String type, String userNumber, String idNumber, String pin, ResultCallback callback) {
        // Opens no device; only the pin digest made with the container key is sent.
        new JalneVelService().getToken(type, userNumber, idNumber, SdkUtils.digestAndEncode(pin, userKey(type, userNumber, idNumber)), callback);
    }

    /**
     *  证书状态：0 需申请，1 可用，2 需下载，3 需后台注销（ResultVO.getStatus()）
     */
    public void checkCert(String type, String userNumber, String idNumber, ResultCallback callback) {
        String key = userKey(type, userNumber, idNumber);
        // A null pin makes AuthClient.openDevice open the container without a login.
        openDevice(type, userNumber, idNumber, null);
        // The server reply goes to CertStatusCallback, which derives the status from files in the
        // folder for the id or user number; CloseDeviceCallback then closes the device and hands
        // the status on.
        new JalneVelService().checkCert(key,
                new CertStatusCallback(this, byId(type) ? idNumber : userNumber, AppConfig.get("appId"), key, new CloseDeviceCallback(this, callback)));
    }

    public void clientHello(String type, String userNumber, String idNumber, String pin, ResultCallback callback) {
        int ret = openDevice(type, userNumber, idNumber, pin);
        try {
            if (ret != 0) {
                throw new AuthException(ret, "");
            }
            // On success the device stays open so clientAuth can use the same handle.
            callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), AuthClient.getInstance().clientHello()));
        } catch (AuthException e) {
            // A failed open and a failed hello both close the device and report the code here.
            AuthClient.getInstance().closeDevice();
            callback.onFailure(ResultEnum.RESOLVING_SCAN_CRYPT_API_CLIENT_HELLO_ERROR_V1.getCode() + e.getCode());
        }
    }

    public void clientAuth(String serverHello, String uuid, ResultCallback callback) {
        try {
            // Uses the device left open by clientHello; the finally block closes it on every
            // outcome.
            String auth = AuthClient.getInstance().clientAuth(serverHello);
            callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), auth));
        } catch (AuthException e) {
            callback.onFailure(ResultEnum.RESOLVING_SCAN_CRYPT_API_CLIENT_AUTH_ERROR_V1.getCode() + e.getCode());
        } finally {
            AuthClient.getInstance().closeDevice();
        }
    }

    /**
     *  指定目录下的文件夹列表
     * @param sb dir字符串缓冲区
     * @param dirList 返回的list
     * @param parDir 要搜索的路径
     */
    public void collectDirs(StringBuilder sb, List<String> dirList, File parDir){
        // A missing folder, a null listing or an empty folder adds nothing; plain files are
        // skipped.
        if(!parDir.exists()) return;
        File[] files = parDir.listFiles();
        if(files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if(!file.isDirectory()){
                continue;
            }
            // sb is shared through the recursion and restored after each subfolder; a subfolder
            // without deeper folders is added as one entry. Example:
            // root/a/b, where b is empty, yields the single entry "a/b/".
            int mark = sb.length();
            int count = dirList.size();
            sb.append(file.getName()).append("/");
            collectDirs(sb, dirList, file);
            if(dirList.size() == count && !StrUtil.isEmpty(sb.toString())) {
                dirList.add(sb.toString());
            }
            sb.setLength(mark);
        }
    }
}
