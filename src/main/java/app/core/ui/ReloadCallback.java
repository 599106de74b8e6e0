/*
 * Callback interface with one method, invoked to ask the implementer to reload.
 */
package app.core.ui;

public interface ReloadCallback {
    void onReload();
}
