/*
 * Runnable that logs a script at error level and then runs it in the window activity's web view by
 * loading a javascript: URL built from it.
 */
package app.ui.handlers;

import app.ui.Logger2;

import com.dorvotra.powerapp.activity.WindowActivity;

public class ScriptExecutor implements Runnable {
    public final WindowActivity activity;
    public final String script;
    public ScriptExecutor(WindowActivity activity, String script) { this.activity = activity; this.script = script; }
    @Override public void run() { Logger2.error("execScript", script); WindowActivity.accessWebView(activity).loadUrl("javascript:" + script); }
}
