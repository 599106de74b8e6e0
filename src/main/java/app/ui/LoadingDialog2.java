/*
 * Shows a progress dialog with a frame animation and a message, both taken from the constructor.
 * In onCreate the layout and view ids are looked up by name through the app's resource service,
 * and initData then starts the animation. A close button, when found, closes a window toast by the
 * given id and then runs the reload callback.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

import app.download.MainApplication;
import app.core.ui.ReloadCallback;

/**
 * 弹框提示动画
 * 点击关闭按钮时关闭窗口提示并调用 onReload 回调
 */
public class LoadingDialog2 extends ProgressDialog implements View.OnClickListener {

    private String message;
    private int animationResId;
    private int windowToastId;
    public WindowActivity mActivity;
    private TextView loadingText;
    private ImageView loadingImage;
    private AnimationDrawable mAnimation;
    private ReloadCallback dismissCallback;

    /**
     * Only stores the arguments; no view exists until onCreate runs initView.
     */
    public LoadingDialog2(Context context, String message, int animationResId, int windowToastId, ReloadCallback dismissCallback) {
        super(context);

        this.message = message;
        this.animationResId = animationResId;
        this.windowToastId = windowToastId;
        this.dismissCallback = dismissCallback;
    }

    /**
     * @Description 初始化数据
     */
    private void initData() {

        loadingImage.setBackgroundResource(animationResId);
        // The cast requires animationResId to be an animation-list drawable; any other kind throws
        // ClassCastException here.
        mAnimation = (AnimationDrawable) this.loadingImage.getBackground();
        // Starting is posted to the view's message queue instead of called inline, which defers it
        // until after onCreate returns.
        loadingImage.post(new StartAnimationRunnable(this));
        loadingText.setText(message);
    }

    /**
     * @Description 初始化布局
     */
    private void initView() {
        setContentView(MainApplication.getInstance().getRService().getRID("R.layout.progress_dialog"));

        loadingText = findViewById(MainApplication.getInstance().getRService().getRID("R.id.loadingTv"));
        loadingImage = findViewById(MainApplication.getInstance().getRService().getRID("R.id.loadingIv"));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        // The close button id may be unresolved, so the listener is attached only when a non-null
        // id comes back.
        Integer id = MainApplication.getInstance().getRService().getRID("R.id.imageButton1");
        if (id != null) {
            ImageButton imageButton1 = (ImageButton) this.findViewById(id);
            imageButton1.setOnClickListener(this);
        }
    }

    /**
     * Before onCreate the text is kept for initData. A String argument selects this overload over
     * ProgressDialog's CharSequence version.
     */
    public void setMessage(String content) {
        message = content;
        if (loadingText != null) loadingText.setText(content);
    }

    public static AnimationDrawable getAnimation(LoadingDialog2 dialog) {
        return dialog.mAnimation;
    }

    @Override
    public void onClick(View v) {
        // Only the close button reacts; it closes the toast by windowToastId and calls onReload,
        // but does not dismiss this dialog.
        Integer closeId = MainApplication.getInstance().getRService().getRID("R.id.imageButton1");
        int id = v.getId();
        if(id == closeId) {
            ((PowerWindow)MainApplication.getInstance().getServiceManager().getService("pexWindow")).closeToast(windowToastId);
            if (dismissCallback != null) {
                dismissCallback.onReload();
            }
        }
    }
}
