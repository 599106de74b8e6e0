package app.core.auth.ui;

import android.view.WindowManager;

import com.valmeza.ifaa.activity.FaceAuthActivity;

/**
 * Prepares the face dialog for the camera: the screen stays on while the face is read.
 */
public class FaceAuthStarter {
    public final FaceAuthActivity activity;

    public FaceAuthStarter(FaceAuthActivity activity) {
        this.activity = activity;
    }

    public void start() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
