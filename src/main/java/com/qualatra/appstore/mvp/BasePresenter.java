package com.qualatra.appstore.mvp;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.BuildConfig;
import com.qualatra.appstore.bases.BaseApplication;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.utils.FormRequest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础逻辑控制：通过 Volley 队列发送请求，结果交给 IBaseView（主线程）。
 * 每个请求都以本 presenter 为 Volley tag，onDestroy 只取消本 presenter 的请求。
 */
public class BasePresenter {

    /**
     * 座位应用状态上报（上传数据到服务器），与 userDevice/bind、deviceApp/reset 同属设备服务
     */
    private static final String URL_UP_APP_DETAIL_INFO = "https://device-service.example/appstorewsapi/deviceApp/upAppDetailInfo";
    /**
     * 上报专用标识，其结果不交给界面
     */
    private static final String TAG_UP_APP_DETAIL_INFO = "tag_seat_state_report";

    private RequestQueue requestQueue;
    private IBaseView view;

    public BasePresenter(RequestQueue requestQueue, IBaseView view) {
        this.requestQueue = requestQueue;
        this.view = view;
    }

    /**
     * Get请求，带 ck
     */
    public void requestGetData(String url, String tag, LinkedHashMap<String, String> params) {
        get(url, tag, params, true, false);
    }

    /**
     * Get请求，不带 ck
     */
    public void requestGetNoCKData(String url, String tag, LinkedHashMap<String, String> params) {
        get(url, tag, params, false, false);
    }

    /**
     * Json Get请求；参数值按原样拼接（调用方已编码的值不再编码），params 可为 null
     */
    public void requestJsonGetData(String url, String tag, LinkedHashMap<String, String> params) {
        get(url, tag, params, true, true);
    }

    /**
     * 表单 Post请求，带 ck
     */
    public void requestPostData(String url, final String tag, final LinkedHashMap<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener(tag), errorListener(tag)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(true, false);
            }
        };
        add(request);
    }

    /**
     * Json Post请求，请求体为参数组成的 JSON 对象
     */
    public void requestJsonPostData(String url, final String tag, LinkedHashMap<String, String> params) {
        final String body = new JSONObject(params == null ? new LinkedHashMap<String, String>() : params).toString();
        StringRequest request = new StringRequest(Request.Method.POST, url, listener(tag), errorListener(tag)) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(true, true);
            }
        };
        add(request);
    }

    /**
     * 上传数据（multipart/form-data）
     *
     * @param params  普通参数
     * @param fileMap 文件参数：字段名 -> 本地文件路径
     */
    public void requestUploadData(String url, String tag, Map<String, String> params, Map<String, String> fileMap) {
        add(new FormRequest(url, params, fileMap, listener(tag), errorListener(tag)));
    }

    /**
     * 上报本座位应用的下载/安装状态，服务器据此通知另一座位；返回结果不处理
     *
     * @param info     应用下载信息
     * @param status   状态码（0 未安装、1 安装中、2 已安装、10 可更新、11 更新中、12 已更新、22 已卸载）
     * @param progress 进度
     */
    public void upAppDetailInfo(DownloadInfo info, String status, String progress) {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userId", BuildConfig.USER_ID);
        paramMap.put("deviceId", PushApis.getDeviceGUID(BaseApplication.appContext));
        paramMap.put("appId", info.getAppId());
        paramMap.put("appVersionId", info.getAppVersionId());
        paramMap.put("versionNo", "" + info.getVersionCode());
        paramMap.put("packageName", info.getPackageName());
        paramMap.put("seat", "" + info.getSeat());
        paramMap.put("operator", "" + info.getOperator());
        paramMap.put("status", status);
        paramMap.put("progress", progress);
        requestJsonPostData(URL_UP_APP_DETAIL_INFO, TAG_UP_APP_DETAIL_INFO, paramMap);
    }

    /**
     * 取消本 presenter 发出的未完成请求
     */
    public void onDestroy() {
        requestQueue.cancelAll(this);
    }

    private void get(String url, String tag, LinkedHashMap<String, String> params, final boolean withCk, final boolean json) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            sb.append(url.contains("?") ? "&" : "?");
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append("&");
                }
                first = false;
                sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        StringRequest request = new StringRequest(Request.Method.GET, sb.toString(), listener(tag), errorListener(tag)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(withCk, json);
            }
        };
        add(request);
    }

    private Map<String, String> headers(boolean withCk, boolean json) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Charset", "UTF-8");
        if (json) {
            headers.put("Accept", "application/json");
        }
        if (withCk) {
            headers.put("ck", "YOUR_CK");
        }
        return headers;
    }

    private void add(Request<String> request) {
        request.setTag(this);
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private Response.Listener<String> listener(final String tag) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (TAG_UP_APP_DETAIL_INFO.equals(tag)) {
                    return;
                }
                try {
                    view.onResponse(tag, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener errorListener(final String tag) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (TAG_UP_APP_DETAIL_INFO.equals(tag)) {
                    return;
                }
                view.onError(tag, error);
            }
        };
    }
}
