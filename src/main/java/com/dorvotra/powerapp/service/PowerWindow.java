/*
 * Bridges JavaScript calls from web pages into native window operations. Each bridge method
 * resolves a WindowActivity, either by activityId or by window name through ActivityRegistry, and
 * returns quietly when none is found. Most work is queued on that activity through its enqueue
 * methods, often while holding the activity's monitor. Loading dialogs are kept in popupDialogs,
 * one per activityId, and guarded by dialogLock; showing one sets the window's paused flag, and
 * closeToast clears it and carries out a pending finish. Two query methods block the caller on a
 * fresh monitor until onMessage or onResult stores the answer in a shared field and notifies.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorvotra.powerapp.activity.WindowActivity;

import platform.pull.refresh.library.RefreshWebView;
import app.shell.ActivityProvider;
import app.shell.ActivityRegistry;
import app.callback.ResultCallback;
import app.bridge.ActivityInvokeRunnable;
import app.bridge.SetWindowStateRunnable;
import app.bridge.ShowProgressRunnable;
import app.bridge.CloseToastRunnable;
import app.bridge.ToastCountdownRunnable;
import app.bridge.ConfirmButton0Listener;
import app.bridge.ConfirmButton1Listener;
import app.bridge.ConfirmButton2Listener;
import app.bridge.DatePickedListener;
import app.bridge.PullScreenCallback;
import app.bridge.TimePickerCallback;
import app.core.ui.ReloadCallback;
import app.download.MainApplication;
import app.ui.Logger2;
import app.ui.LoadingDialog2;
import app.ui.SilentDatePickerDialog;
import app.ui.SilentTimePickerDialog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 窗口管理，实现原声交互。
 */
public class PowerWindow extends ActivityProvider implements ResultCallback {

    /** 显示toast的dialog，和activityID相对应 */
    public ConcurrentHashMap<Integer, LoadingDialog2> popupDialogs = new ConcurrentHashMap<Integer, LoadingDialog2>();
    /** 用来做订时器的变量、在检测到toast出现的时候，直接锁定。 */
    public Object dialogLock = new Object();
    
    /**
     * 开启上拉、下拉刷新事件
     * @param activityId
     */
    @JavascriptInterface
    public void setEnablePullScreen(int activityId, String type) {
        // An activityId with no window behind it turns the call into a no-op.
        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        WebView view = MainApplication.getInstance().getServiceManager().getWebView(activityId);
        // The activity maps each WebView to its refresh wrapper, and the wrapper for this
        // activityId's WebView is the one configured.
        RefreshWebView pullRefreshScrollView = activity
                .getPullRefreshViews().get(view);
        // Type "1" enables pull-down refresh and "2" enables pull-up loading; any other value
        // enables neither but still installs the listener below. This method never turns a mode
        // off, so repeated calls only add modes.
        if ("1".equals(type)) {
            pullRefreshScrollView.setPullRefreshEnabled(true);
        }
        if ("2".equals(type)) {
            pullRefreshScrollView.setPullLoadEnabled(true);
        }

        // A new PullScreenCallback tagged with the activityId through setPosition is installed on
        // every call.
        PullScreenCallback pullScreenCallback = new PullScreenCallback(this);
        pullScreenCallback.setPosition(activityId);
        pullRefreshScrollView.setOnRefreshListener(pullScreenCallback);
    }

    /**
     * 重置上拉刷新状态
     * @param activityId
     */
    @JavascriptInterface
    public void resetPullState(int activityId, String type) {
        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        WebView view = MainApplication.getInstance().getServiceManager().getWebView(activityId);
        // The change is queued on the activity rather than applied here, because bridge methods
        // run off the UI thread; the activity monitor orders it against the other bridge calls
        // that lock the same activity.
        synchronized (activity) {
            activity.enqueueSetType(view, type);
        }
    }

