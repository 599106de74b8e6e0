/*
 * Static shortcuts for one HTTP request per call. Each method builds an HttpUtil builder from the
 * URL plus the body or params, optionally adds headers, calls build(), picks the verb and encoding
 * method, and hands the resulting Observable<String> to HttpEmitter.emit. That emit overload
 * always takes the asynchronous path, so the result reaches the observer on the main thread. The
 * call returns immediately. Observer is a raw type, so it receives whatever String the request
 * emits.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2.utils;

import com.meltavan.yyyfb.depend.sdk.retrofit2.HttpUtil;

import io.reactivex.Observer;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HttpManager {


    /**
     * The params map goes to the builder unchanged; how it is placed on the URL is decided by
     * HttpUtil's get().
     */
    public static void get(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params).build().get(), observer);

    }

    /**
     * Any object t is given to the builder and sent through postJson(); the overload below takes a
     * map instead of an object.
     */
    public static <T> void postObjJson(String url, T t, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, t)
                .build().postJson(), observer);
    }

    public static void postObjJson(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build().postJson(), observer);
    }

    /**
     * post() and postParam() take the same map; they differ only in the HttpUtil method chosen, so
     * pick the one that matches the server's expected encoding.
     */
    public static void post(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build()
                .post(), observer);
    }

    public static void postParam(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build()
                .postParam(), observer);
    }

    public static void postFile(String url, File file, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, file)
                .build()
                .postFile(), observer);
    }

    /**
     * The file list comes before the URL here, which selects a different newBuilder overload from
     * the (url, list) calls used for JSON lists.
     */
    public static void postFiles(String url, List<File> files, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(files, url)
                .build()
                .postFiles(), observer);
    }

    /**
     * Sends a params map and one file in a single request through postFilePar().
     */
    public static void postFilePar(String url, Map<String, Object> params, File file, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params, file)
                .build()
                .postFilePar(), observer);
    }

    /**
     * The list is the whole JSON body, through postListJson(); the delete, patch and put list
     * methods below follow the same pattern with their own verbs.
     */
    public static <T> void postListJson(String url, List<T> list, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, list)
                .build()
                .postListJson(), observer);
    }

    public static void delete(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build()
                .delete(), observer);
    }

    public static void deleteObjJson(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build()
                .deleteJson(), observer);
    }

    public static <T> void deleteListJson(String url, List<T> list, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, list)
                .build()
                .deleteListJson(), observer);
    }

    public static void patch(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build()
                .patch(), observer);
    }

    public static void patchObjJson(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build()
                .patchJson(), observer);
    }

    public static <T> void patchListJson(String url, List<T> list, Observer observer) {
        HttpEmitter.emit(
                HttpUtil.newBuilder(url, list)
                        .build()
                        .patchListJson(), observer);
    }

    public static void putObjJson(String url, Map<String, Object> params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build()
                .putJson(), observer);
    }

    public static <T> void putListJson(String url, List<T> list, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, list)
                .build()
                .putListJson(), observer);
    }

    /**
     * A ready-made String body is passed as the builder's second argument and sent through
     * postJson().
     */
    public static void postStringJson(String url, String params, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .build()
                .postJson(), observer);
    }

    /**
     * headers(headers) is applied to the builder before build(), so the headers belong to this
     * request only.
     */
    public static void post(String url, Map<String, Object> params, Map<String, String> headers, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params)
                .headers(headers)
                .build()
                .post(), observer);
    }

    /**
     * The extra fileName is passed to postFile(fileName); the overload above without it calls
     * postFile().
     */
    public static void postFile(String url, File file, String fileName, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, file)
                        .build()
                        .postFile(fileName),
                observer);
    }

    /**
     * Same reversed (files, url) builder order as the list overload above, plus a name handed to
     * postFiles(fileName).
     */
    public static void postFiles(String url, List<File> files, String fileName, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(files, url)
                        .build()
                        .postFiles(fileName),
                observer);
    }

    public static void postFilePar(String url, Map<String, Object> params, File file, String fileName, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params, file)
                .build()
                .postFilePar(fileName), observer);
    }

    /**
     * delete with custom headers; patch and put below use the same header pattern.
     */
    public static void delete(String url, Map<String, Object> params, Map<String, String> headers, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params).headers(headers)
                .build().delete(), observer);
    }

    /**
     * Object-body variant of deleteObjJson; patchObjJson and putObjJson below mirror it for their
     * verbs.
     */
    public static <T> void deleteObjJson(String url, T t, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, t).build().deleteJson(), observer);
    }

    public static void patch(String url, Map<String, Object> params, Map<String, String> headers, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, params).headers(headers)
                .build().patch(), observer);
    }

    public static <T> void patchObjJson(String url, T t, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, t).build().patchJson(), observer);
    }

    public static void put(String url, Map<String, Object> params, Map<String, String> headers, Observer observer) {
        HttpEmitter.emit(
                HttpUtil.newBuilder(url, params).headers(headers)
                        .build().put(), observer);
    }

    public static <T> void putObjJson(String url, T t, Observer observer) {
        HttpEmitter.emit(HttpUtil.newBuilder(url, t).build().putJson(), observer);
    }

}
