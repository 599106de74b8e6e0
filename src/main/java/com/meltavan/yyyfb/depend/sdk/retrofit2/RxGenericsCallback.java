/*
 * Base RxJava observer for string responses: subclasses parse each string, store code, message,
 * data and raw data text in the public fields, and report through onNext(code, msg, result) or
 * onFail. The current subscription is kept so cancel() can dispose it.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class RxGenericsCallback<T> implements Observer<String> {
    public Disposable mDisposable;
    public T data = null;
    public String code = "";
    public String msg = "";
    public String dataStr = "";

    /**
     * Returns true only when it disposed a live subscription, so cancel calls onCancel at most
     * once per subscription.
     */
    public static boolean innerCancel(Disposable subscriber) {
        if (subscriber == null || subscriber.isDisposed()) return false;
        subscriber.dispose();
        return true;
    }

    public abstract void onNext(String code, String msg, T result);

    public abstract void onFail(String code, String msg);

    @Override
    public void onSubscribe(Disposable disposable) {
        // Reusing the callback for a new request disposes the earlier subscription first.
        innerCancel(mDisposable);
        mDisposable = disposable;
        onStart();
    }

    @Override
    public void onComplete() {

    }


    public void cancel() {
        if (innerCancel(mDisposable)) {
            onCancel();
        }
    }

    public void onStart() {
    }

    public void onCancel() {
    }


}
