/*
 * Applies for a user certificate on a background thread. run checks the cert type, user number and
 * PIN, builds userKey from the configured appId and the number, and sends a login carrying a
 * digest of the PIN. processLoginResult handles a login response. It records the user's key
 * container in msskf.ini and then takes one of two routes: it creates a container with a fresh key
 * pair and applies for the certificate, or it checks that the device and the existing key files
 * match before applying or reporting why it cannot. Results of the server apply step go through
 * ApplyCertReleaseCallback1 to 3, which close the device first.
 */
package app.cert.apply;

import android.text.TextUtils;

import com.byzk.cloudsignsdk.common.ResultEnum;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;

import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.common.AppConfig;
import app.ui.Logger2;
import app.network.SdkUtils;
import app.common.AppPaths;
import sdk.callback.ResultCallback;
import sdk.model.CertInfoResponse;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

public class ApplyCertThread2 extends Thread {

	/**
	 * Built by run as appId + "_" + userNumber and null until then. processLoginResult uses it for
	 * container paths, device calls and the apply request, so run must reach that step first.
	 */
	public String userKey;
	/**
	 * Only "2" or "3" pass run's checks. "2" requires an 11-character number, and "3" requires a
	 * mobile-number pattern.
	 */
	public String certType;
	public String userNumber;
	public String userPin;
	/**
	 * Receives validation failures from run. processLoginResult reports to the callback passed to
	 * it instead, because that parameter shadows this field.
	 */
	public ResultCallback callback;

	public ApplyCertThread2(final String certType, final String userNumber, final String userPin, final ResultCallback callback) {
		this.certType = certType;
		this.userNumber = userNumber;
		this.userPin = userPin;
		this.callback = callback;
	}

