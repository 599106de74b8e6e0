/*
 * Request to the trusted environment. Operation and version are fixed at construction, while data,
 * user id and transaction type are filled in afterwards through setters.
 */
package sdk.tee.client.auth.model;

public class TeeRequest {
    public final int operation;
    public final int version;
    public String data;
    public String userId;
    public String transType;

    public TeeRequest(int operation, int version) {
        this.operation = operation;
        this.version = version;
    }

    public int getOperation() { return operation; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getTransType() { return transType; }
    public void setTransType(String transType) { this.transType = transType; }
}
