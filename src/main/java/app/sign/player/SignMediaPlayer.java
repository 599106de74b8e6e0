/*
 * Plays a short voice prompt for each numbered command and fires the matching listener after a
 * fixed delay. For commands other than 6 and 7, play() takes the single semaphore permit on the
 * caller's thread. It then posts the command to a private HandlerThread, which creates and starts
 * a MediaPlayer. Every command also posts a SignRunnable that later calls sign() on that same
 * thread. sign() gives the permit back, releases the player and dispatches to the next, pass,
 * fail, face-in or gesture listener, so prompts play one after another. Once 6 or 7 is scheduled,
 * every later play() call returns at once.
 */
package app.sign.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class SignMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    public final String tag = SignMediaPlayer.class.getSimpleName();

    /**
     * Handler on the player's own HandlerThread; MediaPlayer creation, release and the delayed
     * sign() all run there.
     */
    public PlayerHandler handler;
    public Context context;
    public int state;// 播放器状态
    public MediaPlayer mediaPlayer = null;
    /**
     * Maps command number to raw resource id, filled for 0 through 9 in the constructor. For a
     * command with no entry, get returns null and the unboxing throws inside playRaw's try, so the
     * error is only logged and nothing plays.
     */
    public HashMap<Integer, Integer> sign = new HashMap<Integer, Integer>();// 指令对应的raw资源id

    /**
     * A single permit, taken by play() for each command other than 6 and 7 and returned in sign().
     * For example, play(1) followed at once by play(2) blocks the second caller for about 2000 ms,
     * until the first delayed sign() runs. Because play() is synchronized, requestRelease and
     * other play() calls wait for that time too.
     */
    public Semaphore permit;

    public GestureCallback gestureListener = null;
    public FaceInCallback faceInListener = null;
    public FailCallback failListener = null;
    public NextCallback nextListener = null;
    public PassCallback passListener = null;

    /**
     * State codes set in this class: 0 prepared, 1 started, 4 error, 5 released, 6 after the
     * delayed callback ran.
     */
    public int[] startableStates = {0, 2, 3, 1};
    /**
     * State 5 is absent, so a player that was already released is not stopped or released again.
     */
    public int[] stopStates = {-1, 0, 1, 3, 2, 6, 4};
    public int[] callbackStates = {0, 1, 2, 3, 4, 5};
    /**
     * The last command scheduled, where -1 means none; sign() resets it to -1 only after command
     * 0.
     */
    public int command = -1;
    public float volume = 1f;
    /**
     * Set once pass or fail has been dispatched; after that, sign() no longer fires the next, pass
     * or fail listeners.
     */
    public boolean finished = false;
    public Thread thread;

    public SignMediaPlayer() {
    }

    public SignMediaPlayer(Context context) {
        this.context = context;
        // 加载资源
        loadRawResources(context);
        thread = new HandlerThread("acme-mediaplayer");
        ((HandlerThread) thread).start();
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
            handler = null;
        }
        handler = new PlayerHandler(((HandlerThread) thread).getLooper(), this);
        permit = new Semaphore(1);
    }

    public interface NextCallback {
        void onFinished();
    }

    public interface PassCallback {
        void onFinished();
    }

    public interface FailCallback {
        void onFinished();
    }

    public interface FaceInCallback {
        void onFinished();
    }

    public interface GestureCallback {
        void onFinished();
    }

    // 立即释放
    private void releaseNow() {
        releasePlayer();
    }

    private void startPlayback() {
        // Starts only from states 0 to 3; a player in error (4), released (5) or past its callback
        // (6) is left alone.
        if (ValueUtils.contains(startableStates, state)) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            state = 1;
        }
    }

    // 释放
    private void releasePlayer() {
        // stop, reset and release are each tried separately, so an exception in one step does not
        // skip the next; state ends at 5 even when nothing was released.
        if (mediaPlayer != null && ValueUtils.contains(stopStates, state)) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        state = 5;
    }

    private void scheduleDelayedPlay(int command) {
        this.command = command;
        long timeout = 0;
        // Delay before the callback: 0 ms for pass (6) and fail (7), 3500 ms for face-in (9) and
        // 2000 ms for every other command, counted from play(), not from the end of the audio.
        if (command == 7 || command == 6) {
            timeout = 0;
        } else if (command == 9) {
            timeout = 3500;
        } else {
            timeout = 2000;
        }
        handler.postDelayed(new SignRunnable(this), timeout);
    }

    private void sign() {
        // The command is read first, then the permit is returned so a blocked play() can continue.
        int command = this.command;
        permit.release();
        releasePlayer();

        state = 6;
        // Only command 0 resets this.command; after 6 or 7 it stays set, which keeps play()
        // returning early.
        if (command == 0 && !finished) {
            this.command = -1;
            if (nextListener != null) {
                nextListener.onFinished();
            }
        } else if (6 == command && !finished) {
            finished = true;
            if (passListener != null) {
                passListener.onFinished();
            }
        } else if (7 == command && !finished) {
            finished = true;
            if (failListener != null) {
                failListener.onFinished();
            }
        } else if (9 == command) {
            if (faceInListener != null) {
                faceInListener.onFinished();
            }
        } else if (ValueUtils.contains(callbackStates, command)) {
            if (gestureListener != null) {
                gestureListener.onFinished();
            }
        }
    }

    // 加载raw资源
    private void loadRawResources(Context context) {
        // next one
        sign.put(0, ResUtil.getResId(context, "raw", "htjc_nextone"));
        // gaze
        sign.put(1, ResUtil.getResId(context, "raw", "htjc_gaze"));
        // nod
        sign.put(2, ResUtil.getResId(context, "raw", "htjc_nod"));
        // shake
        sign.put(3, ResUtil.getResId(context, "raw", "htjc_shake"));
        // blink
        sign.put(4, ResUtil.getResId(context, "raw", "htjc_blink"));
        // openmouth
        sign.put(5, ResUtil.getResId(context, "raw", "htjc_openmouth"));
        // pass
        sign.put(6, ResUtil.getResId(context, "raw", "htjc_pass"));
        // fail
        sign.put(7, ResUtil.getResId(context, "raw", "htjc_fail"));
        // ready
        sign.put(8, ResUtil.getResId(context, "raw", "htjc_ready"));
        // facein
        sign.put(9, ResUtil.getResId(context, "raw", "htjc_facein"));
    }

    // 获得许可证
    private void acquirePermit() {
        try {
            permit.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(tag, "acquire:" + e.toString());
        }
    }

    // Runs on the player thread only; not synchronized, so a play() waiting for the permit while
    // holding the monitor cannot block the thread that releases it.
    private void playRaw(int command) {
        this.command = command;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared; the next call
            // then throws and is caught below, leaving mediaPlayer null.
            mediaPlayer = MediaPlayer.create(this.context, sign.get(command));
            mediaPlayer.setVolume(this.volume, this.volume);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // create() returns an already prepared player, so onPrepared is not called for it.
            onPrepared(mediaPlayer);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "start:" + e.toString());
        }
    }

    public synchronized void play(int command) {
        if (this.command == 7 || this.command == 6) {
            return;
        }
        // Pass and fail play no sound and take no permit; they only schedule their callback.
        if (command != 7 && command != 6) {
            acquirePermit();
            handler.obtainMessage(NOTIFY_PLAY, command).sendToTarget();
        }
        scheduleDelayedPlay(command);
    }

    public synchronized void requestRelease() {
        // Release is posted to the player thread, so it runs between messages and never overlaps a
        // playRaw running there.
        handler.obtainMessage(NOTIFY_RELEASE).sendToTarget();
    }

    private static final int NOTIFY_PLAY = 100;
    private static final int NOTIFY_RELEASE = 101;

    /**
     * These static bridges let PlayerHandler and SignRunnable reach the private steps.
     */
    public static void playFromMessage(SignMediaPlayer player, int command) {
        player.playRaw(command);
    }

    public static void releaseFromMessage(SignMediaPlayer player) {
        player.releaseNow();
    }

    public static void runSign(SignMediaPlayer player) {
        player.sign();
    }

    /**
     * The new volume takes effect when the next player is created; a prompt already playing keeps
     * its volume.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = 4;
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = 0;
        startPlayback();
    }


    /**
     * Holds the player weakly through WeakHandler, so messages that arrive after the player has
     * been collected are dropped.
     */
    private class PlayerHandler extends WeakHandler<SignMediaPlayer> {
        public PlayerHandler(Looper looper, SignMediaPlayer signMediaPlayer) {
            super(looper, signMediaPlayer);
        }

        @Override
        public void onTargetMessage(SignMediaPlayer target, Message msg) {
            // Locks the handler, not the player; the public methods lock the player itself.
            synchronized (this) {
                switch (msg.what) {
                    case NOTIFY_PLAY:
                        playFromMessage(target, (int) msg.obj);
                        break;
                    case NOTIFY_RELEASE:
                        releaseFromMessage(target);
                        break;
                }
            }
        }
    }
}
