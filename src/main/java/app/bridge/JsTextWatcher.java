/*
 * Pushes the full current text of an EditText to a page function after every edit, by building a
 * call of the form name("text") and running it in the window. The text is escaped in two passes,
 * first backslashes and quotes, then control characters, so it can sit inside a double-quoted
 * JavaScript string.
 */
package app.bridge;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWidgetOne;

public class JsTextWatcher implements TextWatcher {
    public final PowerWidgetOne widget;
    public final EditText editText;
    public final WindowActivity activity;
    public final String callbackName;

    public JsTextWatcher(PowerWidgetOne widget, EditText editText, WindowActivity activity, String callbackName) {
        this.widget = widget;
        this.editText = editText;
        this.activity = activity;
        this.callbackName = callbackName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This reads the whole field from editText rather than the changed range, so each call
        // sends the complete text.
        String input = this.editText.getText().toString();
        if (input.contains("\"") || input.contains("\\")) {
            //escape: backslash and quote.
            input = input.replaceAll("\\\\", "\\\\\\\\").replace("\"", "\\\"");
        }
        input = escapeControlChars(input);

        activity.runJavascript(this.callbackName + "(\"" + input + "\");");
    }

    private static String escapeControlChars(String in) {
        StringBuilder sb = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            // Characters below 0x20, and the line and paragraph separators 0x2028 and 0x2029,
            // would break a JavaScript string literal. Each becomes a backslash, the letter u and
            // four hex digits, so a newline turns into u000a after a backslash. This pass runs
            // after the backslash pass so these new backslashes stay single.
            if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
