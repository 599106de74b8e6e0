/*
 * Face-check reply. verifyResult and similarity arrive as Strings, along with a verifyToken.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

public class RealPersonCertificationResult {
    public String verifyResult;
    public String similarity;
    public String verifyToken;
}
