/*
 * Runs face liveness detection on camera frames through a native library and reports progress to a
 * LiveCallback on the main thread. The constructor copies model assets to external cache,
 * initialises the native side and applies default parameters; startDetect then checks the action
 * list and starts a DetectThread. Frames given to pushFrame land in one shared ImageFrame that the
 * thread polls, turns into upright RGB and passes to native detection with the current action
 * code. Results travel as Handler messages (1 live status, 2 action started, 3 action status) to
 * handleMessage, which forwards them to the callback; reset stops the thread and release also
 * uninitialises the library.
 */
package face.liveness.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.FaceType;
import com.dravelin.ivs.alg.ImageFrame;
import com.dravelin.ivs.alg.LiveConfig;
import com.dravelin.ivs.alg.LiveException;
import com.dravelin.ivs.alg.LiveStatus;
import com.dravelin.live.vl.sdk.THIDFaceLiveResult;
import com.dravelin.live.vl.sdk.THIDLiveDetectLibrary;
import com.dravelin.live.vl.sdk.THIDLiveParam;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import callback.LiveCallback;

public class LiveDetector implements Handler.Callback{

    public static final String logTag = "d";

    /**
     * Bound to the main looper in the constructor, so every callback runs on the main thread while
     * detection itself runs on DetectThread.
     */
    public Handler handler;
    /**
     * Set by startDetect and cleared by reset; messages handled after reset reach nobody because
     * handleMessage checks for null.
     */
    public LiveCallback callback = null;
    /**
     * Becomes true only after native init returns 0; pushFrame ignores frames until then.
     */
    public boolean initialized = false;

    public DetectThread detectThread = null;
    /**
     * Written on the caller's thread and read by DetectThread's loop, hence volatile; setting it
     * false ends that loop at its next check.
     */
    public volatile boolean detecting = false;

    public LiveDetector() {}

    // SDK版本号
    public static String getVersion() {
        return "3.2.17";
    }

    // SDK版本信息
    public static String getSdkInfo() {
        return "android-D20220507-V" + getVersion();
    }

    /**
     * Returns the remaining licence days written by the native check, as text; the native call's
     * own return value is not used, and the result stays "0" if the reference is never written.
     */
    public static String checkLicense(String licPath) {
        IntByReference refLeftDays = new IntByReference(0);
        THIDLiveDetectLibrary.INSTANCE.checkLicExpire(licPath, refLeftDays);
        return String.valueOf(refLeftDays.getValue());
    }

