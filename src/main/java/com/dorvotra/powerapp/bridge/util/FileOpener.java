package com.dorvotra.powerapp.bridge.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Locale;

import app.download.MainApplication;

/**
 * Builds the intent that opens a local file in a viewer app chosen by the file's type.
 */
public class FileOpener {

    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MainApplication app = MainApplication.getInstance();
            uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        return intent;
    }
}
