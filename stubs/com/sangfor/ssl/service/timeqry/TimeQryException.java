// Stand-in for the Sangfor VPN SDK's keep-alive exception com.sangfor.ssl.service.timeqry.TimeQryException.
package com.sangfor.ssl.service.timeqry;

public class TimeQryException extends Exception {
    public TimeQryException(String message) {
        super(message);
    }
}
