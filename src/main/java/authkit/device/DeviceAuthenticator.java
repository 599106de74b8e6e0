/*
 * Drives one biometric type through an operation. authenticate claims a single pending slot and
 * starts a sensor read; the sensor callbacks or cancel empty that slot, and whichever gets there
 * first either sends the result or moves on to runTrusted. pending, signal and pendingOp are
 * shared between the caller's thread, the sensor callbacks and cancel, and they are changed under
 * the object's lock. runTrusted picks the TEE or the software path anew at each call, and the
 * software path reports one TeeResult.
 */
package authkit.device;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Base64;

import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;

import org.ifaa.android.manager.IFAAManager;

import app.auth.device.AuthManager;
import app.auth.device.DeviceKeyHelper;
import app.auth.device.KeyStoreFacade;
import app.auth.ta.response.AuthResponseBuilder;
import app.auth.ta.result.TaResponse;
import app.crypto.util.HexUtils;
import app.log.Logger2;
import auth.message.IfaaResult;
import auth.message.RegRequest;
import auth.message.RegResponse;
import auth.message.UnregRequest;
import auth.params.AuthInfo;
import auth.verify.ServerDataVerifier;
import authkit.api.Authenticator;
import authkit.vendor.ifaa.factory.IfaaManagerFactory;
import biometrics.ifaa.service.bridge.core.FaceSensor;
import fingerprint.impl.IfaaManagerImplV4;
import ifaa.util.EnvUtils;
import ifaa.util.JsonUtil;
import protocol.auth.params.AuthParams;
import sdk.tee.client.auth.TeeCallback;
import sdk.tee.client.auth.model.TeeRequest;
import sdk.tee.client.auth.model.TeeResult;

/**
 * One biometric type of the device. Registration (2) and authentication (3) first read the sensor
 * (status 1, then 103 per mismatch, 100 on a match), then run the trusted operation: in the TEE
 * through AuthManager and the trusted application, or, once the TEE was marked unavailable, with
 * the software authenticator (RegResponse, ServerDataVerifier). Deregistration (4) needs no sensor.
 */
public class DeviceAuthenticator implements Authenticator {
    public final Context context;
    public final int type;
    /**
     * Cancels the sensor read in progress; it is set together with pending and cleared with it by
     * take or cancel.
     */
    public CancellationSignal signal;
    /**
     * The callback of the sensor read in progress, or null when the sensor is free. Its identity
     * tells each sensor callback whether its read still owns the result.
     */
    public TeeCallback pending;
    /**
     * Operation of the pending read, kept so that cancel can report it; it is not cleared and is
     * used only together with a non-null pending.
     */
    public int pendingOp;

