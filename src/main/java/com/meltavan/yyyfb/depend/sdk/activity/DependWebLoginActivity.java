/*
 * Hosts a login web page in a bridge-enabled WebView and exposes native storage, biometric,
 * certificate and network services to that page through named JavaScript handlers. initIntentData
 * reads the tokens and URL, initUI configures the WebView, loads the page and registers every
 * handler, and initData prepares the LitePal database and fetches a cached code for biometric
 * auth. Once the page finishes loading it receives an initPage call with device capabilities and
 * the access token. The sendRequest handler keeps its payload and callback in fields so that live
 * detection or biometric auth can add a value to the request and send it later. The closePage
 * handler hands the login result to CredibleAuthSDK and finishes the activity.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.jalnevel.service.DirectoryScanner;

import com.meltavan.yyyfb.depend.sdk.R;
import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.core.CredibleAuthSDK;
import com.meltavan.yyyfb.depend.sdk.core.DependResult;
import com.meltavan.yyyfb.depend.sdk.dao.BioAuthInfoDao;
import com.meltavan.yyyfb.depend.sdk.dao.BioAuthRemindDao;
import com.meltavan.yyyfb.depend.sdk.dao.EnterpriseLoginInfoDao;
import com.meltavan.yyyfb.depend.sdk.dao.NaturalLoginInfoDao;
import com.meltavan.yyyfb.depend.sdk.entity.daoentity.BioAuthInfo;
import com.meltavan.yyyfb.depend.sdk.entity.daoentity.BioAuthRemind;
import com.meltavan.yyyfb.depend.sdk.entity.daoentity.EnterpriseLoginInfo;
import com.meltavan.yyyfb.depend.sdk.entity.daoentity.NaturalLoginInfo;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.DeleteEnterpriseLoginInfo;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.DeleteNaturalLoginInfo;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.InitPage;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.JsBridgeResult;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.QueryBioLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.QueryBioLoginResult;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.QueryBioRemind;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.QueryMaxLimit;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.SendRequest;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.CertLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ServerAuthParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ServerHelloParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.GetIfaaCodeEntity;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.ServerHelloResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.CheckCertResult;
import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;
import com.meltavan.yyyfb.depend.sdk.ifaa.util.IFAAUtil;
import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;
import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.ApiFailedException;
import com.meltavan.yyyfb.depend.sdk.util.ResponseUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.valmeza.ifaa.AuthStatusCode;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import sdk.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import static com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage.HTTP_RESPONSE_EXCEPTION;
import static com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage.JS_CALL_HANDLER_EXCEPTION;
import static com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage.JS_SAVE_EXCEPTION;
import static com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage.SUCCESS;

/**
 * @Description: 登录
 */
public class DependWebLoginActivity extends LiveDetectTransitionActivity {

    /**
     * Token sent with every ApiManage call and copied into the server hello and server auth
     * parameters; null when the launching intent has no "appToken" extra.
     */
    public String appToken;
    /**
     * Only sent to the page inside the initPage payload once loading finishes; it is never used
     * for native requests.
     */
    public String accessToken;
    /**
     * Address of the login page, loaded once in initWebView; it must be read before initUI runs or
     * loadUrl gets null.
     */
    public String url;

    /**
     * The activity itself, used as the context for fingerprint support checks and for every IFAA
     * auth call made from the handlers.
     */
    public Context mContext = this;
    public BridgeWebView mWebView;
    public ProgressBar mProgressBar;

    //true once the H5 page has finished loading
    public boolean isH5Init = false;
    //true when the H5 page failed to load
    public boolean isH5Error = false;


    /**
     * Latest payload of the sendRequest handler, kept so the live detection result, which arrives
     * later through liveDetectSuccess, can be added to its params and the request sent; each new
     * sendRequest call overwrites it, so only one pending request is held at a time.
     */
    public SendRequest mSendRequest;
    /**
     * Reply channel paired with mSendRequest; liveDetectFail and the resend after live detection
     * or biometric auth answer the page through it.
     */
    public CallBackFunction mCallBackFunction;

    @Override
    public int getLayoutId() {
        return R.layout.activity_depend_web_login;
    }

