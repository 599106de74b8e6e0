/*
 * Date-picker listener that formats the chosen date as year-month-day text. It then queues
 * PowerWindow.cbOpenDatePicker on the given web view through the activity, passing that text as a
 * quoted string argument.
 */
package app.bridge;

import android.app.DatePickerDialog;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

public class DatePickedListener implements DatePickerDialog.OnDateSetListener {

    public final PowerWindow window;
    public final WindowActivity activity;
    public final WebView webView;

    public DatePickedListener(PowerWindow window, WindowActivity activity, WebView webView) {
        super();
        this.window = window;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String dateString = "";
        // The year is not padded, so its digits are used as the picker gives them.
        String yearText = Integer.toString(year);

        // The picker's month is zero-based, so 1 is added: index 2 becomes "3", and then "03"
        // after padding.
        String monthText = Integer.toString(monthOfYear + 1);
        // 月份小于10则前面补0
        if (monthText.length() == 1) {
            monthText = "0" + monthText;
        }
        dateString += yearText + "-" + monthText;

        String dayText = Integer.toString(dayOfMonth);
        // 日期小于10则前面补0
        if (dayText.length() == 1) {
            dayText = "0" + dayText;
        }
        dateString += "-" + dayText;

        activity.enqueueExecScriptOnView(webView,
                "javascript:PowerWindow.cbOpenDatePicker('" + dateString + "');");
    }
}
