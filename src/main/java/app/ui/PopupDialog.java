/*
 * A PopupWindow whose content view and display state live in a PopupHelper bound to it.
 * PopupDialogBuilder collects settings in a PopupHelper.Builder. create makes the dialog and
 * applies those settings to its helper. When the content came from a layout resource, create hands
 * the view and resource id to the listener. It then passes the view to ViewUtils.setupContentView.
 * dismiss sets the helper's background alpha back to 1 after the window closes. The reported width
 * and height are the content view's measured size, not the values the window was given.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import app.util.ViewUtils;

public class PopupDialog extends PopupWindow {

    /**
     * Built with this dialog, so the helper can act on the window it belongs to.
     */
    public final PopupHelper popupHelper;

    public PopupDialog(Context context){
        super();
        popupHelper = new PopupHelper(context,this);
    }

    public PopupDialog(Context context,PopupOptions options){
        this(context);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        popupHelper.setBackgroundAlpha(1f);

    }

    @Override
    public int getHeight() {
        // A view's measured size is 0 until it has been measured, so this reads 0 before the
        // content is laid out.
        return popupHelper.contentView.getMeasuredHeight();
    }

    @Override
    public int getWidth() {
        return popupHelper.contentView.getMeasuredWidth();
    }

    /**
     * 接受来自Listener的int，用于标识view为何view
     */
    public interface ViewInitListener {
        void onViewReady(View view, int layoutResId);
    }

    public static class PopupDialogBuilder {

        /**
         * Holds every setting until create applies them to a new dialog's helper.
         */
        public final PopupHelper.Builder params;
        public ViewInitListener listener;

        public PopupDialogBuilder(Context context) {
            this.params = new PopupHelper.Builder(context);
        }

        public PopupDialogBuilder setSize(int width, int height) {
            this.params.width = width;
            this.params.height = height;
            return this;
        }

        public PopupDialogBuilder setListener(ViewInitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 实现具体建造操作
         * 返回构造好的PopupDialog
         *
         * @return 新建的popupdialog
         */
        public PopupDialog create() {
            PopupDialog dialog = new PopupDialog(this.params.mContext);
            this.params.apply(dialog.popupHelper);
            // 在这里执行回调函数
            if (listener != null && 0 !=this.params.layoutResId) {
                listener.onViewReady(dialog.popupHelper.contentView, this.params.layoutResId);
            }
            ViewUtils.setupContentView(dialog.popupHelper.contentView);
            return dialog;
        }

        /**
         * Turns on the alpha setting as well as storing the amount, so calling this is what
         * enables dimming.
         */
        public PopupDialogBuilder setDimAmount(float amount) {
            this.params.alphaEnabled = true;
            this.params.alpha = amount;
            return this;
        }

        /**
         * As with dimming, a flag is set so the stored style is used only after this call.
         */
        public PopupDialogBuilder setAnimationStyle(int animationStyle) {
            this.params.animationEnabled = true;
            this.params.animationStyle = animationStyle;
            return this;
        }

        public PopupDialogBuilder setOutsideTouchable(boolean enabled) {
            this.params.outsideTouchable = enabled;
            return this;
        }

        /**
         * The two setView overloads each clear the other's field, so the last call decides the
         * content.
         */
        public PopupDialogBuilder setView(int layoutId) {
            this.params.mView = null;
            this.params.layoutResId = layoutId;
            return this;
        }

        public PopupDialogBuilder setView(View view) {
            this.params.mView = view;
            this.params.layoutResId = 0;
            return this;
        }

    }

}
