/*
 * Starts LiveDetectActivity with the extras a caller would pass and drives its detector callbacks
 * by hand. Each ending is checked as a finish with RESULT_OK plus a "result" bundle carrying
 * errorCode and errorMessage. Without a licence the activity stays open with no detector, so the
 * tests call onLiveStatus and onAction themselves. The codes checked are: return button 10,
 * refused licence 2, two faces 6, no face 5, NotSure 8, action timeout 4, and Live 0 with the
 * image and face rectangle.
 */
package com.dravelin.ivs.easy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;


import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.FaceType;
import com.dravelin.ivs.alg.LiveStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.sign.player.ResUtil;
import face.liveness.core.FaceResult;

/**
 * Runs on the plain Application class, so none of the host app's own startup takes part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveDetectActivityTest {

    /**
     * setup() runs create, start and resume, so the activity is on screen before any callback is
     * fed.
     */
    private static LiveDetectActivity open(Intent intent) {
        return Robolectric.buildActivity(LiveDetectActivity.class, intent).setup().get();
    }

    private static Intent pageIntent() {
        // As LiveDetectPermissionCallback starts it: two of "2345", then Still.
        return new Intent(RuntimeEnvironment.getApplication(), LiveDetectActivity.class).putExtra("actionList", "421");
    }

    /**
     * Every ending here is a RESULT_OK finish, so the outcome can only be told apart by the bundle
     * stored under "result".
     */
    private static Bundle result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBundleExtra("result");
    }

    /**
     * Builds a face at x 100, y 50, 200 wide and 240 high. The Live case expects it back as
     * RectF(100, 50, 300, 290): right is 100 + 200 and bottom is 50 + 240.
     */
    private static FaceResult face(int faceNum, FaceType type, Bitmap bitmap) {
        FaceResult r = new FaceResult();
        r.faceNum = faceNum;
        r.faceType = type;
        r.x = 100; r.y = 50; r.width = 200; r.height = 240;
        r.bitmap = bitmap;
        return r;
    }

    @Test
    public void pageStartWithoutLicenceWaitsAndBackEndsWithCode10() {
        LiveDetectActivity activity = open(pageIntent());
        assertEquals("license is null", ShadowToast.getTextOfLatestToast());
        assertNull(activity.detector);
        assertTrue(!activity.isFinishing());

        // The return view's id is found by type and name through ResUtil.
        activity.findViewById(ResUtil.getResId(activity, "id", "htjc_iv_return")).performClick();
        Bundle b = result(activity);
        assertEquals(10, b.getInt("errorCode"));
        assertEquals("检测中断退出", b.getString("errorMessage"));
    }

    @Test
    public void givenLicenceIsRefusedAsSdkInitFailure() {
        // Only create() is run. A refused licence already finishes the activity with code 2 inside
        // onCreate.
        LiveDetectActivity activity = Robolectric.buildActivity(LiveDetectActivity.class,
                pageIntent().putExtra("license", "not-a-vendor-licence")).create().get();
        assertEquals("ERROR_LIC_ERROR:3", ShadowToast.getTextOfLatestToast());
        Bundle b = result(activity);
        assertEquals(2, b.getInt("errorCode"));
        assertEquals("SDK初始化失败", b.getString("errorMessage"));
    }

    @Test
    public void liveStatusesEndTheCheckWithTheirCodes() {
        LiveDetectActivity several = open(pageIntent());
        // On Check, two faces end the check at once with 6 and no face ends it with 5. A single
        // valid face keeps it running, and only the following NotSure ends it, with 8.
        several.onLiveStatus(face(2, FaceType.HS_FACE_TYPE_VALID, null), LiveStatus.Check);
        assertEquals(6, result(several).getInt("errorCode"));

        LiveDetectActivity none = open(pageIntent());
        none.onLiveStatus(face(0, FaceType.HS_FACE_TYPE_NULL, null), LiveStatus.Check);
        assertEquals(5, result(none).getInt("errorCode"));

        LiveDetectActivity one = open(pageIntent());
        one.onLiveStatus(face(1, FaceType.HS_FACE_TYPE_VALID, null), LiveStatus.Check);
        assertTrue(!one.isFinishing());
        one.onLiveStatus(face(1, FaceType.HS_FACE_TYPE_VALID, null), LiveStatus.NotSure);
        assertEquals(8, result(one).getInt("errorCode"));

        LiveDetectActivity live = open(pageIntent());
        // Live needs a bitmap on the face. It comes back as the liveImage byte array alongside
        // faceRect.
        live.onLiveStatus(face(1, FaceType.HS_FACE_TYPE_VALID, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)), LiveStatus.Live);
        Bundle b = result(live);
        assertEquals(0, b.getInt("errorCode"));
        assertEquals("活体检测通过", b.getString("errorMessage"));
        assertNotNull(b.getByteArray("liveImage"));
        assertEquals(new RectF(100, 50, 300, 290), b.getParcelable("faceRect"));
    }

    @Test
    public void actionProgressRunsOutAsTimeoutCode4() throws Exception {
        // An actionTimeout of 1 keeps the progress thread short, so join() can wait for it within
        // the 10 s bound.
        LiveDetectActivity activity = open(pageIntent().putExtra("actionTimeout", 1));
        // onAction shows the prompt for the action and starts the progress thread held in
        // activity.thread. running stays set while that thread counts.
        activity.onAction(Action.Nod);
        assertEquals(activity.getString(ResUtil.getResId(activity, "string", "nodHeadText")), activity.remindText.getText().toString());
        Thread progress = activity.thread;
        assertTrue(activity.running);
        progress.join(10000);
        // The timeout ending reaches the activity through the main looper, so the looper is
        // drained after the thread ends and before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, result(activity).getInt("errorCode"));
    }
}
