/*
 * Runs one face liveness session on a full-screen camera preview and returns its outcome to the
 * calling activity as a result Intent. onCreate reads options from the launching Intent, builds a
 * LivenessDetector from a license and camera settings, lays out the views and sets up a sound
 * player. onResume turns the action-digit string into ActionConfig entries and starts detection,
 * with this activity as the LivenessCallback. The detector's callbacks then drive tips, per-action
 * guide animations, sounds and a progress thread, and end the session through one of three finish
 * methods. A shared finished flag lets only the first ending set a result, and onPause cancels any
 * session still open.
 */
package com.dravelin.ivs.easy.app;

import app.sign.player.ResUtil;
import app.sign.player.ScreenUtils;
import app.sign.player.SignMediaPlayer;
import app.sign.player.ValueUtils;
import app.sign.player.YuvRenderer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.FaceType;
import com.dravelin.ivs.alg.LiveConfig;
import com.dravelin.ivs.alg.LiveException;
import com.dravelin.ivs.alg.LiveStatus;
import com.dravelin.ivs.easy.view.RoundProgressBarView;

import face.liveness.core.ActionConfig;
import face.liveness.core.FaceResult;

import app.liveness.camera.CameraConfig;
import app.liveness.camera.LivenessCallback;
import app.liveness.camera.LivenessDetector;
import app.liveness.camera.PreviewLayout;

import sdk.live.core.ui.callback.BackClickListener;
import sdk.live.core.ui.callback.DetectThread;
import sdk.live.core.ui.callback.NotchCallback;

import notch.NotchHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own LivenessCallback, so detector events arrive in onLiveStatus, onAction and
 * onActionStatus. The static methods at the end take an activity instance and read or set its
 * session state from outside.
 */
public class LiveDetectActivity extends Activity implements LivenessCallback {

    public static final String TAG = "LiveDetectActivity";

    /**
     * Passed to requestPermissions when the camera permission is not yet granted.
     */
    public final String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * Taken from the "license" Intent extra; when that is null, loadLicense fills it from the
     * bundled asset file.
     */
    public String license;
    /**
     * Read from default SharedPreferences; when null, result images are not written to disk.
     */
    public String saveFolder;
    /**
     * Time in ms of the last tip update; showFaceTip uses it to limit updates to one per 500 ms.
     */
    public long lastTipTime = 0;
    /**
     * Defaults to true and decides whether the sound player volume is 0.8 or 0.
     */
    public boolean openSound;
    /**
     * Makes loadLicense pick camera id "0" when true and "1" otherwise.
     */
    public boolean isCameraBack;

    /**
     * Stays null when no license is found or construction throws; every use checks for null first.
     */
    public LivenessDetector detector;

    public TextView tipText;
    public ImageView guiderView;
    /**
     * Taken from the guider image's drawable in initViews and stopped there.
     */
    public AnimationDrawable guiderAnimation = null;

    /**
     * Created in initSign and set back to null by releaseSign during onPause.
     */
    public SignMediaPlayer soundPlayer;
    /**
     * A string of single digits, each an index into Action.values(); it defaults to "1" when the
     * extra is empty.
     */
    public String actionList;
    /**
     * Brightness at creation, restored in onPause after onResume may have raised it.
     */
    public float screenBright;
    public ImageView actionAnimView;
    public TextView remindText;

    /**
     * Set through setNotchScreen and setNotchHeight; adjustForFold adds or removes notchHeight
     * only when notchScreen is true.
     */
    public boolean notchScreen = false;
    public int notchHeight = 0;
    public NotchHelper notchHelper = NotchHelper.getInstance();
    // The layout file holds the unfolded bar, with no notch space added.
    private boolean lastFold = false;

