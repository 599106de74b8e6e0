/*
 * Gives a page access to one local SQLite database through LocalDatabaseHelper. open must run
 * first, and it binds the instance to a single database name; later open calls do nothing, even
 * with another name. Until open runs, execQuery returns an empty string and execSQL returns
 * retCode 1.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.dorvotra.powerapp.sysservice.AJAX_RET;

import app.shell.ActivityProvider;
import app.bridge.LocalDatabaseHelper;

import java.util.List;
import java.util.Map;

public class PowerDB extends ActivityProvider {
    /** sqlite连接 */
    public LocalDatabaseHelper database = null;

    @JavascriptInterface
    public String execQuery(int sid, final String sql) {
        if (database == null) {
            return "";
        }
        // Each row is a map, so the JSON is an array of objects.
        List<Map> cursor = database.query(sql);

        Gson g = new Gson();
        return g.toJson(cursor);
    }

    /**
     * 执行sql，返回执行结果
     */
    @JavascriptInterface
    public String execSQL(int sid, final String sql) {

        AJAX_RET ret = new AJAX_RET();
        if (database == null) {
            ret.setRetCode("1");
            ret.setMsg("尚未执行open，无法执行sql");
            return ret.toJson();
        }
        try {
            // Any exception becomes retCode 1 with its message; on success the AJAX_RET defaults
            // are returned.
            database.execute(sql);
        } catch (Exception e) {
            ret.setRetCode("1");
            ret.setMsg("执行发生异常：" + e.getMessage());
        }
        return ret.toJson();
    }

    @JavascriptInterface
    public void open(int sid, final String dbName) {
        if (database != null) {
            return;
        }
        Activity activity = this.getActivity(sid);

        database = new LocalDatabaseHelper(activity.getBaseContext(), dbName);

    }

}
