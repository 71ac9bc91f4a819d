/*
 * Wraps device and tag endpoints of the push server in static calls built on HttpClient, using
 * post except for status updates, which use get. The int-returning calls give back the server's
 * result code from the body. They fall back to the unknown-error code when the body is missing and
 * return the ApiException code on failure, so they never throw. checkExist reduces the result to a
 * boolean. getTagList throws ApiException when the list cannot be obtained, and updateStatus
 * discards every outcome.
 */
package com.qualatra.android.push.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qualatra.android.push.PushConstants;
import com.qualatra.android.push.diagnostic.log.Logger;

public final class PushApi {

    /**
     * True only when the body carries the already-exists code. Any other code, a missing body or a
     * failed request gives false.
     */
    public static boolean checkExist(String apiKey, String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apiKey", apiKey);
        params.put("clientId", deviceId);

        try {
            ApiResponse response = HttpClient.post("device/api", "checkExist", null, params);
            return response.getBody() != null && response.getBody().getCode() == PushConstants.ERROR_DATA_ALREADY_EXIST;
        } catch (ApiException e) {
        }
        return false;
    }


    /**
     * Sends every toMap entry as the JSON body. The result is the server's code, the unknown-error
     * code for a reply without one, or the code carried by the exception.
     */
    public static int pushDevice(DeviceInfo deviceInfo) {
        try {
            ApiResponse response = HttpClient.post("device/api", "registerDevice", null, deviceInfo.toMap());
            if (response.getBody() != null) {
                return response.getBody().getCode();
            }
            return PushConstants.ERROR_UNKNOWN;
        } catch (ApiException e) {
            return e.getCode();
        }
    }
    
    /**
     * Same flow as pushDevice against the update action, fed by the same DeviceInfo map.
     */
    public static int updateDevice(DeviceInfo deviceInfo) {
        try {
            ApiResponse response = HttpClient.post("device/api", "updateDevice", null, deviceInfo.toMap());
            if (response.getBody() != null) {
                return response.getBody().getCode();
            }
            return PushConstants.ERROR_UNKNOWN;
        } catch (ApiException e) {
            return e.getCode();
        }
    }

    /**
     * Tag calls send the device under the key deviceId, while device calls use clientId.
     */
    public static int setTagName(String apiKey, String deviceId, String tagName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagName", tagName);
        params.put("apiKey", apiKey);
        params.put("deviceId", deviceId);
        
        try {
            ApiResponse response = HttpClient.post("tags/api", "setTagName", null, params);
            if (response.getBody() != null) {
                return response.getBody().getCode();
            }
            return PushConstants.ERROR_UNKNOWN;
        } catch (ApiException e) {
            return e.getCode();
        }
    }

    public static int unsetTagName(String apiKey, String deviceId, String tagName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagName", tagName);
        params.put("apiKey", apiKey);
        params.put("deviceId", deviceId);
        
        try {
            ApiResponse response = HttpClient.post("tags/api", "unSetTagName", null, params);
            if (response.getBody() != null) {
                return response.getBody().getCode();
            }
            return PushConstants.ERROR_UNKNOWN;
        } catch (ApiException e) {
            return e.getCode();
        }
    }

    /**
     * Requests only the first page of at most 100 tags, so any tags beyond that are not returned.
     */
    public static String[] getTagList(String apiKey) throws ApiException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apiKey", apiKey);
        params.put("pageIndex", "1");
        params.put("pageSize", "100");

        ApiResponse resp = HttpClient.post("tags/api", "getTagList", null, params);
        if (resp.isSuccess() && resp.getBody().isSuccess()) {
            try {
                // The status message holds the full reply, so it is parsed again to reach
                // data.list. {"data":{"list":[{"tagName":"vip"}]}} yields ["vip"], and an entry
                // without tagName raises JSONException.
                JSONObject json = new JSONObject(resp.getBody().getMessage());
                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                String[] tags = new String[jsonArray.length()];
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    JSONObject tagJson = jsonArray.getJSONObject(i);
                    tags[i] = tagJson.getString("tagName");
                }
                return tags;
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        // Reached after a non-200 status, a failure code from the server or a logged parse error.
        // For a 200 reply the server's own code is thrown; otherwise the unknown-error code is
        // thrown.
        throw new ApiException(resp.isSuccess() ? resp.getBody().getCode() : PushConstants.ERROR_UNKNOWN);
    }

    /**
     * Sent as GET so the parameters travel in the query string. The result and any ApiException
     * are ignored.
     */
    public static void updateStatus(String apiKey, String deviceId, String messageId, String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apiKey", apiKey);
        params.put("clientId", deviceId);
        params.put("messageId", messageId);
        params.put("status", status);
        
        try {
            HttpClient.get("pushMsg/api", "updateStatus", null, params);
        } catch (ApiException e) {
        }
    }
}
