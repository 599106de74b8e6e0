// Stand-in for the cloud-sign SDK's result value object (com.byzk.cloudsignsdk, vendor): code, int status, data.
package com.byzk.cloudsignsdk.vo;

public class ResultVO {
    public String code;
    public int status;
    public String data;

    public ResultVO(String code) { this.code = code; }
    public ResultVO(String code, String data) { this.code = code; this.data = data; }
    public ResultVO(String code, int status) { this.code = code; this.status = status; }
    public ResultVO(String code, int status, String data) { this.code = code; this.status = status; this.data = data; }

    public String getCode() { return code; }
    public int getStatus() { return status; }
    public String getData() { return data; }

    @Override
    public String toString() { return "ResultVO{code=" + code + ", status=" + status + ", data=" + data + "}"; }
}
