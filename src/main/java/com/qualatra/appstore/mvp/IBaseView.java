package com.qualatra.appstore.mvp;

import com.android.volley.VolleyError;

import org.json.JSONException;

/**
 * 界面（或服务）接收 BasePresenter 请求结果的回调，均在主线程调用
 */
public interface IBaseView {

    void initView();

    void initData();

    /**
     * 请求成功
     *
     * @param tag      请求标识
     * @param response 服务器返回内容
     */
    void onResponse(String tag, String response) throws JSONException;

    /**
     * 请求失败
     *
     * @param tag   请求标识
     * @param error 错误信息
     */
    void onError(String tag, VolleyError error);
}
