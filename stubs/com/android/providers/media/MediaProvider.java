// Stand-in for Android's media provider (authority "media"): "scan_file" indexes a file and answers its content Uri
// (the platform asks this for the file:// output an app below target 30 gives the camera); the Uri reads back the
// file's path (_data).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.concurrent.CopyOnWriteArrayList;

public class MediaProvider extends ContentProvider {
    /** Indexed paths; a path's id is its position plus one. */
    private final CopyOnWriteArrayList<String> paths = new CopyOnWriteArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!MediaStore.SCAN_FILE_CALL.equals(method) || arg == null) {
            return null;
        }
        paths.addIfAbsent(arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), paths.indexOf(arg) + 1));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        long id = ContentUris.parseId(uri);
        if (id >= 1 && id <= paths.size()) {
            c.addRow(new Object[] {paths.get((int) id - 1)});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