    /**
     * Guards the session result: each finish method and onPause act only while it is false, so the
     * first ending wins and later callbacks set no second result. onResume resets it to false.
     */
    public boolean finished;
    /**
     * True from startProgress until stopThread; onActionStatus ignores a timeout while it is true.
     */
    public boolean running;
    /**
     * The latest progress thread started by startProgress; stopThread only drops this reference.
     */
    public Thread thread;
    /**
     * Seconds allowed per action; buildActions turns it into milliseconds and startProgress copies
     * it into progressValue.
     */
    public int actionTimeout = 8;
    /**
     * Reset to 0 by startProgress and advanced through getAndIncrementActionProgress.
     */
    public int actionProgress = 0;
    /**
     * Set in onResume to the last action in the built list, so onActionStatus can tell the final
     * pass from earlier ones.
     */
    public Action currentAction;
    /**
     * Set to actionTimeout by startProgress and back to 0 when an action passes.
     */
    public int progressValue = 0;
    public RoundProgressBarView progressBar;
    /**
     * Built in readIntent from Intent extras and handed to the detector in loadLicense.
     */
    public LiveConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResUtil.getResId(this, "layout", "activity_livedetect"));
        new YuvRenderer(this);
        // Saved so onPause can restore the brightness that onResume may override.
        screenBright = ScreenUtils.getScreenBrightness(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        saveFolder = prefs.getString("HSFaceLiveSaveFolder", null);
        // The order matters: readIntent supplies the license, camera side and config for
        // loadLicense. loadLicense must then create the detector before initViews calls
        // setupPreview, which adds the detector's preview view only when one exists.
        readIntent();
        loadLicense();
        initViews();
        initSign();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (detector != null) {
            // Set to null after destroy so the null checks in the callbacks skip it.
            detector.destroy();
            detector = null;
        }
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != detector) {
            // Detection stops, brightness is restored and the sound player is freed on every
            // pause.
            detector.stopDetection();
        }
        ScreenUtils.setScreenBrightness(this, screenBright);
        releaseSign();

        // A session still open when paused is cancelled: RESULT_CANCELED is set and the activity
        // closes, so returning to the app does not resume it.
        if (!finished) {
            finished = true;
            stopThread();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A positive "screenBright" extra overrides brightness while the screen is visible; 0 or a
        // missing extra keeps the current level.
        if (getIntent().getFloatExtra("screenBright", 0) > 0) {
            ScreenUtils.setScreenBrightness(this, getIntent().getFloatExtra("screenBright", 0));
        }

        finished = false;
        // The permission request is asynchronous; the detection start below runs right after it in
        // this same call.
        requestCameraPermission();
        if (null != detector) {
            try {
                // Actions are rebuilt on every resume. With actionList "13" the list has two
                // entries and currentAction becomes Action.values()[3].
                ArrayList<ActionConfig> actions = buildActions();
                currentAction = actions.get(actions.size() - 1).action;
                detector.startDetection(actions, this);
            } catch (LiveException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                // Unparseable action digits end the session with code 11.
                finishWithError(11);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "newConfig.screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp:" + newConfig.screenWidthDp);
        Log.i(TAG, "screenHeight:" + ScreenUtils.getScreenWidth(this) + ", screenWidth:" + ScreenUtils.getScreenHeight(this));
        // Height over width in dp. A ratio above 2, such as 800/360 = 2.22, counts as folded;
        // 640/480 = 1.33 does not.
        float ratioHeightToWidth = (float) newConfig.screenHeightDp / (float) newConfig.screenWidthDp;
        adjustForFold(ratioHeightToWidth > 2);
        // Runs after adjustForFold because the preview's top margin is copied from the bar height,
        // which adjustForFold may have just changed.
        adjustPreviewLayout();

    }


    /**
     * Gets a license string and builds the detector; on failure the detector stays null and the
     * rest of the activity runs without camera detection.
     */
    private void loadLicense() {
        if (null == license) {
            byte[] licenseBytes = readAsset(this, "Mobile_Live.lic");
            // readAsset returns null for a missing asset and for an empty one; the method then
            // returns before any detector is built, without setting a result.
            if (licenseBytes == null) {
                Toast.makeText(this, "license is null", Toast.LENGTH_SHORT).show();
                return;
            }
            // new String(byte[]) decodes with the platform default charset.
            license = new String(licenseBytes);
        }

        try {
            CameraConfig cameraConfig = new CameraConfig();
            // The back camera is id "0" and the front camera is "1"; the preview is requested at
            // 640 by 480.
            cameraConfig.cameraId = isCameraBack ? "0" : "1";
            cameraConfig.previewWidth = 640;
            cameraConfig.previewHeight = 480;
            detector = new LivenessDetector(this, license, cameraConfig);
        } catch (LiveException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            // A failure to construct the detector ends the session with code 2.
            finishWithError(2);
        }

        if (detector != null) {
            // The config built in readIntent must exist at this point, so readIntent has to run
            // first.
            detector.setConfig(config);
        }
    }


    /**
     * Copies launch options from the Intent into fields and a fresh LiveConfig; each missing extra
     * takes the default given in its getter.
     */
    private void readIntent() {
        Intent intent = getIntent();
        license = intent.getStringExtra("license");
        openSound = intent.getBooleanExtra("openSound", true);
        isCameraBack = intent.getBooleanExtra("isCameraBack", false);
        actionTimeout = intent.getIntExtra("actionTimeout", 8);
        String al = intent.getStringExtra("actionList");
        // A null or empty extra falls back to "1", a single action at Action.values()[1].
        if (ValueUtils.isNotEmpty(al)) {
            actionList = al;
        } else {
            actionList = "1";
        }
        config = new LiveConfig();
        // Intent extras fill these config fields exactly as written, with defaults 80, 160, true,
        // true and false.
        config.timeoutSeconds = intent.getIntExtra("minFaceSize", 80);
        config.maxDurationSeconds = intent.getIntExtra("maxFaceSize", 160);
        config.detectBlink = intent.getBooleanExtra("checkOcclusion", true);
        config.detectRotation = intent.getBooleanExtra("checkMaskWear", true);
        config.detectMouth = intent.getBooleanExtra("closeMouthQuality", false);

        // These four fields get a fixed 30, whatever the Intent holds.
        config.retryIntervalSeconds = 30;
        config.startupDelaySeconds = 30;
        config.frameIntervalSeconds = 30;
        config.cooldownSeconds = 30;
    }

    /**
     * Turns each character of actionList into one ActionConfig, in order, so a repeated digit
     * gives a repeated action. For example, "21" with actionTimeout 8 gives Action.values()[2] and
     * then [1], each with timeoutMs 8000 and intervalMs 2000.
     */
    private ArrayList<ActionConfig> buildActions() throws LiveException {
        ArrayList<ActionConfig> list = new ArrayList<>();
        for (int i = 0; i < actionList.length(); i++) {
            char indexChar = actionList.charAt(i);
            try {
                // A non-digit throws NumberFormatException and a digit past the end of
                // Action.values() throws ArrayIndexOutOfBoundsException; both are rethrown as
                // LiveException naming the character.
                int index = Integer.parseInt("" + indexChar);
                Action action = Action.values()[index];
                ActionConfig a = new ActionConfig();
                a.action = action;
                // Integer arithmetic: 8 seconds becomes 8000 ms.
                a.timeoutMs = actionTimeout * 1000;
                a.intervalMs = 2000;
                list.add(a);
            } catch (Exception e) {
                e.printStackTrace();
                throw new LiveException("sdk can not parse action: " + indexChar);
            }
        }
        return list;
    }

    /**
     * Sizes the preview container and places it below the bar, then adds the detector's preview
     * view if a detector exists.
     */
    private void setupPreview() {
        FrameLayout container = (FrameLayout) findViewById(ResUtil.getResId(this, "id", "htjc_sfv_preview"));
        int screenWidth = ScreenUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        rlp.width = screenWidth;
        // Keeps a 4:3 shape with height as the long side: a 1080 px wide screen gives 1080 * 640 /
        // 480 = 1440 px.
        rlp.height = screenWidth * 640 / 480;
        View barContent = findViewById(ResUtil.getResId(this, "id", "htjc_bar_content"));
        ViewGroup.LayoutParams barContentLp = barContent.getLayoutParams();
        // The container starts where the bar ends, so its top margin equals the bar's layout
        // height.
        rlp.topMargin = barContentLp.height;
        container.setLayoutParams(rlp);

        if (null == detector) {
            return;
        }

        PreviewLayout previewLayout = detector.createPreviewView(this);
        previewLayout.resultPrepareOnThread = false;
        container.addView(previewLayout);
    }

    /**
     * On notch screens, lets the window draw into the notch and asks for the notch height through
     * a NotchCallback bound to this activity. Other devices return at once and leave notchScreen
     * false.
     */
    private void setupNotch() {
        boolean isNotch = notchHelper.isNotchScreen(this);
        if (!isNotch) {
            Log.i(TAG, Build.MODEL + "is not notchScreen device");
            return;
        }
        notchHelper.setDisplayInNotch(this);
        notchHelper.requestNotchHeight(this, new NotchCallback(this));
    }

    @Override
    public void onLiveStatus(FaceResult result, LiveStatus status) {
        // The tip is refreshed on every call, throttled inside showFaceTip.
        showFaceTip(result.faceType);
        // In the Check stage, zero faces (code 5) or more than one face (code 6) ends the session,
        // as does a single discontinuous face (code 7). Any other single face keeps detection
        // running.
        if (status == LiveStatus.Check) {
            if (result.faceNum > 1) {
                if (null != detector) {
                    detector.stopDetection();
                }
                finishWithError(6);
                return;
            } else if (result.faceNum == 0) {
                if (null != detector) {
                    detector.stopDetection();
                }
                finishWithError(5);
                return;
            } else {
                if (result.faceType == FaceType.HS_FACE_TYPE_DISCONTINUOUS) {
                    if (null != detector) {
                        detector.stopDetection();
                    }
                    finishWithError(7);
                    return;
                }
            }

            return;
        }

        // A final verdict stops detection first and then reports. Live and NotLive return the
        // image and face box, and NotSure ends with code 8; any other status does nothing.
        if (status == LiveStatus.Live) {
            if (null != detector) {
                detector.stopDetection();
            }
            finishLive(result);
            return;
        } else if (status == LiveStatus.NotLive) {
            if (null != detector) {
                detector.stopDetection();
            }
            finishNotLive(result);
            return;
        } else if (status == LiveStatus.NotSure) {
            if (null != detector) {
                detector.stopDetection();
            }
            finishWithError(8);
            return;
        }
    }

    @Override
    public void onAction(Action action) {
        // Announces the next action by sound, then shows its guide animation and starts its
        // progress.
        sendSignAction(action);
        showActionGuide(action);
    }

    @Override
    public void onActionStatus(Action action, ActionStatus status) {
        // On Pass the progress value is cleared. Passing the final action (currentAction) shows
        // one remind text; passing an earlier one shows another and plays the Idle sound.
        if (status == ActionStatus.Pass) {
            resetProgressValue();
            if (action == currentAction) {
                remindText.setText(ResUtil.getResId(LiveDetectActivity.this, "string", "liveDetectText"));
            } else {
                remindText.setText(ResUtil.getResId(LiveDetectActivity.this, "string", "goodNextText"));
                sendSignAction(Action.Idle);
            }
        } else if (status == ActionStatus.Timeout) {
            // A Timeout ends the session with code 4 only when the progress thread is not marked
            // running; while running is true the timeout is ignored here.
            if (!running) {
                if (null != detector) {
                    detector.stopDetection();
                }
                finishWithError(4);
            }
        }
    }

    private void stopThread() {
        // Only clears the running flag and drops the reference, without interrupting the thread;
        // it does nothing when no thread was started.
        if (null != thread) {
            running = false;
            thread = null;
        }
    }

    private void sendSignAction(Action action) {
        // Maps each action to a fixed sound index from 0 to 5, so Blink plays index 4; any other
        // action plays nothing.
        if (action == Action.Idle) {
            soundPlayer.play(0);
        } else if (action == Action.Still) {
            soundPlayer.play(1);
        } else if (action == Action.Nod) {
            soundPlayer.play(2);
        } else if (action == Action.Shake) {
            soundPlayer.play(3);
        } else if (action == Action.Blink) {
            soundPlayer.play(4);
        } else if (action == Action.OpenMouth) {
            soundPlayer.play(5);
        }
    }

    private void resetProgressValue() {
        this.progressValue = 0;
    }

    private void initSign() {
        soundPlayer = new SignMediaPlayer(this);
        // Sound off is handled as volume 0, so sendSignAction still calls play.
        soundPlayer.setVolume(openSound ? 0.8f : 0);
    }

    private void initViews() {
        // Notch setup and preview sizing run before the other views are looked up.
        setupNotch();
        setupPreview();
        tipText = (TextView) findViewById(ResUtil.getResId(this, "id", "htjc_tv_tip"));
        guiderView = (ImageView) findViewById(ResUtil.getResId(this, "id", "htjc_iv_guider"));
        // The guider image must hold an AnimationDrawable, or this cast throws; the animation is
        // stopped right away.
        guiderAnimation = (AnimationDrawable) guiderView.getDrawable();
        guiderAnimation.stop();
        ImageView ivGuiderSuccess = (ImageView) findViewById(ResUtil.getResId(this, "id", "htjc_iv_succeed"));
        progressBar = (RoundProgressBarView) findViewById(ResUtil.getResId(this, "id", "htjc_progress_bar"));
        ImageView backBtn = (ImageView) findViewById(ResUtil.getResId(this, "id", "htjc_iv_return"));
        // The back button handler is given this activity.
        backBtn.setOnClickListener(new BackClickListener(this));
        remindText = (TextView) findViewById(ResUtil.getResId(this, "id", "htjc_tv_remind"));
        actionAnimView = (ImageView) findViewById(ResUtil.getResId(this, "id", "htjc_action_anim"));
    }

    private void releaseSign() {
        if (null != soundPlayer) {
            // The field is cleared after release, so a second call does nothing.
            soundPlayer.requestRelease();
            soundPlayer = null;
        }
    }

    private void finishWithError(int errorCode) {
        // Ends the session once with an error code. The "result" Bundle carries errorCode and its
        // text from getErrorText, and the activity result code is -1, the value of
        // Activity.RESULT_OK.
        if (!finished) {
            finished = true;
            stopThread();
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("errorCode", errorCode);
            String errMsg = getErrorText(errorCode);
            b.putString("errorMessage", errMsg);
            intent.putExtra("result", b);
            setResult(-1, intent);
            finish();
        }
    }

    private void finishLive(FaceResult faceResult) {
        // Ends a passed session with code 0 and returns the face image as JPEG at quality 80,
        // together with the face box.
        if (!finished) {
            finished = true;
            stopThread();
            Bitmap bitmap = faceResult.bitmap;
            // The box is built from top-left plus size: x 100, y 50, width 200, height 240 gives
            // left 100, top 50, right 300, bottom 290.
            RectF faceRect = new RectF(faceResult.x, faceResult.y, faceResult.x + faceResult.width, faceResult.y + faceResult.height);
            byte[] jpeg = compressBitmap(bitmap, 80);

            if (saveFolder != null) {
                // The file name is the time stamp plus "-0" for a live result; finishNotLive uses
                // "-1".
                final String name = saveFolder + File.separator + currentTimeString() + "-" + 0 + ".jpg";
                writeBytesToFile(jpeg, name);
            }

            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("errorCode", 0);
            String errMsg = getErrorText(0);
            b.putString("errorMessage", errMsg);
            b.putByteArray("liveImage", jpeg);
            b.putParcelable("faceRect", faceRect);
            intent.putExtra("result", b);
            setResult(-1, intent);
            finish();
        }
    }

    private void finishNotLive(FaceResult faceResult) {
        // Mirrors finishLive, but with code 1 and the file suffix "-1".
        if (!finished) {
            finished = true;
            Bitmap bitmap = faceResult.bitmap;
            stopThread();
            byte[] jpeg = compressBitmap(bitmap, 80);
            RectF faceRect = new RectF(faceResult.x, faceResult.y, faceResult.x + faceResult.width, faceResult.y + faceResult.height);
            if (saveFolder != null) {
                final String name = saveFolder + File.separator + currentTimeString() + "-" + 1 + ".jpg";
                writeBytesToFile(jpeg, name);
            }
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("errorCode", 1);
            String errMsg = getErrorText(1);
            b.putString("errorMessage", errMsg);
            b.putByteArray("liveImage", jpeg);
            b.putParcelable("faceRect", faceRect);
            intent.putExtra("result", b);
            setResult(-1, intent);
            finish();
        }
    }

    private void requestCameraPermission() {
        // Before API 23, permissions are granted at install time, so the check is treated as
        // granted.
        int permission = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
                : PackageManager.PERMISSION_GRANTED;
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(cameraPermissions, 0);
        }
    }

    private void showFaceTip(FaceType errorCode) {
        // Updates the tip at most once per 500 ms; calls inside that window change nothing, not
        // even hiding the tip for a valid face. Face types not listed leave the tip as it is but
        // still restart the window.
        if (System.currentTimeMillis() - lastTipTime > 500) {
            if (errorCode == FaceType.HS_FACE_TYPE_OUTSIDE) {
                tipText.setText(ResUtil.getResId(this, "string", "faceOutsideText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_FAR) {
                tipText.setText(ResUtil.getResId(this, "string", "faceFarText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_CLOSE) {
                tipText.setText(ResUtil.getResId(this, "string", "faceCloseText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_YAW
                    || errorCode == FaceType.HS_FACE_TYPE_PITCH
                    || errorCode == FaceType.HS_FACE_TYPE_ROLL) {
                tipText.setText(ResUtil.getResId(this, "string", "faceYawText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_BLUR) {
                tipText.setText(ResUtil.getResId(this, "string", "faceBlurText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_MASK) {
                tipText.setText(ResUtil.getResId(this, "string", "faceMaskText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_LIGHT) {
                tipText.setText(ResUtil.getResId(this, "string", "faceLightText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_EYE_OCCLUSION) {
                tipText.setText(ResUtil.getResId(this, "string", "eyeOcclusionText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_MOUTH_OCCLUSION) {
                tipText.setText(ResUtil.getResId(this, "string", "mouthOcclusionText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_NOSE_OCCLUSION) {
                tipText.setText(ResUtil.getResId(this, "string", "noseOcclusionText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_DISCONTINUOUS) {
                tipText.setText(ResUtil.getResId(this, "string", "faceDiscontinuousText"));
                tipText.setVisibility(View.VISIBLE);
            } else if (errorCode == FaceType.HS_FACE_TYPE_VALID) {
                tipText.setVisibility(View.INVISIBLE);
            }
            lastTipTime = System.currentTimeMillis();
        }
    }

    private void showActionGuide(Action nextAction) {
        // For Still, Nod, Shake, Blink and OpenMouth, sets the remind text, swaps in and starts
        // that action's frame animation, and starts a fresh progress thread; any other action
        // changes nothing. The background must be an AnimationDrawable, or the cast throws.
        if (nextAction == Action.Still) {
            remindText.setText(ResUtil.getResId(LiveDetectActivity.this, "string", "keepStillText"));
            actionAnimView.setBackgroundResource(ResUtil.getResId(LiveDetectActivity.this, "drawable", "htjc_miaodaianimgaze"));
            AnimationDrawable animationDrawable = (AnimationDrawable) actionAnimView.getBackground();
            animationDrawable.start();
            startProgress();
        }
        if (nextAction == Action.Nod) {
            remindText.setText(ResUtil.getResId(LiveDetectActivity.this, "string", "nodHeadText"));
            actionAnimView.setBackgroundResource(ResUtil.getResId(LiveDetectActivity.this, "drawable", "htjc_miaodaianimnod"));
            AnimationDrawable animationDrawable = (AnimationDrawable) actionAnimView.getBackground();
            animationDrawable.start();
            startProgress();
        }
        if (nextAction == Action.Shake) {
            remindText.setText(ResUtil.getResId(LiveDetectActivity.this, "string", "shakeHeadText"));
            actionAnimView.setBackgroundResource(ResUtil.getResId(LiveDetectActivity.this, "drawable", "htjc_miaodaianimshake"));
            AnimationDrawable animationDrawable = (AnimationDrawable) actionAnimView.getBackground();
            animationDrawable.start();
            startProgress();
        }
        if (nextAction == Action.Blink) {
            remindText.setText(ResUtil.getResId(LiveDetectActivity.this, "string", "blinkEyeText"));
            actionAnimView.setBackgroundResource(ResUtil.getResId(LiveDetectActivity.this, "drawable", "htjc_miaodaianimblink"));
            AnimationDrawable animationDrawable = (AnimationDrawable) actionAnimView.getBackground();
            animationDrawable.start();
            startProgress();
        }
        if (nextAction == Action.OpenMouth) {
            remindText.setText(ResUtil.getResId(LiveDetectActivity.this, "string", "openMouthText"));
            actionAnimView.setBackgroundResource(ResUtil.getResId(LiveDetectActivity.this, "drawable", "htjc_miaodaianimopenmouth"));
            AnimationDrawable animationDrawable = (AnimationDrawable) actionAnimView.getBackground();
            animationDrawable.start();
            startProgress();
        }
    }

    private byte[] compressBitmap(Bitmap bitmap, int quality) {
        // Returns JPEG bytes at the given quality (0 to 100), or null on any exception, such as a
        // null bitmap.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            byte[] jpeg = bos.toByteArray();
            bos.close();
            return jpeg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String currentTimeString() {
        // The millisecond field keeps apart the names of two results saved within the same second.
        String format = "yyyy-MM-dd-HH-mm-ss-SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date());
    }

    public static void writeBytesToFile(byte[] bytes, String filePath) {
        // Overwrites any existing file; errors, including a null byte array, are printed and
        // swallowed.
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取assets目录下的文件内容
     */
    public static byte[] readAsset(Context context, String name) {
        // Sizes the buffer with available() and reads once; returns null when the asset is
        // missing, empty or unreadable.
        try {
            InputStream is = context.getAssets().open(name);
            int size = is.available();
            if (size > 0) {
                byte[] buf = new byte[size];
                is.read(buf);
                is.close();
                return buf;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getErrorText(int code) {
        // Maps codes 0 to 11 to fixed message text; any other code gives an empty string.
        String text = "";
        if (code == 0) {
            text = "活体检测通过";
        } else if (code == 1) {
            text = "非活体失败";
        } else if (code == 2) {
            text = "SDK初始化失败";
        } else if (code == 3) {
            text = "摄像头打开失败";
        } else if (code == 4) {
            text = "动作检测超时失败";
        } else if (code == 5) {
            text = "检测中无人脸失败";
        } else if (code == 6) {
            text = "检测中多人脸失败";
        } else if (code == 7) {
            text = "非常规操作";
        } else if (code == 8) {
            text = "未采集到活体照片";
        } else if (code == 9) {
            text = "视频录制失败";
        } else if (code == 10) {
            text = "检测中断退出";
        } else if (code == 11) {
            text = "参数设置错误";
        }
        return text;
    }

    private void startProgress() {
        // Resets the counters and the bar to 0 of 1000, then starts a new DetectThread bound to
        // this activity. running is set true before start, so the thread sees it already set.
        actionProgress = 0;
        progressValue = actionTimeout;
        progressBar.setProgress(0);
        progressBar.setMaxProgress(1000);
        thread = new DetectThread(this);
        running = true;
        thread.start();
    }

    private void adjustPreviewLayout() {
        // Repeats setupPreview's sizing without adding a preview view, so it can run on each
        // configuration change; a 1080 px width again gives a height of 1440.
        FrameLayout container = (FrameLayout) findViewById(ResUtil.getResId(this, "id", "htjc_sfv_preview"));
        int screenWidth = ScreenUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        rlp.width = screenWidth;
        rlp.height = screenWidth * 640 / 480;
        View barContent = findViewById(ResUtil.getResId(this, "id", "htjc_bar_content"));
        ViewGroup.LayoutParams barContentLp = barContent.getLayoutParams();
        rlp.topMargin = barContentLp.height;
        container.setLayoutParams(rlp);
    }

    /**
     * 调整布局
     */
    private void adjustForFold(boolean fold) {
        // Acts only when the fold state changes, which keeps the steps below paired: folding adds
        // an offset to the bar height and to the title's top margin, and unfolding removes the
        // same amount.
        if (lastFold == fold) {
            return;
        }
        lastFold = fold;
        LinearLayout.LayoutParams rlp;
        LinearLayout barContentLl = findViewById(ResUtil.getResId(this, "id", "htjc_bar_content"));
        rlp = (LinearLayout.LayoutParams) barContentLl.getLayoutParams();
        // On notch screens the offset is notchHeight, as delivered through setNotchHeight.
        if (notchScreen) {
            Log.i(TAG, Build.MODEL + " isNotchScreen and isFold = " + fold);
            if (fold) {
                rlp.height = rlp.height + notchHeight;
                barContentLl.setLayoutParams(rlp);
                RelativeLayout barTitleRl = findViewById(ResUtil.getResId(this, "id", "htjc_bar_title"));
                LinearLayout.LayoutParams barTitleRlp = (LinearLayout.LayoutParams) barTitleRl.getLayoutParams();
                barTitleRlp.topMargin = barTitleRlp.topMargin + notchHeight;
                barTitleRl.setLayoutParams(barTitleRlp);
            } else {
                rlp.height = rlp.height - notchHeight;
                barContentLl.setLayoutParams(rlp);
                RelativeLayout barTitleRl = findViewById(ResUtil.getResId(this, "id", "htjc_bar_title"));
                LinearLayout.LayoutParams barTitleRlp = (LinearLayout.LayoutParams) barTitleRl.getLayoutParams();
                barTitleRlp.topMargin = barTitleRlp.topMargin - notchHeight;
                barTitleRl.setLayoutParams(barTitleRlp);
            }
        } else {
            // Without a notch, a model name containing the listed text gets a fixed offset of 126
            // px; every other model gets 0, which leaves the layout unchanged.
            String model = Build.MODEL;
            int i ;
            if (model.toUpperCase().contains("TET-AN")) {
                i = 126;
            } else {
                i = 0;
            }
            Log.i(TAG, model + " is notNotchScreen and isFold = " + fold);
            if (fold) {
                rlp.height = rlp.height + i;
                barContentLl.setLayoutParams(rlp);
                RelativeLayout barTitleRl = findViewById(ResUtil.getResId(this, "id", "htjc_bar_title"));
                LinearLayout.LayoutParams barTitleRlp = (LinearLayout.LayoutParams) barTitleRl.getLayoutParams();
                barTitleRlp.topMargin = barTitleRlp.topMargin + i;
                barTitleRl.setLayoutParams(barTitleRlp);
            } else {
                rlp.height = rlp.height - i;
                barContentLl.setLayoutParams(rlp);
                RelativeLayout barTitleRl = findViewById(ResUtil.getResId(this, "id", "htjc_bar_title"));
                LinearLayout.LayoutParams barTitleRlp = (LinearLayout.LayoutParams) barTitleRl.getLayoutParams();
                barTitleRlp.topMargin = barTitleRlp.topMargin - i;
                barTitleRl.setLayoutParams(barTitleRlp);
            }
        }
    }

    public static boolean isFinished(LiveDetectActivity activity) {
        // The static methods from here on read or set this activity's fields through a passed
        // instance.
        return activity.finished;
    }

    public static int getAndIncrementActionProgress(LiveDetectActivity activity) {
        // Returns the value before the increment: the first call after startProgress returns 0 and
        // leaves 1.
        return activity.actionProgress++;
    }

    public static RoundProgressBarView getProgressBar(LiveDetectActivity activity) {
        return activity.progressBar;
    }

    public static Thread getThread(LiveDetectActivity activity) {
        return activity.thread;
    }

    public static int getProgressValue(LiveDetectActivity activity) {
        return activity.progressValue;
    }

    public static boolean isRunning(LiveDetectActivity activity) {
        return activity.running;
    }

    public static int getActionProgress(LiveDetectActivity activity) {
        return activity.actionProgress;
    }

    public static boolean setFinished(LiveDetectActivity activity, boolean finished) {
        // Returns the value passed in, not the previous one.
        activity.finished = finished;
        return finished;
    }

    public static String errorTextOf(LiveDetectActivity activity, int code) {
        return activity.getErrorText(code);
    }

    public static void stopProgressThread(LiveDetectActivity activity) {
        // Same as stopThread, but reachable from outside the class.
        activity.stopThread();
    }

    public static boolean setNotchScreen(LiveDetectActivity activity, boolean notchScreen) {
        activity.notchScreen = notchScreen;
        return notchScreen;
    }

    public static int setNotchHeight(LiveDetectActivity activity, int notchHeight) {
        activity.notchHeight = notchHeight;
        return notchHeight;
    }

    public static String getTag() {
        return TAG;
    }

}
