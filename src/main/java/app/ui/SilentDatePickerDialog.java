/*
 * A DatePickerDialog whose constructors pass straight to the parent and whose onStop does nothing.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框
 */
public class SilentDatePickerDialog extends DatePickerDialog
{

    /**
     * month follows DatePickerDialog's zero-based convention, so 0 is January.
     */
    public SilentDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth)
    {
        super(context, listener, year, month, dayOfMonth);
    }

    public SilentDatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int month, int dayOfMonth)
    {
        super(context, themeResId, listener, year, month, dayOfMonth);
    }

    // 空实现，不调用父类的 onStop
    @Override
    public void onStop()
    {
    }
}
