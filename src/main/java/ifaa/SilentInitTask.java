/*
 * Runnable that calls IFAASdk.initSilently with the application context IFAAProvider holds
 * statically.
 */
package ifaa;

import com.valmeza.ifaa.IFAAProvider;

public class SilentInitTask implements Runnable {
    public final IFAAProvider provider;

    public SilentInitTask(IFAAProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        IFAASdk.initSilently(IFAAProvider.appContext);
    }
}