    /**
     * Splits a string into one int per character, so "13" gives {1, 3}; a non-digit character
     * throws NumberFormatException and null gives null.
     */
    private int[] parseDigits(String str) {
        if (str != null) {
            int[] result = new int[str.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.parseInt(str.substring(i, i + 1));
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Maps a message code back to ActionStatus: 1 is Pass, 2 is Timeout, and every other value is
     * Wait.
     */
    private ActionStatus toActionStatus(int status) {
        if (status == 1) {
            return ActionStatus.Pass;
        } else if (status == 2) {
            return ActionStatus.Timeout;
        } else {
            return ActionStatus.Wait;
        }
    }

    /**
     * Codes 1 to 4 map to Check, Live, NotLive and NotSure; any other value, including 0, gives
     * None.
     */
    private LiveStatus toLiveStatus(int status) {
        if (status == 1) {
             return LiveStatus.Check;
        }
        if (status == 2) {
            return LiveStatus.Live;
        }
        if (status == 3) {
            return LiveStatus.NotLive;
        }
        if (status == 4) {
            return LiveStatus.NotSure;
        }

        return LiveStatus.None;
    }

    /**
     * Copies every file directly under an asset folder into toPath, creating the folder if needed.
     * Files already on disk are skipped, so a rerun only fills gaps, and a partly written file is
     * deleted when copying fails so a later run copies it again. An empty or missing asset folder
     * throws LiveException.
     */
    private void copyAssets(Context context, String fromAssetPath, String toPath) throws LiveException, IOException {
        String[] files = context.getAssets().list(fromAssetPath);
        if (files != null && files.length > 0) {
            File dir = new File(toPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            for (String file : files) {
                File outFile = new File(toPath + File.separator + file);
                if (!outFile.exists()) {
                    InputStream inputStream = context.getAssets().open(fromAssetPath + File.separator + file);
                    FileOutputStream outputStream = null;
                    boolean copied = false;
                    try {
                        outputStream = new FileOutputStream(outFile);
                        byte[] buffer = new byte[1024];
                        int readBytes = 0;
                        while ((readBytes = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, readBytes);
                        }
                        outputStream.flush();
                        outputStream.close();
                        copied = true;
                    } finally {
                        try {
                            inputStream.close();
                        } finally {
                            // Reached only when the copy loop threw: the output stream is closed
                            // quietly and the incomplete file removed.
                            if (!copied) {
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                outFile.delete();
                            }
                        }
                    }
                }
            }
        } else {
            throw new LiveException("can not find assets file");
        }
    }

    /**
     * Ignored until the constructor has succeeded and startDetect has created a thread; otherwise
     * the frame goes to offerFrame, which drops it once that thread is stopped.
     */
    public void pushFrame(byte[] frameData, int frameWidth, int frameHeight, int rotation, int previewRotation, boolean mirror) {
        if (initialized && detectThread != null) {
            detectThread.offerFrame(frameData, frameWidth, frameHeight, rotation, previewRotation, mirror);
        }
    }

    /**
     * 设置动作顺序, 每个动作的超时时间和动作间歇时间
     * @param actionConfigs 参数可以是null，表示默认流程(只有一个静默活体检测)，也可以是指定的动作列表(必须包含Action.Still并放在最后)
     * @param callback 动作和状态回调
     * @throws LiveException
     */
    public void startDetect(ArrayList<ActionConfig> actionConfigs, LiveCallback callback) throws LiveException {
        // 规则检查
        if (actionConfigs != null && actionConfigs.size() != 0) {
            // Only the last Still is remembered, so a list holding two Still entries passes as
            // long as one of them is last.
            boolean containsStill = false;
            int posOfStill = -1;

            for (int i = 0; i < actionConfigs.size(); i++) {
                Action action = actionConfigs.get(i).action;

                // Idle is refused here; elsewhere it only appears as toAction's fallback for
                // unknown codes.
                if (action == Action.Idle) {
                    throw new LiveException("sdk not support action: " + Action.Idle);
                }

                if (action == Action.Still) {
                    containsStill = true;
                    posOfStill = i;
                }
            }

            if (!containsStill) {
                throw new LiveException("you should set action " + Action.Still);
            }

            if (posOfStill != actionConfigs.size() - 1) {
                throw new LiveException("you should set action " + Action.Still + " at last");
            }
        }

        // An earlier run is stopped first: stopped ends its loop even though detecting is about to
        // be set true again, and the join waits for it before the native reset below.
        if (detectThread != null) {
            detectThread.stopped = true;
            stopDetectThread();
        }
        // Must be true before start, otherwise run's loop condition fails at once and the new
        // thread ends immediately.
        detecting = true;
        this.callback = callback;
        THIDLiveDetectLibrary.INSTANCE.reset();
        // The DetectThread constructor installs the Still-only default; setActions then replaces
        // it with the checked list, or keeps the default for a null or empty list.
        detectThread = new DetectThread();
        detectThread.setActions(actionConfigs);
        detectThread.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: { // 静默活体信息回调
                FaceResult faceResult = (FaceResult) msg.obj;
                LiveStatus liveStatus = toLiveStatus(msg.arg1);
                if (callback != null) {
                    callback.onLiveStatus(faceResult, liveStatus);
                }
            } break;
            case 2: { // 开始动作
                Action action = (Action) msg.obj;
                if (callback != null) {
                    callback.onAction(action);
                }
            } break;
            case 3: { // 动作状态
                Action      action       = (Action) msg.obj;
                ActionStatus actionStatus = toActionStatus(msg.arg1);
                if (callback != null) {
                    callback.onActionStatus(action, actionStatus);
                }
            } break;
        }
        return false;
    }

    /**
     * Clears detecting first so the thread's loop can end and stopDetectThread's join can return;
     * the callback is dropped so messages still queued reach nobody.
     */
    public void reset() {
        detecting = false;
        callback = null;
        THIDLiveDetectLibrary.INSTANCE.reset();
        stopDetectThread();
    }

    /**
     * Stops detection through reset before uninitialising the native library, so no frame analysis
     * is running when uninit is called.
     */
    public void release() {
        reset();
        THIDLiveDetectLibrary.INSTANCE.uninit();
    }

    // config:配置对象，传null表示使用默认配置
    public void applyConfig(LiveConfig config) {
        // Starts from built-in defaults and overrides a value only when the matching config field
        // is positive, so 0 keeps the default. maxDurationSeconds wins only when larger than the
        // raw timeoutSeconds: timeout 0 with max 100 gives 80 and 100, while timeout 120 with max
        // 100 gives 120 and 160. With a config given, the three detect flags always overwrite
        // their defaults.
        int     iRotatedRoll    = 1;
        int     iRotatedYaw     = 1;
        int     iRotatedPitch   = 0;
        int     iRotatedTmMax   = 80;
        int     iRotatedTmBar   = 160;
        int     iRotatedTmIntervalMin  = 30;
        int     iRotatedTmIntervalMax  = 30;
        int     iRotatedTmStartUpDelay = 30;
        int     iRotatedTmFrameInterval = 30;
        if (config != null) {
            if (config.timeoutSeconds > 0) {
                iRotatedTmMax   = config.timeoutSeconds;
            }
            if (config.maxDurationSeconds > config.timeoutSeconds) {
                iRotatedTmBar   = config.maxDurationSeconds;
            }
            if (config.retryIntervalSeconds > 0) {
                iRotatedTmIntervalMin = config.retryIntervalSeconds;
            }
            if (config.frameIntervalSeconds > 0) {
                iRotatedTmFrameInterval = config.frameIntervalSeconds;
            }
            if (config.startupDelaySeconds > 0) {
                iRotatedTmStartUpDelay = config.startupDelaySeconds;
            }
            iRotatedRoll = config.detectRotation ? 1 : 0;
            iRotatedYaw = config.detectBlink ? 1 : 0;
            iRotatedPitch = config.detectMouth ? 1 : 0;

            if (config.cooldownSeconds > 0) {
                iRotatedTmIntervalMax = config.cooldownSeconds;
            }
        }
        // Positional arguments: retryIntervalSeconds ends up in iRotatedTmIntervalMin and
        // cooldownSeconds in iRotatedTmIntervalMax.
        THIDLiveParam liveParam = new THIDLiveParam(iRotatedRoll, iRotatedYaw, iRotatedPitch, iRotatedTmMax, iRotatedTmBar, iRotatedTmIntervalMin, iRotatedTmIntervalMax, iRotatedTmStartUpDelay, iRotatedTmFrameInterval);

        THIDLiveDetectLibrary.INSTANCE.setLiveParam(liveParam);
    }

    /**
     * Order matters: models must be on disk before native init reads modelXmlPath, and
     * applyConfig(null) runs only after init succeeded. Any copy failure, including a missing
     * asset folder, surfaces as the storage-permission LiveException.
     */
    public LiveDetector(Context context, String license) throws LiveException {
        Log.i(logTag, "SDKInfo = " + getSdkInfo());
        String modelXmlPath = context.getExternalCacheDir().getPath() + File.separator + "sdkdata";
        try {
            copyAssets(context, "model", modelXmlPath);
        } catch (Exception e) {
            throw new LiveException("copy models failed, please check storage permission");
        }
        // An optional log path read from the default shared preferences under this key; when
        // absent, null is passed to init.
        String logPath = PreferenceManager.getDefaultSharedPreferences(context).getString("HSFaceLiveLogPath", null);
        int ret = THIDLiveDetectLibrary.INSTANCE.init(modelXmlPath, license, "android", 20220507, logPath);

        Log.i(logTag, "liveInit = " + ret + logPath);

        // A nonzero init code is carried in the LiveException, leaving initialized false and
        // handler unset.
        if (ret != 0) {
            throw new LiveException(ret);
        }
        initialized = true;
        applyConfig(null);
        // Created before any startDetect can run, so DetectThread always has a handler to post to.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Waits until run() has seen detecting == false and left any native frame analysis.
     * interrupt() alone does not end it, because run() never checks the interrupt flag.
     * detectThread is nulled even if this throws.
     */
    private void stopDetectThread() {
        try {
            if(detectThread != null){
                try {
                    detectThread.join();
                    detectThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            detectThread = null;
        }
    }

    /**
     * Consumes frames from offerFrame on its own thread and walks the action sequence. State
     * alternates between an interval phase, where currentAction is 0 and pendingAction's
     * intervalMs is awaited, and an action phase bounded by that action's timeoutMs; the native
     * detector is told currentAction on every frame.
     */
    private class DetectThread extends Thread{

        /**
         * Filled by setActions only for actions present in the list; a repeated action keeps its
         * last config.
         */
        public ActionConfig stillConfig, shakeConfig, blinkConfig, nodConfig, openMouthConfig;

        // 检测线程停止标志
        public volatile boolean stopped = false;

        // 动作开始标记
        public boolean actionStarted = false;

        /**
         * Single buffer shared with the camera thread: offerFrame overwrites it and run reads it,
         * so only the newest frame is ever processed.
         */
        public final ImageFrame frame;
        /**
         * Set by offerFrame and cleared by run, on different threads, hence volatile.
         */
        public volatile boolean frameReady = false;
        /**
         * Stays 0 until the first valid face; afterwards holds the start of the current interval
         * or action in currentTimeMillis.
         */
        public long actionStartTime = 0;
        // 动作列表
        public int currentAction;
        /**
         * The action whose interval is being waited for while currentAction is 0.
         */
        public int pendingAction;
        /**
         * Action codes in order, one entry per digit of the configs' Action ordinals.
         */
        public int []actionSequence;
        // 当前动作在序列中的位置
        public int sequenceIndex = -1;
        // 人脸出现统计
        public int validFaceCount = 0;

        /**
         * Installs the default sequence so every field is usable before startDetect calls
         * setActions with the real list.
         */
        public DetectThread() {
            // 检测帧
            setActions(null);
            frame = new ImageFrame();
        }

        /**
         * Frames arriving after stopped is set are dropped, so a thread that is shutting down is
         * not fed new data.
         */
        public void offerFrame(byte[] data, int dataWidth, int dataHeight, int rotation, int previewRotation, boolean mirror) {
            if (!stopped) {
                frame.pushFrame(data, dataWidth, dataHeight, rotation, previewRotation, mirror);
                frameReady = true;
            }
        }

        /**
         * Codes 1 to 5 map to actions; any other code, including 0 and 6, gives Idle.
         */
        private Action toAction(int instruction) {
            if (instruction == 1) {
                return Action.Still;
            } else if (instruction == 2) {
                return Action.Nod;
            } else if (instruction == 3) {
                return Action.Shake;
            } else if (instruction == 4) {
                return Action.Blink;
            } else if (instruction == 5) {
                return Action.OpenMouth;
            } else {
                return Action.Idle;
            }
        }

        /**
         * Codes 1 to 14 map to face states; any other value stays HS_FACE_TYPE_NULL.
         */
        private FaceType toFaceType(int type) {
            FaceType faceType = FaceType.HS_FACE_TYPE_NULL;
            switch (type) {
                case 1: faceType = FaceType.HS_FACE_TYPE_VALID; break;
                case 2: faceType = FaceType.HS_FACE_TYPE_CLOSE; break;
                case 3: faceType = FaceType.HS_FACE_TYPE_FAR; break;
                case 4: faceType = FaceType.HS_FACE_TYPE_OUTSIDE; break;
                case 5: faceType = FaceType.HS_FACE_TYPE_YAW; break;
                case 6: faceType = FaceType.HS_FACE_TYPE_PITCH; break;
                case 7: faceType = FaceType.HS_FACE_TYPE_ROLL; break;
                case 8: faceType = FaceType.HS_FACE_TYPE_BLUR; break;
                case 9: faceType = FaceType.HS_FACE_TYPE_LIGHT; break;
                case 10: faceType = FaceType.HS_FACE_TYPE_MASK; break;
                case 11: faceType = FaceType.HS_FACE_TYPE_EYE_OCCLUSION; break;
                case 12: faceType = FaceType.HS_FACE_TYPE_MOUTH_OCCLUSION; break;
                case 13: faceType = FaceType.HS_FACE_TYPE_NOSE_OCCLUSION; break;
                case 14: faceType = FaceType.HS_FACE_TYPE_DISCONTINUOUS; break;
            }
            return faceType;
        }

        /**
         * Appends each action's ordinal, so two configs give a two-digit string that parseDigits
         * turns into a two-element array. Because currentAction is set to 0 first, pendingAction
         * becomes actionSequence[0], so the first action's intervalMs gates the start.
         */
        public void setActions(List<ActionConfig> actionConfigs) {
            StringBuilder sequence = new StringBuilder();

            if (actionConfigs != null && actionConfigs.size() != 0) {
                for (ActionConfig config : actionConfigs) {
                    Action action = config.action;

                    if (action == Action.Still) {
                        stillConfig = config;
                    }

                    if (action == Action.Nod) {
                        nodConfig = config;
                    }

                    if (action == Action.Shake) {
                        shakeConfig = config;
                    }

                    if (action == Action.Blink) {
                        blinkConfig = config;
                    }

                    if (action == Action.OpenMouth) {
                        openMouthConfig = config;
                    }

                    sequence.append(action.ordinal());
                }
            } else {
                // 默认动作
                Action action = Action.Still;
                // Default when no list is given: Still alone, with an 8000 ms timeout and a 1000
                // ms interval.
                stillConfig = new ActionConfig();
                stillConfig.action = action;
                stillConfig.timeoutMs = 8000;
                stillConfig.intervalMs = 1000;

                sequence.append(action.ordinal());
            }

            actionSequence = parseDigits(sequence.toString());
            currentAction = 0;
            pendingAction = actionSequence[currentAction];
            stopped = false;
            actionStarted = false;
        }

        /**
         * Looks up timeoutMs by action code; codes outside 1 to 5, such as 6, get 8000.
         */
        private int getActionTimeout(int instruction) {
            if (instruction == 1) {
                return stillConfig.timeoutMs;
            } else if (instruction == 2) {
                return nodConfig.timeoutMs;
            } else if (instruction == 3) {
                return shakeConfig.timeoutMs;
            } else if (instruction == 4) {
                return blinkConfig.timeoutMs;
            } else if (instruction == 5) {
                return openMouthConfig.timeoutMs;
            } else{
                return 8000;
            }
        }

        /**
         * Same lookup for intervalMs; codes outside 1 to 5 get 1000.
         */
        private int getActionInterval(int instruction) {
            if (instruction == 1) {
                return stillConfig.intervalMs;
            } else if (instruction == 2) {
                return nodConfig.intervalMs;
            } else if (instruction == 3) {
                return shakeConfig.intervalMs;
            } else if (instruction == 4) {
                return blinkConfig.intervalMs;
            } else if (instruction == 5) {
                return openMouthConfig.intervalMs;
            } else{
                return 1000;
            }
        }

        /**
         * Expands packed RGB to RGBA with opaque alpha, because copyPixelsFromBuffer fills an
         * ARGB_8888 bitmap from bytes in R, G, B, A order. For a 2x1 image the 6 input bytes
         * become 8 written bytes. Non-positive sizes give null.
         */
        private Bitmap toBitmap(byte[] rgb, int w, int h) {
            if (w > 0 && h > 0) {
                byte[] buf = new byte[rgb.length * 4];
                for (int i = 0; i < rgb.length / 3; i++) {
                    buf[i * 4 + 0] = rgb[i * 3 + 0];
                    buf[i * 4 + 1] = rgb[i * 3 + 1];
                    buf[i * 4 + 2] = rgb[i * 3 + 2];
                    buf[i * 4 + 3] = (byte) 0xff;
                }
                ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(byteBuffer);
                return bitmap;
            } else {
                return null;
            }

        }

        /**
         * Polls without sleeping while detecting is true and this thread is not stopped; each
         * ready frame is converted and analysed on this thread.
         */
        @Override
        public void run() {
            while (detecting && !stopped) {
                if (frameReady) {
                    // The buffer holds w*h*3 bytes whichever way the image is turned; conversion
                    // also rotates frame.data itself.
                    int dataWidth = frame.width, dataHeight = frame.height;
                    byte[] rgb = new byte[dataWidth * dataHeight * 3];
                    ImageConverter.yuv2rgb(frame.data, rgb, dataWidth, dataHeight, frame.rotation, frame.mirrored);

                    // After a quarter turn yuv2rgb produces an image h wide and w high, so the
                    // sizes are swapped for processFrame.
                    if (frame.rotation == 90 || frame.rotation == 270) {
                        processFrame(rgb, frame.height, frame.width);
                    } else {
                        processFrame(rgb, frame.width, frame.height);
                    }
                    // Cleared only after processing, so the loop idles until the next offerFrame.
                    frameReady = false;
                }
            }
        }

        // 处理帧
        private void processFrame(byte[] rgb, int w, int h) {
            // 检测数据
            THIDFaceLiveResult detectResult = new THIDFaceLiveResult();

            FaceResult faceResult = new FaceResult();
            // currentAction is 0 during interval phases and the running action's code otherwise.
            THIDLiveDetectLibrary.INSTANCE.liveDetectFrame(rgb, w, h, currentAction, detectResult);

            // 人脸状态
            faceResult.faceType = toFaceType(detectResult.faceInspector.faceType);
            faceResult.faceNum  = detectResult.faceInspector.faceNum;
            faceResult.x        = detectResult.faceInspector.faceRect.x;
            faceResult.y        = detectResult.faceInspector.faceRect.y;
            faceResult.width    = detectResult.faceInspector.faceRect.width;
            faceResult.height   = detectResult.faceInspector.faceRect.height;

            // liveState 0 means still deciding: the whole frame is attached only when a face is
            // present, and the status is Check once the first action has started, None before. A
            // liveState outside 0 to 3 posts no status message, but updateState still runs.
            if( detectResult.liveState == 0) {
                if (faceResult.faceNum > 0) {
                    faceResult.bitmap = toBitmap(rgb, w, h);
                }
                Message msg = handler.obtainMessage();
                msg.obj = faceResult;
                msg.what = 1;
                msg.arg1 = (actionStarted ? LiveStatus.Check : LiveStatus.None).ordinal();//活体检测中
                handler.sendMessage(msg);
            } else if( detectResult.liveState == 1) { // 活体通过
                // For pass and fail the native state is reset and the attached image is the native
                // output of width*height*3 RGB bytes rather than the camera frame.
                THIDLiveDetectLibrary.INSTANCE.reset(); // 重置
                byte[] rgbFace = detectResult.data.getByteArray(0, detectResult.width * detectResult.height * 3);
                faceResult.bitmap = toBitmap(rgbFace, detectResult.width, detectResult.height);

                Message msg = handler.obtainMessage();
                msg.obj = faceResult;
                msg.what = 1;
                msg.arg1 = LiveStatus.Live.ordinal();//活体通过
                handler.sendMessage(msg);
            } else if( detectResult.liveState == 2) { // 活体不通过
                THIDLiveDetectLibrary.INSTANCE.reset(); // 重置
                byte[] rgbFace = detectResult.data.getByteArray(0, detectResult.width * detectResult.height * 3);
                faceResult.bitmap = toBitmap(rgbFace, detectResult.width, detectResult.height);

                Message msg = handler.obtainMessage();
                msg.obj = faceResult;
                msg.what = 1;
                msg.arg1 = LiveStatus.NotLive.ordinal();//活体不通过
                handler.sendMessage(msg);
            } else if (detectResult.liveState == 3)  { // 无法判断是否是活体
                // Undecided results also reset the native state but attach the whole camera frame,
                // as in state 0.
                THIDLiveDetectLibrary.INSTANCE.reset(); // 重置
                if (faceResult.faceNum > 0) {
                    faceResult.bitmap = toBitmap(rgb, w, h);
                }
                Message msg = handler.obtainMessage();
                msg.obj = faceResult;
                msg.what = 1;
                msg.arg1 = LiveStatus.NotSure.ordinal();//无法判断是否是活体
                handler.sendMessage(msg);
            }

            // 动作状态更新
            updateState(faceResult.faceType, detectResult.actionIsPass);
        }

        /**
         * Drives the sequence from time elapsed since actionStartTime. With intervalMs 1000 and
         * timeoutMs 8000: a first valid face at T starts the clock, the first frame after T+1000
         * starts sequence entry 0 and restarts the clock, and a pass before T+1000+8000 reports
         * Pass and returns to the interval phase for the next entry.
         */
        private void updateState(FaceType faceType, Boolean actionIsPass) {
            // 检测第一个valid之后开始计时
            if (faceType == FaceType.HS_FACE_TYPE_VALID) {
                // Only the first valid face starts the clock; frames before it, valid or not,
                // never start an interval.
                validFaceCount++;
                if (validFaceCount == 1) {
                    actionStartTime = System.currentTimeMillis();
                }
            }
            // 做动作之前先检测间歇时间和超时
            long nowTime = System.currentTimeMillis();
            if (currentAction == 0) {
                // 间歇时间到了
                if (actionStartTime > 0 && nowTime - actionStartTime > getActionInterval(pendingAction)) {
                    // sequenceIndex starts at -1, so the first increment selects entry 0.
                    sequenceIndex++;
                    actionStarted = true;
                    // Past the end of the sequence nothing is posted and currentAction stays 0.
                    if (sequenceIndex < actionSequence.length) {
                        currentAction = actionSequence[sequenceIndex];
                        actionStartTime = System.currentTimeMillis();

                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = toAction(currentAction);
                        msg.arg1 = ActionStatus.Wait.ordinal();
                        handler.sendMessage(msg);
                    }
                }
            } else {
                // 动作超时
                if (actionStartTime > 0 && nowTime - actionStartTime > getActionTimeout(currentAction)) {
                    // This branch changes no state, so once the timeout has passed it posts
                    // Timeout again on every processed frame.
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = toAction(currentAction);
                    msg.arg1 = ActionStatus.Timeout.ordinal();
                    handler.sendMessage(msg);
                } else if (actionIsPass) {// 动作已通过
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = toAction(currentAction);
                    msg.arg1 = ActionStatus.Pass.ordinal();
                    handler.sendMessage(msg);

                    if (sequenceIndex < actionSequence.length - 1) {
                        // With entries remaining, go back to the interval phase and wait the next
                        // action's intervalMs counted from now.
                        currentAction = 0;
                        pendingAction = actionSequence[sequenceIndex + 1];
                        actionStartTime = System.currentTimeMillis();
                    }

                    // 最后一个动作
                    if (sequenceIndex == actionSequence.length - 1) {
                        // Code 6 lies outside 1 to 5, so toAction gives Idle and the getters fall
                        // back to 8000 and 1000; being nonzero, it also keeps the interval branch
                        // from running again.
                        currentAction = 6;
                        pendingAction = 6;
                        actionStartTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

}
