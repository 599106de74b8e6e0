/*
 * Enumerates certificate states, each pairing a code from 0 to 5 with a Chinese description.
 * getNameByValue maps a raw code back to its description by scanning values().
 */
package com.meltavan.yyyfb.depend.sdk.enumeration;

/**
 * 证书状态
 */
public enum CheckCertResult {
    NEED_APPLY(0, "需要申请证书"),
    OK(1, "可直接进行业务操作"),
    NEED_SDK_DOWNLOAD(2, "需要调用SDK下载证书"),
    NEED_SERVER_LOGOUT(3, "需要调用后台注销证书接口"),
    NEED_VERIFY(4, "证书已申请待审核"),
    APPLY_REFUSED(5, "证书申请被拒绝");;

    public int value;
    public String name;

    CheckCertResult(int value, String name){
        this.value = value;
        this.name = name;
    }

    public static String getNameByValue(int value){
        CheckCertResult[] certResults = CheckCertResult.values();
        for (CheckCertResult certResult : certResults) {
            if(certResult.getValue() == value){
                return certResult.getName();
            }
        }
        // Codes outside 0..5 fall through to a generated text that embeds the number, e.g. 9 gives
        // 无证书（9）, so the result is never null.
        return String.format("无证书（%s）", value);
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