	/**
	 * Runs under this object's lock. It needs userNumber to be at least 6 characters long, which
	 * run's length checks ensure, and it needs userKey already set by run. A non-success result
	 * fails with the login error code plus the server's errCode.
	 */
	public final synchronized void processLoginResult(CertInfoResponse value, ResultCallback callback) {

		String digitalCertStatus = value.operation;
		String userAction = value.userAction;
		String deviceId = value.deviceId;
		// Takes characters 2 to 5 of the number. For "13812345678", substring(2, 6) is "8123", so
		// the suffix is "18123" and the container name is appId followed by "18123".
		String containerSuffix = "1" + (userNumber.substring(2, 6));
		String containerName = AppConfig.get("appId") + containerSuffix;
		String address = AppConfig.get("address");

		if(value.result.equals("success")){

			// Status 0 takes the path that inspects the existing ANID.Data and msskf.ini, 1
			// creates both without checking, and 2 fails. Any other value skips the ini setup and
			// goes straight to the certificate steps.
			int iniFileStatus = SdkUtils.ensureDirectory(AppPaths.basePath);

			// msskf.ini keeps a "Total" section with num (the container count) and keys "1" to num
			// naming each container. It also has one section per container holding its ip, port
			// and ssl values.
			String mssKfName = AppPaths.basePath + "/msskf.ini";
			String sectionName = "Total";
			String keyName = "num";
			String keyValue = "1";
			String itemName = containerName;

			String sectionName2 = containerName;
			String keyName2 = "ip";
			// Each container section points at address + "/mobileShield", with an empty port and
			// ssl set to "2".
			String keyValue2 = address + "/" + "mobileShield";

			String keyName3 = "port";
			String keyValue3 = "";

			String keyName4 = "ssl";
			String keyValue4 = "2";


			switch (iniFileStatus) {
				case 0: {
					boolean isExistFile = SdkUtils.fileExists(AppPaths.basePath, "ANID.Data");
					if (!isExistFile) {
						// The device id file is written only when it is missing, so an existing id
						// is kept and later compared with the server's deviceId.
						SdkUtils.saveDeviceId(AppPaths.basePath, "ANID.Data");
					}

					boolean isExistMssKfFile = SdkUtils.fileExists(AppPaths.basePath, "msskf.ini");
					if (!isExistMssKfFile) {
						try {
							SdkUtils.copyAssetToFile(AppPaths.basePath, "msskf.ini");
						} catch (IOException e) {
							Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR1.getMsg() + ":" + e.getMessage());
							callback.onFailure(ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR1.getCode());
							return;
						}

						// A freshly copied ini gets num = 1 and this container as entry "1".
						try {
							SdkUtils.writeIniValue(mssKfName, sectionName, keyName, keyValue);
							SdkUtils.writeIniValue(mssKfName, sectionName, "1", itemName);
							SdkUtils.writeIniValue(mssKfName, containerName, keyName2, keyValue2);
							SdkUtils.writeIniValue(mssKfName, containerName, keyName3, keyValue3);
							SdkUtils.writeIniValue(mssKfName, containerName, keyName4, keyValue4);
						} catch (ConfigurationException e) {
							Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR1.getMsg() + ":" + e.getMessage());
							callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR1.getCode());
							return;
						}
					} else {
						// For an existing ini, the code scans entries "1" to num for this
						// container name. For example, num = 2 with entries A and B and container
						// C appends C as entry "3" and raises num to 3, while a name already
						// present only rewrites its section values.
						int n;
						// stays true while the container is not yet listed in the "Total" section
						boolean isNewSection = true;
						try {
							n = Integer.parseInt(SdkUtils.readIniValue(mssKfName, sectionName, keyName));

							for (int i = 0; i < n; i++) {
								String value2 = SdkUtils.readIniValue(mssKfName, sectionName, String.valueOf(i + 1));
								if (value2.equals(itemName)) {
									isNewSection = false;
								}
							}
						} catch (ConfigurationException e) {
							Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_GET_MSSKF_INI_ERROR1.getMsg() + ":" + e.getMessage());
							callback.onFailure(ResultEnum.APPLY_CERT_GET_MSSKF_INI_ERROR1.getCode());
							return;
						}

						try {
							if (isNewSection) {
								n = n + 1;
								SdkUtils.writeIniValue(mssKfName, sectionName, keyName, String.valueOf(n));
								SdkUtils.writeIniValue(mssKfName, sectionName, String.valueOf(n), itemName);
								SdkUtils.writeIniValue(mssKfName, sectionName2, keyName2, keyValue2);
								SdkUtils.writeIniValue(mssKfName, sectionName2, keyName3, keyValue3);
								SdkUtils.writeIniValue(mssKfName, sectionName2, keyName4, keyValue4);
							} else {
								SdkUtils.writeIniValue(mssKfName, sectionName2, keyName2, keyValue2);
								SdkUtils.writeIniValue(mssKfName, sectionName2, keyName3, keyValue3);
								SdkUtils.writeIniValue(mssKfName, sectionName2, keyName4, keyValue4);
							}
						} catch (ConfigurationException e) {
							Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR1.getMsg() + ":" + e.getMessage());
							callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR1.getCode());
							return;
						}
					}
					break;
				}
				case 1: {
					// Writes the device id and copies msskf.ini without checking for existing
					// files, then sets num to 1 with this container as its only entry.
					SdkUtils.saveDeviceId(AppPaths.basePath, "ANID.Data");

					try {
						SdkUtils.copyAssetToFile(AppPaths.basePath, "msskf.ini");
					} catch (IOException e) {
						Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR1.getMsg() + ":" + e.getMessage());
						callback.onFailure(ResultEnum.APPLY_CERT_CREATE_MSSKF_INI_ERROR1.getCode());
						return;
					}

					try {
						SdkUtils.writeIniValue(mssKfName, sectionName, keyName, keyValue);
						SdkUtils.writeIniValue(mssKfName, sectionName, "1", itemName);
						SdkUtils.writeIniValue(mssKfName, sectionName2, keyName2, keyValue2);
						SdkUtils.writeIniValue(mssKfName, sectionName2, keyName3, keyValue3);
						SdkUtils.writeIniValue(mssKfName, sectionName2, keyName4, keyValue4);
					} catch (ConfigurationException e) {
						Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR1.getMsg() + ":" + e.getMessage());
						callback.onFailure(ResultEnum.APPLY_CERT_WRITE_MSSKF_INI_ERROR1.getCode());
						return;
					}
					break;
				}
				case 2:
					Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_WRITE_FILE_ERROR1.getMsg());
					callback.onFailure(ResultEnum.APPLY_CERT_WRITE_FILE_ERROR1.getCode());
					return;
			}

			// Status "0" with the new-user action takes the creation path. Unlike the other
			// combinations, it makes no device id comparison.
			if (digitalCertStatus.equals("0") && userAction.equals("新增用户")) {

				String keyFilePath = AppPaths.basePath + File.separator + containerName;
				File keyFile = new File(keyFilePath);

				String[]  fileNames = keyFile.list();

				// Fails only when the container directory holds exactly the configured keySize
				// entries. For example, keySize 3 with 3 entries fails, 2 or 4 entries continue,
				// and a missing directory (list returns null) continues.
				if((fileNames != null) && (fileNames.length == AppConfig.getInteger("keySize").intValue())){
					Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_KEY_SIZE_ERROR1.getMsg());
					callback.onFailure(ResultEnum.APPLY_CERT_KEY_SIZE_ERROR1.getCode());
					return ;
				}

				// Creation sequence: create the container, clear the AuthClient instance field,
				// init and open with the initial PIN "111111", change that PIN to userPin,
				// generate a key pair, close the device, then apply for the certificate. Each
				// failed step reports its enum code joined with the device return code. The device
				// is closed only on failures after it was opened.
				int resultCode = AuthClient.createContainer(userKey, 0x10, containerName);
				if(resultCode == 0){
					AuthClient.instance = null;
					resultCode = AuthClient.init(userKey, "111111", containerName).openDevice();
					if(resultCode == 0){
						resultCode = AuthClient.getInstance().changePin("111111", userPin);
						if(resultCode == 0){
							int resultCode2 = AuthClient.getInstance().genKeyPair();
							if(resultCode2 == 0){
								//释放资源
								AuthClient.getInstance().closeDevice();
								//申请服务器端证书
								JalneVelService api = new JalneVelService();
								// ApplyCertReleaseCallback1 closes the device again once the
								// server answers, then forwards the result to callback.
								api.applyCert(userKey, certType, userNumber, "", userPin, containerName, new ApplyCertReleaseCallback1(ApplyCertThread2.this, callback));
							}else{
								AuthClient.getInstance().closeDevice();
								callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_GEN_KEY_ERROR1.getCode() + resultCode2);
							}
						}else{
							AuthClient.getInstance().closeDevice();
							callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_CHANGE_PIN_ERROR1.getCode() + resultCode);
						}
					}else{
						callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR1.getCode() + resultCode);
					}
				}else{
					callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_CREATE_CONTAINER_ERROR1.getCode() + resultCode);
				}

			}else{
				// Existing-user path: the stored ANID.Data id must be non-empty and equal to the
				// server's deviceId before any local key files are checked.
				String deviceInfoPath = AppPaths.basePath + File.separator + "ANID.Data";
				String anId = FileUtil.readUtf8String(deviceInfoPath);
				if(StrUtil.isEmpty(anId)){
					Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_GET_DEVICE_ID_ERROR1.getMsg());
					callback.onFailure(ResultEnum.APPLY_CERT_GET_DEVICE_ID_ERROR1.getCode());
					return;
				}

				// A null or empty server deviceId becomes "". That can never equal the non-empty
				// stored id, so this case always ends in the not-same-phone failure.
				if(TextUtils.isEmpty(deviceId)){
					deviceId = "";
				}

				Boolean sameDevice = deviceId.equals(anId);

				if(sameDevice){

					if (SdkUtils.fileExists(AppPaths.basePath, containerName)) {
						String keyContainerFilePath = AppPaths.basePath + File.separator + containerName;

						// Key material is expected under basePath/containerName/userKey/SM2256.
						// The presence of Denrandom.Data decides between the status checks and the
						// missing-key failure.
						boolean isExistFile = SdkUtils.fileExists(keyContainerFilePath + File.separator + userKey, "SM2256" + File.separator + "Denrandom.Data");
						if (isExistFile) {
							// Status "0" fails either way: with the cert-exists code when
							// CERT.Data is present, otherwise with the download-cert code. "2"
							// applies for a certificate, and "4" or "5" report the update-cert
							// code.
							switch (digitalCertStatus) {
								case "0": {
									boolean isExist = SdkUtils.fileExists(keyContainerFilePath + File.separator + userKey, "SM2256" + File.separator + "CERT.Data");
									if (isExist) {
										Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_CERT_EXIST1.getMsg());
										callback.onFailure(ResultEnum.APPLY_CERT_CERT_EXIST1.getCode());
									} else {
										Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_DOWNLOAD_CERT1.getMsg());
										callback.onFailure(ResultEnum.APPLY_CERT_DOWNLOAD_CERT1.getCode());
									}
									break;
								}
								case "2":{
									boolean isExist = SdkUtils.fileExists(AppPaths.basePath + File.separator + containerName + File.separator + userKey, "SM2256" + File.separator + "Denrandom.Data");
									if (isExist) {
										// When the key file is present, the existing key pair is
										// reused and only the server apply runs, wrapped by
										// ApplyCertReleaseCallback2.
										JalneVelService api = new JalneVelService();
										api.applyCert(userKey, certType, userNumber, "", userPin, containerName, new ApplyCertReleaseCallback2(ApplyCertThread2.this, callback));
									} else {

										// Same creation sequence as the new-user path, with
										// ApplyCertReleaseCallback3 wrapping the final result.
										int resultCode = AuthClient.createContainer(userKey, 0x10, containerName);
										if(resultCode == 0){
											AuthClient.instance = null;
											resultCode = AuthClient.init(userKey, "111111", containerName).openDevice();
											if(resultCode == 0){
												resultCode = AuthClient.getInstance().changePin("111111", userPin);
												if(resultCode == 0){
													int resultCode2 = AuthClient.getInstance().genKeyPair();
													if(resultCode2 == 0){

														//释放资源
														AuthClient.getInstance().closeDevice();
														//申请服务器端证书
														JalneVelService api = new JalneVelService();
														api.applyCert(userKey, certType, userNumber, "", userPin, containerName, new ApplyCertReleaseCallback3(ApplyCertThread2.this, callback));

													}else{
														AuthClient.getInstance().closeDevice();
														callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_GEN_KEY_ERROR1.getCode() + resultCode2);
													}
												}else{
													AuthClient.getInstance().closeDevice();
													callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_CHANGE_PIN_ERROR1.getCode() + resultCode);
												}
											}else{
												callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR1.getCode() + resultCode);
											}
										}else{
											callback.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_CREATE_CONTAINER_ERROR1.getCode() + resultCode);
										}
									}
									break;
								}
								case "4":
								case "5":
									Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_UPDATE_CERT1.getMsg());
									callback.onFailure(ResultEnum.APPLY_CERT_UPDATE_CERT1.getCode());
									break;
							}
						} else {
							// The container directory exists but lacks Denrandom.Data, so the
							// listed statuses fail with the no-secret-key code.
							switch (digitalCertStatus) {
								case "0":
								case "2":
								case "4":
								case "5":
									Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_NOT_SECRET_KEY1.getMsg());
									callback.onFailure(ResultEnum.APPLY_CERT_NOT_SECRET_KEY1.getCode());
									break;
							}
						}
					} else {
						// There is no container directory at all, so the listed statuses fail with
						// the no-container code.
						switch (digitalCertStatus) {
							case "0":
							case "2":
							case "4":
							case "5":
								Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_NOT_CONTAINER1.getMsg());
								callback.onFailure(ResultEnum.APPLY_CERT_NOT_CONTAINER1.getCode());
								break;
						}
					}
				}else{
					Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_NOT_ZHE_SAME_PHONE1.getMsg());
					callback.onFailure(ResultEnum.APPLY_CERT_NOT_ZHE_SAME_PHONE1.getCode());
					return;
				}
			}

		}else{
			// Logs the server's msg and appends its errCode to the login error code.
			Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR1.getMsg() + ":" + value.msg);
			callback.onFailure(ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR1.getCode() + value.errCode);
		}
	}

    @Override
	public void run() {
		if(StrUtil.isEmpty(certType))
		{
			Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_RY_TYPE_EMPTY1.getMsg());
			callback.onFailure(ResultEnum.APPLY_CERT_RY_TYPE_EMPTY1.getCode());
			return;
		}

		// Any certType other than exactly "2" or "3" is rejected, including values with
		// surrounding spaces.
		if((!"2".equals(certType)) && (!"3".equals(certType)))
		{
			Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_RY_TYPE_ERROR1.getMsg());
			callback.onFailure(ResultEnum.APPLY_CERT_RY_TYPE_ERROR1.getCode());
			return;
		}

		if(StrUtil.isEmpty(userNumber))
		{
			// An empty number gets a different code for each cert type. The type is already
			// narrowed to "2" or "3", so one of these branches always returns.
			if("2".equals(certType)){
				Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_USER_NUMBER_EMPTY1.getMsg());
				callback.onFailure(ResultEnum.APPLY_CERT_USER_NUMBER_EMPTY1.getCode());
				return;
			}else if("3".equals(certType)){
				Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_USER_NUMBER_EMPTY2.getMsg());
				callback.onFailure(ResultEnum.APPLY_CERT_USER_NUMBER_EMPTY2.getCode());
				return;
			}
		}else{
			if("2".equals(certType)){
				// Type "2" checks only the length (11 characters), not which characters are used.
				if(userNumber.length() != 11){
					Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_USER_NUMBER_ERROR1.getMsg());
					callback.onFailure(ResultEnum.APPLY_CERT_USER_NUMBER_ERROR1.getCode());
					return;
				}
			}else if("3".equals(certType)){
				// Type "3" needs 11 digits: a leading 1, a second and third digit from the listed
				// ranges, then 8 more digits. For example, "13812345678" matches and "12012345678"
				// does not.
				boolean result = ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$", userNumber);
				if(!result){
					Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_USER_NUMBER_ERROR2.getMsg());
					callback.onFailure(ResultEnum.APPLY_CERT_USER_NUMBER_ERROR2.getCode());
					return;
				}
			}
		}

		if(StrUtil.isEmpty(userPin))
		{
			Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_USER_PIN_EMPTY1.getMsg());
			callback.onFailure(ResultEnum.APPLY_CERT_USER_PIN_EMPTY1.getCode());
			return;
		}

		String appId = AppConfig.get("appId");

		if(StrUtil.isEmpty(appId)){
			Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_APP_ID_EMPTY1.getMsg());
			callback.onFailure(ResultEnum.APPLY_CERT_APP_ID_EMPTY1.getCode());
			return;
		}

		// For appId "A1" and number "13812345678", userKey is "A1_13812345678".
		userKey = appId + "_" + userNumber;

		JalneVelService api = new JalneVelService();

		// The PIN is sent as a digest of the PIN and userKey rather than as typed. The response
		// goes to an ApplyCertLoginCallback built around this thread.
		api.login(userKey, certType, userNumber, "", SdkUtils.digestAndEncode(userPin, userKey), new ApplyCertLoginCallback(ApplyCertThread2.this));
	}
}
