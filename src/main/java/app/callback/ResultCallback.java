/*
 * Receives a result with a success flag, and separately named messages carrying arbitrary objects.
 */
package app.callback;

public interface ResultCallback {
    void onResult(boolean ok, Object result);

    void onMessage(String eventName, Object message);
}
