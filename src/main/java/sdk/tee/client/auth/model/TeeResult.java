/*
 * Mutable outcome of a trusted-environment call: a type, a numeric result code, an error text and
 * a data string.
 */
package sdk.tee.client.auth.model;

/**
 * result: 100 ok, 101 failure, 102 cancelled, 103 no match, 113 timeout, 129 locked, 405 empty
 * TEE answer, 406 busy, 407 not registered.
 */
public class TeeResult {
    public int type;
    public int result;
    public String errorMessage;
    public String data;

    /**
     * Leaves both numbers at 0 and both strings null until the setters fill them.
     */
    public TeeResult() {
    }

    /**
     * The data string stays null here, so callers set it separately.
     */
    public TeeResult(int type, int result, String errorMessage) {
        this.type = type;
        this.result = result;
        this.errorMessage = errorMessage;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
