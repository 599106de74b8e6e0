/*
 * Validates a certificate request, prepares the base directory and msskf.ini for this user, then
 * either builds a new key container and requests a certificate or reports what the device already
 * holds. run() checks certType, userNumber, userPin, loginPwd and appId in that order, sets
 * uniqueId and only then calls applyCert, because every container path and AuthClient call in
 * applyCert uses uniqueId. applyCert first registers the section in msskf.ini, then branches on
 * statusCode, userAction and the stored device id. Failures go straight to callback.onFailure;
 * certificate requests hand callback to ApplyCertReleaseCallback4, 5 or 6 together with this
 * thread.
 */
package app.cert.apply;

import android.text.TextUtils;

import com.byzk.cloudsignsdk.common.ResultEnum;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;

import sdk.callback.ResultCallback;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.common.AppPaths;
import app.network.SdkUtils;
import app.common.AppConfig;
import app.ui.Logger2;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

/**
 * 申请证书线程
 */
public class ApplyCertThread3 extends Thread {

    /**
     * 唯一标识（appId-人员证件号）
     */
    public String uniqueId;

    /**
     * 人员证件类型
     */
    public String certType;

    /**
     * 人员证件号（手机号）
     */
    public String userNumber;

    /**
     * 人员PIN码
     */
    public String userPin;

    /**
     * 人员登录密码
     */
    public String loginPwd;

    /**
     * 证书状态码
     */
    public String statusCode;

    /**
     * 用户操作（如"新增用户"）
     */
    public String userAction;

    /**
     * 终端唯一标识
     */
    public String deviceId;

    /**
     * 申请证书结果回调
     */
    public ResultCallback callback;

