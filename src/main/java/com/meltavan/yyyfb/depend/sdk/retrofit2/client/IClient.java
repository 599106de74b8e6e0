/*
 * Creates service implementations from an interface class; ClientFactory backs this with Retrofit.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2.client;

public interface IClient {
    <T> T create(Class<T> service);
}
