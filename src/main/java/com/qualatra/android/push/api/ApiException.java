/*
 * Checked exception carrying the integer error code chosen when a request fails.
 */
package com.qualatra.android.push.api;

public class ApiException extends Exception {
    private int code;
    
    public ApiException(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
}
