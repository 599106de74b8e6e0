// Stand-in for the Sangfor VPN SDK's checked exception com.sangfor.ssl.SFException.
package com.sangfor.ssl;

public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
