/*
 * Observer that hands subclasses the raw response string, keeping the current subscription so
 * cancel() can dispose it and then call onCancel.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Title: 请求数据结果监听,成功或者失败<br>
 */
public abstract class RxStringListener implements Observer<String> {

    public Disposable mDisposable;

    public static boolean innerCancel(Disposable subscriber) {
        if (subscriber == null || subscriber.isDisposed()) return false;
        subscriber.dispose();
        return true;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // Disposes any earlier subscription before storing the new one, then calls onStart.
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
