/*
 * A Volley POST request whose body is multipart/form-data. getBodyContentType announces a random
 * boundary made once per instance. getBody writes one text part for each params entry, then one
 * binary part for each fileMap entry whose path is a regular file, and ends with the closing
 * boundary. The response bytes are decoded with the charset from the headers, or utf-8 by default,
 * and handed to the listener.
 */
package com.qualatra.appstore.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

/**
 * Volley 表单上传请求（multipart/form-data）：每个普通参数一段，每个文件一段（字段名 -> 本地路径）
 */
public class FormRequest extends Request<String> {

    /**
     * 数据分隔线
     */
    private final String BOUNDARY = "------" + UUID.randomUUID().toString();
    /**
     * Multipart framing uses CRLF line endings, not a bare newline.
     */
    private final String NEW_LINE = "\r\n";
    /**
     * 内容类型
     */
    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * 字符编码集
     */
    private final String charSet = "utf-8";

    /**
     * Either map may be null, and getBody skips a null map. Keys are form field names; fileMap
     * values are local file paths.
     */
    private final Map<String, String> params;
    private final Map<String, String> fileMap;
    private final Response.Listener<String> listener;

    public FormRequest(String url, Map<String, String> params, Map<String, String> fileMap,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.fileMap = fileMap;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The boundary here and in getBody come from the same final field, so they always agree
        // for this instance.
        return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a delimiter line, a disposition naming the field, a
                    // content type, a blank line, and then the value followed by CRLF, all encoded
                    // as UTF-8.
                    bos.write(("--" + BOUNDARY + NEW_LINE
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + NEW_LINE
                            + "Content-Type: text/plain; charset=" + charSet + NEW_LINE + NEW_LINE
                            + entry.getValue() + NEW_LINE).getBytes(charSet));
                }
            }
            if (fileMap != null) {
                for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                    File file = new File(entry.getValue());
                    // Missing paths and directories are skipped without an error, so no part is
                    // sent for that field.
                    if (!file.isFile()) {
                        continue;
                    }
                    bos.write(("--" + BOUNDARY + NEW_LINE
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + NEW_LINE
                            + "Content-Type: application/octet-stream" + NEW_LINE + NEW_LINE).getBytes(charSet));
                    // The whole file is copied into memory along with the rest of the body.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                        }
                    } finally {
                        // Closed in finally, so a read error still releases the file.
                        in.close();
                    }
                    // The CRLF after the file bytes ends the part before the next delimiter.
                    bos.write(NEW_LINE.getBytes(charSet));
                }
            }
            // The closing delimiter has two trailing dashes. It is written even when both maps are
            // null or empty, and then it is the whole body.
            bos.write(("--" + BOUNDARY + "--" + NEW_LINE).getBytes(charSet));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset takes the charset from Content-Type and falls back to utf-8 when there
            // is none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, charSet));
        } catch (UnsupportedEncodingException e) {
            // If the charset name is not supported, the platform default is used instead.
            parsed = new String(response.data);
        }
        // The response's cache headers decide how Volley may cache this entry.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
