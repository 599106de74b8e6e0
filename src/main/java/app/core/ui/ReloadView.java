/*
 * A RelativeLayout that fills itself on construction with a layout whose resource id is looked up
 * by name through the application's resource service.
 */
package app.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.download.MainApplication;

public class ReloadView extends RelativeLayout {

    public ReloadView(Context context){
        super(context);
        // Passing this as the root attaches the inflated views as children of this layout.
        LayoutInflater.from(context).inflate(
                MainApplication.getInstance().getRService().getRID("R.layout.webview_reload"),
                this
        );
    }

}
