/*
 * Checked exception that carries an integer code. The code-only constructor builds its message
 * through errorMessage, which maps codes 1 to 6 to labels and any other code to an unknown-error
 * text.
 */
package com.dravelin.ivs.alg;

public class LiveException extends Exception
{
    /**
     * For example, 2 yields "ERROR_LIC_EXPIRED:2" and 9 yields "unknown error:9".
     */
    public static String errorMessage(int code) {
        if (code == 1) {
            return "ERROR_LIC_NULL:" + code;
        } else if (code == 2) {
            return "ERROR_LIC_EXPIRED:" + code;
        } else if (code == 3) {
            return "ERROR_LIC_ERROR:" + code;
        } else if (code == 4) {
            return "ERROR_SDK_RESOURCE:" + code;
        } else if (code == 5) {
            return "ERROR_NEED_INIT:" + code;
        } else if (code == 6) {
            return "ERROR_INIT_REPEAT:" + code;
        } else
            return "unknown error:" + code;
    }
    public int getCode() {
        return code;
    }
    public final int code;

    public LiveException(String message) {
        super(message);
        // Message-only errors get code 0, which errorMessage would report as unknown.
        this.code = 0;
    }

    public LiveException(int code)
    {
        super(errorMessage(code));
        this.code = code;
    }

    public LiveException(String message, int code)
    {
        super(message);
        this.code = code;
    }

}
