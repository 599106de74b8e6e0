/*
 * Parameter object for the interface requests, turned into JSON by SignRequestBuilder through
 * Gson, so the field names become the JSON keys.
 */
package app.jalnevel.model;

/**
 * 移动盾接口查询参数
 */
public class CertQuery {
    public String identificationType;
    public String keyStore;
    public String type;
    public String pin;
    public String newPwd;
    public String extra;

    public CertQuery() {
    }

    /**
     * Each constructor stores its first argument as identificationType and leaves the fields it
     * does not take null, which Gson omits by default.
     */
    public CertQuery(String key, String pin) {
        this.identificationType = key;
        this.pin = pin;
    }

    public CertQuery(String key, String type, String keyStore) {
        this.identificationType = key;
        this.type = type;
        this.keyStore = keyStore;
    }

    public CertQuery(String key, String pin, String newPwd, String extra) {
        this.identificationType = key;
        this.pin = pin;
        this.newPwd = newPwd;
        this.extra = extra;
    }
}
