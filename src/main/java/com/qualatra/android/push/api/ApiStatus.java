/*
 * Holds a server result code with the raw reply text; success means the code equals the shared
 * success constant.
 */
package com.qualatra.android.push.api;

import com.qualatra.android.push.PushConstants;

public class ApiStatus {
    private int code;
    private String message;

    public ApiStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return PushConstants.ERROR_CODE_SUCCESS == code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
