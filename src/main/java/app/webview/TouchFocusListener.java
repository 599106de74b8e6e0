/*
 * Gives a touched view focus on press or release if it lacks focus, logs each touch event, and
 * never consumes the event.
 */
package app.webview;

import android.view.MotionEvent;
import android.view.View;

import app.ui.Logger2;

public class TouchFocusListener implements View.OnTouchListener {

	public final WebViewController controller;

	public TouchFocusListener(WebViewController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Focus is requested only when the view lacks it.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (!v.hasFocus()) {
					v.requestFocus();
				}
				break;
		}
		Logger2.debug("touch","150204---touch");
		// Returning false lets the view go on with its own touch handling, such as scrolling and
		// clicks.
		return false;
	}
}
