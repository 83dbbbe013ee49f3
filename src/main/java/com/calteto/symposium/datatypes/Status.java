/*
 * Lists the status codes that responses carry, with each constant holding its integer code, and
 * maps an integer back to its constant.
 */
package com.calteto.symposium.datatypes;

/**
 * Responses statuses
 */
public enum Status {
    SUCCESS(1), INVALID_API_KEY(0), MISSING_PARAMETER(-1), INVALID_PARAMETER(-2), NOT_UPDATED(-3), UNKNOWN_PARTNER(-4), INVALID_TOKEN(-5), UNKNOWN(-100), ERROR_CONNECTION(404);

    private int code;

    private Status(int code) {
        this.code = code;
    }

    /**
     * The switch starts from UNKNOWN, so any unlisted value, including -100 itself, yields
     * UNKNOWN; for example fromInt(-3) gives NOT_UPDATED and fromInt(7) gives UNKNOWN. A new
     * constant needs its own case here.
     */
    public static Status fromInt(int code) {
        Status status = UNKNOWN;
        switch (code) {
            case 1:
                status = SUCCESS;
                break;
            case 0:
                status = INVALID_API_KEY;
                break;
            case -1:
                status = MISSING_PARAMETER;
                break;
            case -2:
                status = INVALID_PARAMETER;
                break;
            case -3:
                status = NOT_UPDATED;
                break;
            case -4:
                status = UNKNOWN_PARTNER;
                break;
            case -5:
                status = INVALID_TOKEN;
                break;
            case 404:
                status = ERROR_CONNECTION;
                break;
        }
        return status;
    }

    public int getCode() {
        return code;
    }
}
