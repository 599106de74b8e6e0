package com.meltavan.yyyfb.depend.sdk.retrofit2.utils;

import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.HttpResultFunction;

import i.a.A;
import i.a.B;
import i.a.C;
import i.a.a.b.b_2;
import i.a.f.g_2;
import i.a.j.a_2;
import i.a.l.e_2;
import i.a.w;

/**
 * Single routing point used by HttpManager and HttpUrlManager for every request stream.
 */
public final class HttpEmitter {
    /**
     * Prints the stack trace and swallows the error. It is only installed when emit runs without
     * an observer and no handler is registered yet.
     */
    public static final g_2<Throwable> GLOBAL_ERROR_HANDLER = new g_2<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            throwable.printStackTrace();
        }
    };
    /**
     * Shared and stateless, so one instance serves every emit call.
     */
    public static final B<String, String> BACKGROUND_TRANSFORMER = new B<String, String>() {
        @Override
        public A<String> apply(w<String> upstream) {
            return upstream.b(e_2.zZ())
                    .c(e_2.zZ())
                    .a(b_2.cY());
        }
    };

    /**
     * Every HttpManager and HttpUrlManager call goes through this overload, so the background path
     * is the default.
     */
    public static void emit(w<String> upstream, C<String> observer) {
        emit(upstream, observer, true);
    }

    public static void emit(w<String> upstream, C<String> observer, boolean background) {
        if (background == true) {
            // The transformer is applied before HttpResultFunction, so result checking runs on the
            // transformed stream.
            w<String> stringObservable = upstream.a(BACKGROUND_TRANSFORMER)
                    .a(new HttpResultFunction());
            if (observer != null) {
                stringObservable.a(observer);
            } else { // no observer: make sure errors still reach a global handler
                // An already registered handler is never replaced. This one only covers the case
                // where there is none.
                if (a_2.getErrorHandler() == null) {
                    a_2.u(GLOBAL_ERROR_HANDLER);
                }
                stringObservable.XW();
            }
        } else {
            if (observer != null) {
                upstream.a(new HttpResultFunction());
                upstream.c(observer);
            } else {
                // With no observer, exceptions from running the stream are printed here and never
                // reach the caller.
                try {
                    upstream.hX();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
