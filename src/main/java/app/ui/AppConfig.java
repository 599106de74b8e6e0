/*
 * Holds the application identifier as one shared string constant.
 */
package app.ui;

public class AppConfig {
    public static final String APP_ID = "YOUR_APP_ID";
}
