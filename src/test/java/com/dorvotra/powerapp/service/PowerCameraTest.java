/*
 * Drives the root page's pexCamera service through Robolectric and checks each job from the page
 * call to the JavaScript callback the page receives. Each test calls a PowerCamera method and
 * reads the intent that was started for a result. It then plays the part of the camera, gallery,
 * crop screen, scanner or permission screen, and hands the outcome back through receiveResult.
 * Last, it waits in script for the callback. The helpers build JPEGs of a known size, write them
 * where the capture intent points and measure the saved image. open runs before every test, so
 * controller, window and camera are set and the media provider is registered.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.dorvotra.powerapp.activity.IdenPhotoActivity;
import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.activity.MipcaActivityCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import permissions.PermissionFragment;

/** pexCamera's jobs as the root page (sid 1) calls them. */
@RunWith(RobolectricTestRunner.class)
public class PowerCameraTest {
    /**
     * Kept beside window so the denial test can pause and resume the activity, making it look at
     * its permissions again.
     */
    private ActivityController<WindowActivity> controller;
    private WindowActivity window;
    private PowerCamera camera;

    @Before
    public void open() {
        // The controller of the root window activity; the page inside it is what RootWindow.page
        // returns later.
        controller = RootWindow.open();
        window = controller.get();
        // The same PowerCamera object the page calls as pexCamera, so calling it here acts as a
        // page call from sid 1.
        camera = RootWindow.service("pexCamera");
        // Android's media store: a file:// camera output of an app below target 30 goes through it
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Grants camera and both storage permissions up front, so the jobs start their intent at once;
     * the denial test calls it only at its end, to show that a grant in settings starts the
     * camera.
     */
    private void grant() {
        shadowOf(window.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The page's last script once it contains fn (results from a background thread come a little later). */
    static String script(String fn) throws InterruptedException {
        // Stays null if the page has loaded nothing yet; it is returned as is, so a failing
        // assertEquals shows what the page last got.
        String url = null;
        // At most 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in all,
        // before giving up and returning whatever was last loaded.
        for (int i = 0; i < 100; i++) {
            RootWindow.idle();
            url = shadowOf(RootWindow.page()).getLastLoadedUrl();
            if (url != null && url.contains(fn)) break;
            Thread.sleep(50);
        }
        return url;
    }

    /** A JPEG of w x h with a left and a right half, as a camera or the gallery would give it. */
    static byte[] jpeg(int w, int h, int quality) {
        // Gives the image real detail, so the JPEG quality changes the file length; for w = 400,
        // columns 0 to 199 are red and the rest are mixed.
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The blue points where x*y is a multiple of 7 scatter over the right half, which a flat
        // colour would not do.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) bm.setPixel(x, y, x < w / 2 ? Color.RED : (x * y) % 7 == 0 ? Color.BLUE : Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    static File write(File f, byte[] data) throws Exception {
        // Creates nested folders such as DCIM under the cache directory; the result of mkdirs is
        // not checked.
        f.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(data);
        }
        return f;
    }

    /** The camera writes its picture to the file behind the output Uri it was given. */
    void shoot(Intent capture, byte[] data) throws Exception {
        // The EXTRA_OUTPUT Uri is looked up in the registered media provider; the row's first
        // column is the file path the camera is meant to fill. The cursor is used without a null
        // check, so the Uri must be one the provider knows.
        try (Cursor c = window.getContentResolver().query(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)) {
            c.moveToFirst();
            write(new File(c.getString(0)), data);
        }
    }

    static int[] size(File f) {
        // Decodes the saved picture to read its width and height; a file that does not decode
        // gives a null bitmap here.
        Bitmap bm = BitmapFactory.decodeFile(f.getPath());
        return new int[] {bm.getWidth(), bm.getHeight()};
    }

    // pexCamera.open: permission -> system camera (request 1) writing the file -> EXIF rotation and scale -> onPhoto("path")
    @Test
    public void openTakesAPhotoRotatedAndScaled() throws Exception {
        grant();
        File photo = new File(window.getExternalCacheDir(), "photos/new/a.jpg");
        // A scale of 100f is above 1, so it is a size in pixels for the long side, not a factor.
        camera.open(1, photo.getPath(), false, 80, 100f);
        ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(1, sent.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
        // open makes the missing photos/new folders before the camera runs, since the camera only
        // writes the file.
        assertTrue(photo.getParentFile().isDirectory());

        shoot(sent.intent, jpeg(400, 200, 90));
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Marks the picture as turned by 90 degrees: 400 x 200 turned upright is 200 x 400, and
        // bringing the long side 400 to 100 gives 50 x 100.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // The result intent is null; the picture reaches the service only through the file it
        // named.
        shadowOf(window).receiveResult(sent.intent, Activity.RESULT_OK, null);

        assertEquals("javascript:javascript:PowerCamera.onPhoto(\"" + photo.getPath() + "\");", script("onPhoto"));
        // turned upright, the long side brought to 100 px
        assertEquals(50, size(photo)[0]);
        assertEquals(100, size(photo)[1]);
    }

    // the camera wrote nothing: the page hears an empty path; a cancelled camera sends nothing
    @Test
    public void aPhotoThatIsNotThereAnswersEmpty() throws Exception {
        grant();
        File photo = new File(window.getExternalCacheDir(), "b.jpg");
        camera.open(1, photo.getPath(), false, 80, 100f);
        ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
        // Taken before the cancel, so the equality below proves a cancelled camera loads no
        // script.
        String before = shadowOf(RootWindow.page()).getLastLoadedUrl();
        shadowOf(window).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        RootWindow.idle();
        assertEquals(before, shadowOf(RootWindow.page()).getLastLoadedUrl());

        // With invalid image data no longer accepted, the never-written b.jpg gives no bitmap, so
        // the service answers with an empty path.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(window).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:javascript:PowerCamera.onPhoto(\"\");", script("onPhoto"));
    }

    // a scale up to 1 is a factor, not a size; a lower quality gives a smaller file
    @Test
    public void aScaleUpToOneIsAFactorAndQualitySetsTheCompression() throws Exception {
        grant();
        File photo = new File(window.getExternalCacheDir(), "c.jpg");
        long[] lengths = new long[2];
        // Both rounds reuse c.jpg with factor 0.5, so 400 x 200 becomes 200 x 100 each time; only
        // the quality differs.
        int[] qualities = {95, 10};
        for (int i = 0; i < 2; i++) {
            camera.open(1, photo.getPath(), false, qualities[i], 0.5f);
            ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
            shoot(sent.intent, jpeg(400, 200, 100));
            shadowOf(window).receiveResult(sent.intent, Activity.RESULT_OK, null);
            script("onPhoto");
            // Clears the page so the next round's script call waits for its own onPhoto and does
            // not see the previous one.
            RootWindow.page().loadUrl("about:blank");
            lengths[i] = photo.length();
            assertEquals(200, size(photo)[0]);
            assertEquals(100, size(photo)[1]);
        }
        // The second round, quality 10, must leave a shorter file than quality 95.
        assertTrue(lengths[1] < lengths[0]);
    }

    /** The gallery answers the media store's Uri of the picked file. */
    private File pick(ShadowActivity.IntentForResult sent, int w, int h) throws Exception {
        // The file is named after its width, so the two picks in one test land in different files;
        // it is scanned into the media store, and the resulting content Uri is the data the
        // gallery returns.
        File picked = write(new File(window.getExternalCacheDir(), "DCIM/" + w + ".jpg"), jpeg(w, h, 90));
        shadowOf(window).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().setData(MediaStore.scanFile(window.getContentResolver(), picked)));
        // The path the service is expected to save to, the same one the test passed to openAlbum.
        return new File(window.getExternalCacheDir(), "album.jpg");
    }

    // pexCamera.openAlbum: permission -> ACTION_PICK (request 4) -> the picked image scaled and saved -> onAlbum("path");
    // a second pick is scaled from the page's size again, not from the factor of the first
    @Test
    public void openAlbumSavesThePickedImageScaled() throws Exception {
        grant();
        File saved = new File(window.getExternalCacheDir(), "album.jpg");
        // openAlbum takes the save path last, unlike open, which takes it second.
        camera.openAlbum(1, 80, 100f, saved.getPath());
        ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(4, sent.requestCode);
        assertEquals(Intent.ACTION_PICK, sent.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sent.intent.getData());

        // 400 x 200 with the long side brought to 100 is 100 x 50; only the width is checked here.
        pick(sent, 400, 200);
        assertEquals("javascript:javascript:PowerCamera.onAlbum(\"" + saved.getPath() + "\");", script("onAlbum"));
        assertEquals(100, size(saved)[0]);

        // Reusing the first pick's factor of 0.25 would give 200 x 100 for 800 x 400; scaling to
        // 100 px again gives 100 x 50.
        pick(sent, 800, 400);
        assertEquals(100, size(saved)[0]);
        assertEquals(50, size(saved)[1]);
    }

    // pexCamera.openIdenPhoto: IdenPhotoActivity (request 1, SAVEPATH) -> shutter -> picture turned and saved -> OK -> onPhoto("path")
    @Test
    public void openIdenPhotoTakesAndSavesThePhoto() throws Exception {
        grant();
        File photo = new File(window.getExternalCacheDir(), "iden/card.jpg");
        camera.openIdenPhoto(1, photo.getPath(), false, 80, 100f);
        ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(1, sent.requestCode);
        assertEquals(photo.getPath(), sent.intent.getStringExtra("SAVEPATH"));

        // Built with the sent intent, so the activity reads the same SAVEPATH.
        IdenPhotoActivity iden = Robolectric.buildActivity(IdenPhotoActivity.class, sent.intent).setup().get();
        // Called directly so the activity opens its camera and starts the preview on this holder.
        iden.surfaceCreated(iden.surfaceview.getHolder());
        assertTrue(shadowOf(iden.camera).isPreviewing());
        // The use-photo button stays hidden until a picture has been taken.
        assertEquals(View.INVISIBLE, iden.usePhotoButton.getVisibility());
        iden.startButton.performClick();
        // the camera device delivers its JPEG to the callback the activity gave takePicture
        iden.rawPictureCallback.onPictureTaken(jpeg(400, 200, 90), iden.camera);
        assertEquals(View.VISIBLE, iden.usePhotoButton.getVisibility());
        assertEquals(View.INVISIBLE, iden.startButton.getVisibility());
        iden.usePhotoButton.performClick();
        assertTrue(iden.isFinishing());

        // Hands the activity's own result code and intent back to the window, as Android does when
        // it finishes.
        shadowOf(window).receiveResult(sent.intent, shadowOf(iden).getResultCode(), shadowOf(iden).getResultIntent());
        assertEquals("javascript:javascript:PowerCamera.onPhoto(\"" + photo.getPath() + "\");", script("onPhoto"));
        // front camera: turned by 270 degrees, then brought to 100 px
        assertEquals(50, size(photo)[0]);
        // 400 x 200 turned by 270 degrees is 200 x 400, and bringing the long side to 100 gives 50
        // x 100.
        assertEquals(100, size(photo)[1]);
    }

    // leaving the photo screen drops its surface; coming back opens the camera on the new surface
    @Test
    public void idenPhotoPreviewComesBackAfterLeavingTheScreen() {
        grant();
        ActivityController<IdenPhotoActivity> iden = Robolectric.buildActivity(IdenPhotoActivity.class,
                new Intent().putExtra("SAVEPATH", new File(window.getExternalCacheDir(), "iden/card.jpg").getPath())).setup();
        // One holder object stands for both the old and the new surface.
        android.view.SurfaceHolder holder = iden.get().surfaceview.getHolder();
        iden.get().surfaceCreated(holder);
        // The calls follow Android's order: pause, surface destroyed, stop, restart, resume, then
        // a new surface.
        iden.pause();
        iden.get().surfaceDestroyed(holder);
        iden.stop().restart().resume();
        iden.get().surfaceCreated(holder);
        assertTrue(shadowOf(iden.get().camera).isPreviewing());
    }

    // pexCamera.cut: system crop (request 3) on the file -> onCut("path")
    @Test
    public void cutCropsAndAnswersThePage() throws Exception {
        camera.cut(1, "/sdcard/x.jpg", 1, 1);
        ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(3, sent.requestCode);
        assertEquals("com.android.camera.action.CROP", sent.intent.getAction());
        assertEquals(Uri.parse("file:///sdcard/x.jpg"), sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The aspect arguments pass through as aspectX and aspectY extras.
        assertEquals(1, sent.intent.getIntExtra("aspectX", 0));
        shadowOf(window).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:javascript:PowerCamera.onCut(\"/sdcard/x.jpg\");", script("onCut"));
    }

    // pexCamera.scanQrCode: scanner (request 5) decodes a camera frame -> onScanCode("text"), quotes escaped for the page
    @Test
    public void scanQrCodeReadsTheCodeFromTheCameraFrames() throws Exception {
        camera.scanQrCode(1);
        ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(5, sent.requestCode);
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, sent.intent).setup().get();
        // The frame is sized from the scanner camera's own preview size, so the buffer matches
        // what the scanner expects.
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame: one luminance byte per pixel followed by half as many chroma bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A flat grey frame holds no code, so the scanner must keep running.
        java.util.Arrays.fill(frame, (byte) 200);
        shadowOf(scanner.camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());

        // The code is drawn 20 px smaller than the shorter side, leaving a 10 px margin from the
        // +10 offsets below.
        int side = Math.min(size.width, size.height) - 20;
        // The text holds double quotes so the callback must escape them for the page.
        BitMatrix code = new QRCodeWriter().encode("https://x.test/a?b=\"c\"", BarcodeFormat.QR_CODE, side, side);
        // Dark modules are written as luminance 10 into the luminance plane only, at row y + 10
        // and column x + 10; the chroma bytes stay at 200.
        for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) if (code.get(x, y)) frame[(y + 10) * size.width + x + 10] = 10;
        shadowOf(scanner.camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());

        shadowOf(window).receiveResult(sent.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Each quote comes back as a backslash and a quote inside the JavaScript string literal.
        assertEquals("javascript:javascript:PowerCamera.onScanCode(\"https://x.test/a?b=\\\"c\\\"\");", script("onScanCode"));
    }

    // a denial: the tip popup goes, the page hears nothing; on a permanent denial the fail popup's settings link
    // opens the app's settings, and a grant there starts the camera
    @Test
    public void aDeniedCameraShowsTheSettingsLinkAndThePageHearsNothing() throws Exception {
        String before = shadowOf(RootWindow.page()).getLastLoadedUrl();
        // No grant was made, so the service first goes through the permission fragment.
        camera.open(1, new File(window.getExternalCacheDir(), "d.jpg").getPath(), false, 80, 100f);
        RootWindow.idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // the fragment asks Android through the system's permission screen
        Intent ask = shadowOf(window).getNextStartedActivityForResult().intent;
        // The system permission screen is started for a result, so it is also the next started
        // activity.
        assertEquals(ask, shadowOf(window).getNextStartedActivity());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        PermissionFragment fragment = null;
        // Finds the PermissionFragment the service added to the window; if there were more than
        // one, the last would be used.
        for (Fragment f : window.getFragmentManager().getFragments()) if (f instanceof PermissionFragment) fragment = (PermissionFragment) f;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every asked permission is answered as denied, under request code 0.
        fragment.onRequestPermissionsResult(0, asked, denied);
        RootWindow.idle();

        assertFalse(tip.isShowing());
        // After the denial, no camera intent was started.
        assertNull(shadowOf(window).getNextStartedActivityForResult());
        assertEquals(before, shadowOf(RootWindow.page()).getLastLoadedUrl());
        Dialog fail = ShadowDialog.getLatestDialog();
        assertTrue(fail.isShowing());
        // The settings link lives in the fail popup's layout, under the library's R class.
        View setting = fail.findViewById(com.dorvotra.yygljar.R.id.tv_setting);
        setting.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(window).getNextStartedActivity().getAction());

        grant();
        // Pausing and resuming makes the window check again; with the permission now granted, the
        // camera starts with request 1.
        controller.pause().resume();
        assertEquals(1, shadowOf(window).getNextStartedActivityForResult().requestCode);
    }
}
