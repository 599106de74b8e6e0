/*
 * Keeps one string result, stored as WXResult, in a lazily created shared instance, so one part of
 * the app can set it and another can read it later; the value stays until overwritten.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

public class LaunchMiniProgramManager {

    public static LaunchMiniProgramManager launchMiniProgramManager;

    public String WXResult;

    public static LaunchMiniProgramManager getInstance() {
        if (launchMiniProgramManager == null) {
            synchronized (LaunchMiniProgramManager.class){
                if (launchMiniProgramManager == null) {
                    launchMiniProgramManager = new LaunchMiniProgramManager();
                }
            }
        }
        return launchMiniProgramManager;
    }

    public void setWXResult(String WXResult) {
        this.WXResult = WXResult;
    }

    public String getWXResult() {
        return this.WXResult;
    }


}
