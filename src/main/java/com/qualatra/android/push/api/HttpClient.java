/*
 * Sends JSON requests to the push server and turns each reply into an ApiResponse, or into an
 * ApiException with an error code. get and post build the URL from a controller and an action
 * under the host in the push.server system property, or under the built-in default. get also
 * copies non-null body entries into the query string. request opens an HttpURLConnection and
 * writes the body as a JSON object for methods other than GET. It then reads the status and either
 * the normal or the error stream, and maps each kind of failure to an error code.
 */
package com.qualatra.android.push.api;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import com.qualatra.android.push.PushConstants;
import com.qualatra.android.push.diagnostic.log.Logger;

public final class HttpClient {
    private static final String baseUrl = "api.pushservice.example/push";
    
    public static ApiResponse get(String ctrl, String act, Map<String, String> headers, Map<String, String> body)
            throws ApiException {
        // GET 不带请求体，参数放在查询串中
        Uri.Builder url = Uri.parse(buildUrl(ctrl, act)).buildUpon();
        // Null values are skipped in the query string. The same map still goes to request, which
        // logs it but writes no body for GET.
        for (String key : body.keySet()) {
            if (body.get(key) != null) {
                url.appendQueryParameter(key, body.get(key));
            }
        }
        return request("GET", url.build().toString(), headers, body);
    }
    
    public static ApiResponse post(String ctrl, String act, Map<String, String> headers, Map<String, String> body)
            throws ApiException {
        return request("POST", buildUrl(ctrl, act), headers, body);
    }
    
    private static final String buildUrl(String ctrl, String act) {
        // the push.server setting (host[:port]/path) points the client at another server
        return "http://" + System.getProperty("push.server", baseUrl) + "/mqtt/" + ctrl + "/" + act;
    }
    
    /**
     * A null map yields "{}". Keys with null values end up absent because JSONObject.put with null
     * removes the name. A JSONException stops the copy but keeps the entries already added.
     */
    private static String toJsonString(Map<String, String> params) {
        JSONObject jsonObj = new JSONObject();
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            try {
                while (it.hasNext()) {
                    String key = it.next();
                    jsonObj.put(key, params.get(key));
                }
            } catch (JSONException ignore) {
            }
        }
        return jsonObj.toString();
    }
    
    /**
     * Reads to end of stream in 1 KB chunks, then decodes the whole buffer as UTF-8 at once, so a
     * multi-byte character split across chunks still decodes. The stream is closed by request, not
     * here.
     */
    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int count = -1;
        while ((count = in.read(b)) != -1) {
            out.write(b, 0, count);
        }
        return out.toString("UTF-8");
    }
    
    private static ApiResponse request(String method, String url, Map<String, String> header, Map<String, String> body)
            throws ApiException {
        InputStream in = null;
        HttpURLConnection conn = null;
        ApiStatus apiStatus = null;
        BufferedWriter writer = null;
        StringBuilder log = new StringBuilder();
        log.append("Perform HTTP request\n");
        String sendBoundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        try {
            String jsonStr;
            
            URL serverUrl = new URL(url);
            conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setRequestMethod(method);
            // A connect or read timeout surfaces as SocketTimeoutException, which is reported with
            // the timeout error code.
            conn.setReadTimeout(12 * 1000);
            conn.setConnectTimeout(18 * 1000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoInput(true);
            // This flag alone decides below whether a body is written, so GET never sends one.
            conn.setDoOutput(!"GET".equals(method));
            
            // 添加请求头信息
            if (header != null && !header.isEmpty()) {
                for (String name : header.keySet()) {
                    conn.setRequestProperty(name, header.get(name));
                    log.append(String.format("[out] %s: %s\n", name, header.get(name)));
                }
            }
            
            log.append(String.format("[out] %s %s\n", method, url));
            // The body map is logged for every method, including GET, whose values are already in
            // the URL.
            log.append(String.format("[out] %s", body.toString()));
            
            Logger.debug(log.toString());
            
            if (conn.getDoOutput()) {
                writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                jsonStr = toJsonString(body);
                writer.write(jsonStr);
                writer.flush();
            }
            
            // 读取服务器返回
            int sc = -1;
            
            // Sends the request if it has not gone out yet, and blocks until the status line
            // arrives.
            sc = conn.getResponseCode();
            log.delete(0, log.length());
            log.append("Receive HTTP response\n");
            log.append(String.format("[in] StatusCode: %d\n", sc));
            // 优先读取正常响应流，失败时改读错误流
            boolean fromInputStream;
            // getInputStream throws for error statuses such as 404 or 500, so fromInputStream
            // records which stream was obtained.
            try {
                in = conn.getInputStream();
                fromInputStream = true;
            } catch (Exception e) {
                in = conn.getErrorStream();
                fromInputStream = false;
            }
            
            ApiResponse response;
            if (fromInputStream) {
                String resp = readStream(in);
                log.append(String.format("[in] %s", resp));
                // The whole raw text becomes the status message so callers can parse other fields
                // later. A reply with no code key leaves the body null, and non-JSON text raises
                // JSONException, which maps to the unknown-error code.
                JSONObject json = new JSONObject(resp);
                if (json.has("code")) {
                    apiStatus = new ApiStatus(json.getInt("code"), resp);
                }
                response = new ApiResponse(sc, apiStatus);
            } else {
                // Error replies are only logged, so the response keeps the status code but carries
                // no body.
                log.append(String.format("[in] %s", readStream(in)));
                response = new ApiResponse(sc, null);
            }
            Logger.debug(log.toString());
            return response;
        } catch (MalformedURLException e) {
            Logger.error(e, e.getMessage());
            throw new ApiException(PushConstants.ERROR_UNKNOWN);
        } catch (SocketTimeoutException e) {
            Logger.error(e, e.getMessage());
            throw new ApiException(PushConstants.ERROR_REQUEST_TIMEOUT);
        } catch (IOException e) {
            Logger.error(e, e.getMessage());
            throw new ApiException(PushConstants.ERROR_SERVER_INNER);
        } catch (JSONException e) {
            Logger.error(e, e.getMessage());
            throw new ApiException(PushConstants.ERROR_UNKNOWN);
        } catch (Exception e) {
            Logger.error(e, e.getMessage());
            throw new ApiException(PushConstants.ERROR_UNKNOWN);
        } finally {
            // Runs on every path, including after a successful return, so the writer, the stream
            // and the connection are released each time.
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
