/*
 * Holds one public static delimiter string that is not final and can be reassigned.
 */
package app.tcp;

public class TcpConstants {

    public static String delimiter = "[[@#$%]]";

    public TcpConstants() {
    }
}
