/*
 * Shows either the registration agreement or the privacy policy in a WebView, with content drawn
 * under a transparent status bar. The "proviceType" extra chooses the page. onCreate reads that
 * type and wires the close button in initView, then configures the WebView and loads the page.
 * loadPage shows a loading dialog before the request. The cache is cleared whenever the activity
 * stops.
 */
package com.dorvotra.powerapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvotra.yygljar.R;

import app.ui.handlers.PrivacyChromeClient;
import app.ui.handlers.PrivacyCloseListener;
import app.ui.handlers.PrivacyWebViewClient;
import app.ui.LoadingDialog;

/**
 * @Description 个人信息
 */
public class PrivacyActivity extends Activity {
    public WebView webView;
    public int type;//展示哪一个web页面 0 注册协议   1隐私政策
    public TextView finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Window window = getWindow();
        //内容延伸到状态栏下方，并保持布局稳定
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // initView must run first, because initWebView uses webView and loadPage reads type.
        initView();
        initWebView();
    }

    private void initView(){
        webView = findViewById(R.id.webView);
        finishButton = findViewById(R.id.tv_finish);
        if(getIntent()!=null){
            Intent intent = getIntent();
            // A missing extra gives 0, which selects the registration agreement.
            type = intent.getIntExtra("proviceType",0);
        }

       finishButton.setOnClickListener(new PrivacyCloseListener(this));

    }

    private void initWebView(){
        WebSettings webData = webView.getSettings();
        webData.setJavaScriptEnabled(true);
        webData.setUseWideViewPort(true);
        webData.setLoadWithOverviewMode(true);
        webData.setSupportZoom(true);
        webData.setBuiltInZoomControls(true);//设置显示缩放按钮
        webData.setDisplayZoomControls(false);
        // The cached copy is used when present, and the network only when it is not.
        webData.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存模式
        webData.setAllowFileAccess(true);//设置可以访问文件
        webData.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webData.setLoadsImagesAutomatically(true);//支持自动加载图片
        webData.setDefaultTextEncodingName("utf-8");//设置编码格式
        webData.setSavePassword(false);  //不保存密码
        webView.getSettings().setDomStorageEnabled(true);
        // Both clients are built with this activity.
        webView.setWebViewClient(new PrivacyWebViewClient(this));//加载进度监听
        webView.setWebChromeClient(new PrivacyChromeClient(this));//加载进度监听
        loadPage();
    }

    /**
     * @Description 动态加载WEB页面
     */
    private void loadPage(){
        LoadingDialog.showMessage(this,"加载中...");
        // Any value other than 0, such as 1 or 5, loads the privacy policy.
        if(type==0){
            webView.loadUrl("https://portal.example:7443/h5/user/registrationAgreement");
        }else{
            webView.loadUrl("https://portal.example:7443/h5/user/privacyPolicy");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // clearCache(true) also removes disk files, so the page is fetched again after each stop.
        webView.clearCache(true);
    }


}
