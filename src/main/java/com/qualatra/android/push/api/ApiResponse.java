/*
 * Pairs the HTTP result, reduced to whether the status was exactly 200, with the parsed status
 * body, which may be null.
 */
package com.qualatra.android.push.api;

import java.net.HttpURLConnection;

public final class ApiResponse {
    private boolean success; // 当服务器响应状态为200时为true，否则为false
    private ApiStatus body; // 服务器响应主体
    
    public ApiResponse(int statusCode, ApiStatus body) {
        this.success = HttpURLConnection.HTTP_OK == statusCode;
        this.body = body;
    }

    public boolean isSuccess() {
        return success;
    }

    public ApiStatus getBody() {
        return body;
    }
}
