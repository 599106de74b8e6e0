/*
 * Holds static window settings: key names, the current window id, and the base URL for pages,
 * which defaults to the app's bundled html assets folder.
 */
package app.download;

public class WebConfig {
    public static final String KEY_WIN_ID = "winid";
    public static final String KEY_WIN_URL = "winurl";
    public static final String KEY_TITLE_BAR_COLOR = "window_title_bar_color";
    public static final String KEY_PROGRESS_COLOR = "window_progress_color";

    /**
     * Shared static state that stays 0 until setWinId is called.
     */
    public static int winId;
    public static String baseUrl = "file:///android_asset/html/";

    public WebConfig() {
    }

    public static int getWinId() {
        return winId;
    }

    public static void setWinId(int wid) {
        winId = wid;
    }


    public static void setBaseUrl(String baseurl) {
        baseUrl = baseurl;

    }


}
