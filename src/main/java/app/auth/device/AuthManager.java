/*
 * Runs one register, identify or delete operation at a time against a trusted application session.
 * startOperation records the type, the JSON payload and the callback. A later resume call whose
 * type matches parses the payload, decodes its envelope content, sends the matching TA command and
 * turns the reply into a TeeResult for the callback. Every finishing path clears the stored
 * operation before the callback runs, so the stored callback also serves as the busy flag. Code
 * 100 means success, 101 an internal or TA failure, 102 cancellation and 406 a busy manager.
 */
package app.auth.device;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;

import app.auth.ta.command.TaCommandSender;
import app.auth.ta.command.TaCommands;
import app.auth.ta.manager.TaManager;
import app.auth.ta.response.AuthResponseBuilder;
import app.auth.ta.result.TaResponse;
import sdk.tee.client.auth.TeeCallback;
import app.auth.core.log.AuthLogger;
import sdk.tee.client.auth.model.TeeResult;
import ifaa.util.JsonUtil;
import protocol.auth.params.AuthParams;

public class AuthManager {

    /**
     * Set only by getInstance(Context); the no-argument getInstance returns null until that has
     * run once.
     */
    public static volatile AuthManager instance = null;
    public String TAG = AuthManager.class.getSimpleName();
    public Context mContext = null;
    //操作缓存 当前
    public int operationType; //0 未开始，2：注册，3：认证
    /**
     * JSON text that processResponse parses into AuthParams; type 4, used for delete, is also
     * accepted besides the types noted above.
     */
    public String operationData;
    public TeeCallback callback;

    public TaManager taSession;

    public AuthManager(Context context) {
        mContext = context;
        taSession = TaManager.getInstance(context);
        callback = null;
        operationType = 0;
        operationData = null;
    }

    public static synchronized AuthManager getInstance() {
        return instance;
    }

