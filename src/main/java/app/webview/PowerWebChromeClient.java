/*
 * Drives the WebView's browser-side UI: a top progress bar and loading notice for http(s) pages,
 * native dialogs for JavaScript alert and confirm, a reload toolbar, and file-chooser requests.
 * The constructors set mActivity and mWebView, and the chooser, camera and finish-button paths
 * cast mActivity to WindowActivity. A file request stores its callback in fileChooserCallback and
 * asks for camera and storage permission. FileChooserPermissionListener then launches
 * buildImagePickerIntent or answers null. View and drawable ids come from a by-name resource
 * lookup at run time.
 */
package app.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;
import com.dorvotra.yygljar.R;

import app.download.MainApplication;
import app.core.ui.ReloadCallback;
import app.core.ui.ReloadView;
import app.guard.SecurityChecker;
import app.ui.Logger2;
import app.ui.PermissionRequester;

import permissions.Permission;
import permissions.PermissionRequest;

import java.io.File;

/**
 * 处理网页加载进度、js弹出框和文件选择
 */

public class PowerWebChromeClient extends WebChromeClient implements ReloadCallback, View.OnClickListener {
    /**
     * The page's pending file answer, or null when none is outstanding;
     * FileChooserPermissionListener reads and clears it.
     */
    public ValueCallback<Uri[]> fileChooserCallback = null;
    public Activity mActivity = null;
    public WebView mWebView = null;
    /**
     * Built on the first http(s) progress event, added to the WebView being loaded, and reused
     * afterwards.
     */
    public ProgressBar progressBar = null;
    /**
     * Non-null while the reload toolbar is attached. onReload checks it to avoid adding a second
     * toolbar, and the close and reload buttons reset it.
     */
    public ReloadView toolbarView = null;
    /**
     * Read by Color.parseColor when the bar is first built, so it must be #RRGGBB or #AARRGGBB,
     * where the first pair is alpha; other text throws there.
     */
    public String progressColor = "#cc33b5e5";

    public PowerWebChromeClient(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }


