/*
 * Has public fields only: the first nine describe the request, while result, msg and the nested
 * certInfo carry the reply.
 */
package app.jalnevel.model;

/**
 * 证书请求；应答中同一对象带回 result、msg、certInfo
 */
public class CertRequest {
    public String identificationType;
    public String projectCode;
    public String symmetricalKey;
    public String certType;
    public String artihmeticType;
    public String keyStore;
    public String type;
    public String ipUrlGroup;
    public String appId;
    public String result;
    public String msg;
    public CertInfo certInfo;

    /**
     * Certificate data nested in the reply.
     */
    public static class CertInfo {
        public String cert;
        public String certData;
        public String certId;
    }
}
