package com.valmeza.ifaa;

/**
 * Status and result codes an IFAA authentication reports.
 */
public enum AuthStatusCode {
    STATUS_WAITING_FOR_INPUT, STATUS_INPUTTING, STATUS_NO_MATCH,
    RESULT_SUCCESS, RESULT_FAIL, RESULT_CANCELED, RESULT_TIMEOUT, RESULT_FALLBACK, RESULT_SYSTEMBLOCK, RESULT_COMPLETED
}
