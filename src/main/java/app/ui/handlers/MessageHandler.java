/*
 * Runs a window's queued steps on the main thread by pairing each message's what with the argument
 * Map at the head of the window's queue. The pairing holds only while maps and messages arrive in
 * the same order.
 */
package app.ui.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvotra.powerapp.activity.WindowActivity;

import java.util.Map;

/**
 * The window's message pump: each message takes the next Map from the window's messageQueue (the
 * enqueue methods add the Map and send the message under one lock) and runs the matching step.
 */
public class MessageHandler extends Handler {

    private final WindowActivity activity;

    public MessageHandler(WindowActivity activity) {
        // Bound to the main looper, so every step, which creates, resizes or removes views, runs
        // on the UI thread whatever thread sent the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Polled before the switch for every message, including unknown codes and the steps that
        // take no args. Each message thus uses up one queue entry, and the next message gets the
        // next map.
        Map args = (Map) WindowActivity.accessMessageQueue(activity).poll();
        switch (msg.what) {
            case WindowActivity.MSG_CREATE_VIEW: WindowActivity.accessCreateView(activity, args); break;
            case WindowActivity.MSG_RESIZE_VIEW: WindowActivity.accessResizeView(activity, args); break;
            case WindowActivity.MSG_START_ACTIVITY: WindowActivity.accessStartActivityWithAnim(activity, args); break;
            case WindowActivity.MSG_EXEC_SCRIPT: WindowActivity.accessExecScript(activity, args); break;
            case WindowActivity.MSG_BRING_VIEW_FRONT: WindowActivity.accessBringToFront(activity, args); break;
            case WindowActivity.MSG_HIDE_VIEW: WindowActivity.accessHideView(activity, args); break;
            case WindowActivity.MSG_SET_TYPE: WindowActivity.accessResumeView(activity, args); break;
            case WindowActivity.MSG_REMOVE_VIEW: WindowActivity.accessRemoveView(activity, args); break;
            case WindowActivity.MSG_CLEAR_ALL: WindowActivity.accessStartVpn(activity); break;
            case WindowActivity.MSG_RELOAD: WindowActivity.accessStopVpn(activity); break;
            case WindowActivity.MSG_CHANGE_URL: WindowActivity.accessLoadUrl(activity, args); break;
            case WindowActivity.MSG_NAVIGATE_CALLBACK_ID: WindowActivity.accessCanGoBack(activity, args); break;
            case WindowActivity.MSG_NAVIGATE: WindowActivity.accessGoBackOrForward(activity, args); break;
            case WindowActivity.MSG_NAVIGATE_CALLBACK: WindowActivity.accessNotifyHistoryUrl(activity, args); break;
            case WindowActivity.MSG_SET_STATUS: WindowActivity.accessApplyStatusBarMode(activity, args); break;
            default: break;
        }
    }
}
