/*
 * Delayed task posted by SignMediaPlayer.scheduleDelayedPlay; when the player thread runs it, it
 * invokes the player's sign step through runSign.
 */
package app.sign.player;

public class SignRunnable implements Runnable {

    public final SignMediaPlayer owner;

    public SignRunnable(SignMediaPlayer signMediaPlayer) {
        owner = signMediaPlayer;
    }

    @Override
    public void run() {
        SignMediaPlayer.runSign(owner);
    }

}
