/*
 * Shows the launch screen: it lays the layout under a transparent status bar and loads a
 * background picture, either a stored one or one of four bundled names chosen at random. If
 * SecurityChecker passes, it sets up the skippable countdown and asks SplashLoader for a splash
 * image; otherwise it shows only an exit dialog. Helper classes from app.ui.handlers receive this
 * activity, and the static accessors at the end return its fields and run openWindowAndFinish for
 * code holding an instance. Navigation goes through messages: onAppReady posts MSG_NAVIGATE and
 * postFinishMessage posts MSG_SHOW_DIALOG to mHandler, while launchWindow opens WindowActivity and
 * finishes this screen.
 */
package com.dorvotra.powerapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvotra.yygljar.R;

import g.m.c.c_2;
import app.ui.handlers.SplashExitListener;
import app.ui.handlers.SplashSkipListener;
import app.ui.handlers.SplashCountDownTimer;
import app.ui.handlers.SplashImageCallback;
import app.ui.handlers.SplashStorageCallback;
import app.ui.handlers.SplashHandler;
import app.ui.handlers.SplashInitTask;
import app.guard.SecurityChecker;
import app.popup.PrivacyPopup;
import app.splash.net.SplashLoader;
import app.download.MainApplication;
import app.platform.core.ui.PrefsUtils;
import app.ui.Logger2;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动页
 */
public class SplashActivity extends Activity {
    public ImageView backgroundImage = null;
    public TextView timeView;
    public ProgressDialog progressDialog = null;
    public CountDownTimer countDownTimer;
    /**
     * Stays empty when a stored splash picture is used, and otherwise holds the randomly chosen
     * bundled name, which openWindowAndFinish passes on as the "sid" extra.
     */
    public String splashImageName="";

    /**
     * Receives the MSG_NAVIGATE and MSG_SHOW_DIALOG messages posted by onAppReady and
     * postFinishMessage.
     */
    public Handler mHandler = new SplashHandler(SplashActivity.this);
    public static String firstOpenKey = "is_first_open";   //是否第一次打开
    /**
     * Static, so it outlives this instance; in this class only openWindowAndFinish sets it to
     * false, and isSplashPending reports it.
     */
    public static boolean splashPending = true; // 是否正在展示启动页
    public final static int MSG_NONE = 0;
    public final static int MSG_NAVIGATE = 1;
    public final static int MSG_SHOW_DIALOG = 2;
    public final static int MSG_DEFAULT = MSG_NONE;
    public static String urlsKey = "urls";

    public static final Logger log = LoggerFactory.getLogger(SplashActivity.class);

    /**
     * Shows a PrivacyPopup whose result goes to a SplashStorageCallback holding this activity.
     */
    public void showDialog() {
        new c_2.a_2(this)
                .j(false)
                .i(false)
                .c(new PrivacyPopup(this, new SplashStorageCallback(this))).show();
    }

    /**
     * Asks SplashLoader to load the splash image; the result arrives through a SplashImageCallback
     * holding this activity.
     */
    public void checkForUpdate() {
        SplashLoader splashLoader = new SplashLoader();
        splashLoader.loadSplashImage(SplashActivity.this,new SplashImageCallback(this));
    }

    /**
     * Posts MSG_NAVIGATE rather than navigating directly, so the move happens in mHandler's
     * message handling.
     */
    public void onAppReady(String splashImgFlag) {
        mHandler.obtainMessage(MSG_NAVIGATE).sendToTarget();
    }

    /**
     * Built once per activity and exposed through getTimeoutRunnable; Handler.removeCallbacks
     * needs this same reference to cancel a posted run.
     */
    public Runnable timeoutRunnable = new SplashInitTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("in splashactivity onCreate");
        final MainApplication mainApplication = (MainApplication) getApplication();

        String payUrl="http://pay.example/taxapp/person/payBillAction!jumpToPaymentPlatform.action?deviceId=DEVICE_ID&billNo=BILL_NO";
        Uri uri = Uri.parse(payUrl);
        String scheme = uri.getScheme();
        if(scheme.equals("js")){
            Logger2.debug("goDO","1");
        }else{
            Logger2.debug("goDO","2");
        }
        // 布局延伸到状态栏下方，状态栏透明
        Window window = getWindow();
        // Lets the layout extend behind the status bar while keeping the insets stable.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // A transparent status bar colour needs API 21, so older devices keep only the layout
        // flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        	
    	setContentView(R.layout.activity_splash);
        backgroundImage = findViewById(R.id.imgBg);
        timeView=findViewById(R.id.tv_time);

