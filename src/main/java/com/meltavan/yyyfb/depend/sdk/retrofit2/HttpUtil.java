/*
 * Builds HTTP requests through a Retrofit interface and returns each response body as an RxJava
 * Observable of String. A Builder collects the path, parameters, headers, client and payload (a
 * JSON string, a serialized object or list, one file, a file list, or a download URL). The private
 * constructor copies these and merges in the common headers from HttpConfigManager. Each request
 * method picks a body encoding (form string, JSON, multipart or query map) and calls the matching
 * WebApi method with the shared mHeaders. Every method except downloadFile then maps the response
 * string through HttpConfigManager's checker function when one is set.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2;

import android.net.Uri;

import com.meltavan.yyyfb.depend.sdk.retrofit2.client.IClient;
import com.meltavan.yyyfb.depend.sdk.retrofit2.client.impl.ClientFactory;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Title: HttpUtil工具类<br>
 * Description: 封装了get，post，delete方法<br>
 */
public class HttpUtil {

    public static final String TAG = "HttpUtil";

    /**
     * Retrofit proxy created once per instance from mClient; several request methods instead
     * create a fresh proxy from the same client on each call.
     */
    public final WebApi api;

    /**
     * Headers sent with every request from this instance; the JSON and form body helpers put
     * Content-Type into this map, so its contents can change between calls.
     */
    public Map<String, String> mHeaders;
    public Map<String, Object> mParams;
    public String mPath;
    /**
     * Prebuilt JSON body; when non-null it takes priority over mParams in getJsonRequestBody.
     */
    public String mJson;
    public boolean mUseCache;
    /**
     * Client that creates the WebApi proxies; fixed when the instance is built.
     */
    public IClient mClient;
    public File mFile;
    public List<File> mFiles;

    /**
     * Full URL used only by downloadFile, which ignores mPath.
     */
    public String mDownloadUrl;

    /**
     * Copies each builder field; maps and lists are the same objects the builder holds, not
     * copies.
     */
    private HttpUtil(Builder builder) {
        mHeaders = builder.mHeaders;
        mParams = builder.mParams;
        mPath = builder.mPath;
        mClient = builder.mClient;
        mUseCache = builder.mUseCache;
        mJson = builder.mJson;
        mFile = builder.mFile;
        mFiles = builder.mFiles;
        mDownloadUrl = builder.mDownloadUrl;
        api = mClient.create(WebApi.class);
        //添加公共header
        Map<String, String> extraHeaders = HttpConfigManager.getInstance().getExtraHeaders();
        // Common headers go in first and the request's own headers after, so a key present in both
        // keeps the request's value: common {X-App: a} with request {X-App: b} gives X-App: b.
        // When there are no common headers, the builder's own map is kept as is.
        if (extraHeaders != null) {
            Map<String, String> headers = new HashMap<>();
            headers.putAll(extraHeaders);
            headers.putAll(mHeaders);
            mHeaders = headers;
        }
    }

