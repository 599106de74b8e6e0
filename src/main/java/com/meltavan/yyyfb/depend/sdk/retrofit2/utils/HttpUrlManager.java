/*
 * Another set of static request shortcuts built the same way: HttpUtil builder, build(), a verb
 * and encoding method, then the asynchronous HttpEmitter.emit. Its method set differs from
 * HttpManager. It adds a headers overload for posting an object as JSON. It has no form-plus-file
 * upload, no file-name upload variants, and no delete or patch without headers. The observer
 * therefore always runs on the main thread.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2.utils;

import com.meltavan.yyyfb.depend.sdk.retrofit2.HttpUtil;

import io.reactivex.Observer;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Mirrors HttpManager but builds requests with HttpUtil. Every call still goes through
 * HttpEmitter's background path.
 */
@SuppressWarnings("ALL")
public class HttpUrlManager {


    /**
     * Passes the params map as given to HttpUtil's get(); the call returns before the response
     * arrives.
     */
    public static void get(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params)
                .build()
                .get(), observer);

    }

    public static <T> void postObjJson(String url, T t, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, t).build().postJson(), observer);
    }

    /**
     * The map overload of postObjJson; the generic one above serializes any object instead.
     */
    public static void postObjJson(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params).build().postJson(), observer);
    }

    /**
     * Unlike HttpManager, there is no postParam counterpart here; only post() is offered for a
     * form-style map.
     */
    public static void post(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params).build().post(), observer);
    }

    public static void postFile(String url, File file, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, file)
                .build().postFile(), observer);
    }

    public static void postFiles(String url, List<File> files, Observer observer) {
        // The list goes before the URL to reach the file-list builder overload rather than the
        // (url, list) JSON one.
        HttpEmitter.emit(HttpUtil
                .newBuilder(files, url)
                .build().postFiles(), observer);
    }

    /**
     * The list itself is the JSON body; the delete, patch and put list methods below differ only
     * in the HttpUtil verb method.
     */
    public static <T> void postListJson(String url, List<T> list, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, list)
                .build().postListJson(), observer);
    }

    public static void deleteObjJson(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params).build().deleteJson(), observer);
    }

    public static <T> void deleteListJson(String url, List<T> list, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, list).build().deleteListJson(), observer);
    }

    public static void patchObjJson(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params)
                .build()
                .patchJson(), observer);
    }

    public static <T> void patchListJson(String url, List<T> list, Observer observer) {
        HttpEmitter.emit(
                HttpUtil
                        .newBuilder(url, list)
                        .build()
                        .patchListJson(), observer);
    }

    public static void putObjJson(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params)
                .build()
                .putJson(), observer);
    }

    public static <T> void putListJson(String url, List<T> list, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, list)
                .build()
                .putListJson(), observer);
    }

    /**
     * Sends a prepared String as the JSON body through the (url, String) builder call.
     */
    public static void postStringJson(String url, String params, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params)
                .build()
                .postJson(), observer);
    }

    /**
     * The only headers overload in this class that sends a JSON object body; headers must be set
     * before build().
     */
    public static <T> void postObjJson(String url, T t, Map<String, String> headers, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, t).headers(headers)
                .build().postJson(), observer);
    }

    /**
     * Header-carrying delete; patch and put below follow the same builder, headers, build order.
     */
    public static void delete(String url, Map<String, Object> params, Map<String, String> headers, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params).headers(headers)
                .build().delete(), observer);
    }

    public static void patch(String url, Map<String, Object> params, Map<String, String> headers, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, params).headers(headers)
                .build().patch(), observer);
    }

    public static void put(String url, Map<String, Object> params, Map<String, String> headers, Observer observer) {
        HttpEmitter.emit(
                HttpUtil
                        .newBuilder(url, params).headers(headers)
                        .build().put(), observer);
    }


    /**
     * Object-body variants for delete, patch and put, built the same way as the generic
     * postObjJson.
     */
    public static <T> void deleteObjJson(String url, T t, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, t).build().deleteJson(), observer);

    }

    public static <T> void patchObjJson(String url, T t, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, t).build().patchJson(), observer);

    }

    public static <T> void putObjJson(String url, T t, Observer observer) {
        HttpEmitter.emit(HttpUtil
                .newBuilder(url, t)
                .build()
                .putJson(), observer);
    }


}
