package renvevex.ccb.llbt.ccbpaylibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import renvevex.ccb.llbt.ccbpaylibrary.linstener.PayAppletsResultLinstener;
import renvevex.ccb.llbt.ccbpaylibrary.utils.CcbPaySdkDialog;
import renvevex.ccb.llbt.ccbpaylibrary.utils.DragFloatActionButton;
import renvevex.ccb.llbt.ccbpaylibrary.utils.ErrorBody;
import renvevex.ccb.llbt.ccbpaylibrary.utils.PayDataCenter;
import renvevex.ccb.llbt.ccbpaylibrary.utils.PayResultCallback;
import renvevex.ccb.llbt.ccbpaylibrary.utils.ResUtils;
import renvevex.ccb.llbt.ccbpaylibrary.utils.StatusBarUtil;

import com.ccb.ccbnetpay.platform.CCBWXPayAPI;
import com.ccb.ccbnetpay.platform.CcbPayAliPlatform;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.CcbPayUnionPlatform;
import com.ccb.ccbnetpay.platform.CcbPayWechatPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.garvenia.ccbsharedpursesdk.message.CcbPayResultListener;
import com.garvenia.ccbsharedpursesdk.pay.CcbSharedPursePay;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The public fields are shared state: URL interception writes params, selectpay and ordrStcd, and
 * the payment launchers, listeners and result callbacks later read them on the same instance.
 */
public class SDKWebViewActivity extends Activity {

    public WebView myWebView;
    public DragFloatActionButton dragFloatActionButton;
    public String params, params1, params2;
    public String ordrStcd;
    /**
     * Read from the intent for versionflag "2" and sent as the POST body; back_Url is also where
     * onSDKExecutor redirects.
     */
    public String Bsn_Data, Tprt_Parm, Tprt_Mode, back_Url, IttParty_Sys_Id;
    /**
     * Read from the intent for versionflag "3" and sent as the POST body.
     */
    public String cmdtyOrdrNo, pyOrdrNo, ordrEnqrFcnCd, MAC;
    /**
     * Keeps the number across the CALL_PHONE permission request so onRequestPermissionsResult can
     * dial it after the user answers.
     */
    public String TelPhones;
    public CcbPayResultListener MoneyBaglistener;
    public com.ccb.ccbnetpay.message.CcbPayResultListener listener;
    /**
     * Static, so one callback serves every instance; setListener replaces it, and it receives each
     * status passed to mResultCallback.
     */
    public static PayResultCallback mcallback;
    public ProgressBar progressBar;
    public String sdkurl = "";
    /**
     * Empty or missing means a plain GET of sdkurl; "2" and "3" select a form POST built from
     * intent fields; any other value means a GET again.
     */
    public String versionflag;
    public String selectpay;
    /**
     * Path that marks the checkout page; isCheckdesk becomes true when sdkurl contains it.
     */
    public String strflag = "/online/mobile/paymentchoose.html";
    public String Py_Ordr_No;//订单号
    public CcbPaySdkDialog myDialog;
    public String WeChatApplets;
    public String userName_id = "YOUR_MINIPROGRAM_ORIGINAL_ID";
    public String path_url = "pages/index/index";
    public boolean isCheckdesk = false;


    /**
     * Turns a one-character status code into the label reported through mResultCallback, e.g. "2"
     * gives the success label and "a" the processing label; a code not listed gives null.
     */
    public static Map<String, String> billStatue = new HashMap<String, String>() {
        public static final long serialVersionUID = 1L;

        {
            put("1", "待缴费");
            put("2", "成功");
            put("3", "失败");
            put("4", "全部退费");
            put("5", "部分退费");
            put("6", "失效");
            put("9", "取消");
            put("a", "处理中");
            put("b", "待冲正");
            put("d", "未知状态");
        }
    };