    public DeviceAuthenticator(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int init(Context context) {
        // Nothing to set up; 0 is returned in every case.
        return 0;
    }

    @Override
    public void attach(Context context) {
    }

    @Override
    public boolean isSupported() {
        return DeviceInfoUtil.isTypeSupported(context, type);
    }

    @Override
    public boolean hasEnrolled() {
        if (type == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue()) {
            FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return fm != null && fm.hasEnrolledFingerprints();
        }
        IFAAManager manager = IfaaManagerFactory.getManager(context);
        // Other types count as enrolled only when the vendor adapter reports status 1; any other
        // manager gives false.
        return manager instanceof IfaaManagerImplV4 && ((IfaaManagerImplV4) manager).getStatus(type) == 1;
    }

    @Override
    public int queryStatus(String token) {
        // Only 2 or 0 come back here: a key entry under the token's bytes means registered, and
        // the deleted-biometrics states are never reported.
        return KeyStoreFacade.hasKeyEntry(token.getBytes()) ? 2 : 0;
    }

    @Override
    public String getDeviceId() {
        byte[] id = DeviceKeyHelper.getDeviceId(context);
        return id == null ? null : HexUtils.toHexString(id);
    }

    @Override
    public void authenticate(final TeeRequest request, final TeeCallback callback) {
        final int op = request.getOperation();
        // Deregistration touches no sensor, so it skips the busy check and the pending slot and
        // can run during a sensor read.
        if (op == 4) {
            runTrusted(request, callback);
            return;
        }
        synchronized (this) {
            // One sensor read at a time: a second request while one is pending gets 406 at once
            // and leaves the first read untouched.
            if (pending != null) {
                callback.onResult(new TeeResult(op, 406, "sensor busy"));
                return;
            }
            pending = callback;
            pendingOp = op;
            signal = new CancellationSignal();
        }
        // Status 1 is sent before the sensor starts; after that, a mismatch sends 103 and a match
        // sends 100.
        callback.onStatus(1);
        FingerprintManager.AuthenticationCallback sensorCallback = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // take lets exactly one of success, error and cancel claim the read. If cancel has
                // already cleared pending, this match is dropped and the caller keeps its single
                // 102 result.
                if (take(callback)) {
                    callback.onStatus(100);
                    runTrusted(request, callback);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // This is only a status, so the read stays pending and the sensor keeps listening.
                if (pending == callback) {
                    callback.onStatus(103);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // An error after cancel, such as the canceled error the sensor reports when its
                // signal fires, finds pending cleared and is ignored, so no second result is sent.
                if (!take(callback)) {
                    return;
                }
                int code;
                // Platform errors fold into result codes: either lockout gives 129, a system or
                // user cancel gives 102, a timeout gives 113 and anything else 101. A timeout thus
                // ends as TeeResult(op, 113, errString).
                switch (errorCode) {
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                        code = 129;
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                    case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                        code = 102;
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                        code = 113;
                        break;
                    default:
                        code = 101;
                }
                callback.onResult(new TeeResult(op, code, String.valueOf(errString)));
            }
        };
        if (type == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue()) {
            FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // No crypto object, no flags and no handler are passed, so the sensor callbacks arrive
            // on the main looper.
            fm.authenticate(null, signal, 0, sensorCallback, null);
        } else {
            FaceSensor.authenticate(signal, sensorCallback);
        }
    }

    /**
     * Claims the pending read for one callback: it returns true once, for the callback that still
     * owns the slot. Afterwards pending and signal are null, and later callers get false.
     */
    private synchronized boolean take(TeeCallback callback) {
        if (pending != callback) {
            return false;
        }
        pending = null;
        signal = null;
        return true;
    }

    /**
     * The trusted step of an operation, after the sensor.
     */
    public void runTrusted(TeeRequest request, TeeCallback callback) {
        int op = request.getOperation();
        // The environment is read at each call, so a device marked as without a TEE switches to
        // the software path without needing a new authenticator.
        if (EnvUtils.getEnvironment(context) == EnvUtils.ENV_TEE) {
            AuthManager manager = AuthManager.getInstance(context);
            // The callback goes to the manager, and on this path this method sends no result
            // itself. When startOperation refuses, nothing further happens here.
            if (!manager.startOperation(op, request.getData(), callback)) {
                return;
            }
            // Op 2 resumes registration, op 3 resumes identification, and any other op resumes
            // deletion.
            if (op == 2) {
                manager.resumeRegister();
            } else if (op == 3) {
                manager.resumeIdentify();
            } else {
                manager.resumeDelete();
            }
            return;
        }
        // Starts as failure 101 with no message and becomes 100 only once an answer exists. Every
        // failure below therefore keeps 101 and only sets the message.
        TeeResult result = new TeeResult(op, 101, null);
        try {
            AuthParams params = JsonUtil.parseObject(request.getData(), AuthParams.class);
            // The request data is JSON whose envelope content is URL-safe Base64; these decoded
            // bytes feed each software operation.
            byte[] data = Base64.decode(params.getEnvelope().getContent(), Base64.URL_SAFE);
            byte[] answer = null;
            if (op == 2) {
                answer = new RegResponse(context, new RegRequest(data)).toBytes();
            } else if (op == 3) {
                IfaaResult verified = new ServerDataVerifier(context).verifyServerData(data);
                // A nonzero verifier result keeps 101 and is reported as IFAA_ERR followed by its
                // code, for example IFAA_ERR 5.
                if (verified.result == 0) {
                    answer = verified.buffer;
                } else {
                    result.setErrorMessage("IFAA_ERR " + verified.result);
                }
            } else {
                // Deregistration deletes the key under the request's token and answers with an
                // empty payload, which still counts as success.
                KeyStoreFacade.deleteKey(new UnregRequest(data).getToken());
                answer = new byte[0];
            }
            if (answer != null) {
                result.setResult(100);
                // The answer is wrapped with the request's header as a trusted-application
                // response with code 0.
                result.setData(AuthResponseBuilder.build(DeviceKeyHelper.class.getSimpleName(), params.getHeader(), new TaResponse(0, answer)));
            }
        } catch (AuthenticatorException e) {
            result.setErrorMessage("IFAA_ERR " + e.getErrCode() + " " + e.getMessage());
        } catch (Exception e) {
            result.setErrorMessage(e.toString());
        }
        Logger2.debug("software authenticator op " + op + " -> " + result.getResult() + " " + result.getErrorMessage());
        // Reached after every outcome of the software path, exceptions included, so the caller
        // gets exactly one result.
        callback.onResult(result);
    }

    @Override
    public void cancel() {
        TeeCallback callback;
        CancellationSignal s;
        int op;
        // The slot is emptied under the lock, and the signal and callback are used only after the
        // lock is released. No callback therefore runs while the monitor is held, and a sensor
        // callback racing this one finds pending null.
        synchronized (this) {
            callback = pending;
            s = signal;
            op = pendingOp;
            pending = null;
            signal = null;
        }
        if (s != null) {
            s.cancel();
        }
        if (callback != null) {
            // Reported with the pending read's op and code 102; nothing is sent when no read was
            // pending.
            callback.onResult(new TeeResult(op, 102, "canceled"));
        }
    }

    @Override
    public void release() {
        cancel();
    }

    @Override
    public String getAuthData(TeeRequest request) {
        return request.getData();
    }

    @Override
    public AuthInfo getAuthInfo() {
        AuthInfo info = new AuthInfo();
        info.setAuthType(type);
        return info;
    }

    @Override
    public int getEnabled() {
        // 1 when the type has enrolled biometrics, else 0.
        return hasEnrolled() ? 1 : 0;
    }

    @Override
    public int[] getIdList() {
        return new int[0];
    }
}