    /**
     * 设置标题栏的颜色
     * 
     * @param activityId
     * @param titleColor
     * @param isDarkStatus
     */
    @JavascriptInterface
    public void setTitleBarColor(int activityId, String titleColor,
            boolean isDarkStatus) {
        final WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        // Posted through runOnUiThread because view changes must run on the UI thread, while this
        // method runs on the WebView's bridge thread.
        activity.runOnUiThread(new ActivityInvokeRunnable(this,activity,
                titleColor, isDarkStatus));
    }

    /**
     * 设置标题的字体颜色
     * 
     * @param activityId
     * @param isDarkStatus
     */
    @JavascriptInterface
    public void setTitleFontColor(final int activityId, boolean isDarkStatus) {
        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new SetWindowStateRunnable(this,activity,isDarkStatus));
    }

    /**
     * Opens url as a new window named windowId, passing the title bar and progress colours as
     * extras; the start is queued on the calling window together with animId.
     */
    @JavascriptInterface
    public void open(int activityId, String windowId, String url, int animId, int modal, String progressColor, String titleColor) {

        Logger2.e("open", activityId + "/" + progressColor + "/" + titleColor + "/");
        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
                return;
            }
        
        // Every opened window is another instance of WindowActivity, told apart by the "winurl"
        // and "winid" extras.
        Intent intent = new Intent(activity.getApplicationContext(),
                WindowActivity.class);
        intent.putExtra("winurl", url);
        intent.putExtra("winid", windowId);

        intent.putExtra("window_title_bar_color", titleColor);
        intent.putExtra("window_progress_color", progressColor);

        activity.enqueueStartActivity(intent, animId);
    }

    /**
     * Same as the other overload, except that the colour extras are left unset.
     */
    @JavascriptInterface
    public void open(int activityId, String windowId, String url, int animId, int modal) {

        Logger2.e("open", activityId + "/" + windowId + "/" + url + "/" + animId);
        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity.getApplicationContext(),
                WindowActivity.class);
        intent.putExtra("winurl", url);
        intent.putExtra("winid", windowId);

        activity.enqueueStartActivity(intent, animId);
    }

    /**
     * Asks the calling window to finish and passes durationMs on to requestFinish; a window whose
     * windowId is "root" is never closed here.
     */
    @JavascriptInterface
    public void close(int activityId, int durationMs) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
                return;
            }
        if ("root".equals(activity.windowId)) {
            // cannot close root window.
            return;
        }
        synchronized (activity) {
            activity.requestFinish(durationMs);
        }
    }

    @JavascriptInterface
    public void closeAll(int activityId) {

        // activityId plays no part; the registry closes the windows it holds.
        ActivityRegistry.getInstance().closeAll();
    }

    /**
     * Shows a notice for the window. Any loading dialog already registered for this activityId is
     * closed first, so popupDialogs keeps at most one dialog per window.
     */
    @JavascriptInterface
    public void toast(int activityId, int type, String message,
            int durationMs) {

        Activity activity = getActivity(activityId);
        if (activity == null) {
            return;
        }

        if(popupDialogs.containsKey(activityId))
        {
            closeToast(activityId);
        }
        
        // Notices from the page are not cancelable, are shown in this call rather than delayed,
        // and carry no reload callback.
        showNotice(activityId, activity, false, false, type, message, durationMs,null);
    }

    /**
     * show a notice: type == 1 means loading box, any other type means toast.
     */
    public void showNotice(int activityId,Activity activity,boolean toCancel,
            boolean isImmediate, int type, String message, int durationMs, ReloadCallback reloadCallback) {
        // Type 1 builds a LoadingDialog2 and registers it; any other type shows a Toast. For
        // example, type 1 with 3000 ms shows the dialog and closes it through CloseToastRunnable
        // after 3 s; type 0 with 1500 ms shows a short Toast; type 0 with 5000 ms passes the toast
        // to scheduleToastCancel with 5 seconds.
        if (type == 1) {
            LoadingDialog2 dialog = new LoadingDialog2(activity, message,
                    MainApplication.getInstance().getRService().getRID("R.anim.frame"),
                    activityId, reloadCallback);
            dialog.mActivity = (WindowActivity) activity;
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCancelable(toCancel);
            dialog.setOwnerActivity(activity);
            // save it.
            popupDialogs.put(activityId, dialog);
            // When isImmediate is false the dialog is shown now; otherwise showing is left to a
            // ShowProgressRunnable posted 1000 ms later.
            if (!isImmediate) {
                // dialogLock is the lock closeToast takes, so showing cannot interleave with
                // removal; the containsKey re-check skips the show if the dialog was already
                // closed.
                synchronized (dialogLock) {
                    if (popupDialogs.containsKey(activityId)) {
                        final LoadingDialog2 _dialog = popupDialogs
                                .get(activityId);
                        final WindowActivity _activity = (WindowActivity) activity;
                        synchronized (_activity.stateLock) {

                            // Under the window's stateLock, a window that has already requested
                            // finish gets no dialog; otherwise paused is set before the dialog
                            // shows, and closeToast clears it.
                            if (_activity.finishRequested) {
                                return;
                            }
                            _activity.paused = true;
                            _dialog.show();
                        }
                    }
                }
            } else {
                // new Handler() binds to the current thread's Looper, so this branch and the
                // duration timer below need a thread that has one.
                Handler handler = new Handler();
                handler.postDelayed(new ShowProgressRunnable(this,activityId), 1000);
            }
            // A positive durationMs closes the dialog automatically; zero or a negative value
            // leaves it open until closeToast is called.
            if (durationMs > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new CloseToastRunnable(this,activityId), durationMs);
            }
        } else {
            Toast debugToast = Toast.makeText(activity.getApplicationContext(),
                    message, Toast.LENGTH_SHORT);

            // Up to 2000 ms the built-in short duration is used. Longer values go to
            // scheduleToastCancel in whole seconds, truncated, so 2500 ms becomes 2 and 5000 ms
            // becomes 5.
            if (durationMs <= 2000) {
                debugToast.show();
            } else {
                scheduleToastCancel(debugToast, (durationMs / 1000));
            }
        }
    }

    /**
     * Cancels and unregisters the window's loading dialog, then clears paused. It holds dialogLock
     * so it cannot interleave with the show step in showNotice.
     */
    @JavascriptInterface
    public void closeToast(int activityId) {

        synchronized (dialogLock) {
            if (!popupDialogs.containsKey(activityId)) {
                return;
            }
            LoadingDialog2 dialog = popupDialogs.get(activityId);
            // The owning window comes from the dialog's mActivity, which showNotice set, not from
            // a fresh activityId lookup.
            WindowActivity activity = dialog.mActivity;
            if (dialog != null) {
                dialog.cancel();
                popupDialogs.remove(activityId);
            }
            // Cleared under stateLock, the same lock showNotice holds while setting it.
            synchronized (activity.stateLock) {
                activity.paused = false;
            }
            // A finish that was deferred while the dialog was up is requested now, with no delay.
            if (activity.pendingFinish) {
                activity.paused = false;
                activity.requestFinish(0);
            }
        }
    }

    /**
     * Creates a popover view inside the window. The page passes left, top, width and height in dp;
     * they are converted to pixels, and left and top are offset by the calling WebView's position.
     * At density 2.0, with the WebView at 0,100 and input 10,20,100,50, the result is x 20, y 140,
     * size 200×100.
     */
    @JavascriptInterface
    public void openPopover(int activityId, String name, String frameName, String popoverId, String baseUrl, int left, int top, int width, int height, int animId, int duration) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }

        WindowActivity.Position p = activity.getPosition(MainApplication.getInstance().getServiceManager()
                .getWebView(activityId));
        Logger2.d(
                "debug",
                "sizeerr: create popwnd, name: " + name + ",width:"
                + dpToPx(activity.getApplicationContext(), (float) width)
                + ", height: "
                + dpToPx(activity.getApplicationContext(), (float) height));
        synchronized (activity) {

            activity.enqueueCreateView(name, popoverId, p.left
                    + dpToPx(activity.getApplicationContext(), (float) left), p.top
                    + dpToPx(activity.getApplicationContext(), (float) top), dpToPx(
                            activity.getApplicationContext(), (float) width), dpToPx(
                            activity.getApplicationContext(), (float) height));

        }
    }

    @JavascriptInterface
    public void closePopover(int activityId, String name) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        synchronized (activity) {
            // Removes the popover by the name it was created with.
            activity.enqueueRemoveView(name);
        }
    }

    /**
     * set geometry of an popup view
     */
    @JavascriptInterface
    public void setPopoverFrame(int activityId, String name, int x, int y, int width, int height) {

        // Moves and resizes a named popover, using the same dp-to-pixel conversion and WebView
        // offset as openPopover.
        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }

        synchronized (activity) {

            WindowActivity.Position p = activity.getPosition(MainApplication.getInstance()
                    .getServiceManager().getWebView(activityId));
            Logger2.d(
                    "debug",
                    "sizeerr: resize popwnd, name:" + name
                    + ",width:"
                    + dpToPx(activity.getApplicationContext(), (float) width)
                    + ", height: "
                    + dpToPx(activity.getApplicationContext(), (float) height));
            // The thread already holds this monitor, and Java monitors are reentrant, so this
            // inner block never waits.
            synchronized (activity) {

                activity.enqueueResizePopup(name, p.left
                        + dpToPx(activity.getApplicationContext(), (float) x), p.top
                        + dpToPx(activity.getApplicationContext(), (float) y), dpToPx(
                                activity.getApplicationContext(), (float) width), dpToPx(
                                        activity.getApplicationContext(), (float) height));

            }
        }
    }

    private void scheduleToastCancel(Toast toast, int seconds) {

        // Longer toasts are handed to a ToastCountdownRunnable on a new background thread,
        // together with the second count and this bridge.
        new Thread(new ToastCountdownRunnable(this,seconds,toast)).start();
    }

    /**
     * Gives code that holds a PowerWindow the same lock that showNotice and closeToast use.
     */
    public static Object getLock(PowerWindow powerWindow) {
        return powerWindow.dialogLock;
    }

    public static ConcurrentHashMap<Integer, LoadingDialog2> getPopupDialogs(PowerWindow powerWindow) {
        return powerWindow.popupDialogs;
    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds positive
     * values half up: 7 dp at density 1.5 gives (int) 11.0 = 11. For negative input the cast
     * truncates toward zero, so -7 dp gives -10.
     */
    public int dpToPx(Context context, float dpValue) {

        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * The inverse of dpToPx with the same rounding: 11 px at density 1.5 gives (int) 7.83 = 7.
     */
    public int pxToDp(Context context,float pxValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue/scale+0.5f);
    }

    @JavascriptInterface
    public void hide(int activityId) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        synchronized (activity) {

            final WebView wv = MainApplication.getInstance().getServiceManager().getWebView(activityId);

            // Hides the calling window's own WebView rather than a named popover.
            activity.enqueueHideView(wv);
        }
    }

    @JavascriptInterface
    public void sendToBack(int activityId) {

        // not supported.
    }

    /**
     * Both steps are queued in order under one lock: the WebView is raised first, and then the
     * page's window._PowerWindow.onResume() runs on it.
     */
    @JavascriptInterface
    public void bringToFront(int activityId) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        synchronized (activity) {
            activity.enqueueBringToFront(MainApplication.getInstance().getServiceManager()
                    .getWebView(activityId));
            activity
                    .enqueueExecScriptOnView(
                            MainApplication.getInstance().getServiceManager()
                                    .getWebView(activityId),
                            "javascript:window._PowerWindow.onResume()");
        }

    }

    @JavascriptInterface
    public boolean isWindowOpened(int activityId, String windowId) {

        // Checks the registry for a window registered under windowId and answers true if one
        // exists.
        WindowActivity activity = (WindowActivity) ActivityRegistry.getInstance().findActivity(windowId);

        return activity != null;
    }

    @JavascriptInterface
    public void openDatePicker(int activityId, int year, int month, int day) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        WebView view = MainApplication.getInstance().getServiceManager().getWebView(activityId);
        // The chosen date is handled by DatePickedListener, which is given the window and its
        // WebView.
        DatePickedListener callback = new DatePickedListener(this,activity,view);
        // Below Honeycomb the shorter constructor is used; otherwise the overload with an extra
        // int argument, here 3.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new SilentDatePickerDialog(activity, callback, year, month, day).show();
        } else {
            new SilentDatePickerDialog(activity, 3, callback, year, month, day).show();
        }
    }
    @JavascriptInterface
    public void openTimePicker(int activityId,int hour,int minute)
    {
        WindowActivity activity = (WindowActivity)getActivity(activityId);
        if (activity == null) {
            return;
        }
        WebView view = MainApplication.getInstance().getServiceManager().getWebView(activityId);
        
        // Same pattern as openDatePicker, with TimePickerCallback handling the result and true
        // passed as the last argument in both branches.
        TimePickerCallback callback = new TimePickerCallback(this,activity,view);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            new SilentTimePickerDialog(activity, callback, hour, minute, true).show();
        }
        else{
            new SilentTimePickerDialog(activity, 3, callback, hour, minute, true).show();
        }
    }

    @JavascriptInterface
    public void setFrameUrl(int activityId, String name, String frameName, String url) {

        WindowActivity activity = null;
        // An empty name targets the calling window; any other name is looked up in the registry.
        if ("".equals(name)) {
            activity = (WindowActivity) getActivity(activityId);
        } else {
            activity = (WindowActivity) ActivityRegistry.getInstance().findActivity(name);
        }
        if (activity == null) {
            return;
        }
        synchronized (activity) {
            activity.enqueueChangeUrl(frameName, url);
        }
    }

    @JavascriptInterface
    public void setReportKey(int activityId, int keyCode, int keyStatus) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        synchronized (activity) {
            // Records, on the window, how keyCode should be treated according to keyStatus.
            activity.setKeyInterceptor(keyCode, keyStatus);
        }
    }

    /**
     * Result slots written by onResult and onMessage and read by the two blocking queries; each
     * slot holds only the latest answer.
     */
    public boolean canGoBack = false;
    public String goBackResult = "";

    @JavascriptInterface
    public void frameGoBack(int activityId, String name, String frameName, int step) {

        WindowActivity activity = null;
        if ("".equals(name)) {
            activity = (WindowActivity) getActivity(activityId);
        } else {
            activity = (WindowActivity) ActivityRegistry.getInstance().findActivity(name);
        }
        if (activity == null) {
            return;
        }

        // Navigates frameName by step without waiting for any result.
        activity.enqueueNavigate(frameName, step);

    }

    /**
     * Blocking form of frameGoBack: it queues the navigation with a callback, waits until
     * onMessage stores goBackResult, and returns that value. It returns "" when no window is found
     * or the wait is interrupted.
     */
    @JavascriptInterface
    public String getFrameGoBack(int activityId, String name, String frameName, int step) {

        WindowActivity activity = null;
        if ("".equals(name)) {
            activity = (WindowActivity) getActivity(activityId);
        } else {
            activity = (WindowActivity) ActivityRegistry.getInstance().findActivity(name);
        }
        if (activity == null) {
            return "";
        }

        // A fresh object per call serves as the monitor, so a notify reaches only this call.
        final Object dummy = new Object();

        synchronized (dummy) {
            // Enqueuing while holding the monitor matters: the callback must take the same monitor
            // to notify, so it cannot notify before wait() releases it, and no notify is lost. The
            // wait has no timeout, so the call returns only after the callback or an interrupt.
            activity.enqueueNavigateWithCallback(frameName, step, dummy, this);
            try {
                dummy.wait();
            } catch (InterruptedException e) {
                Logger2.e("PowerWindow",
                        "wait for activity check webview can go back Exception:" + e.getMessage());
                return "";
            }

        }
        return goBackResult;
    }

    @JavascriptInterface
    public boolean checkFrameCanGoBack(int activityId, String name, String frameName,
            int step) {

        WindowActivity activity = null;
        if ("".equals(name)) {
            activity = (WindowActivity) getActivity(activityId);
        } else {
            activity = (WindowActivity) ActivityRegistry.getInstance().findActivity(name);
        }
        if (activity == null) {
            return false;
        }

        final Object dummy = new Object();

        synchronized (dummy) {
            // Same handshake as getFrameGoBack, but it uses enqueueNavigateWithCallbackById and
            // returns the canGoBack value set by onResult.
            activity.enqueueNavigateWithCallbackById(frameName, step, dummy, this);
            try {
                dummy.wait();
            } catch (InterruptedException e) {
                Logger2.e("PowerWindow",
                        "wait for activity check webview can go back Exception:" + e.getMessage());
                return false;
            }
        }
        return canGoBack;
    }

    @JavascriptInterface
    public void openUrl(int activityId, String url) {

        Activity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        // Hands the URL to whatever app handles ACTION_VIEW. The intent is started from an
        // Activity context, so no new-task flag is needed.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @JavascriptInterface
    public void confirm(int activityId, String title, String message, String[] buttons) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        WebView view = MainApplication.getInstance().getServiceManager().getWebView(activityId);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        builder.setMessage(message);
        // Buttons map in order to positive, neutral and negative, and entries after the third are
        // ignored; for {"OK","Cancel"}, OK is positive and Cancel is neutral.
        if (buttons.length >= 1) {
            builder.setPositiveButton(buttons[0], new ConfirmButton0Listener(this,activity,view));
        }
        if (buttons.length >= 2) {
            builder.setNeutralButton(buttons[1], new ConfirmButton1Listener(this,activity,view));
        }
        if (buttons.length >= 3) {
            builder.setNegativeButton(buttons[2], new ConfirmButton2Listener(this,activity,view));
        }
        builder.create().show();
    }

    @JavascriptInterface
    public void evaluateScript(int activityId, String windowId, int duration, String script) {

        WindowActivity activity = (WindowActivity) ActivityRegistry.getInstance().findActivity(windowId);
        if (activity == null) {
            return;
        }
        // The script always runs in the frame named "root" of the window registered under
        // windowId.
        activity.enqueueExecScript("root", script);
    }

    @JavascriptInterface
    public void evaluatePopoverScript(int activityId, String windowId, String popoverId, String script) {

        WindowActivity activity = null;
        // An empty windowId targets the calling window; the script runs in the popover named
        // popoverId.
        if ("".equals(windowId)) {
            activity = (WindowActivity) getActivity(activityId);
        } else {
            activity = (WindowActivity) ActivityRegistry.getInstance().findActivity(windowId);
        }

        if (activity == null) {
            return;
        }
        synchronized (activity) {
            activity.enqueueExecScript(popoverId, script);
        }
    }
    
    @Override
    public void onResult(boolean result, Object monitor) {
        // The result is stored before the monitor is taken, and the monitor hands-off makes that
        // write visible to the thread woken in checkFrameCanGoBack.
        this.canGoBack = result;
        synchronized(monitor){
            Logger2.i("","debug 20150618: try notify" + monitor);
            monitor.notify();
            Logger2.i("","debug 20150618: try notify ok" + monitor);
        }
        
    }
    @Override
    public void onMessage(String result, Object monitor) {
        // Same handshake for getFrameGoBack: goBackResult is written before the waiter is woken.
        this.goBackResult = result;
        synchronized (monitor) {
            monitor.notify();
        }
    }
    /**
     * 设置状态栏的主题色
     * 
     * @param activityId
     * @param type
     */
    @JavascriptInterface
    public void setStatusBarDarkTheme(int activityId, int type) {

        WindowActivity activity = (WindowActivity) getActivity(activityId);
        if (activity == null) {
            return;
        }
        synchronized (activity) {

            // Queues the status bar theme change for the window.
            activity.enqueueSetStatus(type);
        }
    }
}
