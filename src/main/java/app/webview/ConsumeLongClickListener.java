/*
 * Long-press listener that returns true for every long press, marking it handled so the view's
 * default long-press handling does not run.
 */
package app.webview;

import android.view.View;

/**
 * 自定义长时间点击事件，WebView中不具实现文字选择框。
 */
public class ConsumeLongClickListener implements View.OnLongClickListener {
    private final WebViewController controller;

    public ConsumeLongClickListener(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onLongClick(View v) {
        // 消费掉长按事件
        return true;//防止长按
    }
}
