// Seam to the shell, run here against a throw-away facade: with the real shell drop register() (service.xml does it)
// and let intent() be the root-window intent of the lead's window helper.
package com.dorvotra.service;
import android.content.Intent;
import app.download.MainApplication;
import com.dorvotra.powerapp.core.ServiceManager;
class PayWindow {
    static void register() {
        ServiceManager sm = MainApplication.getInstance().getServiceManager();
        sm.services.put("pexPay", new PowerPay());
        sm.services.put("ABCPay", new com.dorvotra.abcpay.service.ABCPayService());
        sm.services.put("CCBPay", new com.dorvotra.ccbpay.service.CCBPayService());
        sm.services.put("pexWXShare", new PowerWXShare());
        sm.services.put("pexShare", new com.dorvotra.powerapp.PowerShare());
    }
    static Intent intent() { return new Intent().putExtra("winid", "root"); }
}
