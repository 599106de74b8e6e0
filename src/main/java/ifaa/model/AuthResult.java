/*
 * Mutable code and message pair passed to AuthCallback.onResult; setResult replaces both fields,
 * while setMsg replaces only the message.
 */
package ifaa.model;

public class AuthResult {
    public String code;
    public String msg;

    /**
     * Leaves both fields null until setResult or setMsg assigns them.
     */
    public AuthResult() {
    }

    public AuthResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void setResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
