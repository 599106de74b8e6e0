/*
 * Receives events from TcpService as an event type name plus a message string.
 */
package app.tcp;

public interface TcpEventListener {
    void onTcpEvent(String etype, String message);
}
