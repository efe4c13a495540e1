/*
 * Numeric codes sent to Activity global listeners in place of HTTP status.
 */
package com.lanneto.joomo.api;

public enum ERROR_CODES {

    TIMEOUT(1), NO_CONNECTION(2), NETWORK(3),
    AUTH_FAILURE(4), SERVER(5), PARSE_ERROR(6);

    public int code;

    ERROR_CODES(int code) {
        this.code = code;
    }
}
