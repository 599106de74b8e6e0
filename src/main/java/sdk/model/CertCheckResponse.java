/*
 * Response body with a numeric status, a message and a string payload. The code is boxed, so Gson
 * leaves it null when the field is absent.
 */
package sdk.model;

/**
 * code/message/data 应答（/authenticate, /serverHello, /serverAuth, /setValue, /isExistCert）
 */
public class CertCheckResponse {
    public Integer code;
    public String message;
    public String data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