    /**
     * getStringExtra returns null for any missing extra, so each of the three fields is null
     * unless the launching intent supplies it under exactly these keys.
     */
    @Override
    public void initIntentData() {
        appToken = getIntent().getStringExtra("appToken");
        accessToken = getIntent().getStringExtra("accessToken");
        url = getIntent().getStringExtra("url");
    }

    /**
     * Depends on initIntentData having run first, because initWebView calls loadUrl with the url
     * field.
     */
    @Override
    public void initUI() {
        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progress_bar);

        initWebView();
    }

    /**
     * LitePal must be initialized before any of the DAO-backed handlers touch the database; the
     * handlers only run when the page calls them, which is after this setup.
     */
    @Override
    public void initData() {
        LitePal.initialize(this);
        getIfaaAppToken();
    }

    /**
     * Fetches the code only when the static IFAAConst.SIMPLE_IFAA_CODE is still empty, so it is
     * fetched at most once per process once a fetch succeeds. Errors are ignored and leave the
     * code empty, so the next activity instance tries again.
     */
    private void getIfaaAppToken() {
        if (!StringUtil.isEmpty(IFAAConst.SIMPLE_IFAA_CODE)) {
            return;
        }
        ApiManage.getInstance().getSimpleIfaaCode(appToken, new RxStringListener() {
            @Override
            public void onNext(String data) {
                // ResponseUtil.getDatagram pulls the typed payload out of the response envelope; a
                // null result leaves the cached code unchanged.
                GetIfaaCodeEntity getIfaaCodeEntity = ResponseUtil.getDatagram(data, new TypeToken<GetIfaaCodeEntity>() {
                }.getType());
                if (null == getIfaaCodeEntity) {
                    return;
                }
                IFAAConst.SIMPLE_IFAA_CODE = getIfaaCodeEntity.appCode;
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Sets up the WebView settings and clients, starts loading the page and then registers the
     * bridge handlers. loadUrl returns before the page loads, and registration happens in the same
     * main-thread call, so all handlers exist before the page can invoke any of them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true);
        // Wide viewport together with built-in zoom lets pages that declare a wide layout be
        // pinched; the on-screen buttons are hidden below so only gestures remain.
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        settings.setDisplayZoomControls(false);// 隐藏原生的缩放控件

        // Receives bridge messages the page sends without naming a registered handler.
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                setWebViewProgress(newProgress);
            }
        });
        // The client must stay a BridgeWebViewClient, and each override calls super, because the
        // bridge library relies on this client to deliver messages between the page and native
        // code.
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // super runs first so the bridge client finishes its own page-load work before
                // callInitPage tries to reach the page.
                super.onPageFinished(view, url);
                // Set on every finished load, including one that ended in an error, which is why
                // onBackPressed tests isH5Error before this flag.
                isH5Init = true;
                callInitPage();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i("DependWebLogin", "onReceivedError");
                // Only a failure of the page itself marks the load as failed; errors for images,
                // scripts or other sub-resources leave isH5Error false.
                if (request.isForMainFrame()) {
                    isH5Error = true;
                }
            }
        });
        mWebView.loadUrl(url);

        registerClosePage();
        registerSendRequest();
        registerSaveNaturalLoginInfo();
        registerQueryNaturalLoginInfo();
        registerDeleteNaturalLoginInfo();
        registerSaveEnterpriseLoginInfo();
        registerQueryEnterpriseLoginInfo();
        registerDeleteEnterpriseLoginInfo();
        registerQueryBioRemind();
        registerSetBioRemind();
        registerQueryBioLogin();
        registerEnableBioLogin();
        registerDisableBioLogin();
        registerBioAuth();
        registerCertLogin();
    }

    /**
     * Shows the bar on every progress change and hides it once loading reaches 100. For example 40
     * leaves the bar visible at 40, while 100 sets the value and then hides the bar until the next
     * load starts reporting progress.
     */
    private void setWebViewProgress(int newProgress) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(newProgress);
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the page whether fingerprint auth is available, reports face auth as always
     * unsupported and passes the access token. The page's reply is only logged.
     */
    private void callInitPage() {
        InitPage initPage = new InitPage();
        initPage.supportTouchID = IFAAUtil.isSupportFingerPrint(mContext);
        initPage.supportFaceID = false;
        initPage.access_token = accessToken;

        mWebView.callHandler("initPage", new Gson().toJson(initPage), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.i("DependWebLogin", "data:" + data);
            }
        });
    }

    /**
     * Hands back navigation to the page with an empty JSON object as payload; the page decides
     * what to do, for example calling closePage, and its reply is ignored.
     */
    private void callBackPressed() {
        mWebView.callHandler("onBackPressed", new Gson().toJson(new Object()), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * Main request path from the page. An empty or null payload makes Gson return null, which is
     * answered with JS_CALL_HANDLER_EXCEPTION. Otherwise the payload and callback are stored, then
     * live detection takes priority over biometric auth. When both are required only live
     * detection runs, since liveDetectSuccess sends the request directly without the biometric
     * step. With neither required the request goes straight to the server.
     */
    private void registerSendRequest() {
        mWebView.registerHandler("sendRequest", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    SendRequest param = new Gson().fromJson(data, new TypeToken<SendRequest>() {
                    }.getType());
                    if (null == param) {
                        DependResult<Object> dependResult = new DependResult<>();
                        dependResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        dependResult.code = JS_CALL_HANDLER_EXCEPTION.getCode();
                        dependResult.data = new Object();
                        function.onCallBack(new Gson().toJson(dependResult));
                        return;
                    }
                    // Stored before any branch because the live detection result arrives later in
                    // separate callbacks that read these fields instead of the local variables.
                    mCallBackFunction = function;
                    mSendRequest = param;

                    if (null != param.liveDetect && param.liveDetect.required) {
                        // The outcome comes back through liveDetectSuccess or liveDetectFail,
                        // which resume or fail this request.
                        detect();
                        return;
                    }
                    if (null != param.biometricsAuth && param.biometricsAuth.required) {
                        ifaa(param, function);
                        return;
                    }

                    sendRequest(param, function);
                } catch (Exception e) {
                    DependResult<Object> dependResult = new DependResult<>();
                    dependResult.msg = e.getMessage();
                    dependResult.code = JS_CALL_HANDLER_EXCEPTION.getCode();
                    dependResult.data = new Object();
                    function.onCallBack(new Gson().toJson(dependResult));
                }
            }
        });
    }

    /**
     * Posts the request with appToken. A response goes through callback, which chooses the reply
     * shape. A failure is answered with the throwable's message and the code taken from the
     * ApiFailedException. Replies use DependResult with a code, unlike the storage handlers, which
     * use JsBridgeResult with a success flag.
     */
    private void sendRequest(SendRequest sendRequest, final CallBackFunction callBackFunction) {
        ApiManage.getInstance().sendRequest(appToken, sendRequest, new RxStringListener() {
            @Override
            public void onNext(String data) {
                callback(data, callBackFunction);
            }

            @Override
            public void onError(Throwable t) {
                DependResult<Object> dependResult = new DependResult<>();
                dependResult.msg = t.getMessage();
                dependResult.code = ((ApiFailedException) t).getCode();
                dependResult.data = new Object();
                if (null != callBackFunction) {
                    callBackFunction.onCallBack(new Gson().toJson(dependResult));
                }
            }
        });
    }

    /**
     * Tries the interpretations in a fixed order and stops at the first match. An object datagram
     * is returned as is, an array is wrapped, and an envelope without either counts as success
     * with empty data. Anything else, such as text that is not a valid envelope, is reported as
     * HTTP_RESPONSE_EXCEPTION with the raw response as the message. callbackEmpty must stay last,
     * because it accepts any parseable envelope and would otherwise hide object and array
     * datagrams.
     */
    private void callback(String data, CallBackFunction callBackFunction) {
        /* 解析 data是JSONObject */
        if (callbackJSONObject(data, callBackFunction)) {
            return;
        }
        /* 解析 data是JSONArray */
        if (callbackJSONArray(data, callBackFunction)) {
            return;
        }

        /* 解析 data 是null 单独处理 */
        if (callbackEmpty(data, callBackFunction)) {
            return;
        }

        /* 返回异常 返回data */
        DependResult<Object> dependResult = new DependResult<>();
        dependResult.code = HTTP_RESPONSE_EXCEPTION.getCode();
        dependResult.msg = data;
        dependResult.data = new Object();
        if (null != callBackFunction) {
            callBackFunction.onCallBack(new Gson().toJson(dependResult));
        }
    }

    /**
     * Returns true whenever the envelope itself parses, whatever its datagram holds, and answers
     * success with an empty object as data; false only when getDependResponse returns null.
     */
    private boolean callbackEmpty(final String data, final CallBackFunction callBackFunction) {
        JSONObject jsonObject = ResponseUtil.getDependResponse(data);
        if (null == jsonObject) {
            return false;
        }
        DependResult<Object> dependResult = new DependResult<>();
        dependResult.code = SUCCESS.getCode();
        dependResult.msg = SUCCESS.getMsg();
        dependResult.data = new Object();
        if (null != callBackFunction) {
            callBackFunction.onCallBack(new Gson().toJson(dependResult));
        }
        return true;
    }

    /**
     * Wraps an array datagram in an object under "list", so the page always receives an object as
     * data. For example a datagram [a, b] becomes data {"list": [a, b]}.
     */
    private boolean callbackJSONArray(final String data, final CallBackFunction callBackFunction) {
        JSONArray datagram = ResponseUtil.getDatagram(data, new TypeToken<JSONArray>() {
        }.getType());
        if (null == datagram) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("list", datagram);
        DependResult<JSONObject> dependResult = new DependResult<>();
        dependResult.code = SUCCESS.getCode();
        dependResult.msg = SUCCESS.getMsg();
        dependResult.data = jsonObject;
        if (null != callBackFunction) {
            callBackFunction.onCallBack(new Gson().toJson(dependResult));
        }
        return true;
    }

    /**
     * Passes an object datagram through unchanged as the success data; returns false so the caller
     * can try the array form when the datagram is not an object.
     */
    private boolean callbackJSONObject(final String data, final CallBackFunction callBackFunction) {
        JSONObject datagram = ResponseUtil.getDatagram(data, new TypeToken<JSONObject>() {
        }.getType());
        if (null == datagram) {
            return false;
        }
        DependResult<JSONObject> dependResult = new DependResult<>();
        dependResult.code = SUCCESS.getCode();
        dependResult.msg = SUCCESS.getMsg();
        dependResult.data = datagram;
        if (null != callBackFunction) {
            callBackFunction.onCallBack(new Gson().toJson(dependResult));
        }
        return true;
    }

    /**
     * Stores an individual login record sent by the page. The reply uses JsBridgeResult: a null
     * payload gives JS_CALL_HANDLER_EXCEPTION, a false result from saveOrUpdate gives
     * JS_SAVE_EXCEPTION, and success carries no data. Exceptions are answered with their message
     * and success false.
     */
    private void registerSaveNaturalLoginInfo() {
        mWebView.registerHandler("saveIndividualToDB", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    NaturalLoginInfo param = new Gson().fromJson(data, new TypeToken<NaturalLoginInfo>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }

                    boolean save = NaturalLoginInfoDao.saveOrUpdate(param);
                    if (!save) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_SAVE_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Returns stored individual records, at most as many as the limit allows. The default of 10
     * applies only when the payload is empty or null; a payload {"maxLimit": 5} passes 5 to
     * NaturalLoginInfoDao.query. A failure still replies with an empty list, so the page always
     * receives a list in data.
     */
    private void registerQueryNaturalLoginInfo() {
        mWebView.registerHandler("queryIndividualsFromDB", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    QueryMaxLimit param = new Gson().fromJson(data, new TypeToken<QueryMaxLimit>() {
                    }.getType());
                    int limit = 10;
                    if (null != param) {
                        limit = param.maxLimit;
                    }

                    List<NaturalLoginInfo> naturalLoginInfoList = NaturalLoginInfoDao.query(limit);
                    JsBridgeResult<List<NaturalLoginInfo>> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    jsBridgeResult.data = naturalLoginInfoList;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<List<NaturalLoginInfo>> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    jsBridgeResult.data = new ArrayList<>();
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Deletes the individual record with the given recordId. No result from the DAO is checked, so
     * success is reported whenever no exception is thrown, including when no record had that id.
     */
    private void registerDeleteNaturalLoginInfo() {
        mWebView.registerHandler("deleteIndividualFromDB", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    DeleteNaturalLoginInfo param = new Gson().fromJson(data, new TypeToken<DeleteNaturalLoginInfo>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    NaturalLoginInfoDao.deleteByRecordId(param.recordId);
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Same flow as the individual save handler but for enterprise records, with the same three
     * failure replies: null payload, failed saveOrUpdate, or exception.
     */
    private void registerSaveEnterpriseLoginInfo() {
        mWebView.registerHandler("saveEnterpriseToDB", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    EnterpriseLoginInfo param = new Gson().fromJson(data, new TypeToken<EnterpriseLoginInfo>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }

                    boolean save = EnterpriseLoginInfoDao.saveOrUpdate(param);
                    if (!save) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_SAVE_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Enterprise version of the record query, with the same default limit of 10 for an empty
     * payload and the same empty list on failure.
     */
    private void registerQueryEnterpriseLoginInfo() {
        mWebView.registerHandler("queryEnterprisesFromDB", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    QueryMaxLimit param = new Gson().fromJson(data, new TypeToken<QueryMaxLimit>() {
                    }.getType());
                    int limit = 10;
                    if (null != param) {
                        limit = param.maxLimit;
                    }

                    List<EnterpriseLoginInfo> enterpriseLoginInfoList = EnterpriseLoginInfoDao.query(limit);
                    JsBridgeResult<List<EnterpriseLoginInfo>> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    jsBridgeResult.data = enterpriseLoginInfoList;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<List<EnterpriseLoginInfo>> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    jsBridgeResult.data = new ArrayList<>();
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Enterprise version of delete by recordId; success is reported whenever the DAO call does not
     * throw.
     */
    private void registerDeleteEnterpriseLoginInfo() {
        mWebView.registerHandler("deleteEnterpriseFromDB", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    DeleteEnterpriseLoginInfo param = new Gson().fromJson(data, new TypeToken<DeleteEnterpriseLoginInfo>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    EnterpriseLoginInfoDao.deleteByRecordId(param.recordId);
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Looks up the reminder flag for the given uid and returns it as data. If the DAO returns
     * null, Gson leaves the null data field out of the JSON by default, so the page sees success
     * without a data field.
     */
    private void registerQueryBioRemind() {
        mWebView.registerHandler("querySkipRemind", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    QueryBioRemind param = new Gson().fromJson(data, new TypeToken<QueryBioRemind>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    BioAuthRemind bioAuthRemind = BioAuthRemindDao.getRemindFlagByUID(param.uid);
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    jsBridgeResult.data = bioAuthRemind;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Stores the reminder flag object sent by the page; a false result from
     * BioAuthRemindDao.setBioAuthRemind is reported as JS_SAVE_EXCEPTION.
     */
    private void registerSetBioRemind() {
        mWebView.registerHandler("setSkipRemind", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    BioAuthRemind param = new Gson().fromJson(data, new TypeToken<BioAuthRemind>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    boolean bioAuthRemind = BioAuthRemindDao.setBioAuthRemind(param);
                    if (!bioAuthRemind) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_SAVE_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }

                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Reports whether quick login is enabled for a uid: enable is true exactly when BioAuthInfoDao
     * holds a record for that uid. Only the real name is sent back, or an empty string when there
     * is no record. The stored password never leaves native code here.
     */
    private void registerQueryBioLogin() {
        mWebView.registerHandler("isQuickLoginEnable", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    QueryBioLoginParam param = new Gson().fromJson(data, new TypeToken<QueryBioLoginParam>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }

                    BioAuthInfo bioAuthInfo = BioAuthInfoDao.getBioAuthInfo(param.uid);

                    QueryBioLoginResult queryBioLoginResult = new QueryBioLoginResult();
                    if (null == bioAuthInfo) {
                        queryBioLoginResult.enable = false;
                        queryBioLoginResult.realName = "";
                    } else {
                        queryBioLoginResult.enable = true;
                        queryBioLoginResult.realName = bioAuthInfo.realName;
                    }
                    JsBridgeResult<QueryBioLoginResult> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    jsBridgeResult.data = queryBioLoginResult;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Enables quick login only after two checks. First mobile, password, realName and uid must all
     * be non-empty. Then a biometric auth must succeed, and only then is the record saved. The
     * appCode from auth is not used. A failed auth returns the auth library's message, and the
     * status and load callbacks are ignored.
     */
    private void registerEnableBioLogin() {
        mWebView.registerHandler("enableQuickLogin", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                try {
                    final BioAuthInfo param = new Gson().fromJson(data, new TypeToken<BioAuthInfo>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    if (StringUtil.isEmpty(param.mobile)
                            || StringUtil.isEmpty(param.password)
                            || StringUtil.isEmpty(param.realName)
                            || StringUtil.isEmpty(param.uid)) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    IFAAUtil.getInstance().auth(mContext, new IFAAUtil.IfaaAuthListener() {
                        @Override
                        public void onFinish(String appCode) {
                            boolean save = BioAuthInfoDao.save(param);
                            if (!save) {
                                JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                                jsBridgeResult.msg = JS_SAVE_EXCEPTION.getMsg();
                                jsBridgeResult.success = false;
                                callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                                return;
                            }
                            JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                            jsBridgeResult.msg = SUCCESS.getMsg();
                            jsBridgeResult.success = true;
                            callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        }

                        @Override
                        public void onStatus(AuthStatusCode authStatusCode) {

                        }

                        @Override
                        public void onFail(String code, String msg) {
                            JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                            jsBridgeResult.msg = msg;
                            jsBridgeResult.success = false;
                            callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        }

                        @Override
                        public void onLoad() {

                        }
                    });
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Clears every stored quick login record regardless of the payload, which is not read.
     */
    private void registerDisableBioLogin() {
        mWebView.registerHandler("disableQuickLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    BioAuthInfoDao.clear();
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = SUCCESS.getMsg();
                    jsBridgeResult.success = true;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Runs a biometric auth with no input and, on success, returns the appCode in the msg field
     * with success true; a failure returns the auth message.
     */
    private void registerBioAuth() {
        mWebView.registerHandler("biometricsAuth", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                try {
                    IFAAUtil.getInstance().auth(mContext, new IFAAUtil.IfaaAuthListener() {
                        @Override
                        public void onFinish(String appCode) {
                            JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                            jsBridgeResult.msg = appCode;
                            jsBridgeResult.success = true;
                            callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        }

                        @Override
                        public void onStatus(AuthStatusCode authStatusCode) {

                        }

                        @Override
                        public void onFail(String code, String msg) {
                            JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                            jsBridgeResult.msg = msg;
                            jsBridgeResult.success = false;
                            callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        }

                        @Override
                        public void onLoad() {

                        }
                    });
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Ends the login. A non-empty payload is parsed as a LoginResult, passed to CredibleAuthSDK
     * wrapped in a SUCCESS DependResult, and then the activity finishes. An empty payload or a
     * parse exception finishes the activity without sending any response to the SDK. The page's
     * callback is never answered here.
     */
    private void registerClosePage() {
        mWebView.registerHandler("closePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    LoginResult loginResult = new Gson().fromJson(data, new TypeToken<LoginResult>() {
                    }.getType());
                    if (null == loginResult) {
                        finish();
                        return;
                    }
                    DependResult<Object> dependResult = new DependResult<>();
                    dependResult.code = SUCCESS.getCode();
                    dependResult.msg = SUCCESS.getMsg();
                    dependResult.data = loginResult;
                    CredibleAuthSDK.getInstance().response(dependResult);
                    finish();
                } catch (Exception e) {
                    finish();
                }
            }
        });
    }

    /**
     * Certificate login as a chain of five asynchronous steps: checkCert, clientHello, serverHello
     * over HTTP, clientAuth, then serverAuth over HTTP. Each step starts only from the previous
     * step's success callback. A failure at any step ends the chain with a JsBridgeResult carrying
     * that step's error text and success false. Only full success replies in DependResult form
     * with the LoginResult.
     */
    private void registerCertLogin() {
        mWebView.registerHandler("certLogin", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                try {
                    final CertLoginParam param = new Gson().fromJson(data, new TypeToken<CertLoginParam>() {
                    }.getType());
                    if (null == param) {
                        JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                        jsBridgeResult.msg = JS_CALL_HANDLER_EXCEPTION.getMsg();
                        jsBridgeResult.success = false;
                        callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        return;
                    }
                    DirectoryScanner.getInstance().checkCert("1", param.mobile, param.creditCode, new ResultCallback() {
                        @Override
                        public void onComplete(ResultVO resultVO) {
                            Log.i("hxapi", "checkCert:" + resultVO);
                            // Any status other than CheckCertResult.OK stops the chain; the
                            // message is the name CheckCertResult maps to that status value.
                            if (CheckCertResult.OK.getValue() != resultVO.getStatus()) {
                                JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                                jsBridgeResult.msg = CheckCertResult.getNameByValue(resultVO.getStatus());
                                jsBridgeResult.success = false;
                                callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                                return;
                            }
                            Log.i("hxapi", "checkCert:" + resultVO);

                            DirectoryScanner.getInstance().clientHello("1", param.mobile, param.creditCode, param.pin, new ResultCallback() {
                                @Override
                                public void onComplete(ResultVO resultVO) {
                                    ServerHelloParam serverHelloParam = new ServerHelloParam();
                                    // The client hello data from the library is sent to the server
                                    // together with appToken.
                                    serverHelloParam.server_client_hello = resultVO.getData();
                                    serverHelloParam.appToken = appToken;

                                    ApiManage.getInstance().serverHello(serverHelloParam, new RxStringListener() {
                                        @Override
                                        public void onNext(final String data) {
                                            ServerHelloResult serverHelloResult = ResponseUtil.getDatagram(data, new TypeToken<ServerHelloResult>() {
                                            }.getType());
                                            if (null == serverHelloResult) {
                                                JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                                                jsBridgeResult.msg = HTTP_RESPONSE_EXCEPTION.getMsg();
                                                jsBridgeResult.success = false;
                                                callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                                                return;
                                            }
                                            Log.i("hxapi", "value:" + data);
                                            // The server's hello result and the uuid it returned
                                            // feed clientAuth, and the same uuid is reused in the
                                            // serverAuth request below, so both server calls refer
                                            // to the same session.
                                            DirectoryScanner.getInstance().clientAuth(serverHelloResult.serverHelloResult, serverHelloResult.uuid, new ResultCallback() {
                                                @Override
                                                public void onComplete(ResultVO resultVO) {
                                                    Log.i("hxapi", "result:" + resultVO);
                                                    ServerAuthParam serverAuthParam = new ServerAuthParam();
                                                    serverAuthParam.appToken = appToken;
                                                    // relatedType is copied from the page's certLogin
                                                    // payload; the other type fields are fixed literals
                                                    // set here.
                                                    serverAuthParam.relatedType = param.relatedType;
                                                    serverAuthParam.uuid = serverHelloResult.uuid;
                                                    serverAuthParam.str_client_auth = resultVO.getData();
                                                    serverAuthParam.user_type = "1";
                                                    serverAuthParam.post_type = "1";
                                                    serverAuthParam.login_type = "0";
                                                    ApiManage.getInstance().serverAuth(serverAuthParam, new RxStringListener() {
                                                        @Override
                                                        public void onNext(String data) {
                                                            Log.i("hxapi", "value:" + data);
                                                            LoginResult loginResult = ResponseUtil.getDatagram(data, new TypeToken<LoginResult>() {
                                                            }.getType());
                                                            if (null == loginResult) {
                                                                JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                                                                jsBridgeResult.msg = HTTP_RESPONSE_EXCEPTION.getMsg();
                                                                jsBridgeResult.success = false;
                                                                callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                                                                return;
                                                            }
                                                            DependResult<LoginResult> dependResult = new DependResult<>();
                                                            dependResult.code = SUCCESS.getCode();
                                                            dependResult.msg = SUCCESS.getMsg();
                                                            dependResult.data = loginResult;
                                                            // The success reply uses the DependResult shape with
                                                            // code, msg and data, while every failure in this
                                                            // chain uses JsBridgeResult with a success flag, so
                                                            // the page must handle both shapes.
                                                            callBackFunction.onCallBack(new Gson().toJson(dependResult));
                                                        }

                                                        @Override
                                                        public void onError(Throwable t) {
                                                            JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                                                            jsBridgeResult.msg = t.getMessage();
                                                            jsBridgeResult.success = false;
                                                            callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(String errorCode) {
                                                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                                                    jsBridgeResult.msg = errorCode;
                                                    jsBridgeResult.success = false;
                                                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                                            jsBridgeResult.msg = t.getMessage();
                                            jsBridgeResult.success = false;
                                            callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String errorCode) {
                                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                                    jsBridgeResult.msg = errorCode;
                                    jsBridgeResult.success = false;
                                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorCode) {
                            JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                            jsBridgeResult.msg = errorCode;
                            jsBridgeResult.success = false;
                            callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                        }
                    });
                } catch (Exception e) {
                    JsBridgeResult<Object> jsBridgeResult = new JsBridgeResult<>();
                    jsBridgeResult.msg = e.getMessage();
                    jsBridgeResult.success = false;
                    callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
                }
            }
        });
    }

    /**
     * Biometric step before a gated request. On success the stored quick login password is put
     * into the request params under the name given by biometricsAuth.paramName, then the request
     * is sent. For example, with paramName "pwd" the params gain pwd mapped to the stored
     * password. The resend uses the fields set by the sendRequest handler, which refer to the same
     * request and callback. If the request or its biometricsAuth is null, onFinish returns without
     * replying.
     */
    private void ifaa(SendRequest sendRequest, final CallBackFunction callBackFunction) {
        IFAAUtil.getInstance().auth(mContext, new IFAAUtil.IfaaAuthListener() {
            @Override
            public void onFinish(String appCode) {
                if (null == sendRequest) {
                    return;
                }
                if (null == sendRequest.biometricsAuth) {
                    return;
                }
                String password = BioAuthInfoDao.getPassword();
                sendRequest.params.put(sendRequest.biometricsAuth.paramName, password);
                sendRequest(mSendRequest, mCallBackFunction);
            }

            @Override
            public void onStatus(AuthStatusCode authStatusCode) {

            }

            @Override
            public void onFail(String code, String msg) {
                // A failed auth answers the page with the auth message and success false, so the
                // request is never sent.
                JsBridgeResult<Boolean> jsBridgeResult = new JsBridgeResult<>();
                jsBridgeResult.msg = msg;
                jsBridgeResult.success = false;
                callBackFunction.onCallBack(new Gson().toJson(jsBridgeResult));
            }

            @Override
            public void onLoad() {

            }
        });
    }

    /**
     * Live detection result for the pending request: the base64 string is added to params under
     * liveDetect.paramName and the request is sent. With no pending request, or a request without
     * liveDetect, the result is dropped and the page gets no reply.
     */
    @Override
    public void liveDetectSuccess(String base64) {
        if (null == mSendRequest) {
            return;
        }
        if (null == mSendRequest.liveDetect) {
            return;
        }
        mSendRequest.params.put(mSendRequest.liveDetect.paramName, base64);
        sendRequest(mSendRequest, mCallBackFunction);
    }

    /**
     * Passes the detector's own code and message to the page in DependResult form; the stored
     * request is not sent.
     */
    @Override
    public void liveDetectFail(int code, String msg) {
        DependResult<Object> dependResult = new DependResult<>();
        dependResult.code = code;
        dependResult.msg = msg;
        dependResult.data = new Object();
        if (null != mCallBackFunction) {
            mCallBackFunction.onCallBack(new Gson().toJson(dependResult));
        }
    }

    /**
     * Finishes the activity when the page failed to load or has not finished loading. Once it has
     * loaded, back is handed to the page instead. isH5Error is tested first because onPageFinished
     * also sets isH5Init after a failed load, so a failed page still closes on back.
     */
    @Override
    public void onBackPressed() {
        if (isH5Error) {
            finish();
        } else if (isH5Init) {
            callBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Cancels any biometric auth that a handler may still be running before the activity is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        IFAAUtil.getInstance().cancel();
        super.onDestroy();
    }
}