    /**
     * Serializes params into a flat JSON object whose values are all strings and skips any entry
     * with a null key or value, so {id=5, tag=null} gives {"id":"5"}.
     */
    private String generateParamJson(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value != null) {
                jsonObject.put(key, String.valueOf(value));
            }
        }
        return jsonObject.toJSONString();
    }


    /**
     * Joins non-null entries as key=value with '&', in map iteration order, each side URL-encoded.
     * For example, {a=1, b=null, c=x y} gives "a=1&c=x%20y", and a null or empty map gives "".
     */
    public static String generateParamString(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<String> stringList = new ArrayList<>(params.size());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value != null) {
                stringList.add(Uri.encode(key) + "=" + Uri.encode(String.valueOf(value)));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String param : stringList) {
            sb.append(param).append("&");
        }
        // Drops the '&' added after the last pair; if every entry was skipped the builder is empty
        // and "" is returned.
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    /**
     * Body for the *Json methods: the prebuilt mJson if present, otherwise mParams through
     * generateParamJson, so an empty parameter map yields "{}".
     */
    private RequestBody getJsonRequestBody() {
        mHeaders.put("Content-Type", "application/json; charset=UTF-8");
        String json = mJson == null ? generateParamJson(mParams) : mJson;
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
    }

    /**
     * Sends mJson unchanged, as produced by the list or string builders; unlike getJsonRequestBody
     * it never falls back to mParams.
     */
    private RequestBody getListJsonRequestBody() {
        mHeaders.put("Content-Type", "application/json; charset=UTF-8");
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), mJson);
    }

    /**
     * Body for delete, patch, post and put: parameters travel URL-encoded in the request body, not
     * in the query string.
     */
    private RequestBody getRequestBody() {
        mHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        String params = generateParamString(mParams);
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), params);
    }

    public static Builder newBuilder(String path, Map<String, Object> params) {
        return new Builder(path, params);
    }

    /**
     * DELETE with a form-encoded body; the checker function is read from HttpConfigManager when
     * this method runs, so a later change affects only Observables created afterwards.
     */
    public Observable<String> delete() {
        RequestBody body = getRequestBody();
        Observable<String> single = api.delete(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * DELETE with a JSON body from mJson or, if that is null, from mParams.
     */
    public Observable<String> deleteJson() {
        RequestBody body = getJsonRequestBody();
        Observable<String> single = api.delete(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * DELETE with the body taken verbatim from mJson.
     */
    public Observable<String> deleteListJson() {
        RequestBody body = getListJsonRequestBody();
        Observable<String> single = api.delete(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * Streams the file at mDownloadUrl with mHeaders; it returns a Retrofit Call, not an
     * Observable, and the checker function is not applied, so the caller runs the call and reads
     * the body itself.
     */
    public Call<ResponseBody> downloadFile() {
        return mClient.create(HttpUtil.WebApi.class).downloadFile(mHeaders, mDownloadUrl);
    }

    public Observable<String> get() {
        WebApi service = mClient.create(HttpUtil.WebApi.class);
        Map<String, Object> validateParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value != null) {
                validateParams.put(key, value);
            }
        }
        Observable<String> single = service.get(mHeaders, mPath, validateParams);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * PATCH with a form-encoded body built from mParams.
     */
    public Observable<String> patch() {
        RequestBody body = getRequestBody();
        Observable<String> single = api.patch(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * PATCH with a JSON body from mJson or mParams.
     */
    public Observable<String> patchJson() {
        RequestBody body = getJsonRequestBody();
        Observable<String> single = api.patch(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * PATCH with the body taken verbatim from mJson.
     */
    public Observable<String> patchListJson() {
        RequestBody body = getListJsonRequestBody();
        Observable<String> single = api.patch(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * POST with a form-encoded body; postParam puts parameters in the query string instead, and
     * postWithEncoded leaves the encoding to Retrofit.
     */
    public Observable<String> post() {
        RequestBody body = getRequestBody();
        Observable<String> single = api.post(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * Uploads mFile as one multipart part under the field name "file", with the file's own name as
     * the filename.
     */
    public Observable<String> postFile() {
        WebApi service = mClient.create(HttpUtil.WebApi.class);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", mFile.getName(), fileBody);
        Observable<String> single = service.postFile(mHeaders, mPath, part);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * Sends mFile as a "file" part followed by one text part for each parameter with a non-null
     * key and value, all in one multipart request.
     */
    public Observable<String> postFilePar() {
        WebApi service = mClient.create(HttpUtil.WebApi.class);
        List<MultipartBody.Part> parts = new ArrayList<>();
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);
        parts.add(MultipartBody.Part.createFormData("file", mFile.getName(), fileBody));
        if (mParams != null) {
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) {
                    parts.add(MultipartBody.Part.createFormData(key, String.valueOf(value)));
                }
            }
        }

        Observable<String> single = service.postFiles(mHeaders, mPath, parts);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * Uploads the files in mFiles, each under the field name "file".
     */
    public Observable<String> postFiles() {
        return this.postFiles("file");
    }

    /**
     * POST with a JSON body from mJson or, if that is null, from mParams.
     */
    public Observable<String> postJson() {
        RequestBody body = getJsonRequestBody();
        Observable<String> single = api.post(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * POST with the body taken verbatim from mJson, as set by the list or string builders.
     */
    public Observable<String> postListJson() {
        RequestBody body = getListJsonRequestBody();
        Observable<String> single = api.post(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    public Observable<String> postParam() {
        Map<String, Object> validateParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value != null) {
                validateParams.put(key, value);
            }
        }
        Observable<String> single = api.post(mHeaders, mPath, validateParams);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * Retrofit form-encodes mParams as fields itself; the map is passed as is, without the null
     * filtering or generateParamString used elsewhere.
     */
    public Observable<String> postWithEncoded() {
        Observable<String> single = mClient.create(HttpUtil.WebApi.class).postWithEncoded(mHeaders, mPath, mParams);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * PUT with a form-encoded body built from mParams.
     */
    public Observable<String> put() {
        RequestBody body = getRequestBody();
        Observable<String> single = api.put(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * PUT with a JSON body from mJson or mParams.
     */
    public Observable<String> putJson() {
        RequestBody body = getJsonRequestBody();
        Observable<String> single = api.put(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * PUT with the body taken verbatim from mJson.
     */
    public Observable<String> putListJson() {
        RequestBody body = getListJsonRequestBody();
        Observable<String> single = api.put(mHeaders, mPath, body);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * Retrofit declarations for each verb; every path parameter is marked encoded, so a value such
     * as "user/list" is inserted with its slash unescaped.
     */
    interface WebApi {
        @GET("{path}")
        Observable<String> get(@HeaderMap Map<String, String> headers,
                      @Path(value = "path", encoded = true) String path,
                      @QueryMap Map<String, Object> params);

        @HTTP(method = "DELETE", path = "{path}", hasBody = true)
        Observable<String> delete(@HeaderMap Map<String, String> headers,
                         @Path(value = "path", encoded = true) String path,
                         @Body RequestBody body);

        /**
         * Overload used by postParam: parameters go into the query string and no body is sent.
         */
        @POST("{path}")
        Observable<String> post(@HeaderMap Map<String, String> headers,
                       @Path(value = "path", encoded = true) String path,
                       @QueryMap Map<String, Object> params);

        /**
         * Overload used by the POST methods that send a prepared RequestBody.
         */
        @POST("{path}")
        Observable<String> post(@HeaderMap Map<String, String> headers,
                       @Path(value = "path", encoded = true) String path,
                       @Body RequestBody body);

        @PUT("{path}")
        Observable<String> put(@HeaderMap Map<String, String> headers,
                      @Path(value = "path", encoded = true) String path,
                      @Body RequestBody body);

        @PATCH("{path}")
        Observable<String> patch(@HeaderMap Map<String, String> headers,
                        @Path(value = "path", encoded = true) String path,
                        @Body RequestBody body);

        /**
         * 通过field方式传递参数
         */
        @FormUrlEncoded
        @POST("{path}")
        Observable<String> postWithEncoded(@HeaderMap Map<String, String> headers,
                                  @Path(value = "path", encoded = true) String path,
                                  @FieldMap Map<String, Object> params);

        /**
         * Single-part multipart upload used by both postFile methods.
         */
        @Multipart
        @POST("{path}")
        Observable<String> postFile(@HeaderMap Map<String, String> headers,
                           @Path(value = "path", encoded = true) String path,
                           @Part MultipartBody.Part part);


        /**
         * Multipart upload of a prepared part list, used by the postFilePar and postFiles methods.
         */
        @Multipart
        @POST("{path}")
        Observable<String> postFiles(@HeaderMap Map<String, String> headers,
                            @Path(value = "path", encoded = true) String path,
                            @Part List<MultipartBody.Part> partList);


        /**
         * 按完整URL以流的方式下载文件
         */
        @GET
        @Streaming
        Call<ResponseBody> downloadFile(@HeaderMap Map<String, String> headers,
                                        @Url String url);

    }

    /**
     * Chosen for any argument that is not a String, a List or exactly a Map<String, Object>; a
     * Map<String, String>, for example, lands here and is serialized to JSON by Gson instead of
     * becoming parameters.
     */
    public static <T> Builder newBuilder(String path, T t) {
        return new Builder(path, t);
    }

    /**
     * The JSON string is stored as is and sent unchanged by the *Json methods.
     */
    public static Builder newBuilder(String path, String json) {
        return new Builder(path, json);
    }

    /**
     * Serializes the list with Gson for the *ListJson methods; a null list becomes an empty
     * string.
     */
    public static <T> Builder newBuilder(String path, List<T> list) {
        return new Builder(path, list);
    }

    /**
     * Pairs a file with parameters for postFilePar, which sends them as text parts beside the
     * file.
     */
    public static Builder newBuilder(String path, Map<String, Object> params, File file) {
        return new Builder(path, params, file);
    }

    public static Builder newBuilder(String path, File file) {
        return new Builder(path, file);
    }

    public static Builder newBuilder(List<File> file, String path) {
        return new Builder(file, path);
    }

    /**
     * Sets only the download URL, headers and the upload-file client; the path stays null.
     */
    public static Builder newBuilder(String url) {
        return new Builder(url);
    }

    /**
     * Copies path, parameters, headers, client and cache flag but not the JSON, files or URL; the
     * header map is shared, not copied, and already holds the merged common headers plus any
     * Content-Type added by earlier calls.
     */
    public static Builder newBuilder(HttpUtil httpUtil) {
        Builder builder = new Builder(httpUtil.mPath, httpUtil.mParams);
        builder.mHeaders = httpUtil.mHeaders;
        builder.mClient = httpUtil.mClient;
        builder.mUseCache = httpUtil.mUseCache;
        return builder;
    }

    /**
     * Holds request settings until build(); every constructor starts with an empty header map and
     * ClientFactory's common client, except the URL constructor, which takes the upload-file
     * client.
     */
    public static final class Builder<T> {
        public Map<String, String> mHeaders;
        public Map<String, Object> mParams;
        public String mPath;
        public boolean mUseCache;
        public IClient mClient;
        public String mJson;
        public File mFile;
        public String mDownloadUrl;
        public List<File> mFiles;

        private Builder(String path, Map<String, Object> params) {
            this.mPath = path;
            // A null map becomes an empty one so the request methods can iterate mParams.
            this.mParams = params == null ? new HashMap<String, Object>() : params;
            this.mHeaders = new HashMap<String, String>();
            this.mClient = ClientFactory.getCommonClient();
        }

        private Builder(String path, T t) {
            this.mPath = path;
            // HTML escaping is off, so characters such as '<', '>' and '=' are written literally
            // rather than as Unicode escapes; a null object leaves mJson null, and the JSON body
            // then falls back to the empty mParams as "{}".
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            this.mJson = t == null ? null : gson.toJson(t);
            this.mParams = new HashMap<String, Object>();
            this.mHeaders = new HashMap<String, String>();
            this.mClient = ClientFactory.getCommonClient();
        }

        private Builder(String path, String json) {
            this.mPath = path;
            this.mJson = json;
            this.mParams = new HashMap<String, Object>();
            this.mHeaders = new HashMap<String, String>();
            this.mClient = ClientFactory.getCommonClient();
        }

        private Builder(String path, List<T> list) {
            this.mPath = path;
            // Uses a default Gson, so unlike the object constructor HTML characters are escaped.
            this.mJson = list == null ? "" : new Gson().toJson(list);
            this.mHeaders = new HashMap<String, String>();
            this.mClient = ClientFactory.getCommonClient();
        }

        private Builder(String path, File file) {
            this.mPath = path;
            this.mHeaders = new HashMap<String, String>();
            this.mClient = ClientFactory.getCommonClient();
            this.mFile = file;
        }


        private Builder(String path, Map<String, Object> params, File file) {
            this.mPath = path;
            // Unlike the map-only constructor, a null params stays null; postFilePar checks for
            // that before iterating.
            this.mParams = params;
            this.mHeaders = new HashMap<String, String>();
            this.mClient = ClientFactory.getCommonClient();
            this.mFile = file;
        }

        private Builder(List<File> file, String path) {
            this.mPath = path;
            this.mHeaders = new HashMap<String, String>();
            this.mClient = ClientFactory.getCommonClient();
            this.mFiles = file;
        }

        private Builder(String url) {
            this.mHeaders = new HashMap<String, String>();
            this.mClient = ClientFactory.getUploadFileClient();
            this.mDownloadUrl = url;
        }

        /**
         * Replaces the whole header map rather than adding to it; these headers still override
         * common headers of the same name when build() merges them.
         */
        public Builder headers(Map<String, String> headers) {
            this.mHeaders = headers;
            return this;
        }

        public Builder useCache(boolean useCache) {
            this.mUseCache = useCache;
            return this;
        }

        /**
         * Must be set before build(), because the HttpUtil constructor copies the client and
         * creates its WebApi proxy from it.
         */
        public Builder client(IClient client) {
            this.mClient = client;
            return this;
        }


        public HttpUtil build() {
            return new HttpUtil(this);
        }

    }

    /**
     * Same upload as postFile but under the given field name.
     */
    public Observable<String> postFile(String name) {
        WebApi service = mClient.create(HttpUtil.WebApi.class);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData(name, mFile.getName(), fileBody);
        Observable<String> single = service.postFile(mHeaders, mPath, part);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    public Observable<String> postFiles(String name) {
        WebApi service = mClient.create(HttpUtil.WebApi.class);
        List<MultipartBody.Part> parts = new ArrayList<>();
        // Each file becomes its own part under the same field name; a null or empty list adds no
        // parts.
        if(null != mFiles && mFiles.size()>0) {
            for (File file : mFiles) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                parts.add(MultipartBody.Part.createFormData(name, file.getName(), fileBody));
            }
        }
        Observable<String> single = service.postFiles(mHeaders, mPath, parts);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }

    /**
     * Same as postFilePar but the file part uses the given field name.
     */
    public Observable<String> postFilePar(String name) {
        WebApi service = mClient.create(HttpUtil.WebApi.class);
        List<MultipartBody.Part> parts = new ArrayList<>();
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);
        parts.add(MultipartBody.Part.createFormData(name, mFile.getName(), fileBody));
        if (mParams != null) {
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) {
                    parts.add(MultipartBody.Part.createFormData(key, String.valueOf(value)));
                }
            }
        }

        Observable<String> single = service.postFiles(mHeaders, mPath, parts);
        if (HttpConfigManager.getInstance().getCheckerFunction() != null) {
            single = single.map(HttpConfigManager.getInstance().getCheckerFunction());
        }
        return single;
    }
}
