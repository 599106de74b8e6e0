/*
 * End-to-end tests of the certificate SDK against a local CertServer started for each test. Each
 * SDK call takes a ResultCallback, which run turns into a blocking value: a ResultVO or a failure
 * code string. The tests cover applying, downloading, querying, updating, revoking, signing,
 * changing the PIN and the login handshake. They check both the returned data and the files
 * written under AppPaths.basePath, and input and server errors are matched by ResultEnum codes.
 */
package app.jalnevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import app.common.AppConfig;
import app.common.AppPaths;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import net.certsign.server.CertServer;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sdk.callback.ResultCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertSdkTest {
    /**
     * An 11-digit phone and an 18-character id; the bad-input test shows that a five-digit number
     * or id is refused.
     */
    static final String PHONE = "13812345678";
    static final String ID = "110105199001011234";
    CertServer server;
    DirectoryScanner sdk;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, keeps user records from leaking between
        // tests.
        server = new CertServer().start();
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives a stable device identity across runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Config values and the AuthClient singleton are cleared so init starts from nothing.
        AppConfig.values.clear();
        AuthClient.instance = null;
        sdk = DirectoryScanner.getInstance();
        // Points the SDK at the local server's address before any call.
        sdk.init(app, "A1", server.address(), "com.dorvotra.zhsw");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Result of one job: the ResultVO, or the failure code as a String. */
    static Object run(Consumer<ResultCallback> job) throws Exception {
        CompletableFuture<Object> f = new CompletableFuture<>();
        // Either callback completes the same future, so exactly one kind of value comes back.
        job.accept(new ResultCallback() {
            @Override
            public void onComplete(ResultVO resultVO) {
                f.complete(resultVO);
            }

            @Override
            public void onFailure(String code) {
                f.complete(code);
            }
        });
        // Waits up to 20 seconds; if neither callback fires, TimeoutException fails the test.
        return f.get(20, TimeUnit.SECONDS);
    }

    static ResultVO ok(Object r) {
        // Success means a ResultVO whose code is "0"; a failure code string fails with its value
        // in the message.
        assertTrue("expected success, got " + r, r instanceof ResultVO && "0".equals(((ResultVO) r).getCode()));
        return (ResultVO) r;
    }

    File container(String type, String number, String id) {
        // The container path is basePath, then section, then userKey, then "SM2256", so it depends
        // on the type, number and id.
        return new File(AppPaths.basePath, DirectoryScanner.section(type, number, id) + "/" + DirectoryScanner.userKey(type, number, id) + "/SM2256");
    }

    ResultVO applyA() throws Exception {
        return ok(run(cb -> sdk.applyCert("4", PHONE, ID, "246810", cb)));
    }

    @Test
    public void applyCertIssuesAndStoresCertificateForEachPersonType() throws Exception {
        // The returned data must match the text written to CERT.Data inside the container.
        ResultVO a = applyA();
        File dir = container("4", PHONE, ID);
        assertEquals(a.getData(), cn.hutool.core.io.FileUtil.readUtf8String(new File(dir, "CERT.Data")));
        assertTrue(new File(dir, "Denrandom.Data").isFile());
        // The key quota value reported by the server is stored in AppConfig as keySize.
        assertEquals(5, AppConfig.getInteger("keySize").intValue());

        // Type 3 takes no id, so its container is looked up with null.
        ok(run(cb -> sdk.applyCert("3", "13912345678", null, "1357", cb)));
        assertTrue(new File(container("3", "13912345678", null), "CERT.Data").isFile());

        // Type 5 uses the longer overload with login password, status "0", a description and an
        // empty device id.
        ok(run(cb -> sdk.applyCert("5", "13712345678", "2468", "loginPwd", "0", "新增用户", "", cb)));
        assertTrue(new File(container("5", "13712345678", null), "CERT.Data").isFile());

        // a second apply of the same user finds the certificate already on the device
        assertEquals(ResultEnum.APPLY_CERT_CERT_EXIST.getCode(), run(cb -> sdk.applyCert("4", PHONE, ID, "246810", cb)));
    }

    /** one user of each family: A (types 1/4), B (2/3), C (5) */
    static final String[][] USERS = {{"4", PHONE, ID, "246810"}, {"3", "13912345678", null, "1357"}, {"5", "13712345678", null, "2468"}};

    ResultVO apply(String[] u) throws Exception {
        // For type 5, u[3] is passed as the PIN and the id slot u[2] goes unused, since it is null
        // anyway.
        if ("5".equals(u[0])) {
            return ok(run(cb -> sdk.applyCert(u[0], u[1], u[3], "loginPwd", "0", "新增用户", "", cb)));
        }
        return ok(run(cb -> sdk.applyCert(u[0], u[1], u[2], u[3], cb)));
    }

    @Test
    public void applyCertWithStatus1CreatesTheMissingKey() throws Exception {
        apply(USERS[2]);
        // The device id written by the first type-5 apply is read back from ANID.Data.
        String deviceId = cn.hutool.core.io.FileUtil.readUtf8String(new File(AppPaths.basePath, "ANID.Data"));
        // Status "1" with that device id issues a certificate for a second type-5 number.
        ok(run(cb -> sdk.applyCert("5", "13712349999", "2468", "loginPwd", "1", "", deviceId, cb)));
        assertTrue(new File(container("5", "13712349999", null), "CERT.Data").isFile());
    }

    @Test
    public void downloadCertFetchesMissingCertificate() throws Exception {
        for (String[] u : USERS) {
            String cert = apply(u).getData();
            File certFile = new File(container(u[0], u[1], u[2]), "CERT.Data");
            // Deleting only CERT.Data leaves the container in place, so download must write the
            // same certificate back.
            certFile.delete();
            assertEquals(cert, ok(run(cb -> sdk.downloadCert(u[0], u[1], u[2], u[3], "loginPwd", cb))).getData());
            assertEquals(cert, cn.hutool.core.io.FileUtil.readUtf8String(certFile));
        }
    }

    @Test
    public void certInfoReturnsServerRecord() throws Exception {
        for (String[] u : USERS) {
            apply(u);
            // The record returned for each user contains a valid status.
            assertTrue(ok(run(cb -> sdk.certInfo(u[0], u[1], u[2], u[3], "loginPwd", cb))).getData().contains("\"status\":\"valid\""));
        }
    }

    @Test
    public void updateCertReplacesCertificate() throws Exception {
        for (String[] u : USERS) {
            String old = apply(u).getData();
            ResultVO r = ok(run(cb -> sdk.updateCert(u[0], u[1], u[2], u[3], "loginPwd", cb)));
            // The update must issue a different certificate, and the file must hold the server's
            // current one.
            assertTrue(!old.equals(r.getData()));
            assertEquals(server.users.get(DirectoryScanner.userKey(u[0], u[1], u[2])).cert,
                    cn.hutool.core.io.FileUtil.readUtf8String(new File(container(u[0], u[1], u[2]), "CERT.Data")));
        }
    }

    @Test
    public void logoutCertRevokesAndRemovesContainer() throws Exception {
        for (String[] u : USERS) {
            apply(u);
            ok(run(cb -> sdk.logoutCert(u[0], u[1], u[2], u[3], "loginPwd", cb)));
            // Revocation removes the whole container directory and marks the server record as
            // revoked.
            assertTrue(!container(u[0], u[1], u[2]).exists());
            assertTrue(server.users.get(DirectoryScanner.userKey(u[0], u[1], u[2])).revoked);
        }
    }

    @Test
    public void identificationRunsTwoWayAuth() throws Exception {
        applyA();
        ResultVO r = ok(run(cb -> sdk.identification("4", PHONE, ID, "246810", cb)));
        // Two-way authentication answers with the user's key as data.
        assertEquals(DirectoryScanner.userKey("4", PHONE, ID), r.getData());
    }

    @Test
    public void signPostsSignatures() throws Exception {
        applyA();
        // Signs a comma-separated list of hex values for the given id, and status 1 is expected.
        ResultVO r = ok(run(cb -> sdk.sign("4", PHONE, ID, "246810", "qr-1", "00112233445566778899aabbccddeeff,0011", cb)));
        assertEquals(1, r.getStatus());
    }

    @Test
    public void changePasswordChangesDeviceAndServerPin() throws Exception {
        applyA();
        ok(run(cb -> sdk.changePassword("4", PHONE, ID, "246810", "111222", cb)));
        // Opening the device with the new PIN returning 0 proves the change reached the local key.
        assertEquals(0, sdk.openDevice("4", PHONE, ID, "111222"));
        // Closes the device so the open session does not carry into later work.
        AuthClient.getInstance().closeDevice();
    }

    @Test
    public void checkCertReportsStatusAndCertLoginHandshakeRuns() throws Exception {
        // Status 0 before any apply, 1 once a certificate exists, and 2 when the container remains
        // but CERT.Data is gone.
        assertEquals(0, ((ResultVO) run(cb -> sdk.checkCert("1", PHONE, "91110105MA01234567", cb))).getStatus());
        ok(run(cb -> sdk.applyCert("1", PHONE, "91110105MA01234567", "246810", cb)));
        assertEquals(1, ((ResultVO) run(cb -> sdk.checkCert("1", PHONE, "91110105MA01234567", cb))).getStatus());
        new File(container("1", PHONE, "91110105MA01234567"), "CERT.Data").delete();
        assertEquals(2, ((ResultVO) run(cb -> sdk.checkCert("1", PHONE, "91110105MA01234567", cb))).getStatus());
        ok(run(cb -> sdk.getToken("1", PHONE, "91110105MA01234567", "246810", cb)));

        String hello = ok(run(cb -> sdk.clientHello("1", PHONE, "91110105MA01234567", "246810", cb))).getData();
        // 98 bytes rendered as hex gives 196 characters.
        assertEquals(98 * 2, hello.length());
        // Any non-empty answer to the server hex and session id counts as a pass.
        String auth = ok(run(cb -> sdk.clientAuth("00ff00ff", "uuid", cb))).getData();
        assertTrue(auth.length() > 0);
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() throws Exception {
        // A five-digit number fails the number check before any request is sent.
        assertEquals(ResultEnum.APPLY_CERT_USER_NUMBER_ERROR.getCode(), run(cb -> sdk.applyCert("4", "12345", ID, "1", cb)));
        // Starting ApplyCertThread directly with type "2" is refused by its type check.
        assertEquals(ResultEnum.APPLY_CERT_RY_TYPE_ERROR.getCode(), run(cb -> new app.cert.apply.ApplyCertThread("2", PHONE, ID, "1", cb).start()));
        // A five-character id fails the id check for type 4.
        assertEquals(ResultEnum.APPLY_CERT_USER_SBH_ERROR2.getCode(), run(cb -> sdk.applyCert("4", PHONE, "12345", "1", cb)));
        // An empty PIN on download is refused with its own code.
        assertEquals(ResultEnum.DOWNLOAD_CERT_USER_PIN_EMPTY1.getCode(), run(cb -> sdk.downloadCert("2", "13912345678", null, "", null, cb)));
        // An empty login password is refused for type 5.
        assertEquals(ResultEnum.APPLY_CERT_LOGIN_PWD_EMPTY3.getCode(), run(cb -> sdk.applyCert("5", "13712345678", "1", "", "0", "新增用户", "", cb)));
    }

    @Test
    public void serverRefusalsAndQuotaReachTheCaller() throws Exception {
        applyA();
        // wrong PIN at login: the server's code is appended
        assertEquals(ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR.getCode() + CertServer.BAD_PIN,
                run(cb -> sdk.applyCert("4", PHONE, ID, "999999", cb)));
        // container quota of the section reached (same section code 10100)
        server.keySize = 1;
        AppConfig.put("token", "");
        // With a quota of one and a container already in that section, a second user is refused.
        assertEquals(ResultEnum.APPLY_CERT_KEY_SIZE_ERROR.getCode(), run(cb -> sdk.applyCert("4", "13800000000", ID, "246810", cb)));
        // no certificate to update for an unknown user
        assertEquals(ResultEnum.UPDATE_CERT_CRYPT_API_OPEN_DEVICE_ERROR1.getCode() + isc.crypt.IscJcrypt.SAR_FILEERR,
                run(cb -> sdk.updateCert("2", "13912345678", null, "1", null, cb)));
        // token refused
        assertEquals(ResultEnum.GET_TOKEN_SERVER_API_ERROR.getCode() + "40001", run(cb -> new JalneVelService().getToken("4", PHONE, ID, "", cb)));
        // no address configured
        AppConfig.put("address", "");
        // With the address emptied, download fails before any request is made.
        assertEquals(ResultEnum.DOWNLOAD_CERT_ADDRESS_EMPTY.getCode(), run(cb -> new JalneVelService().downloadCert("k", "4", PHONE, ID, "1", cb)));
    }

    @Test
    public void initializeAnswersItsOwnErrorWithoutUserData() {
        // Initialising with no stored user data returns the init error code directly rather than
        // through a callback.
        assertEquals(ResultEnum.INIT_USER_DATA_ERROR.getCode(), AuthClient.initialize(RuntimeEnvironment.getApplication()));
    }
}