    public static AuthManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if(instance == null) {
                    instance = new AuthManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A non-null stored callback means an operation is in progress. The rejected caller gets 406
     * through its own callback, and the stored operation is left untouched. The type is not
     * checked here; a mismatch only shows when a resume method runs.
     */
    public boolean startOperation(int type, String data, TeeCallback callback) {
        if (this.callback != null) {
            notifyCallback(type, 406, "AuthManager is busy", null, callback);
            return false;
        }

        operationType = type;
        operationData = data;
        this.callback = callback;

        return true;
    }

    /**
     * Valid only after an operation of type 3 was started; any other stored type, including 0 when
     * nothing was started, resets the manager and reports 101.
     */
    public void resumeIdentify() {
        if (operationType != 3) {
            String msg = "Internal error, operation does not match. expect operation is " + operationType + " current operation is2";
            resetAndNotify(operationType, 101, msg, null, callback);
            return;
        }
        processResponse(mContext, operationType, operationData, callback);
    }

    /**
     * Reports 102 and clears the state even when nothing is running; in that case the stored
     * callback is null, so no result is delivered.
     */
    public void reportCancel() {
        resetAndNotify(operationType, 102, null, null, callback);
    }

    /**
     * Same pattern as resumeIdentify, but requires type 2.
     */
    public void resumeRegister() {
        if (operationType != 2) {
            String msg = "Internal error, operation does not match. expect operation is " + operationType + " current operation is2";
            resetAndNotify(operationType, 101, msg, null, callback);
            return;
        }
        processResponse(mContext, operationType, operationData, callback);
    }

    /**
     * Same pattern, requiring type 4.
     */
    public void resumeDelete() {
        if (operationType != 4) {
            String msg = "Internal error, operation does not match. expect operation is " + operationType + " current operation is2";
            resetAndNotify(operationType, 101, msg, null, callback);
            return;
        }
        processResponse(mContext, operationType, operationData, callback);
    }

    /**
     * Clearing the callback is what lets startOperation accept the next request.
     */
    public void reset() {
        operationType = 0;
        operationData = null;
        callback = null;
    }

    public void reportError(int resultCode, String msg) {
        resetAndNotify(operationType, resultCode, msg, null, callback);
    }

    /**
     * Resets before notifying, so a callback that starts a new operation right away finds the
     * manager free.
     */
    private void resetAndNotify(int type, int code, String msg, String data, TeeCallback callback) {
        reset();
        notifyCallback(type, code, msg, data, callback);
    }

    private void processResponse(Context context, int operationType, String operationData, TeeCallback callback) {
        AuthParams authParams = null;
        try {
            // A parse failure is only printed; the null check below then reports 101 with an empty
            // message.
            authParams = JsonUtil.parseObject(operationData, AuthParams.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (authParams == null) {
            AuthLogger.error("");
            resetAndNotify(operationType, 101, "", null, callback);
            return;
        }
        // The envelope content is URL-safe Base64; the decoded bytes are the request body sent to
        // the TA.
        byte[] requestData = Base64.decode(authParams.getEnvelope().getContent(), Base64.URL_SAFE);

        int taCommand;
        // Maps type 2 to REGISTER, 3 to IDENTIFY and 4 to DELETE; any other type is reported as
        // 101.
        switch (operationType) {
            case 2:
                taCommand = TaCommands.REGISTER;
                break;
            case 3:
                taCommand = TaCommands.IDENTIFY;
                break;
            case 4:
                taCommand = TaCommands.DELETE;
                break;
            default:
                String msg = "Unsupported command " + operationType;
                AuthLogger.error(msg);
                resetAndNotify(operationType, 101, msg, null, callback);
                return;
        }
        // A null reply means the send failed; a non-zero status is a TA error, turned into text by
        // describeStatus.
        TaResponse response = TaCommandSender.send(context, taSession.getHandle(), taCommand, requestData);
        if (response == null) {
            AuthLogger.error("Failed to send command to TA " );
            resetAndNotify(operationType, 101, "Failed to send command to TA ", null, callback);
            return;
        }
        if (response.getStatus() != 0) {
            String status = TaResponse.describeStatus(response.getStatus());
            String msg = "TA result is " + status;
            AuthLogger.error(msg);
            resetAndNotify(operationType, 101, msg, null, callback);
            return;
        }

        //ta 删除成功没有 data 数据
        if (taCommand == TaCommands.DELETE) {
            resetAndNotify(operationType, 100, null, null, callback);
        } else if (taCommand == TaCommands.REGISTER || taCommand == TaCommands.IDENTIFY) {
            byte[] taData = response.getData();

            if (taData == null) {
                AuthLogger.error("identifyData is null");
                resetAndNotify(operationType, 101, "identifyData is null", null, callback);
                return;
            }
            // Accepts 32 to 1024 bytes inclusive, which also guarantees the two bytes read for the
            // tag exist.
            if (taData.length < 32 || taData.length > 1024) {
                String msg = "返回的数据长度不正确 : identifyData.length = " + taData.length;
                AuthLogger.error(msg);
                resetAndNotify(operationType, 101, msg, null, callback);
                return;
            }
            // first tag: little-endian 16-bit value from the first two bytes
            int firstTag = ((taData[1] & 0xff) << 8) + (taData[0] & 0xff);

            String deviceModel = taSession.getDeviceModel();
            String data = null;
            if (taCommand == TaCommands.REGISTER) {
                // Register replies must start with tag 3, for example first bytes 03 00; bytes 07
                // 00 would give 7 and be rejected here.
                if (firstTag != 3) {
                    AuthLogger.error("数据格式不正确, firstTag != TAG_REG_RESPONSE");
                    resetAndNotify(operationType, 101, "数据格式不正确, firstTag != TAG_REG_RESPONSE", null, callback);
                    return;
                }
                data = AuthResponseBuilder.build(deviceModel, authParams.getHeader(), response);
            } else if (taCommand == TaCommands.IDENTIFY) {
                // Identify replies must start with tag 7, for example first bytes 07 00; unlike
                // the register branch, this failure is not logged before notifying.
                if (firstTag != 7) {
                    resetAndNotify(operationType, 101, "数据格式不正确, firstTag != TAG_AUTH_RESPONSE", null, callback);
                    return;
                }
                data = AuthResponseBuilder.build(deviceModel, authParams.getHeader(), response);
            }
            // Passes the built response string as the result data with code 100.
            resetAndNotify(operationType, 100, null, data, callback);
        }
    }

    /**
     * Any code other than 100 is logged as a warning. With a null callback the result is built and
     * then dropped, as happens for reportCancel after a reset.
     */
    private void notifyCallback(int type, int code, String msg, String data, TeeCallback callback) {
        TeeResult result = new TeeResult();
        result.setType(type);
        result.setResult(code);
        result.setErrorMessage(msg);
        result.setData(data);

        if(code != 100) {
            AuthLogger.warn(TAG, msg);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
