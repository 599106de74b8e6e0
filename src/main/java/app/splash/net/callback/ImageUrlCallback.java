/*
 * Receives the splash image address on the UI thread; an empty string means none is available.
 */
package app.splash.net.callback;

public interface ImageUrlCallback {

    void onImageUrl(String url);
}
