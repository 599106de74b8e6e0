package app.bridge;

import android.webkit.WebView;

import webview.WebViewHolder;

public abstract class PageHolder implements WebViewHolder.Callback<WebView> {

    public int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
