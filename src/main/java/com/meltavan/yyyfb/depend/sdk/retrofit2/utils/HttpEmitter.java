/*
 * Subscribes request observables that each emit a String to an observer, either asynchronously or
 * by blocking the calling thread. The asynchronous path runs the work on the io scheduler and
 * delivers results on the Android main thread. Both paths that have an observer apply
 * HttpResultFunction through onErrorResumeNext. When no observer is given, the asynchronous path
 * installs a process-wide RxJava error handler if none is set, so that errors reach
 * GLOBAL_ERROR_HANDLER.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2.utils;

import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.HttpResultFunction;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

public final class HttpEmitter {
    /**
     * Installed through RxJavaPlugins only when no handler is set yet; it prints the stack trace
     * and swallows the error.
     */
    public static final Consumer<Throwable> GLOBAL_ERROR_HANDLER = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            throwable.printStackTrace();
        }
    };
    /**
     * Subscribes and disposes on the io scheduler, then delivers emissions to the main thread, so
     * callers on the UI thread never block on the network.
     */
    public static final ObservableTransformer<String, String> BACKGROUND_TRANSFORMER = new ObservableTransformer<String, String>() {
        @Override
        public ObservableSource<String> apply(Observable<String> upstream) {
            return upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

    /**
     * Defaults to the asynchronous path; every HttpManager and HttpUrlManager call goes through
     * this overload.
     */
    public static void emit(Observable<String> upstream, Observer<String> observer) {
        emit(upstream, observer, true);
    }

    public static void emit(Observable<String> upstream, Observer<String> observer, boolean background) {
        if (background == true) {
            // onErrorResumeNext sits after observeOn, so errors are handed to HttpResultFunction
            // before they reach the observer.
            Observable<String> stringObservable = upstream.compose(BACKGROUND_TRANSFORMER)
                    .onErrorResumeNext(new HttpResultFunction());
            if (observer != null) {
                stringObservable.subscribe(observer);
            } else { // no observer: make sure errors still reach a global handler
                // subscribe() with no error consumer routes errors to the RxJavaPlugins handler,
                // so one is set here if none exists; an existing handler is left in place.
                if (RxJavaPlugins.getErrorHandler() == null) {
                    RxJavaPlugins.setErrorHandler(GLOBAL_ERROR_HANDLER);
                }
                stringObservable.subscribe();
            }
        } else {
            if (observer != null) {
                // Blocks the calling thread until the observable terminates and uses no scheduler,
                // so the work runs on the caller's thread.
                upstream.onErrorResumeNext(new HttpResultFunction()).blockingSubscribe(observer);
            } else {
                try {
                    // This path has no onErrorResumeNext; anything thrown out of the blocking call
                    // is caught and only printed.
                    upstream.blockingSubscribe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
