/*
 * Handler on a given Looper that forwards each message, together with the still-referenced target,
 * to the subclass's onTargetMessage.
 */
package app.sign.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有目标的Handler，目标被回收后不再分发消息。
 */
public abstract class WeakHandler<T> extends Handler {
    public WeakReference<T> target;

    public WeakHandler(Looper looper,T t) {
        super(looper);
        target=new WeakReference<T>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (target.get()==null){
            return;
        }
        onTargetMessage(target.get(),msg);
    }

    public abstract void onTargetMessage(T t, Message msg);
}