    /**
     * 申请证书线程构造器
     *
     * @param certType   人员证件类型
     * @param userNumber 人员证件号（手机号）
     * @param userPin    人员PIN码
     * @param loginPwd   人员登录密码
     * @param statusCode 证书状态码
     * @param userAction 用户操作
     * @param deviceId   终端唯一标识
     * @param callback   申请证书结果回调
     */
    public ApplyCertThread3(String certType, String userNumber, String userPin, String loginPwd,
                            String statusCode, String userAction, String deviceId,
                            ResultCallback callback) {
        // uniqueId is not set here; it stays null until run() builds it, so applyCert must not be
        // called before run() has passed its checks.
        this.certType = certType;
        this.userNumber = userNumber;
        this.userPin = userPin;
        this.loginPwd = loginPwd;
        this.statusCode = statusCode;
        this.userAction = userAction;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    /**
     * 申请证书执行逻辑
     *
     * @param statusCode 证书状态码
     * @param userAction 用户操作
     * @param deviceId   终端唯一标识
     * @param callback   申请证书接口回调
     */
    public final synchronized void applyCert(String statusCode,
                                             String userAction, String deviceId,
                                             ResultCallback callback) {
        // 取人员证件号第3至6位作为后缀
        String sectionCode = "1" + userNumber.substring(2, 6);

        // 0.获取客户标识
        String appId = AppConfig.get("appId");

        // 1.初始化APP路径、APP配置文件
        String section = appId + sectionCode;
        // section is appId followed by "1" and the 3rd to 6th characters of userNumber. For
        // example, appId "A" and "13812345678" give "A18123". It names the ini section, the
        // container directory and the container. userNumber must have at least 6 characters or
        // substring(2, 6) throws.
        String address = AppConfig.get("address");
        // The switch treats 1 as a directory that needs both ANID.Data and msskf.ini created, 2 as
        // a failure, and 0 as an existing directory whose files are checked one by one. Any other
        // value skips setup and goes on to step 2.
        int dirStatus = SdkUtils.ensureDirectory(AppPaths.basePath);
        // Every read and write of msskf.ini below goes through this path, so the section entries
        // and the Total list always live in the same file under basePath.
        String msskfFileUrl = AppPaths.basePath + "/msskf.ini";
        switch (dirStatus) {
            case 1:
                // 生成ANID.data
                SdkUtils.saveDeviceId(AppPaths.basePath, "ANID.Data");
                try {
                    // 生成msskf.ini
                    SdkUtils.copyAssetToFile(AppPaths.basePath, "msskf.ini");
                } catch (IOException ex) {
                    Logger2.log("[ApplyCertThread3]",
                            ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR3.getMsg() + ":" +
                                    ex.getMessage());
                    callback.onFailure(ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR3.getCode());
                    return;
                }
                // 写入msskf.ini
                try {
                    SdkUtils.writeIniValue(msskfFileUrl, "Total", "num", "1");
                    SdkUtils.writeIniValue(msskfFileUrl, "Total", "1", section);
                    SdkUtils.writeIniValue(msskfFileUrl, section, "ip", address + "/mobileShield");
                    SdkUtils.writeIniValue(msskfFileUrl, section, "port", "");
                    SdkUtils.writeIniValue(msskfFileUrl, section, "ssl", "2");
                } catch (ConfigurationException ex) {
                    Logger2.log("[ApplyCertThread3]",
                            ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR3.getMsg() + ":" +
                                    ex.getMessage());
                    callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR3.getCode());
                    return;
                }
                break;
            case 2:
                // 申请证书创建目录错误
                Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_WRITE_FILE_ERROR3.getMsg());
                callback.onFailure(ResultEnum.APPLY_CERT_WRITE_FILE_ERROR3.getCode());
                return;
            case 0:
                // In an existing directory each file is checked on its own, so a missing ANID.Data
                // is regenerated without touching a valid msskf.ini.
                if (!SdkUtils.isFileValid(AppPaths.basePath, "ANID.Data")) {
                    // 生成ANID.data
                    SdkUtils.saveDeviceId(AppPaths.basePath, "ANID.Data");
                }
                // A missing msskf.ini is rebuilt exactly as in case 1, with this section as the
                // only registered entry, so sections registered before are not kept.
                if (!SdkUtils.isFileValid(AppPaths.basePath, "msskf.ini")) {
                    try {
                        // 生成msskf.ini
                        SdkUtils.copyAssetToFile(AppPaths.basePath, "msskf.ini");
                    } catch (IOException ex) {
                        Logger2.log("[ApplyCertThread3]",
                                ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR3.getMsg() + ":" +
                                        ex.getMessage());
                        callback.onFailure(ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR3.getCode());
                        return;
                    }
                    // 写入msskf.ini
                    try {
                        SdkUtils.writeIniValue(msskfFileUrl, "Total", "num", "1");
                        SdkUtils.writeIniValue(msskfFileUrl, "Total", "1", section);
                        SdkUtils.writeIniValue(msskfFileUrl, section, "ip",
                                address + "/mobileShield");
                        SdkUtils.writeIniValue(msskfFileUrl, section, "port", "");
                        SdkUtils.writeIniValue(msskfFileUrl, section, "ssl", "2");
                    } catch (ConfigurationException ex) {
                        Logger2.log("[ApplyCertThread3]",
                                ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR3.getMsg() + ":" +
                                        ex.getMessage());
                        callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR3.getCode());
                        return;
                    }
                } else {
                    // 获取msskf.ini中的值
                    String txt;
                    // exists turns true if any of the Total keys "1" to num holds this section.
                    // For example, num "2" reads keys "1" and "2"; num "0" skips the loop and the
                    // section is appended.
                    boolean exists = false;
                    int total;
                    try {
                        // 获取当前总量
                        total = Integer.parseInt(
                                SdkUtils.readIniValue(msskfFileUrl, "Total", "num"));
                        for (int i = 0; i < total; i++) {
                            txt = SdkUtils.readIniValue(msskfFileUrl, "Total",
                                    String.valueOf(i + 1));
                            if (txt.equals(section)) exists = true;
                        }
                    } catch (ConfigurationException ex) {
                        Logger2.log("[ApplyCertThread3]",
                                ResultEnum.APPLY_CERT_GET_MSSKF_INI_ERROR3.getMsg() + ":" +
                                        ex.getMessage());
                        callback.onFailure(ResultEnum.APPLY_CERT_GET_MSSKF_INI_ERROR3.getCode());
                        return;
                    }

                    try {
                        // An unregistered section is appended as entry num+1: with num "2" the
                        // code writes num "3" and key "3" set to section. A registered section
                        // only has ip, port and ssl rewritten, so the Total list keeps its count
                        // and order.
                        if (!exists) {
                            // 不存在，写入数据
                            total++;
                            SdkUtils.writeIniValue(msskfFileUrl, "Total", "num",
                                    String.valueOf(total));
                            SdkUtils.writeIniValue(msskfFileUrl, "Total",
                                    String.valueOf(total), section);
                            SdkUtils.writeIniValue(msskfFileUrl, section, "ip",
                                    address + "/mobileShield");
                            SdkUtils.writeIniValue(msskfFileUrl, section, "port", "");
                            SdkUtils.writeIniValue(msskfFileUrl, section, "ssl", "2");
                        } else {
                            // 存在，更新数据
                            SdkUtils.writeIniValue(msskfFileUrl, section, "ip",
                                    address + "/mobileShield");
                            SdkUtils.writeIniValue(msskfFileUrl, section, "port", "");
                            SdkUtils.writeIniValue(msskfFileUrl, section, "ssl", "2");
                        }
                    } catch (ConfigurationException ex) {
                        Logger2.log("[ApplyCertThread3]",
                                ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR3.getMsg() + ":" +
                                        ex.getMessage());
                        callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR3.getCode());
                        return;
                    }
                }
                break;
        }

        // 2.按证书状态和用户操作处理
        if (statusCode.equals("0") && userAction.equals("新增用户")) {
            // 新增用户

            File file = new File(AppPaths.basePath + File.separator + section);
            // File.list returns null when the section directory does not exist, so a user with no
            // directory yet skips the keySize check and goes straight to container creation.
            String[] fileNames = file.list();
            if (fileNames != null) {
                int keySize = AppConfig.getInteger("keySize");
                // The number of entries in the section directory is compared for equality with the
                // keySize setting. For example, keySize 3 and three entries stop the request with
                // the KEY_SIZE error before any container is created.
                if (fileNames.length == keySize) {
                    Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_KEY_SIZE_ERROR3.getMsg());
                    callback.onFailure(ResultEnum.APPLY_CERT_KEY_SIZE_ERROR3.getCode());
                    return;
                }
            }

            // 3.创建加密容器（密钥）
            int result = AuthClient.createContainer(uniqueId, 16, section);
            // Every AuthClient step returns 0 on success. The order is createContainer, clearing
            // AuthClient.instance, init, openDevice, changePin, genKeyPair, closeDevice, and only
            // after that the certificate request, so the key pair exists before the server is
            // asked.
            if (0 == result) {
                // 创建容器成功，清除已缓存的实例
                AuthClient.instance = null;
                // The container is opened with the PIN "111111", the same literal that changePin
                // receives as the old PIN below, so the two values must stay equal.
                result = AuthClient.init(uniqueId, "111111", section).openDevice();
                if (0 == result) {
                    // 打开设备成功
                    result = AuthClient.getInstance().changePin("111111", userPin);
                    if (0 == result) {
                        // 修改密码成功
                        result = AuthClient.getInstance().genKeyPair();
                        if (0 == result) {
                            // 生成密钥对成功
                            AuthClient.getInstance().closeDevice();
                            // 4.申请证书
                            new JalneVelService().applyCertWithExtra(uniqueId, certType,
                                    userNumber, "", userPin, loginPwd, section,
                                    new ApplyCertReleaseCallback4(this, callback));
                        } else {
                            // 生成密钥对失败
                            AuthClient.getInstance().closeDevice();
                            // Crypto failures report the enum code followed by the AuthClient
                            // return value as one string. For example, code "E1" and result 5 give
                            // "E15".
                            callback.onFailure(
                                    ResultEnum.APPLY_CERT_CRYPT_API_GEN_KEY_ERROR3.getCode() +
                                            result);
                            return;
                        }
                    } else {
                        // 修改密码失败
                        AuthClient.getInstance().closeDevice();
                        // Both failures after a successful openDevice close the device before
                        // reporting, so no open device is left behind.
                        callback.onFailure(
                                ResultEnum.APPLY_CERT_CRYPT_API_CHANGE_PIN_ERROR3.getCode() +
                                        result);
                        return;
                    }
                } else {
                    // 打开设备失败
                    callback.onFailure(
                            ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR3.getCode() +
                                    result);
                    // openDevice failed, so there is no device to close and only the failure code
                    // with the result is reported.
                    return;
                }
            } else {
                // 创建容器失败
                callback.onFailure(
                        ResultEnum.APPLY_CERT_CRYPT_API_CREATE_CONTAINER_ERROR3.getCode() +
                                result);
                // Creating the container failed, so the code reports the failure and nothing is
                // opened.
                return;
            }
        } else {
            // 其它状态或非新增用户：校验终端唯一标识
            String deviceId_local = FileUtil.readUtf8String(AppPaths.basePath + File.separator +
                    "ANID.Data");
            // ANID.Data is read as UTF-8 text. An empty result stops the request here because a
            // device id is needed for the comparison below.
            if (StrUtil.isEmpty(deviceId_local)) {
                // 获取终端唯一标识失败
                Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_GET_DEVICE_ID_ERROR3.getMsg());
                callback.onFailure(ResultEnum.APPLY_CERT_GET_DEVICE_ID_ERROR3.getCode());
                return;
            }

            // The assignment changes the parameter, not the field, which it shadows. A null or
            // empty caller id becomes "", and since the stored id is not empty by this point, that
            // case always ends in the different-phone failure.
            deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
            // Only a caller whose device id equals the stored ANID.Data reaches the container
            // checks; any other id is reported at the end of this branch.
            if (deviceId.equals(deviceId_local)) {
                // 当前手机终端下同名容器不存在
                if (!SdkUtils.fileExists(AppPaths.basePath, section)) {
                    // Only these statuses report a result when the section directory is missing.
                    switch (statusCode) {
                        case "0":
                        case "2":
                        case "4":
                        case "5":
                            // A missing section directory under statuses 0, 2, 4 or 5 reports
                            // NOT_CONTAINER through onFailure.
                            Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_NOT_CONTAINER3.getMsg());
                            callback.onFailure(ResultEnum.APPLY_CERT_NOT_CONTAINER3.getCode());
                            break;
                    }
                } else {
                    // fileUrl is the section directory and uniqueId names the subfolder inside it,
                    // so the key and certificate files sit at section/uniqueId/SM2256.
                    String fileUrl = AppPaths.basePath + File.separator + section;
                    String fileName = "SM2256";
                    // A key counts as present when section/uniqueId/SM2256/Denrandom.Data is valid.
                    // CERT.Data in the same folder marks an issued certificate.
                    if ("1".equals(statusCode) || SdkUtils.isFileValid(fileUrl + File.separator + uniqueId,
                            fileName + File.separator + "Denrandom.Data")) {
                        // 密钥存在，或状态1（由case "1"自行判断密钥）
                        switch (statusCode) {
                            // Status 0 with a key present reports either CERT_EXIST or
                            // DOWNLOAD_CERT, depending on whether CERT.Data is valid; both
                            // outcomes go through onFailure.
                            case "0":
                                if (SdkUtils.isFileValid(fileUrl + File.separator + uniqueId,
                                        fileName + File.separator + "CERT.Data")) {
                                    // 当前容器空间内已有证书
                                    Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_CERT_EXIST3.getMsg());
                                    callback.onFailure(
                                            ResultEnum.APPLY_CERT_CERT_EXIST3.getCode());
                                } else {
                                    // 当前容器空间内无证书
                                    Logger2.log("[ApplyCertThread3]", ResultEnum.
                                            APPLY_CERT_DOWNLOAD_CERT3.getMsg());
                                    callback.onFailure(ResultEnum.APPLY_CERT_DOWNLOAD_CERT3.getCode());
                                }
                                break;
                            // Status 1 with a key reuses it and requests the certificate under
                            // ApplyCertReleaseCallback5. The container path uses
                            // ApplyCertReleaseCallback6 instead.
                            case "1":
                                // 密钥已存在则直接申请证书，否则创建容器后申请
                                String certFilePath = fileUrl + File.separator + uniqueId;
                                // The key file is checked again because status "1" enters this
                                // switch even when no key exists. That check picks between reusing
                                // the key and building a new container.
                                if (SdkUtils.isFileValid(certFilePath,
                                        fileName + File.separator + "Denrandom.Data")) {
                                    // 4.申请证书
                                    new JalneVelService().applyCertWithExtra(uniqueId, certType,
                                            userNumber, "", userPin, loginPwd, section,
                                            new ApplyCertReleaseCallback5(this, callback));
                                } else {
                                    // 3.创建加密容器（密钥）
                                    int result = AuthClient.createContainer(uniqueId, 16, section);
                                    // The container is built in the same order as for a new user:
                                    // create, open with "111111", change to userPin, generate the
                                    // key pair, close, then request the certificate.
                                    if (0 == result) {
                                        // 创建容器成功，清除已缓存的实例
                                        AuthClient.instance = null;
                                        // "111111" here must match the old PIN passed to changePin
                                        // just below.
                                        result = AuthClient.init(uniqueId, "111111", section).openDevice();
                                        if (0 == result) {
                                            // 打开设备成功
                                            result = AuthClient.getInstance().changePin("111111", userPin);
                                            if (0 == result) {
                                                // 修改密码成功
                                                result = AuthClient.getInstance().genKeyPair();
                                                if (0 == result) {
                                                    // 生成密钥对成功
                                                    AuthClient.getInstance().closeDevice();
                                                    // 4.申请证书
                                                    new JalneVelService().applyCertWithExtra(uniqueId, certType,
                                                            userNumber, "", userPin, loginPwd, section,
                                                            new ApplyCertReleaseCallback6(this, callback));
                                                } else {
                                                    // 生成密钥对失败
                                                    AuthClient.getInstance().closeDevice();
                                                    // The error code is the enum code with the
                                                    // AuthClient result appended, and the device is
                                                    // closed first, as in the new-user path.
                                                    callback.onFailure(
                                                            ResultEnum.APPLY_CERT_CRYPT_API_GEN_KEY_ERROR3.getCode() +
                                                                    result);
                                                    return;
                                                }
                                            } else {
                                                // 修改密码失败
                                                AuthClient.getInstance().closeDevice();
                                                // The PIN change failed after openDevice succeeded,
                                                // so the device is closed before the failure is
                                                // reported.
                                                callback.onFailure(
                                                        ResultEnum.APPLY_CERT_CRYPT_API_CHANGE_PIN_ERROR3.getCode() +
                                                                result);
                                                return;
                                            }
                                        } else {
                                            // 打开设备失败
                                            callback.onFailure(
                                                    ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR3.getCode() +
                                                            result);
                                            return;
                                        }
                                    } else {
                                        // 创建容器失败
                                        callback.onFailure(
                                                ResultEnum.APPLY_CERT_CRYPT_API_CREATE_CONTAINER_ERROR3.getCode() +
                                                        result);
                                        return;
                                    }
                                }
                                break;
                            case "2":
                            case "4":
                            case "5":
                                // Statuses 2, 4 and 5 with a key present all report UPDATE_CERT
                                // through onFailure.
                                Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_UPDATE_CERT3.getMsg());
                                callback.onFailure(ResultEnum.APPLY_CERT_UPDATE_CERT3.getCode());
                                break;
                        }
                    } else {
                        // 密钥不存在
                        switch (statusCode) {
                            case "0":
                            case "2":
                            case "4":
                            case "5":
                                // Statuses 0, 2, 4 and 5 report NOT_SECRET_KEY when the section
                                // directory exists but Denrandom.Data is not valid.
                                Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_NOT_SECRET_KEY3.getMsg());
                                callback.onFailure(ResultEnum.APPLY_CERT_NOT_SECRET_KEY3.getCode());
                                break;
                        }
                    }
                }
            } else {
                // 当前手机终端不一致（手机Id不对）
                Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_NOT_ZHE_SAME_PHONE3.getMsg());
                // Reached when the caller's device id differs from ANID.Data, including the case
                // where the caller passed null or "".
                callback.onFailure(ResultEnum.APPLY_CERT_NOT_ZHE_SAME_PHONE3.getCode());
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure reports its code and returns, so at most
     * one code is reported. statusCode, userAction and deviceId are not checked here.
     */
    @Override
    public void run() {
        // 验证certType合法性
        if (StrUtil.isEmpty(certType)) {
            // 证件类型为空
            Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_RY_TYPE_EMPTY3.getMsg());
            callback.onFailure(ResultEnum.APPLY_CERT_RY_TYPE_EMPTY3.getCode());
            return;
        } else {
            // certType must be the exact string "5"; any other non-empty value is rejected with
            // RY_TYPE_ERROR.
            if (!"5".equals(certType)) {
                // 证件类型错误
                Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_RY_TYPE_ERROR3.getMsg());
                callback.onFailure(ResultEnum.APPLY_CERT_RY_TYPE_ERROR3.getCode());
                return;
            }
        }

        // 验证userNumber合法性
        if (StrUtil.isEmpty(userNumber)) {
            // 人员证件号为空
            Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_USER_NUMBER_EMPTY3.getMsg());
            callback.onFailure(ResultEnum.APPLY_CERT_USER_NUMBER_EMPTY3.getCode());
            return;
        } else {
            // The pattern accepts 11 digits that start with 1 and have an allowed second and third
            // digit. For example, "13812345678" passes and "12012345678" fails because 2 is not
            // allowed second. The fixed length also meets the six characters that substring(2, 6)
            // in applyCert needs.
            if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$",
                    userNumber)) {
                // 人员证件号错误
                Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_USER_NUMBER_ERROR3.getMsg());
                callback.onFailure(ResultEnum.APPLY_CERT_USER_NUMBER_ERROR3.getCode());
                return;
            }
        }

        // 验证userPin合法性
        if (StrUtil.isEmpty(userPin)) {
            // 人员PIN码为空
            Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_USER_PIN_EMPTY3.getMsg());
            // userPin is only checked for emptiness. Its content is passed on as the new PIN in
            // changePin.
            callback.onFailure(ResultEnum.APPLY_CERT_USER_PIN_EMPTY3.getCode());
            return;
        }

        // 验证loginPwd合法性
        if (StrUtil.isEmpty(loginPwd)) {
            // 人员登录密码为空
            Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_LOGIN_PWD_EMPTY3.getMsg());
            // loginPwd is only checked for emptiness and is passed on unchanged to
            // applyCertWithExtra.
            callback.onFailure(ResultEnum.APPLY_CERT_LOGIN_PWD_EMPTY3.getCode());
            return;
        }

        // 验证appId是否存在
        String appId = AppConfig.get("appId");
        // appId also forms uniqueId as appId-userNumber. For example, "A" and "13812345678" give
        // "A-13812345678", which names the container inside the section directory.
        if (StrUtil.isEmpty(appId)) {
            // 客户唯一标识为空
            Logger2.log("[ApplyCertThread3]", ResultEnum.APPLY_CERT_APP_ID_EMPTY3.getMsg());
            // applyCert reads appId again, so this check also covers the section name built there.
            callback.onFailure(ResultEnum.APPLY_CERT_APP_ID_EMPTY3.getCode());
            return;
        }

        // 设置uniqueId的值
        uniqueId = appId + "-" + userNumber;

        // 申请证书
        applyCert(statusCode, userAction, deviceId, callback);
    }
}
