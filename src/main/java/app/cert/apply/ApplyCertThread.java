/*
 * Validates a certificate request, logs in, and then prepares files and key containers on disk
 * before applying for a certificate. run checks type, phone, id number, pin and appId in that
 * order and reports the first failure to callback. It then builds containerName and calls
 * JalneVelService.login with an ApplyCertCallback built on this thread. onLoginResult,
 * synchronized on the thread, registers a section in msskf.ini under AppPaths.basePath. It then
 * either creates a new key container or checks the existing one against the server's operation
 * code. AuthClient's shared instance is reset and reopened around key generation.
 */
package app.cert.apply;

import android.text.TextUtils;

import com.byzk.cloudsignsdk.common.ResultEnum;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;

import app.common.AppPaths;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.common.AppConfig;
import app.ui.Logger2;
import app.network.SdkUtils;
import sdk.callback.ResultCallback;
import sdk.model.CertInfoResponse;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ArrayUtil;

/**
 * 申请证书和 1.激活证书 2.更新证书
 */
public class ApplyCertThread extends Thread {

    // 用户证件类型
    public String type;
    // 用户手机号
    public String phone;
    // 用户证件
    public String idNumber;
    // 用户pin
    public String pin;

    /**
     * Null until run passes every check. onLoginResult reads it for the container name, so run
     * must reach the login step first.
     */
    public String containerName;

    // 返回值
    public ResultCallback callback;

    /**
     * Only stores the values. Nothing is validated until run executes on the thread.
     */
    public ApplyCertThread(String type, String phone, String idNumber, String pin, ResultCallback callback) {
        this.type = type;
        this.phone = phone;
        this.idNumber = idNumber;
        this.pin = pin;
        this.callback = callback;
    }

    /**
     * Each check logs, calls callback.onFailure once and returns, so only the first failing field
     * is reported. Passing all checks ends in the asynchronous login call.
     */
    @Override
    public void run() {

        // 用户证件类型
        if (StrUtil.isEmpty(this.type)) {
            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_RY_TYPE_EMPTY.getMsg());
            callback.onFailure(ResultEnum.APPLY_CERT_RY_TYPE_EMPTY.getCode());
            return;
        }

