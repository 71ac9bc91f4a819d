package com.qualatra.android.push.api;

public class ApiStatus {
    private int code;
    private String message;

    public ApiStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return 200 == code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
