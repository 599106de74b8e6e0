/*
 * Sends a time chosen in a TimePickerDialog to PowerWindow.cbOpenTimePicker on the given WebView,
 * queued through the activity rather than run directly.
 */
package app.bridge;

import android.app.TimePickerDialog;
import android.webkit.WebView;
import android.widget.TimePicker;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

public class TimePickerCallback implements TimePickerDialog.OnTimeSetListener {
    public final PowerWindow window;
    public final WindowActivity activity;
    public final WebView webView;

    public TimePickerCallback(PowerWindow window, WindowActivity activity, WebView webView) {
        this.window = window;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = "";
        // Hour and minute are joined without zero padding, so 9:05 arrives as 9:5 while 14:30
        // stays 14:30; the page cannot assume two digits.
        time += Integer.toString(hourOfDay) + ":";
        time += Integer.toString(minute);
        String script = "javascript:PowerWindow.cbOpenTimePicker('" + time + "');";
        activity.enqueueExecScriptOnView(webView, script);
    }
}
