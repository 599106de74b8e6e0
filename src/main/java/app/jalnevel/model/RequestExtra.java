/*
 * Three free-form extra strings carried with a request, all set by the constructor.
 */
package app.jalnevel.model;

/**
 * 请求附加信息
 */
public class RequestExtra {
    public String extra1;
    public String extra2;
    public String extra3;

    public RequestExtra(String extra1, String extra2, String extra3) {
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }
}
