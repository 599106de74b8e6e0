/*
 * A TimePickerDialog whose constructors pass straight to the parent and whose onStop does nothing.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 时间对话框
 */
public class SilentTimePickerDialog extends TimePickerDialog
{
    
    /**
     * hourOfDay is 0 to 23 whatever is24HourView says; that flag only picks the picker's display
     * format.
     */
    public SilentTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView)
    {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    public SilentTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView)
    {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }

    // 空实现，不调用父类的 onStop
    @Override
    public void onStop()
    {}
    
}
