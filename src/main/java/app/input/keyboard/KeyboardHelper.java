/*
 * Shows a dialog at the bottom of the activity window holding a three-column grid of twelve
 * buttons built from KEYS, and each press edits the bound EditText. showKeyboard binds the target
 * before building the dialog, and press relies on both editText and dialog having been set by it.
 */
package app.input.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

/**
 * The app's own digit keyboard: keys type into a bound (hidden) EditText, so the system input
 * method never sees what is typed.
 */
public class KeyboardHelper {

    /**
     * The grid fills rows of three: 1 to 3, 4 to 6, 7 to 9, then delete, 0 and done. press tells
     * the two word keys apart by their exact text.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "完成"};

    private final Activity activity;
    private EditText editText;
    private Dialog dialog;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    public void showKeyboard(EditText target) {
        bindEditText(target);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(3);
        for (String key : KEYS) {
            Button button = new Button(activity);
            button.setText(key);
            button.setOnClickListener(v -> press(key));
            grid.addView(button);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(grid);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void press(String key) {
        // The done key only closes the dialog; the typed text stays in the field.
        if ("完成".equals(key)) {
            dialog.dismiss();
        } else if ("删除".equals(key)) {
            // Removes the last character; on empty text nothing happens.
            int length = editText.getText().length();
            if (length > 0) editText.getText().delete(length - 1, length);
        } else {
            editText.getText().append(key);
        }
    }
}
