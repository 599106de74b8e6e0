/*
 * Turns the server's certificate-check reply into a local status by looking for files under the
 * container folder: status 1 when CERT.Data passes SdkUtils.isFileValid, 2 when only PUBKEY.Data
 * does, 3 when neither does, and 0 when the reply code is not "0". Each status is sent with a
 * SUCCESS code; only onFailure passes an error on.
 */
package app.jalnevel.service;

import app.common.AppPaths;
import app.network.SdkUtils;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;

import cn.hutool.core.util.ArrayUtil;
import sdk.callback.ResultCallback;

import java.io.File;

public class CertStatusCallback implements ResultCallback {

    public final String deviceId;
    public final String dirPrefix;
    public final String certFileName;
    public final ResultCallback callback;

    public CertStatusCallback(DirectoryScanner scanner, String deviceId, String dirPrefix, String certFileName, ResultCallback callback) {
        this.deviceId = deviceId;
        this.dirPrefix = dirPrefix;
        this.certFileName = certFileName;
        this.callback = callback;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        String code = resultVO.getCode();
        if ("0".equals(code)) {
            // 由deviceId得出目录后缀，不在已知列表中时取前三位并补"00"
            String dirSuffix = "1" + this.deviceId.substring(2, 6);
            if (!ArrayUtil.contains(AppPaths.sectionCodes, (Object) dirSuffix)) {
                dirSuffix = dirSuffix.substring(0, 3) + "00";
            }
            // The folder is basePath/<dirPrefix><suffix>, with certFileName and then SM2256 below
            // it.
            String newDirectory = this.dirPrefix + dirSuffix;
            newDirectory = AppPaths.basePath + File.separator + newDirectory;
            // 检查证书文件
            if (SdkUtils.isFileValid(
                    newDirectory + File.separator + this.certFileName,
                    "SM2256" + File.separator + "CERT.Data")) {
                callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 1));
            } else {
                // 检查公钥文件
                if (SdkUtils.isFileValid(
                        newDirectory + File.separator + this.certFileName,
                        "SM2256" + File.separator + "PUBKEY.Data")) {
                    callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 2));
                } else {
                    callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 3));
                }
            }
        } else {
            callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 0));
        }
    }

    @Override
    public void onFailure(String msg) {
        this.callback.onFailure(msg);
    }
}
