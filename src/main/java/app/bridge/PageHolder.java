/*
 * Abstract base for refresh callbacks on a WebView that also records which page position it
 * belongs to; the refresh methods are left to subclasses.
 */
package app.bridge;

import android.webkit.WebView;

import platform.pull.refresh.library.RefreshableView;

public abstract class PageHolder implements RefreshableView.Callback<WebView> {

    public int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
