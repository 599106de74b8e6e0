package com.valmeza.ifaa;

/**
 * Authentication states; the dialogs receive the ordinal in their status broadcasts.
 */
public enum AuthStatusCode {
    STATUS_WAITING_FOR_INPUT, STATUS_INPUTTING, STATUS_NO_MATCH, RESULT_SUCCESS, RESULT_CANCELED,
    RESULT_FAIL, RESULT_TIMEOUT, RESULT_SYSTEMBLOCK, RESULT_COMPLETED, RESULT_FALLBACK
}