        // 用户证件类型
        if (!"1".equals(this.type) && !"4".equals(this.type)) {
            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_RY_TYPE_ERROR.getMsg());
            callback.onFailure(ResultEnum.APPLY_CERT_RY_TYPE_ERROR.getCode());
            return;
        }

        // 用户手机号
        if (StrUtil.isEmpty(this.phone)) {
            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_USER_NUMBER_EMPTY.getMsg());
            callback.onFailure(ResultEnum.APPLY_CERT_USER_NUMBER_EMPTY.getCode());
            return;
        }

        // 用户手机号
        if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$", this.phone)) {
            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_USER_NUMBER_ERROR.getMsg());
            callback.onFailure(ResultEnum.APPLY_CERT_USER_NUMBER_ERROR.getCode());
            return;
        }

        // 用户证件
        if (StrUtil.isEmpty(this.idNumber)) {
            // The type is already known to be "1" or "4" here, so exactly one branch reports
            // before the return.
            if ("1".equals(this.type)) {
                Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_USER_SBH_EMPTY1.getMsg());
                callback.onFailure(ResultEnum.APPLY_CERT_USER_SBH_EMPTY1.getCode());
            } else if ("4".equals(this.type)) {
                Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_USER_SBH_EMPTY2.getMsg());
                callback.onFailure(ResultEnum.APPLY_CERT_USER_SBH_EMPTY2.getCode());
            }
            return;
        }

        // 用户证件
        if ("1".equals(this.type)) {
            // For type "1" any 15 to 20 characters are accepted, with no check on what the
            // characters are.
            if (!ReUtil.isMatch("^.{15,20}$", this.idNumber)) {
                Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_USER_SBH_ERROR1.getMsg());
                callback.onFailure(ResultEnum.APPLY_CERT_USER_SBH_ERROR1.getCode());
                return;
            }
        } else if ("4".equals(this.type)) {
            // For type "4" the value must be 18 characters long. It is six digits not starting
            // with 0, a year prefix (18, 19, 20 or 3 plus a digit), two digits, a month 01 to 12,
            // a day pattern, three digits and a final digit or X/x. For example,
            // "110101199003071234" splits as 110101, 19, 90, 03, 07, 123, 4 and matches.
            if (!ReUtil.isMatch("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$", this.idNumber)) {
                Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_USER_SBH_ERROR2.getMsg());
                callback.onFailure(ResultEnum.APPLY_CERT_USER_SBH_ERROR2.getCode());
                return;
            }
        }

        // 用户pin
        if (StrUtil.isEmpty(this.pin)) {
            // Only emptiness is checked. Length and characters of the pin are not constrained
            // here.
            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_USER_PIN_EMPTY.getMsg());
            callback.onFailure(ResultEnum.APPLY_CERT_USER_PIN_EMPTY.getCode());
            return;
        }

        // appId
        String appId = AppConfig.get("appId");
        // The same appId key is read again in onLoginResult to build the section name.
        if (StrUtil.isEmpty(appId)) {
            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_APP_ID_EMPTY.getMsg());
            callback.onFailure(ResultEnum.APPLY_CERT_APP_ID_EMPTY.getCode());
            return;
        }

        // 容器名 = appId_手机号_证件号
        this.containerName = appId + "_" + this.phone + "_" + this.idNumber;

        // 用户申请证书登陆
        new JalneVelService().login(this.containerName, this.type, this.phone, this.idNumber, SdkUtils.digestAndEncode(this.pin, this.containerName), new ApplyCertCallback(this));
    }

    /**
     * 申请证书登陆
     * @param login
     * @param callback
     */
    public final synchronized void onLoginResult(CertInfoResponse login, ResultCallback callback) {
        // 操作类型:0, 2, 4, 5
        String operation = login.operation;
        // 用户操作说明
        String userAction = login.userAction;
        // 手机设备号
        String deviceId = login.deviceId;

        // 获取ini [section] 中文件夹值：证件号第三位到第六位
        String sectionStr = "1" + this.idNumber.substring(2, 6);
        // 不在列表中时取前三位并补00
        if (!ArrayUtil.contains(AppPaths.sectionCodes, (Object) sectionStr)) {
            // sectionStr is "1" plus idNumber characters 2 to 5, e.g. "110101..." gives "1" +
            // "0101" = "10101". If that is not in AppPaths.sectionCodes, the first three
            // characters plus "00" are used, e.g. "10100". The substring needs at least 6
            // characters, which run's checks provide.
            sectionStr = sectionStr.substring(0, 3) + "00";
        }

        // section = appId + 手机标识
        String section = AppConfig.get("appId") + sectionStr;

        // IP地址和端口号
        String address = AppConfig.get("address");

        // Only the exact string "success" proceeds. Any other result goes to the final else, which
        // appends login.errCode to the login error code.
        if (login.result.equals("success")) {

            // 将msskf.ini和ANID.Dat文件保存到指定目录下
            int result = SdkUtils.ensureDirectory(AppPaths.basePath);
            // The section, formed as appId plus sectionStr, is used as the ini section name, as
            // the value stored under Total, and as the container directory under basePath.
            String iniFile = AppPaths.basePath + "/msskf.ini";
            // ensureDirectory's result selects the setup. Case 0 reuses existing files where they
            // are valid, case 1 creates both files from scratch, and case 2 fails before any
            // operation handling.
            switch (result) {
                case 0:
                    // 设备号
                    if (!SdkUtils.isFileValid(AppPaths.basePath, "ANID.Data")) {
                        // ANID.Data is written only when missing or invalid. Its content is
                        // compared later with the server's deviceId for non-new users.
                        SdkUtils.saveDeviceId(AppPaths.basePath, "ANID.Data");
                    }
                    // 检查ini文件
                    if (!SdkUtils.isFileValid(AppPaths.basePath, "msskf.ini")) {
                        // When the ini file is missing or invalid, the asset template is copied
                        // and a fresh registry holding just this section is written, the same as
                        // in case 1.
                        try {
                            // 拷贝assets目录下的ini文件
                            SdkUtils.copyAssetToFile(AppPaths.basePath, "msskf.ini");
                        } catch (IOException e) {
                            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR.getMsg() + ":" + e.getMessage());
                            callback.onFailure(ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR.getCode());
                            return;
                        }
                        // 写入数据
                        try {
                            // Layout written: [ErrorLog] logfile, [Total] num with keys "1" to num
                            // naming sections, and per section ip (address plus "/mobileShield"),
                            // an empty port, and ssl "2".
                            SdkUtils.writeIniValue(iniFile, "ErrorLog", "logfile", AppPaths.basePath + File.separator + "skf.log");
                            SdkUtils.writeIniValue(iniFile, "Total", "num", "1");
                            SdkUtils.writeIniValue(iniFile, "Total", "1", section);
                            SdkUtils.writeIniValue(iniFile, section, "ip", address + "/mobileShield");
                            SdkUtils.writeIniValue(iniFile, section, "port", "");
                            SdkUtils.writeIniValue(iniFile, section, "ssl", "2");
                        } catch (ConfigurationException e) {
                            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR.getMsg() + ":" + e.getMessage());
                            callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR.getCode());
                            return;
                        }
                    } else {
                        // ini文件已存在：查找section是否已登记
                        int num;
                        boolean isNewSection;
                        try {
                            // num says how many numbered keys under Total to scan.
                            num = Integer.parseInt(SdkUtils.readIniValue(iniFile, "Total", "num"));
                            isNewSection = true;
                            // The scan reads every key from 1 to num without stopping early.
                            // isNewSection ends false if any key equals section, e.g. num 2 with
                            // key "2" equal to section.
                            for (int i = 1; i <= num; i++) {
                                if (SdkUtils.readIniValue(iniFile, "Total", String.valueOf(i)).equals(section)) {
                                    isNewSection = false;
                                }
                            }
                        } catch (ConfigurationException e) {
                            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_GET_MSSKF_INI_ERROR.getMsg() + ":" + e.getMessage());
                            callback.onFailure(ResultEnum.APPLY_CERT_GET_MSSKF_INI_ERROR.getCode());
                            return;
                        }
                        // 写入数据
                        try {
                            if (isNewSection) {
                                SdkUtils.writeIniValue(iniFile, "ErrorLog", "logfile", AppPaths.basePath + File.separator + "skf.log");
                                // Appends the section as the next numbered key, e.g. num 2 becomes
                                // "3" and key "3" is set to the section. Existing entries are left
                                // in place.
                                int next = num + 1;
                                SdkUtils.writeIniValue(iniFile, "Total", "num", String.valueOf(next));
                                SdkUtils.writeIniValue(iniFile, "Total", String.valueOf(next), section);
                                SdkUtils.writeIniValue(iniFile, section, "ip", address + "/mobileShield");
                                SdkUtils.writeIniValue(iniFile, section, "port", "");
                                SdkUtils.writeIniValue(iniFile, section, "ssl", "2");
                            } else {
                                // For an already registered section the Total count is untouched.
                                // Only the log path and the section's connection values are
                                // rewritten.
                                SdkUtils.writeIniValue(iniFile, "ErrorLog", "logfile", AppPaths.basePath + File.separator + "skf.log");
                                SdkUtils.writeIniValue(iniFile, section, "ip", address + "/mobileShield");
                                SdkUtils.writeIniValue(iniFile, section, "port", "");
                                SdkUtils.writeIniValue(iniFile, section, "ssl", "2");
                            }
                        } catch (ConfigurationException e) {
                            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR.getMsg() + ":" + e.getMessage());
                            callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR.getCode());
                            return;
                        }
                    }
                    break;

                // The device id is saved unconditionally here, unlike case 0, and the ini is
                // rebuilt from the template with num 1.
                case 1:
                    // 存储设备号
                    SdkUtils.saveDeviceId(AppPaths.basePath, "ANID.Data");
                    // 拷贝assets目录下的ini文件
                    try {
                        SdkUtils.copyAssetToFile(AppPaths.basePath, "msskf.ini");
                    } catch (IOException e) {
                        Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR.getMsg() + ":" + e.getMessage());
                        callback.onFailure(ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR.getCode());
                        return;
                    }
                    // 写入数据
                    try {
                        SdkUtils.writeIniValue(iniFile, "ErrorLog", "logfile", AppPaths.basePath + File.separator + "skf.log");
                        SdkUtils.writeIniValue(iniFile, "Total", "num", "1");
                        SdkUtils.writeIniValue(iniFile, "Total", "1", section);
                        SdkUtils.writeIniValue(iniFile, section, "ip", address + "/mobileShield");
                        SdkUtils.writeIniValue(iniFile, section, "port", "");
                        SdkUtils.writeIniValue(iniFile, section, "ssl", "2");
                    } catch (ConfigurationException e) {
                        Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR.getMsg() + ":" + e.getMessage());
                        callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR.getCode());
                        return;
                    }
                    break;

                case 2:
                    Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_WRITE_FILE_ERROR.getMsg());
                    callback.onFailure(ResultEnum.APPLY_CERT_WRITE_FILE_ERROR.getCode());
                    return;
            }

            // Only operation "0" with userAction exactly "新增用户" creates a new container. Operation
            // "0" with any other action falls into the else branch.
            if (operation.equals("0") && userAction.equals("新增用户")) {
                // 第一次申请证书 创建容器 生成密钥
                String userContainer = this.containerName;
                // 填入应用容器目录名
                String containerPath = AppPaths.basePath + File.separator + section;
                // File.list returns null when the section directory does not exist, so size stays
                // 0. The count is compared with config keySize, e.g. keySize 5 with 5 entries
                // already present fails.
                int size = 0;
                File file = new File(containerPath);
                String[] files = file.list();
                if (files != null) {
                    size = files.length;
                }

                // 判断应用容器的所属用户密钥容器数量是否达到上限
                if (size >= AppConfig.getInteger("keySize")) {
                    Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_KEY_SIZE_ERROR.getMsg());
                    callback.onFailure(ResultEnum.APPLY_CERT_KEY_SIZE_ERROR.getCode());
                    return;
                }

                // 创建容器
                int ret = AuthClient.createContainer(userContainer, 16, section);
                // The container library's non-zero return value is appended to the error code, so
                // the caller can see which code it returned.
                if (ret != 0) {
                    callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_CREATE_CONTAINER_ERROR.getCode() + ret);
                    return;
                }
                // 初始化init
                AuthClient.instance = null;
                // Order matters here. The device opens with the initial pin "111111", which is
                // changed to the user's pin before the key pair is generated. The calls after init
                // go through getInstance() rather than authClient.
                AuthClient authClient = AuthClient.init(this.containerName, "111111", section);
                // 打开设备
                ret = authClient.openDevice();
                // The device did not open, so no close is attempted before reporting.
                if (ret != 0) {
                    callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + ret);
                    return;
                }
                // 修改初始Pin(调用changePIN函数)
                ret = AuthClient.getInstance().changePin("111111", this.pin);
                // From here on every failure closes the device before reporting, since it is open.
                if (ret != 0) {
                    AuthClient.getInstance().closeDevice();
                    callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_CHANGE_PIN_ERROR.getCode() + ret);
                    return;
                }
                // 生成密钥
                ret = AuthClient.getInstance().genKeyPair();
                // After a successful key generation the device is closed and applyCert is sent.
                // ApplyCertCloseCallback closes the device again through getInstance() when that
                // request finishes.
                if (ret != 0) {
                    AuthClient.getInstance().closeDevice();
                    callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_GEN_KEY_ERROR.getCode() + ret);
                    return;
                }
                // 关闭设备
                AuthClient.getInstance().closeDevice();

                // 第一次申请证书
                new JalneVelService().applyCert(this.containerName, this.type, this.phone, this.idNumber, this.pin, section, new ApplyCertCloseCallback(this, callback));
            } else {
                // 申请证书和 1.激活证书 2.更新证书
                // 判断是否是同一台手机进行申请操作(服务端设备号和ANID.Data文件对比)
                String setMobile = FileUtil.readUtf8String(AppPaths.basePath + File.separator + "ANID.Data");
                // 判断是否为空
                if (StrUtil.isEmpty(setMobile)) {
                    // Reached when ANID.Data reads as empty, so there is no stored device id to
                    // compare and the request stops.
                    Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_GET_DEVICE_ID_ERROR.getMsg());
                    callback.onFailure(ResultEnum.APPLY_CERT_GET_DEVICE_ID_ERROR.getCode());
                    return;
                }

                // 设备号
                String realDeviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
                // 判断是否为同一台手机
                if (!realDeviceId.equals(setMobile)) {
                    // A null or empty server deviceId becomes "", which cannot equal the non-empty
                    // stored value checked above, so it fails as a different phone.
                    Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_NOT_ZHE_SAME_PHONE.getMsg());
                    callback.onFailure(ResultEnum.APPLY_CERT_NOT_ZHE_SAME_PHONE.getCode());
                    return;
                }

                // 判断应用容器是否存在
                if (!SdkUtils.fileExists(AppPaths.basePath, section)) {
                    // Without the section directory, operations 0, 2, 4 and 5 fail. Other
                    // operation values match no case, and the method returns without calling
                    // callback.
                    switch (operation) {
                        case "0":
                        case "2":
                        case "4":
                        case "5":
                            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_NOT_CONTAINER.getMsg());
                            callback.onFailure(ResultEnum.APPLY_CERT_NOT_CONTAINER.getCode());
                            return;
                    }
                } else {
                    // 用户应用容器存在 判断用户应用容器下该用户密钥容器是否存在
                    // 填入用户密钥容器目录名
                    String userContainer = this.containerName;
                    // The key container path is basePath/section/containerName. An existing key is
                    // recognised by a valid SM2256/Denrandom.Data file inside it.
                    String containerFile = AppPaths.basePath + File.separator + section + File.separator + userContainer;
                    boolean keyFileExists = SdkUtils.isFileValid(containerFile, "SM2256" + File.separator + "Denrandom.Data");
                    if (!keyFileExists) {
                        switch (operation) {
                            case "0":
                            case "2":
                            case "4":
                            case "5":
                                Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_NOT_SECRET_KEY.getMsg());
                                callback.onFailure(ResultEnum.APPLY_CERT_NOT_SECRET_KEY.getCode());
                                return;
                        }
                    } else {
                        // With the key present: 0 reports whether CERT.Data already exists, 2
                        // sends a new applyCert, and 4 and 5 report the update code.
                        switch (operation) {
                            case "0":
                                // 判断是否已经下载推送的证书(CERT.Data)
                                if (SdkUtils.isFileValid(containerFile, "SM2256" + File.separator + "CERT.Data")) {
                                    // 提示证书已经下载
                                    Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_CERT_EXIST.getMsg());
                                    // Both results of operation 0 go through onFailure and differ
                                    // only in the code.
                                    callback.onFailure(ResultEnum.APPLY_CERT_CERT_EXIST.getCode());
                                } else {
                                    // 下载证书
                                    Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_DOWNLOAD_CERT.getMsg());
                                    callback.onFailure(ResultEnum.APPLY_CERT_DOWNLOAD_CERT.getCode());
                                }
                                break;
                            // Update sends applyCert with the existing key pair and wraps callback
                            // in ApplyCertUpdateCallback so the device is closed on completion.
                            case "2":
                                // 更新证书操作
                                // 判断密钥文件(Denrandom.Data)是否存在
                                if (SdkUtils.isFileValid(containerFile, "SM2256" + File.separator + "Denrandom.Data")) {
                                    // 更新证书操作
                                    new JalneVelService().applyCert(this.containerName, this.type, this.phone, this.idNumber, this.pin, section, new ApplyCertUpdateCallback(this, callback));
                                } else {
                                    // 创建容器 生成密钥
                                    userContainer = this.containerName;
                                    // 创建容器
                                    int ret = AuthClient.createContainer(userContainer, 16, section);
                                    if (ret != 0) {
                                        callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_CREATE_CONTAINER_ERROR.getCode() + ret);
                                        return;
                                    }
                                    // 初始化init
                                    AuthClient.instance = null;
                                    AuthClient authClient = AuthClient.init(this.containerName, "111111", section);
                                    // 打开设备
                                    ret = authClient.openDevice();
                                    if (ret != 0) {
                                        callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + ret);
                                        return;
                                    }
                                    // 修改初始Pin(调用changePIN函数)
                                    ret = AuthClient.getInstance().changePin("111111", this.pin);
                                    if (ret != 0) {
                                        AuthClient.getInstance().closeDevice();
                                        callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_CHANGE_PIN_ERROR.getCode() + ret);
                                        return;
                                    }
                                    // 生成密钥
                                    ret = AuthClient.getInstance().genKeyPair();
                                    if (ret != 0) {
                                        AuthClient.getInstance().closeDevice();
                                        callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_GEN_KEY_ERROR.getCode() + ret);
                                        return;
                                    }
                                    // 关闭设备
                                    AuthClient.getInstance().closeDevice();

                                    // 申请证书
                                    new JalneVelService().applyCert(this.containerName, this.type, this.phone, this.idNumber, this.pin, section, new ApplyCertGenKeyCallback(this, callback));
                                }
                                break;
                            // Operations 4 and 5 report the same code and start no request.
                            case "4":
                                Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_UPDATE_CERT.getMsg());
                                callback.onFailure(ResultEnum.APPLY_CERT_UPDATE_CERT.getCode());
                                break;
                            case "5":
                                Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_UPDATE_CERT.getMsg());
                                callback.onFailure(ResultEnum.APPLY_CERT_UPDATE_CERT.getCode());
                                break;
                        }
                    }
                }
            }
        } else {
            // The server's msg is logged and its errCode is appended to the login error code.
            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR.getMsg() + ":" + login.msg);
            callback.onFailure(ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR.getCode() + login.errCode);
        }
    }
}
