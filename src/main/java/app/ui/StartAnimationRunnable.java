/*
 * Starts a LoadingDialog2's frame animation when run; initData posts it after mAnimation is
 * assigned.
 */
package app.ui;

public class StartAnimationRunnable implements Runnable {

    private final LoadingDialog2 dialog;

    public StartAnimationRunnable(LoadingDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        LoadingDialog2.getAnimation(dialog).start();
    }
}
