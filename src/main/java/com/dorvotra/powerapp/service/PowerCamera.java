/*
 * Lets a WebView page use the camera, photo album, system crop and QR scanner through
 * JavaScript-callable methods. Each launcher stores the request's callback id and options in
 * fields or in params, then starts an activity or a permission request. The result comes back
 * through handleAlbumResult, handleScanResult or notifyCut, which read those same fields and queue
 * a PowerCamera.onAlbum, onScanCode or onCut call on that id's WebView. Because this state lives
 * in single fields, a second request of the same kind started before the first one returns
 * overwrites it.
 */
package com.dorvotra.powerapp.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.mining.app.zxing.activity.MipcaActivityCapture;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.yygljar.R;

import app.download.MainApplication;
import app.bridge.CameraCaptureCallback;
import app.bridge.GalleryPickCallback;
import app.bridge.IdenPhotoCallback;
import app.bridge.PhotoProcessRunnable;
import app.ui.Logger2;
import app.ui.PermissionRequester;
import app.shell.ActivityProvider;

import permissions.PermissionRequest;
import permissions.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerCamera extends ActivityProvider {

    /** 回调id：向html返回值时，表明是哪个调用 */
    public int callbackId = -1;

    /** 新照片保存路径 */
    public String imagePath = "";

    public boolean orgImg = false;
    
    /**
     * The image handed to cut; the crop writes back to this same file, and notifyCut reports it.
     */
    public String cutPath = "";
    
    /**
     * Target file for the JPEG that handleAlbumResult writes; openAlbum sets it.
     */
    public String savePath = "";

    
    /**
     * Above 1 it is the wanted longest side in pixels; at or below 1 it is used directly as the
     * scale factor.
     */
    public float scale;
    
    /**
     * JPEG quality passed to Bitmap.compress, from 0 to 100.
     */
    public int quality;

    /** 日志对象 */
    public Logger logger;

    /** 参数表 */
    public Map params;

    /**
     * 构造器
     */
    public PowerCamera()
    {
        this.logger = LoggerFactory.getLogger(PowerCamera.class);
        this.params = new HashMap();
    }

    /**
     * 使用系统相机的裁剪功能
     */
    @JavascriptInterface
    public void cut(int sId, String srcImg, int aspectX, int aspectY) {
    	this.cutPath = srcImg;
    	this.callbackId = sId;
        // The crop output URI is the source itself, so the cropped image replaces the original
        // file.
        Uri uri = Uri.parse("file://" + srcImg);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect extras are added only when their sum is positive; 0,0 leaves the crop free.
        if(aspectX + aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        // With return-data false, the crop delivers its result only through the output file, not
        // as an in-memory bitmap.
        intent.putExtra("return-data", false);
        // Request code 3 identifies the crop when its result returns.
        this.getActivity(sId).startActivityForResult(intent, 3);
    }
    
    /**
     * 从图库选取图片返回
     */
    public void handleAlbumResult(final Intent data) {
        // A null intent is ignored, and the page then gets no callback.
        if (data != null) {

            Uri uri = data.getData();

            String path = null;
            // Content URIs are resolved to a file path through the MediaStore DATA column; file
            // URIs just lose their scheme.
            if (!uri.toString().startsWith("file")) {
                String[] projection = { MediaStore.Images.Media.DATA };
                ContentResolver cr = MainApplication.getInstance()
                        .getContentResolver();
                Cursor cursor = cr.query(uri, projection, null, null, null);
                cursor.moveToFirst();
                int column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
                cursor.close();
            } else {
                path = uri.toString().replaceFirst("file://", "");
            }
            try {
                // Decoding turns escapes such as %20 from a file URI back into the real characters
                // of the path.
                path = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger2.logException(e);
            }
            Bitmap bm = BitmapFactory.decodeFile(path, null);
            // 旋转图片
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                Logger2.logException(e);
            }
            int degree = 0;
            if(exif != null) {
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // Only pure rotations are applied; any other orientation value, including mirrored
                // ones, leaves degree at 0.
                switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                default:
                }
            }
            Matrix rotContentMatrix = new Matrix();
            if(degree != 0) rotContentMatrix.postRotate(degree);
            float scale = this.scale;
            // Example: a scale of 800 on a 4000x3000 image gives 800/4000 = 0.2, so the result is
            // 800x600; a scale of 0.5 would simply halve it.
            if(scale > 1.0f) {
                if(bm.getWidth() > bm.getHeight()) {
                	scale = scale / bm.getWidth();
                } else {
                	scale = scale / bm.getHeight();
                }
            }
            rotContentMatrix.postScale(scale, scale);
            // The matrix rotates and scales in a single filtered copy.
            bm = Bitmap.createBitmap(bm, 0, 0,
                    bm.getWidth(), bm.getHeight(), rotContentMatrix, true);
            // If saving fails, the page is not notified.
            if(! saveBitmap(bm, this.savePath, quality)) {
                return;
            }
            final String imgPath = savePath;
            ((WindowActivity) getActivity(callbackId)).enqueueExecScriptOnView(
                    MainApplication.getInstance().getServiceManager()
                            .getWebView(callbackId), "javascript:PowerCamera.onAlbum(\"" + imgPath
                            + "\");");
        }
    }

    /**
     * 扫描二维码返回扫描结果
     */
    public void handleScanResult (final Intent data) {
        if (data != null) {
            String result = data.getExtras().getString("result");
            // 转义后作为js字符串字面量传给页面
            result = result.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
            result = result.replaceAll("\"", "\\\\\"");

            WindowActivity activity = (WindowActivity) getActivity(callbackId);
            // Without a live WindowActivity the result is dropped.
            if(activity == null) {
                return;
            }
            try {
                activity.enqueueExecScriptOnView(
                        MainApplication.getInstance().getServiceManager().getWebView(this.callbackId), "javascript:PowerCamera.onScanCode(\"" + result + "\");");

            } catch(Exception e) {
                Logger2.logException(e);
            }
        }
    }
    
    /**
     * 启动系统相机
     */
    @JavascriptInterface
    public void open(int sId, String imagePath, boolean bOrgImg, int quality, float scale) {

        // open keeps its options only in params, not in the fields the album flow reads;
        // CameraCaptureCallback receives this instance.
        this.params.put("sid", sId);
        this.params.put("activity", this.getActivity(sId));
        this.params.put("savePath", imagePath);
        this.params.put("bOrgImg", bOrgImg);
        this.params.put("quality", quality);
        this.params.put("scale", scale);
        // Camera and storage permissions are requested together, with PermissionRequester showing
        // the explanation string; what follows the grant is up to CameraCaptureCallback.
        PermissionRequest.with(this.getActivity(sId))
                .permission("android.permission.CAMERA")
                .permission(Permission.Group.STORAGE)
                .interceptor(new PermissionRequester()
                        .setDescriptionResId(R.string.permissionCameraExplain))
                .request(new CameraCaptureCallback(this));
    }
    

    @JavascriptInterface
    public void openAlbum(int callbackId, int quality, float scale,
            String savePath) {
        // handleAlbumResult reads these fields later, so they must be set before the picker
        // returns.
        this.callbackId = callbackId;
        this.savePath = savePath;//保存路径
        this.quality = quality;
        this.scale = scale;
        this.params.put("sid", callbackId);
        this.params.put("activity", this.getActivity(callbackId));
        
        PermissionRequest.with(this.getActivity(callbackId)).permission("android.permission.CAMERA")
            .permission(Permission.Group.STORAGE)
            .interceptor(new PermissionRequester()
                .setDescriptionResId(R.string.permissionCameraExplain)
                    ).request(new GalleryPickCallback(this));
        
    }

    /**
     * 启动系统相机(身份证拍照)
     */
    @JavascriptInterface
    public void openIdenPhoto(int sid, String imagePath, boolean bOrgImg, int quality, float scale) {

        // Unlike open, the ID photo options go straight into the callback rather than into this
        // object's state.
        PermissionRequest.with(this.getActivity(sid))
            .permission("android.permission.CAMERA")
            .permission(Permission.Group.STORAGE)
            .interceptor(new PermissionRequester()
                .setDescriptionResId(R.string.permissionCameraExplain))
            .request(
                    new IdenPhotoCallback(this, imagePath, sid,
                            bOrgImg, quality, scale));
    }

    /**
     * 摄像头扫描二维码
     */
    @JavascriptInterface
    public void scanQrCode(int sId) {
        // handleScanResult answers to this callback id, and request code 5 marks the scan result.
        this.callbackId = sId;
        Intent intent = new Intent(this.getActivity(sId), MipcaActivityCapture.class);

        this.getActivity(sId).startActivityForResult(intent, 5);
    }
    
    public void notifyCut() {
        ((WindowActivity) getActivity(callbackId)).enqueueExecScriptOnView(
                MainApplication.getInstance().getServiceManager()
                        .getWebView(callbackId), "javascript:PowerCamera.onCut(\"" + cutPath
                        + "\");");
    }
    
    /**
     * Runs PhotoProcessRunnable on a new thread and returns at once without waiting for it.
     */
    public void compressInBackground() {
        final PowerCamera camera = this;
        final Runnable r = new PhotoProcessRunnable(camera);
        Thread t = new Thread(r);
        t.start();
    }
    
    /**
     * Writes bm as a JPEG to savePath, overwriting any existing file. Returns true on success, or
     * false after logging an IOException.
     */
    public boolean saveBitmap(Bitmap bm, String savePath, int quality)
    {
        FileOutputStream fos = null;
        File file = new File(savePath);
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
           fos.flush();
           fos.close();
           return true;
        } catch (IOException exception) {
            Logger2.errorWithThrowable("error", "压缩图片失败", exception);
        } finally {
            // Closes the stream if an exception left it open.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}
