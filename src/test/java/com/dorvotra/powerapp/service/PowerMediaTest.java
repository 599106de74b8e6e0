/*
 * Drives pexVideo, pexVoice and pexLocation through Robolectric shadows and checks the script the
 * root page last loaded, or the state of the recording activity. Each test calls a service method
 * or builds RecordVideoActivity directly. It then plays the part of the recorder, media player,
 * camera surface or location manager, including their listener calls and errors. Surface callbacks
 * are called by hand in the order Android would call them. The voice and location tests move the
 * main looper's clock with idleFor to reach timed events. open runs before every test, so window
 * is set.
 */
package com.dorvotra.powerapp.service;

import static com.dorvotra.powerapp.service.PowerCameraTest.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.dorvotra.powerapp.activity.RecordVideoActivity;
import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.WindowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** pexVideo, pexVoice and pexLocation as the root page (sid 1) calls them. */
@RunWith(RobolectricTestRunner.class)
public class PowerMediaTest {
    private WindowActivity window;

    @Before
    public void open() {
        // Opens the root window with its page; the services are looked up from that page in each
        // test.
        window = RootWindow.open().get();
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due, so timed callbacks fire
     * without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String page() {
        // Idles first, so scripts posted to the looper are loaded before the last url is read.
        RootWindow.idle();
        return shadowOf(RootWindow.page()).getLastLoadedUrl();
    }

    // pexVideo.open(sid, duration, quality): permission -> RecordVideoActivity (request 2) records with the
    // quality and the time limit -> OK -> onGetVideo("path")
    @Test
    public void openRecordsAVideo() throws Exception {
        shadowOf(window.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PowerVideo video = RootWindow.service("pexVideo");
        // Arguments are sid, a time limit in seconds and a quality, passed on as the timeLimit and
        // quality extras.
        video.open(1, 15, 3);
        ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(2, sent.requestCode);
        assertEquals(3, sent.intent.getIntExtra("quality", 0));
        assertEquals(15, sent.intent.getIntExtra("timeLimit", 0));

        RecordVideoActivity rec = Robolectric.buildActivity(RecordVideoActivity.class, sent.intent).setup().get();
        assertEquals(0, rec.cameraId); // R.string.cameratype
        // Called by hand, so the activity opens its camera and previews on this holder.
        rec.surfaceCreated(rec.surfaceview.getHolder());
        assertTrue(rec.previewing);
        rec.startButton.performClick();
        assertTrue(rec.recording);
        MediaRecorder recorder = rec.recorder;
        // Quality 3 sets 3,000,000 bits per second here; quality 2 in the next test sets 750,000.
        assertEquals(3000000, shadowOf(recorder).getVideoEncodingBitRate());
        // The 15 s limit becomes 15000 ms on the recorder.
        assertEquals(15000, shadowOf(recorder).getMaxDuration());
        // The recorder writes to videoPath, the path the page gets at the end.
        assertEquals(rec.videoPath, shadowOf(recorder).getOutputPath());
        assertEquals(View.VISIBLE, rec.stopButton.getVisibility());
        // the recorder reaches the time limit and stops by itself
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals("录像完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, rec.recOkButton.getVisibility());
        // The OK button sets the activity's result, which is passed back to the window below.
        rec.recOkButton.performClick();

        shadowOf(window).receiveResult(sent.intent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        assertEquals("javascript:javascript:PowerVideo.onGetVideo(\"" + rec.videoPath + "\");", page());
        assertTrue(rec.videoPath.endsWith("/powervideo.mp4"));
    }

    // a recorder error stops the recording with a toast; without a time limit none is set
    @Test
    public void aRecorderErrorStopsTheRecording() {
        // No timeLimit extra, so the recorder's max duration stays 0.
        Intent intent = new Intent(window, RecordVideoActivity.class).putExtra("quality", 2);
        RecordVideoActivity rec = Robolectric.buildActivity(RecordVideoActivity.class, intent).setup().get();
        rec.surfaceCreated(rec.surfaceview.getHolder());
        rec.startButton.performClick();
        // Kept because the activity clears its field on error; the old reference lets the test
        // check that it was released.
        MediaRecorder recorder = rec.recorder;
        assertEquals(750000, shadowOf(recorder).getVideoEncodingBitRate());
        assertEquals(0, shadowOf(recorder).getMaxDuration());
        shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertEquals("录制出错", ShadowToast.getTextOfLatestToast());
        assertNull(rec.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    // leaving the recorder and coming back reopens the camera on the new surface, and it records
    @Test
    public void comingBackReopensTheCameraWithItsPreview() {
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        RecordVideoActivity rec = controller.get();
        SurfaceHolder holder = rec.surfaceview.getHolder();
        rec.surfaceCreated(holder);
        // The surface goes after pause and stop, and a new one comes only after resume, as on a
        // real return to the screen.
        controller.pause().stop();
        rec.surfaceDestroyed(holder);
        controller.restart().start().resume();
        rec.surfaceCreated(holder);
        // previewing must match whether a camera is held.
        assertEquals(rec.previewing, rec.camera != null);
        assertTrue(rec.previewing);
        // The preview must run on the holder of the new surface.
        assertEquals(holder, shadowOf(rec.camera).getPreviewDisplay());
        rec.startButton.performClick();
        assertTrue(rec.recording);
    }

    // leaving while recording ends the recording before the camera goes
    @Test
    public void leavingWhileRecordingStopsTheRecording() {
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        RecordVideoActivity rec = controller.get();
        rec.surfaceCreated(rec.surfaceview.getHolder());
        rec.startButton.performClick();
        MediaRecorder recorder = rec.recorder;
        // Pause alone must stop and release the recorder and leave the OK button showing.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.VISIBLE, rec.recOkButton.getVisibility());
    }

    // a recording that cannot start (no camera yet) says so and releases its recorder
    @Test
    public void aRecordingThatCannotStartReleasesItsRecorder() {
        RecordVideoActivity rec = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        // No surfaceCreated call was made, so there is no camera and the start fails.
        rec.startButton.performClick();
        assertEquals("录制出错", ShadowToast.getTextOfLatestToast());
        assertNull(rec.recorder);
        // The start button stays visible so recording can be tried again.
        assertEquals(View.VISIBLE, rec.startButton.getVisibility());
    }

    // pexVideo.play hands the file to a video player
    @Test
    public void playOpensTheVideoInAPlayer() {
        PowerVideo video = RootWindow.service("pexVideo");
        video.play(1, "/sdcard/v.mp4");
        Intent view = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("file:///sdcard/v.mp4"), view.getData());
        assertEquals("video/mp4", view.getType());
    }

    // pexVoice.record then stopRecord -> onGetVoice("path"); a recorder error -> onGetVoice("")
    @Test
    public void recordGivesTheRecordedFileAndAnErrorAnEmptyPath() {
        PowerVoice voice = RootWindow.service("pexVoice");
        // Records from the microphone into record.3gp in the external cache directory.
        voice.record(1);
        MediaRecorder recorder = voice.recorder;
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        String path = new File(window.getExternalCacheDir(), "record.3gp").getAbsolutePath();
        assertEquals(path, shadowOf(recorder).getOutputPath());
        // Stopping clears the recorder field and answers the page with the file's path.
        voice.stopRecord(1);
        assertNull(voice.recorder);
        assertEquals("javascript:javascript:PowerVoice.onGetVoice(\"" + path + "\");", page());

        voice.record(1);
        recorder = voice.recorder;
        // An error clears the recorder and answers an empty path.
        shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertNull(voice.recorder);
        assertEquals("javascript:javascript:PowerVoice.onGetVoice(\"\");", page());
    }

    // pexVoice.play -> onPlayEnd() when the sound ends, and also when it cannot be played; stopPlay stops it
    @Test
    public void playEndsWithOnPlayEnd() {
        PowerVoice voice = RootWindow.service("pexVoice");
        // Registers a sound of 3000 ms with no preparation delay for this path, so the shadow
        // player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.3gp"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        voice.play(1, "/sdcard/a.3gp");
        assertTrue(voice.player.isPlaying());
        // A blank page at 2000 ms shows that nothing is sent before the end; at 3500 ms, past
        // 3000, onPlayEnd has come.
        RootWindow.page().loadUrl("about:blank");
        idleFor(2000);
        assertEquals("about:blank", page());
        idleFor(1500);
        assertEquals("javascript:javascript:PowerVoice.onPlayEnd();", page());

        voice.play(1, "/sdcard/a.3gp");
        // Stopping releases the player and clears the field.
        voice.stopPlay(1);
        assertNull(voice.player);

        // Makes setting this path as the data source throw, which the service still answers with
        // onPlayEnd.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.3gp"), new IOException("unreadable"));
        RootWindow.page().loadUrl("about:blank");
        voice.play(1, "/sdcard/bad.3gp");
        assertEquals("javascript:javascript:PowerVoice.onPlayEnd();", page());
    }

    // pexLocation.openLocation: the device's fix, in GCJ-02 with its address, every 5 s -> PowerGPS.onChange(...); closeLocation stops it
    @Test
    public void openLocationReportsEveryScanSpanUntilClosed() {
        shadowOf(window.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) window.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the simulated fix to reach listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街");
        address.setLocality("北京市");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        // A fixed time makes the formatted time predictable; the pattern below accepts two day
        // values and any hour, with minutes and seconds fixed.
        fix.setTime(1700000000000L);

        PowerLocation location = RootWindow.service("pexLocation");
        location.openLocation(1);
        // The service's geocoder shadow returns this address for its lookup.
        shadowOf(location.locationClient.geocoder).setFromLocation(Collections.singletonList(address));
        shadowOf(lm).simulateLocation(fix);
        // Blank, so the next read shows only the report made within the 5 s span.
        RootWindow.page().loadUrl("about:blank");
        idleFor(5000);
        String js = page();
        // The coordinates must be shifted from the raw fix: 39.9087 and 116.3975 are reported as
        // 39.91... and 116.40..., followed by the address line, locality and time.
        assertTrue(js, js.matches("javascript:javascript:PowerGPS\\.onChange\\(39\\.91\\d*,116\\.40\\d*,"
                + "'北京市东城区东长安街','北京市','2023-11-1[45] \\d\\d:13:20'\\);"));

        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf(lm).simulateLocation(fix);
        // The new fix 31.2304 is reported as 31.22... after the next 5 s span.
        idleFor(5000);
        assertTrue(page().startsWith("javascript:javascript:PowerGPS.onChange(31.22"));

        location.closeLocation(1);
        RootWindow.page().loadUrl("about:blank");
        // Two full spans pass after closeLocation with the page left blank, so no report was made.
        idleFor(10000);
        assertEquals("about:blank", page());
    }
}