    public PowerWebChromeClient(Activity activity, WebView webView,String color) {
        mActivity = activity;
        mWebView = webView;
        progressColor=color;
        Logger2.error("Color","PowerWebChromeClient:"+progressColor);
    }
    @Override
    public void onReload() {
        // Builds the toolbar only when none is showing, so repeated reload requests while it is
        // visible do nothing.
        if (toolbarView == null) {
            toolbarView = new ReloadView(mActivity);
            RelativeLayout.LayoutParams toolbarParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
            toolbarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            toolbarParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            toolbarView.setLayoutParams(toolbarParam);
            // 将 ToolBar 加入到 视图 webView 中去
            mWebView.addView(toolbarView);
            // Each control gets this object as its click listener only if its id resolves by name;
            // an unresolved control is left unwired.
            Integer bt = MainApplication.getInstance().getRService().getRID("R.id.imageButton1");
            if (bt != null) {
                ImageButton imageButton = (ImageButton) toolbarView.findViewById(bt);
                imageButton.setOnClickListener(this);
            }
            Integer txt = MainApplication.getInstance().getRService().getRID("R.id.txt_reload");
            if (txt != null) {
                TextView tv = (TextView) toolbarView.findViewById(txt);
                tv.setOnClickListener(this);
            }
            Integer bt2 = MainApplication.getInstance().getRService().getRID("R.id.imageButton2");
            if (bt2 != null) {
                ImageButton imageButton2 = (ImageButton) toolbarView.findViewById(bt2);
                imageButton2.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up again on each click and compared with the clicked view's id.
        if (v.getId() == MainApplication.getInstance().getRService().getRID("R.id.imageButton1")) {
            mWebView.removeView(toolbarView);
            // Clearing the field lets the next onReload build a fresh toolbar.
            toolbarView = null;
        } else if (v.getId() == MainApplication.getInstance().getRService().getRID("R.id.txt_reload")) {
            mWebView.loadUrl(mWebView.getUrl());
            mWebView.removeView(toolbarView);
            toolbarView = null;
        } else if (v.getId() == MainApplication.getInstance().getRService().getRID("R.id.imageButton2")) {
            WindowActivity activity = (WindowActivity) mActivity;
            activity.requestFinish(Activity.RESULT_OK);
        }
    }

    /**
     * js 警告框
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        // Not cancelable, so the dialog closes only through OK, which confirms the JsResult.
        // Returning true tells WebView the alert is handled here, and the page stays blocked until
        // then.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mActivity);
        builder.setTitle("信息提示")
                .setMessage(message)
                .setCancelable(false)
                .setIcon(MainApplication.getInstance().getRService().getRID("R.drawable.ic_launcher"))
                .setPositiveButton("确定", new JsAlertOkListener(this, result))
                .create().show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        // The message becomes the title. With back and outside dismissal disabled, one of the two
        // buttons always settles the JsResult, so confirm() returns true or false.
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                mActivity);
        builder.setIcon(MainApplication.getInstance().getRService().getRID("R.drawable.ic_launcher"));
        builder.setTitle(message);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new JsConfirmOkListener(this, result));
        builder.setNegativeButton("取消", new JsConfirmCancelListener(this, result));
        builder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        String url = view.getUrl();
        Logger2.debug("DEBUG PROGRESS", "progress:" + newProgress + ",url:" + url);
        if (newProgress == 100) {
            // Runs the security check at every full-progress event, for any URL, before the UI
            // updates.
            SecurityChecker.exitIfDebugging(mActivity);
        }

        // Compares the first four characters with "http" ignoring case, so http and https pages
        // both get the notice and bar.
        if (url != null && !"".equals(url) && "http".equalsIgnoreCase(url.substring(0, 4))) {
            // 0 opens loading notice 0 through the window service, and 100 closes it, logging any
            // failure instead of throwing. Values in between only move the bar.
            if (newProgress == 0) {
                PowerWindow service = (PowerWindow) MainApplication.getInstance().getServiceManager().getService("pexWindow");
                service.showNotice(0, mActivity, false, true, 1, "正在加载...", 0, this);
            } else if (newProgress == 100) {
                PowerWindow service = (PowerWindow) MainApplication.getInstance().getServiceManager().getService("pexWindow");
                if (service != null) {
                    try {
                        service.closeToast(0);
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                }
            }
            if (progressBar == null) {
                progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
                Logger2.error("Color","progressbar:"+progressColor);
                // ClipDrawable shows a share of the solid colour from the left in step with the
                // level ProgressBar sets from progress, so the bar fills left to right.
                ClipDrawable progress = new ClipDrawable(new ColorDrawable(Color.parseColor(progressColor)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
                progressBar.setProgressDrawable(progress);

                RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6);
                progressParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                progressParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                progressBar.setLayoutParams(progressParam);
                view.addView(progressBar);

            }
            // 100 hides the bar. Any other value shows it again if hidden and sets the progress,
            // so later pages reuse the same bar.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        super.onProgressChanged(view, newProgress);
    }

    /**
     * 处理网页的文件选择请求
     */
    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
        // A callback the activity still holds from an earlier request is answered with null first,
        // settling that request as cancelled before the new one replaces it.
        WindowActivity activity = (WindowActivity) mActivity;
        fileChooserCallback = activity.getFileChooserCallback();
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
        fileChooserCallback = uploadFile;
        // The result goes to FileChooserPermissionListener, which starts the picker or answers
        // null; the interceptor carries the camera explanation text.
        PermissionRequest.with(activity)
                .permission(Manifest.permission.CAMERA).permission(Permission.Group.STORAGE)
                .interceptor(new PermissionRequester().setDescriptionResId(R.string.permissionCameraExplain))
                .request(new FileChooserPermissionListener(this, activity));
        // Returning true means this app now owns uploadFile and must call onReceiveValue on it
        // once.
        return true;
    }

    /**
     * The chooser's main EXTRA_INTENT picks any image as openable content, and camera capture is
     * offered beside it as an extra choice. The camera intent is built first, which records the
     * photo path on the activity before the chooser starts.
     */
    public Intent buildImagePickerIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooserIntent = createChooser(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        return chooserIntent;
    }

    private Intent createCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go to DCIM/browser-photo under public storage, named by the current time in
        // milliseconds, as browser-photo/<millis>.jpg; mkdirs creates the folder on first use.
        File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File browserPhtoDir = new File(pictureDirectory.getAbsolutePath() + File.separator + "browser-photo");
        browserPhtoDir.mkdirs();

        String photoPath = browserPhtoDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Logger2.debug("lipei", "sss");
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri photoURI = FileProvider.getUriForFile(this.mActivity,
                    this.mActivity.getPackageName() + ".fileprovider",
                    new File(photoPath));
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));

        }
        WindowActivity activity = (WindowActivity) mActivity;
        // Stored on the activity because, with EXTRA_OUTPUT set, the camera writes to that file
        // instead of returning the image, so the path is needed after it returns.
        activity.setCameraPhotoPath(photoPath);

        return takePictureIntent;
    }

    private Intent createChooser(Intent... sourceIntent) {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // The given intents appear as extra choices beside EXTRA_INTENT; the title reads "choose
        // image source".
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sourceIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片来源");
        return chooserIntent;
    }

    /**
     * Static accessor through which FileChooserPermissionListener reaches the activity.
     */
    public static Activity getActivity(PowerWebChromeClient powerWebChromeClient) {
        return powerWebChromeClient.mActivity;
    }


}
