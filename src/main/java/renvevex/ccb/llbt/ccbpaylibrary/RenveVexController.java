/*
 * Starts the built-in payment web page. toGovPay registers the result listener in ListenerUtil,
 * then checks the parameters required by the chosen versionflag. It copies them into an Intent and
 * opens SDKWebViewActivity. Missing required values stop the call with a toast instead of opening
 * the screen.
 */
package renvevex.ccb.llbt.ccbpaylibrary;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import renvevex.ccb.llbt.ccbpaylibrary.linstener.GovPayResultLinstener;

import java.util.HashMap;

/**
 * 建行政务支付SDK的核心类
 * 提供基于内置H5页面进行支付
 */

public class RenveVexController {

    public static RenveVexController renveVexController;

    public static RenveVexController getInstance() {
        if (null == renveVexController) {
            synchronized (RenveVexController.class) {
                renveVexController = new RenveVexController();
            }
        }
        return renveVexController;
    }


    /**
     * 调用支付接口
     *
     * @param context     跳转至此Context的环境中
     * @param params      参数集中体
     *                    url为建行政务支付H5的链接地址，并定义一个HashMap，包含所有的参数
     *                    params.put("url", url);
     *                    versionflag为拼接URL链接的参数
     *                    params.put("versionflag", versionFlag);
     *                    showBtn为是否悬浮于Activity的Button按钮显示与否
     *                    params.put("showBtn", true);
     *                    其中versionflag参数必须传递
     *                    versionflag为3时，params必须包含:  cmdtyOrdrNo商品订单号,pyOrdrNo支付订单号,ordrEnqrFcnCd订单查询功能码，另可传递MAC
     *                    versionflag为2时，params必须包含:  Tprt_Mode传输模式，Tprt_Parm 传输参数，Bsn_Data 业务数据
     * @param resultlinstener 支付结果的返回接口
     */
    public void toGovPay(Context context, HashMap<String, Object> params, GovPayResultLinstener resultlinstener) {
        // The listener is stored before any check, so it replaces the previous one even when
        // validation later fails and nothing is started.
        ListenerUtil.getInstance().setListener(resultlinstener);
        Intent intent = new Intent();
        // Each value is cast directly, so a non-String versionflag, url or order field, or a
        // non-Boolean showBtn, throws ClassCastException, while a missing key just yields null.
        String versionFlag = (String) params.get("versionflag");
        String showURL = (String) params.get("url");
        Boolean showBtn = (Boolean) params.get("showBtn");
        if (!TextUtils.isEmpty(versionFlag)) {
            // Flag "1" is sent on as an empty string; any other non-empty flag besides "2" and "3"
            // passes with only url, Back_Url and showBtn.
            if ("1".equals(versionFlag)) {
                versionFlag = "";
            } else if ("3".equals(versionFlag)) {
                String cmdtyOrdrNo = (String) params.get("cmdtyOrdrNo");
                String pyOrdrNo = (String) params.get("pyOrdrNo");
                String ordrEnqrFcnCd = (String) params.get("ordrEnqrFcnCd");
                if (TextUtils.isEmpty(cmdtyOrdrNo) || TextUtils.isEmpty(pyOrdrNo) || TextUtils.isEmpty(ordrEnqrFcnCd)) {
                    Toast.makeText(context, "参数不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // MAC is optional and may be put as null.
                intent.putExtra("MAC", (String) params.get("MAC"));
                intent.putExtra("cmdtyOrdrNo", cmdtyOrdrNo);
                intent.putExtra("pyOrdrNo", pyOrdrNo);
                intent.putExtra("ordrEnqrFcnCd", ordrEnqrFcnCd);
            } else if ("2".equals(versionFlag)) {
                String tprtMode = (String) params.get("Tprt_Mode");
                String tprtParm = (String) params.get("Tprt_Parm");
                String bsnData = (String) params.get("Bsn_Data");
                if (TextUtils.isEmpty(tprtMode) || TextUtils.isEmpty(tprtParm) || TextUtils.isEmpty(bsnData)) {
                    Toast.makeText(context, "参数不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                intent.putExtra("Tprt_Mode", tprtMode);
                intent.putExtra("Tprt_Parm", tprtParm);
                intent.putExtra("Bsn_Data", bsnData);
            }
        } else {
            // Reached when versionflag is null or empty; the activity is not started.
            Toast.makeText(context, "参数url不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra("url", showURL);
        // Back_Url is optional and forwarded as given, possibly null.
        intent.putExtra("Back_Url", (String) params.get("Back_Url"));
        intent.putExtra("versionflag", versionFlag);
        // A missing showBtn is sent as false.
        intent.putExtra("showBtn", null != showBtn ? showBtn.booleanValue() : false);
        intent.setClass(context, SDKWebViewActivity.class);
        context.startActivity(intent);
    }
}
