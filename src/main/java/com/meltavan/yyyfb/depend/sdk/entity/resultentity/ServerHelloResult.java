/*
 * Reply to the hello step: a result string and a uuid.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

public class ServerHelloResult {
    public String serverHelloResult;
    public String uuid;
}
