/*
 * Robolectric tests for AuthManager. Each operation is started with a callback and finished
 * through a resume, cancel or error call, and the TeeResult codes collected in order are then
 * checked. A bridge test also sends raw commands through the vendor adapter. The singletons are
 * reset before every test, so no state carries over between tests.
 */
package app.auth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.auth.ta.command.TaCommands;
import app.auth.ta.manager.TaManager;
import app.auth.ta.result.TaResponse;
import app.zenletra.bridge.IfaaBridge;
import biometrics.ifaa.service.bridge.core.IfaaService;
import sdk.tee.client.auth.TeeCallback;
import sdk.tee.client.auth.model.TeeResult;
import tlv.codec.TlvNode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthManagerTest {
    /**
     * Results arrive in delivery order, and the assertions index into this list by position.
     */
    final List<TeeResult> results = new ArrayList<>();
    final TeeCallback callback = new TeeCallback() {
        @Override
        public void onStatus(int status) {
        }

        @Override
        public void onResult(TeeResult result) {
            results.add(result);
        }
    };
    AuthManager manager;

    @Before
    public void setUp() {
        // The three static instances are cleared so each test builds a fresh manager, TA manager
        // and service.
        AuthManager.instance = null;
        TaManager.instance = null;
        IfaaService.instance = null;
        // The package signature must be installed before getInstance, because the manager is
        // created right after.
        ifaa.IfaaJobsTest.installSignature(RuntimeEnvironment.getApplication());
        manager = AuthManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a TLV request with the given root tag, the token and a 16-byte zeroed challenge. It
     * is wrapped in the header/envelope JSON shape with URL-safe, unwrapped Base64 content.
     */
    private static String params(TagType root, String token) {
        TlvNode n = new TlvNode(root.getValue());
        TlvNode t = new TlvNode(TagType.TAG_TOKEN.getValue());
        t.setValue(token.getBytes());
        TlvNode c = new TlvNode(TagType.TAG_CHALLENGE.getValue());
        c.setValue(new byte[16]);
        n.setChildren(new ArrayList<>(Arrays.asList(t, c)));
        return "{\"header\":\"h\",\"envelope\":{\"content\":\""
                + Base64.encodeToString(n.encode(), Base64.URL_SAFE | Base64.NO_WRAP) + "\"}}";
    }

    @Test
    public void registerIdentifyDeleteThroughTrustedApp() {
        assertTrue(manager.startOperation(2, params(TagType.TAG_REG_REQUEST, "tok"), callback));
        // A second start while registration is pending is refused at once, and the callback gets
        // 406 (busy).
        assertFalse(manager.startOperation(3, "{}", callback));
        assertEquals(406, results.get(0).getResult());
        manager.resumeRegister();
        // The registration answer echoes the request header "h" in its data.
        assertEquals(100, results.get(1).getResult());
        assertTrue(results.get(1).getData().contains("\"header\":\"h\""));

        manager.startOperation(3, params(TagType.TAG_AUTH_REQUEST, "tok"), callback);
        manager.resumeIdentify();
        assertEquals(100, results.get(2).getResult());

        manager.startOperation(4, params(TagType.TAG_UNREG_REQUEST, "tok"), callback);
        manager.resumeDelete();
        assertEquals(100, results.get(3).getResult());

        // After the delete the token is no longer registered, so identification fails with 101 and
        // a TA result message.
        manager.startOperation(3, params(TagType.TAG_AUTH_REQUEST, "tok"), callback);
        manager.resumeIdentify();
        assertEquals(101, results.get(4).getResult());
        assertTrue(results.get(4).getErrorMessage().startsWith("TA result is 0x"));
    }

    @Test
    public void bridgeSendsCommandsThroughVendorAdapter() {
        Application app = RuntimeEnvironment.getApplication();
        // The factory must pick the V4 implementation for the bridge commands below to reach it.
        assertTrue(authkit.vendor.ifaa.factory.IfaaManagerFactory.getManager(app) instanceof fingerprint.impl.IfaaManagerImplV4);
        TaResponse id = IfaaBridge.sendCommand(app, TaCommands.GET_DEVICE_ID);
        assertEquals(0, id.getStatus());
        // The device id command returns 32 bytes with status 0.
        assertEquals(32, id.getData().length);
        assertEquals(android.os.Build.MODEL.replace(" ", "_"), IfaaBridge.getDeviceModel2(app));
        // Removing the package signatures makes the next command fail with RESULT_FAILURE.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = null;
        assertEquals(IfaaBridge.RESULT_FAILURE, IfaaBridge.sendCommand(app, 4).getStatus());
    }

    @Test
    public void mismatchCancelAndError() {
        // Starting identification and then resuming registration is a mismatch, and the callback
        // gets 101.
        manager.startOperation(3, "{}", callback);
        manager.resumeRegister();
        assertEquals(101, results.get(0).getResult());
        manager.startOperation(3, "{}", callback);
        // Cancelling a pending operation reports 102.
        manager.reportCancel();
        assertEquals(102, results.get(1).getResult());
        manager.startOperation(2, "{}", callback);
        // An explicit error is passed through as the result code, so here it is 129 (locked).
        manager.reportError(129, "locked");
        assertEquals(129, results.get(2).getResult());
    }
}
