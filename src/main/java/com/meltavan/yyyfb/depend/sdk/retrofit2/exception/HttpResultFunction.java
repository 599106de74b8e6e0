package com.meltavan.yyyfb.depend.sdk.retrofit2.exception;

import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Turns every error of a request into an ApiFailedException: the checker's own pass through, any
 * other (network, HTTP status, parsing) becomes HTTP_REQUEST_EXCEPTION with its message.
 */
public class HttpResultFunction implements Function<Throwable, ObservableSource<String>> {
    @Override
    public ObservableSource<String> apply(Throwable throwable) {
        if (throwable instanceof ApiFailedException) {
            return Observable.error(throwable);
        }
        String msg = throwable.getMessage() == null ? DependMessage.HTTP_REQUEST_EXCEPTION.getMsg() : throwable.getMessage();
        return Observable.error(new ApiFailedException(DependMessage.HTTP_REQUEST_EXCEPTION.getCode(), msg));
    }
}
