/*
 * Sets up the process on start. It records itself as a static instance, then builds an RService
 * and a ServiceManager. It then initializes third-party SDKs, applies an optional HTTP proxy read
 * from a string resource, and sets a StrictMode VM policy. The order matters: ServiceManager needs
 * a resource id from RService, and initThirdParty needs the storage service from ServiceManager.
 */
package app.download;

import android.app.Application;
import android.os.StrictMode;

import com.ccb.ccbnetpay.platform.CCBWXPayAPI;
import com.dorvotra.powerapp.core.ServiceManager;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.sysservice.RService;
import com.tencent.bugly.crashreport.CrashReport;

import app.ui.Logger2;

public class MainApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    public static MainApplication instance = null;

    public RService rService = null;
    public ServiceManager serviceManager = null;

    public static MainApplication getInstance() {
        return instance;
    }

    public MainApplication() {
    }

    public void setRService(RService rService) {
        this.rService = rService;
    }

    public RService getRService() {
        return rService;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public static final String TAG = "JPush";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        rService = new RService();
        rService.init(getPackageName());
        serviceManager = new ServiceManager();
        // RService must be initialized first, because the service configuration id comes from its
        // getRID.
        serviceManager.init(rService.getRID("R.xml.service"), this);
        initThirdParty();
        // 调试代理设置
        Integer proxyRid = rService.getRID("R.string.httpproxy");
        if (proxyRid != null) {
            String proxyUrl = getString(proxyRid.intValue());
            if (proxyUrl != null && !"".equals(proxyUrl)) {
                // The value must be host:port; for example proxy.local:8888 sets both HTTP and
                // HTTPS to host proxy.local, port 8888, while any value without exactly one colon
                // is ignored.
                String[] aryHostPort = proxyUrl.split(":");
                if (aryHostPort.length == 2) {
                    System.setProperty("http.proxyHost", aryHostPort[0]);
                    System.setProperty("http.proxyPort", aryHostPort[1]);
                    System.setProperty("https.proxyHost", aryHostPort[0]);
                    System.setProperty("https.proxyPort", aryHostPort[1]);
                }

            }
        }
        // 解决VmPolicy
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy applied is built with no detections configured.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public void initThirdParty() {
        PowerStorage powerStorage =
                (PowerStorage) getServiceManager().getService("pexStorage");
        // The SDKs below are initialized only when the stored is_first_open flag is false.
        boolean isFirstOpen = powerStorage.getBoolItem(0, "is_first_open");
        Logger2.d("ssssssssss", "" + isFirstOpen);

        if (!isFirstOpen) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            // 初始化建行支付
            CCBWXPayAPI.getInstance().init(MainApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        }
    }

    public void setServiceManager(ServiceManager sm) {
        this.serviceManager = sm;
    }
}