        // A non-empty stored value wins over the bundled pictures; an empty or missing value falls
        // through to the random choice.
        final String cachedImage = PrefsUtils.getString(SplashActivity.this, "_splash_img");
        if(!TextUtils.isEmpty(cachedImage)){
            Glide.with(SplashActivity.this).load(cachedImage).into(backgroundImage);
        }else{
            Random random = new Random();
            String[] imageNames=new String[]{"R.mipmap.sp1", "R.mipmap.sp2", "R.mipmap.sp3", "R.mipmap.sp4"};
            // nextInt(4) yields 0 to 3, matching the four names; for example, 2 selects
            // "R.mipmap.sp3".
            int randomNum = random.nextInt(4);
            System.out.println("随机整数："+randomNum);
            splashImageName=imageNames[randomNum];
            // The application's RService turns the name into a resource id before Glide loads it.
            Glide.with(SplashActivity.this).load(mainApplication.getRService().getRID(splashImageName)).into(backgroundImage);
        }

        // The countdown and image request start only when the signature check passes; otherwise
        // the user gets a non-cancelable dialog whose single button runs SplashExitListener.
        if (SecurityChecker.isSignatureValid()) {
            initCountdown();
            checkForUpdate();
        } else {
            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("警告，检测到恶意打包无法进入");
            builder.setPositiveButton("退出程序",new SplashExitListener(this));
            builder.show();
        }
    }

    /**
     * 倒计时
     */
    private void initCountdown() {
        // Tapping the time label runs SplashSkipListener with this activity.
        timeView.setOnClickListener(new SplashSkipListener(this));
        // Passes 5000 ms in total with 1000 ms steps; the timer is stored so that
        // getCountDownTimer can reach it.
        countDownTimer = new SplashCountDownTimer(SplashActivity.this,5000, 1000);
    }


    /**
     * 创建并跳转主界面
     */
    private void openWindowAndFinish() {
        // 启动窗口
        MainApplication mainApplication = (MainApplication) getApplication();
        Intent winIntent = new Intent(this, WindowActivity.class);

        // Defaults to index.html and is replaced only when RService resolves R.string.index to an
        // id whose string is non-empty.
        String winUrl = "index.html";
        Integer indexID = mainApplication.getRService().getRID("R.string.index");
        if (indexID != null && indexID != null) {
            String strs = this.getString(indexID);
            if (strs != null && !"".equals(strs))
                winUrl = strs;
        }
        // The sid is empty when a stored picture was shown, because splashImageName is set only in
        // the random branch.
        winIntent.putExtra("sid",splashImageName);
        winIntent.putExtra("winurl", winUrl);
        winIntent.putExtra("winid", "root");
        startActivity(winIntent);
        // 取消窗口过度动画
        overridePendingTransition(0, 0);
        //关闭启动页
        splashPending = false;

        // Finishing removes the splash from the back stack, so Back from the main window does not
        // return here.
        finish();
    }

    /**
     * Posts MSG_SHOW_DIALOG; mHandler decides what is shown.
     */
    public void postFinishMessage() {
        mHandler.obtainMessage(MSG_SHOW_DIALOG).sendToTarget();
    }

    public static boolean isSplashPending() {
        return splashPending;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 判断 Activity 是否已不可用
    public static boolean isActivityUnusable(Activity activity) {
        // A null activity counts as unusable.
        if (null == activity) return true;

        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return true;

        return activity.isFinishing();
    }

    public static String getFirstOpenKey() {
        return firstOpenKey;
    }

    /**
     * These static accessors take the instance explicitly and return its fields.
     */
    public static CountDownTimer getCountDownTimer(SplashActivity splashActivity) {
        return splashActivity.countDownTimer;
    }

    public static TextView getTimeView(SplashActivity splashActivity) {
        return splashActivity.timeView;
    }

    public static Logger getLogger() { return log; }

    public static ImageView getBackgroundImage(SplashActivity splashActivity) {
        return splashActivity.backgroundImage;
    }

    public static Runnable getTimeoutRunnable(SplashActivity splashActivity) {
        return splashActivity.timeoutRunnable;
    }

    public static ProgressDialog getProgressDialog(SplashActivity splashActivity) {
        return splashActivity.progressDialog;
    }

    public static Handler getHandler(SplashActivity splashActivity) {
        return splashActivity.mHandler;
    }
    /**
     * This is the only way outside this class to run the private openWindowAndFinish.
     */
    public static void launchWindow(SplashActivity splashActivity) {
        splashActivity.openWindowAndFinish();
    }
    /**
     * Assigns the new dialog and returns it in one expression.
     */
    public static ProgressDialog setProgressDialog(SplashActivity splashActivity, ProgressDialog value) {
        return splashActivity.progressDialog = value;
    }
}
