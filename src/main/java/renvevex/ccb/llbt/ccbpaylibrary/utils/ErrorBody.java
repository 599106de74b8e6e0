/*
 * A plain data holder for an error code and a trace id, readable and writable through public
 * fields or the getters and setters.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

public class ErrorBody {
    public String errCode;
    public String traceId;

    public String getErrCode() {
        return errCode;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