    /**
     * Removes the searchBoxJavaBridge_ object exposed by the platform WebView; initViewWebView
     * calls this only on API 11 to 16.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fixWebView() {
        //解决代码不安全 接口有可能被远程js调用，以执行漏洞代码（禁止）
        myWebView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    /**
     * Subclasses can override this resource; setStatusBarColor uses it for the bar colour, and
     * setStatusBarLightMode reuses it for both modes.
     */
    @ColorRes
    public int statusBarColor() {
        return R.color.white;
    }

    @SuppressLint({"RestrictedApi", "WrongViewCast"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.govpay_activity_sdkweb_view);


        setStatusBarColor(statusBarColor());

        myWebView = findViewById(R.id.my_Webview1);
        progressBar = findViewById(R.id.pay_zf_progressBar);
        dragFloatActionButton = findViewById(R.id.btn);
        dragFloatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResultCallback(ordrStcd == null ? billStatue.get("d") : billStatue.get(ordrStcd));
                finish();
            }
        });
        try {
            sdkurl = getIntent().getStringExtra("url");
            back_Url = getIntent().getStringExtra("Back_Url");

            // Defaults to true, so the button is shown unless the caller passes false.
            boolean showBtn = getIntent().getBooleanExtra("showBtn", true);

            dragFloatActionButton.setVisibility(showBtn ? View.VISIBLE : View.GONE);

            versionflag = getIntent().getStringExtra("versionflag");

        } catch (Exception e) {
            Log.e("TAG", "发生异常：" + e.getMessage());
        }

        // isCheckdesk changes only when a URL was supplied; without one it keeps its false
        // default.
        if (!TextUtils.isEmpty(sdkurl) && sdkurl != null) {
            if (sdkurl.contains(strflag)) {
                isCheckdesk = true;
            } else {
                isCheckdesk = false;
            }
        }

        // Result handler for the wallet SDK. Only ERRCODE "000000" sends "Y" to getResult. An
        // ERRCODE of "-1", "2" or "1", an empty or any other code, unparseable JSON, or a missing
        // ERRCODE (JSONObject.get throws) all end in "U".
        MoneyBaglistener = msg -> {

            try {
                JSONObject json = new JSONObject(msg);
                if (!(json.get("ERRCODE").toString().isEmpty()) && (!json.get("ERRCODE").equals("-1")) && (!json.get("ERRCODE").equals("2"))) {
                    if (json.get("ERRCODE").equals("000000")) {
                        getResult("Y");
                        return;
                    } else if (json.get("ERRCODE").equals("1")) {
                    }
                }
                getResult("U");
            } catch (Exception e) {
                getResult("U");

            }
        };

        // Result handler shared by the WeChat, Alipay, UnionPay and app-or-H5 launchers; an empty
        // map always gives "U".
        listener = new com.ccb.ccbnetpay.message.CcbPayResultListener() {
            @Override
            public void onSuccess(Map<String, String> map) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                }

                if (map.size() != 0) {
                    // Tests whether "01" ends with selectpay, so both "01" and "1" take this
                    // branch; the "02" test below works the same way.
                    if ("01".endsWith(selectpay)) {

                        boolean iscontentbill = map.containsKey("ERRMSG");
                        boolean iscontentbillE = map.containsKey("ERRORMSG");
                        boolean iscontentbillS = map.containsKey("STATUS");
                        // STATUS takes precedence. Otherwise ERRMSG, then ERRORMSG, is shown in a
                        // dialog, and in those two cases getResult is not called, so the page is
                        // not told the outcome.
                        if (iscontentbillS) {
                            String status = map.get("STATUS");
                            getResult(status);
                        } else if (iscontentbill) {
                            ErrorBody errorBody = new ErrorBody();
                            errorBody.setErrCode(map.get("ERRMSG").toString());
                            errorBody.setTraceId("");

                            showHttpDialog(SDKWebViewActivity.this, "交易失败", map.get("ERRMSG").toString(), "", "确定");
                        } else if (iscontentbillE) {

                            ErrorBody errorBody = new ErrorBody();
                            errorBody.setErrCode(map.get("ERRORMSG").toString());
                            errorBody.setTraceId("");

                            showHttpDialog(SDKWebViewActivity.this, "交易失败", map.get("ERRORMSG").toString(), "", "确定");
                        } else {
                            getResult("U");
                        }

                    } else if ("02".endsWith(selectpay)) {  //支付宝

                        boolean iscontentbill = map.containsKey("ERRMSG");
                        boolean iscontentbillE = map.containsKey("ERRORMSG");
                        boolean iscontentbillS = map.containsKey("STATUS");
                        if (iscontentbillS) {
                            String status = map.get("STATUS");
                            getResult(status);
                        } else if (iscontentbill) {
                            ErrorBody errorBody = new ErrorBody();
                            errorBody.setErrCode(map.get("ERRMSG").toString());
                            errorBody.setTraceId("");

                            showHttpDialog(SDKWebViewActivity.this, "交易失败", map.get("ERRMSG").toString(), "", "确定");
                        } else if (iscontentbillE) {

                            ErrorBody errorBody = new ErrorBody();
                            errorBody.setErrCode(map.get("ERRORMSG").toString());
                            errorBody.setTraceId("");

                            showHttpDialog(SDKWebViewActivity.this, "交易失败", map.get("ERRORMSG").toString(), "", "确定");
                        } else {
                            getResult("U");
                        }
                    } else {
                        // Channels other than 01 and 02 read the SUCCESS key; an empty or missing
                        // value gives "U".
                        if (!TextUtils.isEmpty(map.get("SUCCESS"))) {
                            getResult(map.get("SUCCESS"));
                        } else {
                            getResult("U");
                        }
                    }

                } else {
                    getResult("U");
                }
            }

            @Override
            public void onFailed(String s) {
                if (!"取消支付".endsWith(s)) {
                    // 处理通用错误问题
                    getResult("U");
                } else {
                    getResult("U");
                }

            }
        };

        PayAppletsManager.getInstance().setListener(new PayAppletsResultLinstener() {
            @Override
            public void payWeChatAppletsResult(String msg) {
            }
        });

        // Runs last so that both listeners exist before the page can load and trigger pay().
        initViewWebView();
    }

    private void initViewWebView() {
        // Range check so fixWebView runs only from API 11 up to, but not including, API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fixWebView();
        }

        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        // This LOAD_DEFAULT is overwritten a few lines below by LOAD_CACHE_ELSE_NETWORK, which is
        // the mode in effect: cached content is used when present, before the network.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextZoom(100);
        settings.setBlockNetworkLoads(false);

        //加载缓存内容
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //设置JS可手动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes JsInteration to page scripts as window.android; its methods are called on the
        // WebView's bridge thread, not on the UI thread.
        myWebView.addJavascriptInterface(new JsInteration(), "android");
        myWebView.setWebChromeClient(new WebChromeClient() {
            // Replaces the page's alert() with a native dialog; the dialog cannot be cancelled, so
            // the page stays blocked until OK calls result.confirm().
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(SDKWebViewActivity.this);
                b.setTitle("Alert");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar at 100 and otherwise shows it with the current percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        // Every branch registers CCBSDK before loading, so the page can call onSDKExecutor from
        // its first script.
        if (TextUtils.isEmpty(versionflag)) {
            myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "CCBSDK");
            if (!TextUtils.isEmpty(sdkurl) && sdkurl != null) {
                myWebView.loadUrl(sdkurl);
            }
        } else {
            if (versionflag.equals("2")) {
                try {
                    Tprt_Mode = getIntent().getStringExtra("Tprt_Mode");
                    Tprt_Parm = getIntent().getStringExtra("Tprt_Parm");
                    Bsn_Data = getIntent().getStringExtra("Bsn_Data");
                    back_Url = getIntent().getStringExtra("Back_Url");
                    IttParty_Sys_Id = getIntent().getStringExtra("IttParty_Sys_Id");

                } catch (Exception e) {
                    Log.e("TAG", "发生异常：" + e.getMessage());
                }
                String data;

                // Values go in unencoded; e.g. Tprt_Mode=A, Tprt_Parm=B and Bsn_Data=x+y, with no
                // system id, give "Tprt_Mode=A&Tprt_Parm=B&Bsn_Data=x%2By" after the replace
                // below.
                if (TextUtils.isEmpty(IttParty_Sys_Id)) {
                    data = "Tprt_Mode=" + Tprt_Mode + "&Tprt_Parm=" + Tprt_Parm + "&Bsn_Data=" + Bsn_Data;
                } else {
                    data = "Tprt_Mode=" + Tprt_Mode + "&Tprt_Parm=" + Tprt_Parm + "&Bsn_Data=" + Bsn_Data + "&IttParty_Sys_Id=" + IttParty_Sys_Id;
                }

                // A literal '+' in a form body decodes as a space, so it is escaped to %2B; no
                // other character is encoded.
                data = data.replace("+", "%2B");

                try {
                    myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "CCBSDK");
                    if (!TextUtils.isEmpty(sdkurl) && sdkurl != null) {
                        // postUrl sends the UTF-8 bytes as the request body; nothing loads if
                        // sdkurl is empty.
                        myWebView.postUrl(sdkurl, data.getBytes("utf-8"));
                    }
                } catch (Exception e) {
                    Log.e("TAG", "发生异常：" + e.getMessage());
                }
            } else if ("3".equals(versionflag)) {
                try {
                    cmdtyOrdrNo = getIntent().getStringExtra("cmdtyOrdrNo");
                    pyOrdrNo = getIntent().getStringExtra("pyOrdrNo");
                    ordrEnqrFcnCd = getIntent().getStringExtra("ordrEnqrFcnCd");
                    back_Url = getIntent().getStringExtra("Back_Url");
                    MAC = getIntent().getStringExtra("MAC");

                } catch (Exception e) {
                    Log.e("TAG", "发生异常：" + e.getMessage());
                }
                String data;
                // Same form scheme as versionflag "2", with the four order-enquiry fields in fixed
                // order.
                data = "cmdtyOrdrNo=" + cmdtyOrdrNo + "&pyOrdrNo=" + pyOrdrNo + "&ordrEnqrFcnCd=" + ordrEnqrFcnCd + "&MAC=" + MAC;

                data = data.replace("+", "%2B");
                try {
                    myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "CCBSDK");

                    if (!TextUtils.isEmpty(sdkurl) && sdkurl != null) {
                        myWebView.postUrl(sdkurl, data.getBytes("utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "CCBSDK");
                if (!TextUtils.isEmpty(sdkurl) && sdkurl != null) {
                    myWebView.loadUrl(sdkurl);
                }
            }
        }
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every finished page, calls sdkInterface('new') to tell the page it runs
                // inside this SDK.
                isMobilenew("new");

            }

            // Cancelling the handler stops loading any page with a certificate error; the
            // mixed-content setting affects only later loads.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Custom schemes are the page's commands; returning true for js, ja and fs stops
                // the WebView from trying to load them as pages.
                final Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("js")) {
                    if (uri.getAuthority().equals("webview")) {

                        String value2 = url.substring(url.indexOf("&") + 1, url.lastIndexOf("&"));
                        if (value2.contains("%22")) {
                            String s = value2.toString();
                            int startIndex = s.indexOf("?");
                            params = s.substring(startIndex + 1, s.lastIndexOf("%22"));
                        } else {
                            String s = value2.toString();
                            int startIndex = s.indexOf("?");
                            params = s.substring(startIndex + 1, s.lastIndexOf('"'));
                        }

                        if (params.contains("selectBnkUrlAPP")) {
                            // Cuts the first 17 characters, then keeps everything from "token="
                            // onward; e.g. a params1 ending in "&token=t1" gives params2
                            // "token=t1" for payWeChatApplets.
                            params1 = params.substring(17);
                            params2 = params1.substring(params1.indexOf("token="));
                            Log.i("wxsdkpay", "params2==" + params2);
                        } else {
                            Log.i("TAG", "URL没有包含selectBnkUrlAPP");
                        }
                        // Unlike params, these are read with the standard query parser from the
                        // whole URL, so in the example above selectpay is "01" and pyOrdrNo is
                        // "9".
                        selectpay = uri.getQueryParameter("selectpay");
                        Log.i("wxsdkpay", "params==" + params);
                        Py_Ordr_No = uri.getQueryParameter("pyOrdrNo");
                        // Also stored in the PayDataCenter singleton so code outside this activity
                        // can read the order number.
                        PayDataCenter.getInstance().setPy_Ordr_No(Py_Ordr_No);
                        pay();
                    }

                    return true;

                } else if (uri.getScheme().equals("ja")) {

                    ordrStcd = uri.getQueryParameter("ordrStCd");  //交易状态代码
                    if (myWebView.canGoBack()) {
                        myWebView.goBack(); //返回
                    } else {
                        mResultCallback(ordrStcd == null ? billStatue.get("d") : billStatue.get(ordrStcd)); //返回交易状态结果代码
                        finish();
                    }
                    return true;
                } else if (uri.getScheme().equals("fs")) {

                    ordrStcd = uri.getQueryParameter("ordrStCd");  //交易状态代码
                    mResultCallback(ordrStcd == null ? billStatue.get("d") : billStatue.get(ordrStcd));  //返回交易状态结果代码
                    myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "CCBSDK");

                    finish();
                    return true;

                } else if (uri.getScheme().equals("oppo")) {

                    if (TextUtils.isEmpty(versionflag)) {
                        try {
                            myWebView.loadUrl(getIntent().getStringExtra("url"));
                        } catch (Exception e) {
                            Log.e("TAG", "发生异常：" + e.getMessage());
                        }
                    } else {
                        if (versionflag.equals("2")) {
                            try {
                                Tprt_Mode = getIntent().getStringExtra("Tprt_Mode");
                                Tprt_Parm = getIntent().getStringExtra("Tprt_Parm");
                                Bsn_Data = getIntent().getStringExtra("Bsn_Data");
                                back_Url = getIntent().getStringExtra("Back_Url");
                                IttParty_Sys_Id = getIntent().getStringExtra("IttParty_Sys_Id");

                            } catch (Exception e) {
                                Log.e("TAG", "发生异常：" + e.getMessage());
                            }
                            String data;

                            if (TextUtils.isEmpty(IttParty_Sys_Id)) {
                                data = "Tprt_Mode=" + Tprt_Mode + "&Tprt_Parm=" + Tprt_Parm + "&Bsn_Data=" + Bsn_Data;
                            } else {
                                data = "Tprt_Mode=" + Tprt_Mode + "&Tprt_Parm=" + Tprt_Parm + "&Bsn_Data=" + Bsn_Data + "&IttParty_Sys_Id=" + IttParty_Sys_Id;
                            }

                            data = data.replace("+", "%2B");

                            try {
                                myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "CCBSDK");
                                try {
                                    myWebView.postUrl(getIntent().getStringExtra("url"), data.getBytes("utf-8"));
                                } catch (Exception e) {
                                    Log.e("TAG", "发生异常：" + e.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "CCBSDK");
                            // For other versionflag values, http and https URLs load in the view,
                            // and any other URL goes to an ACTION_VIEW intent, with a toast when
                            // no app takes it.
                            if (url != null) {
                                if (url.startsWith("http:") || url.startsWith("https:")) {
                                    view.loadUrl(url);
                                    return false;
                                } else {

                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(SDKWebViewActivity.this, "暂无应用打开此链接", Toast.LENGTH_SHORT).show();
                                    }
                                    return true;
                                }
                            }
                        }
                    }

                }
                // Schemes not listed above get the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

    }

    private void pay() {
        // Each test is a suffix match, so a one-character value such as "4" still selects its
        // channel; a code that matches none, such as "06", starts nothing.
        if ("03".endsWith(selectpay)) {  //建行App或H5
            payAppOrH5();
        } else if ("04".endsWith(selectpay)) { //银联
            payUnion();
        } else if ("02".endsWith(selectpay)) { //支付宝
            payAli();
        } else if ("01".endsWith(selectpay)) //微信
        {
            payWeChat();
        } else if ("05".endsWith(selectpay)) //钱包
        {
            payMoneyBag();
        } else if ("07".endsWith(selectpay)) //微信小程序
        {
            payWeChatApplets();
        }

    }

    /**
     * Each channel launcher builds its SDK with this activity, the shared listener and params,
     * then starts the payment; the result arrives later in listener.
     */
    public void payWeChat() {
        new CcbPayWechatPlatform.Builder()
                .setActivity(this).
                setListener(listener)//回调接口
                .setParams(params)
                .build().pay();
    }

    public void payAppOrH5() {
        Log.i("TAG", "payAppOrH5");

        // Same as the other launchers, but asks the SDK for its app-or-H5 pay style.
        new CcbPayPlatform.Builder()
                .setActivity(this).
                setListener(listener)//回调接口
                .setParams(params).
                setPayStyle(Platform.PayStyle.APP_OR_H5_PAY).
                build().pay();
    }

    public void payAli() {
        new CcbPayAliPlatform.Builder()
                .setActivity(this).
                setListener(listener)//回调接口
                .setParams(params)
                .build().pay();
    }

    public void payUnion() {
        new CcbPayUnionPlatform.Builder()
                .setActivity(this).
                setListener(listener)//回调接口
                .setParams(params)
                .build().pay();
    }

    public void payMoneyBag() {
        // The wallet SDK reports through MoneyBaglistener, which parses a JSON string instead of a
        // map.
        new CcbSharedPursePay.Builder()
                .setActivity(this).
                setListener(MoneyBaglistener)//回调接口,用于显示结果信息
                .setParams(params)
                .build().pay();
    }

    //跳转支付宝小程序
    public static void payAlipaysApplets(Context context, String appId, String path, String params) {
        try {
            StringBuffer stringBuilder = new StringBuffer();
            stringBuilder.append("alipays://platformapi/startapp?");
            stringBuilder.append("appId=").append(appId).append("&");
            stringBuilder.append("page=").append(path).append("&");
            String temp = URLEncoder.encode(params, "UTF-8");
            stringBuilder.append("query=").append(temp);
            Uri uri = Uri.parse(stringBuilder.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信小程序支付
     */
    private void payWeChatApplets() {
        IWXAPI api;
        api = WXAPIFactory.createWXAPI(this, CCBWXPayAPI.getInstance().getAppId());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName_id; // 填小程序原始id
        // E.g. params2 "token=t1" gives the path "pages/index/index?token=t1".
        req.path = "pages/index/index?" + params2;   //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        Log.i("wxsdkpay", req.path);
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Delivers a status label three ways: as the "result" extra of the activity result, to the
     * ListenerUtil listener, and to the static mcallback. Either listener may be absent, and msg
     * is null for a code not found in billStatue.
     */
    public void mResultCallback(String msg) {
        final Intent intent = new Intent();
        intent.putExtra("result", msg);
        setResult(Activity.RESULT_OK, intent);
        if (ListenerUtil.getInstance().getListener() != null) {
            ListenerUtil.getInstance().getListener().payResultCallBack(msg);
        }
        if (mcallback != null) {
            mcallback.getSDKResult(msg);
        }
    }

    /**
     * 设置 完成之后结果的回调
     *
     * @param mResultCallback
     */
    public static void setListener(PayResultCallback mResultCallback) {
        // Static, so the callback applies to every later instance until it is replaced.
        mcallback = mResultCallback;
    }

    /**
     * Methods the page calls as android.*, each doing one app-side action.
     */
    public class JsInteration {

        @JavascriptInterface
        public void GoBackToApp() {         //返回App
            // Closes without calling mResultCallback, so no status is reported on this path.
            SDKWebViewActivity.this.finish();

        }

        @JavascriptInterface
        public void getEventSearch() {         //首页获取事件搜索
            setResultCallBack("EventSearch");
        }

        @JavascriptInterface
        public void getKboard() {          //  手机键盘获取搜索事件
            getKboardKey("YES");

        }

        @JavascriptInterface
        public void getVoiceSearch() {       //  首页获取语音搜索事件
            setResultCallBack("VoiceSearch");
        }

        @JavascriptInterface
        public void goCustomerServiceTelephone(String telePhone) {       //客服电话
            // Request code 1 ties the permission answer back to this call in
            // onRequestPermissionsResult.
            TelPhones = telePhone;
            if (ContextCompat.checkSelfPermission(SDKWebViewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) { //判断是否有这个权限

                ActivityCompat.requestPermissions(  //没有这个权限,弹出对话框向用户请求这个权限
                        SDKWebViewActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        1
                );
            } else {
                getTelephoneCall(TelPhones);

            }
        }

        @JavascriptInterface
        public void h5ToSDKToAppBack() {       //h5->sdk->app提供返回接口使用
            goH5ToSDKToAppBack();
        }

    }

    /**
     * H5支付成功后，钱包页调用sdk的返回按钮需要调用app提供的去到App指定页面接口
     */
    public void goH5ToSDKToAppBack() {
        // Forwards only when the app has registered a listener; the activity stays open.
        if (ListenerUtil.getInstance().getH5ToSDKToAppBackListener() != null) {
            ListenerUtil.getInstance().getH5ToSDKToAppBackListener().h5ToSDKToAppBack();
        }

    }


    //调用页面的sdkInterface方法
    public void isMobilenew(final String isStatus) {
        // E.g. isStatus "new" gives javascript:sdkInterface('new'). Up to API 18 it runs with
        // loadUrl on the view's thread; from API 19 it runs with evaluateJavascript, which starts
        // at that level, so every version takes exactly one branch.
        final String url =  "javascript:sdkInterface('" + isStatus + "')";

        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    myWebView.loadUrl(url);
                }
            });

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myWebView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }


    public void showHttpDialog(Context context, String title, String msg, String gobackmessage, String yesString) {
        // Kept in a field so the Yes handler can dismiss it; a second call replaces the reference.
        myDialog = new CcbPaySdkDialog(context);
        myDialog.setTitle(title);
        myDialog.setMessage(msg, gobackmessage);
        myDialog.setYesOnclickListener(yesString, new CcbPaySdkDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }


    //调用js结果接口
    public void getResult(final String params) {
        // Signals the page by calling its payResult() function, with the same API 18/19 split as
        // isMobilenew.
        int currentVersion = Build.VERSION.SDK_INT;


        if (currentVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "CCBSDK");
                    myWebView.loadUrl("javascript:payResult()");
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myWebView.evaluateJavascript("javascript:payResult()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });

        }
    }

    public class MyJavaScriptInterface {

        @JavascriptInterface
        public void onSDKExecutor(final String result) {
            if (!TextUtils.isEmpty(back_Url)) {

                myWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        myWebView.loadUrl(back_Url + "?" + result);
                    }
                });
            }

        }
    }

    /**
     * 事件搜索   语音搜索等
     **/
    public void setResultCallBack(String flag) {
        // Passes the flag, such as "EventSearch" or "VoiceSearch", to the app's search listener if
        // one is set.
        if (ListenerUtil.getInstance().getSearchListener() != null) {
            ListenerUtil.getInstance().getSearchListener().searchResult(flag);
        }
    }


    //拨打电话
    public void getTelephoneCall(String tele) {
        // Shows a toast and stops when the number is empty or no URL was given; otherwise opens
        // the dialer with the number filled in.
        if (TextUtils.isEmpty(tele) || sdkurl == null) {
            Toast.makeText(SDKWebViewActivity.this, "联系客户电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL); //打开拨号界面

        intent.setData(Uri.parse("tel:" + tele));

        startActivity(intent);
    }


    public void getKboardKey(String msg) {
        final String androidFlag = msg;
        int currentVersion = Build.VERSION.SDK_INT;

        // Both branches post to the view because this is reached from the bridge thread; e.g.
        // "YES" runs javascript:checkKboard('YES'), and from API 19 the returned value is logged.
        if (currentVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            myWebView.post(new Runnable() {
                public void run() {
                    myWebView.loadUrl("javascript:checkKboard('" + androidFlag + "')");
                }
            });

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myWebView.post(new Runnable() {
                public void run() {
                    String jsFunction = "javascript:checkKboard('" + androidFlag + "')";
                    myWebView.evaluateJavascript(jsFunction, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("result-js->", value);
                        }
                    });
                }
            });
        }
    }

    private void setStatusTransparency() {
        // From API 21 the app draws transparent status and navigation bars, with content laid out
        // behind them; on API 19 and 20 only the translucent status flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
            // 设置导航栏颜色为透明
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏为半透明
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏颜色，并按颜色亮度切换浅色或深色模式
     *
     * @param color 颜色
     */
    private void setStatusBarColor(@ColorRes int color) {
        // 设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, color);
        // Computes the colour's perceived brightness; e.g. white has red, green and blue at 255,
        // giving 255 ≥ 192 and a light bar, while black gives 0 and a dark bar.
        int mix = ResUtils.getColor(this, color);
        // The mask and shift pull each 8-bit channel out of the ARGB int.
        int red = (mix & 0x00ff0000) >> 16;
        int green = (mix & 0x0000ff00) >> 8;
        int blue = (mix & 0x000000ff);
        setStatusBarLightMode((((float) red * 0.299) + ((float) green * 0.587) + ((float) blue * 0.114)) >= 192);
    }

    /**
     * 设置状态栏浅色模式
     *
     * @param isLightMode 是否是浅色模式
     */
    public void setStatusBarLightMode(boolean isLightMode) {
        // Both modes are given statusBarColor(), not the colour that was passed to
        // setStatusBarColor.
        if (isLightMode) {
            // 设置浅色状态栏时的界面显示
            StatusBarUtil.setStatusBarLightMode(getWindow(), statusBarColor());
        } else {
            // 恢复成默认的状态栏显示样式
            StatusBarUtil.setStatusBarDarkMode(getWindow(), statusBarColor());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history, the key only goes back and is consumed; otherwise the status is
        // reported and the activity finishes before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (myWebView.canGoBack()) {
                myWebView.goBack();
                return true;
            } else {
                mResultCallback(ordrStcd == null ? billStatue.get("d") : billStatue.get(ordrStcd));  //返回交易状态结果代码
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //点击android系统返回键
    @Override
    public void onBackPressed() {
        // Steps back in page history first and closes only when no history is left.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
            myWebView.removeAllViews();
        } else {
            super.onBackPressed();
        }
    }

    //点击手机拨打电话
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1:

                // An empty grantResults array means the request was interrupted, which is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getTelephoneCall(TelPhones);
                } else {
                    Toast.makeText(this, "你禁止了拨打电话的权限", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 避免webview造成内存泄漏
        ViewParent parent = myWebView.getParent();
        // Detaches the view from its parent before stopping and destroying it; myWebView is null
        // afterwards.
        if (parent != null) {
            ((ViewGroup) parent).removeView(myWebView);
        }
        myWebView.stopLoading();
        myWebView.getSettings().setJavaScriptEnabled(false);
        myWebView.clearHistory();
        myWebView.clearView();
        myWebView.removeAllViews();
        myWebView.destroy();
        myWebView = null;

        finish();
    }


}
