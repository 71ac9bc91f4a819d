/*
 * Fragment counterpart of BaseActivity: it wraps each subclass view in a shared layout with a
 * content frame and a failure overlay. It also creates a BasePresenter over the shared request
 * queue and registers a network-change receiver on the host activity. onCreateView builds the
 * frame, gets the subclass content from the two-argument onCreateView, binds views, then runs
 * initBaseData, initView and initData in that order. onDestroyView unbinds, releases the presenter
 * and unregisters the receiver. Requests go through the presenter, except requestPostData, which
 * builds its own Volley request and hands the body to a caller-supplied listener.
 */
package com.qualatra.appstore.bases;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualatra.appstore.R;
import com.qualatra.appstore.bean.BaseBean;
import com.qualatra.appstore.models.BaseInfo;
import com.qualatra.appstore.mvp.BasePresenter;
import com.qualatra.appstore.mvp.IBaseView;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.LogUtils;
import com.qualatra.appstore.utils.NetWorkChangReceiver;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import me.yokeyword.fragmentation.SupportFragment;

public class BaseFragment extends SupportFragment implements IBaseView {
    /**
     * Created in initBaseData during onCreateView, so the request helpers work only once the view
     * exists.
     */
    public BasePresenter basePresenter;
    //页面内容布局
    private FrameLayout fl_fragment_common_content;
    //网络不通页面的替换页面
    FrameLayout fl_common_failed;
    LinearLayout ll_no_download;
    TextView tv_common_no_download;
    LinearLayout ll_network_failed;
    private Unbinder mUnbinder;
    /**
     * Set after the receiver is registered on the host; onDestroyView unregisters only when it is
     * true.
     */
    private boolean isRegistered = false;
    public RequestQueue requestQueue;
    private final String BOUNDARY =
            "------" + UUID.randomUUID().toString(); //数据分隔线
    private final String NEW_LINE = "\r\n";
    /**
     * 内容类型
     */
    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * 字符编码集
     */
    private String charSet = "utf-8";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() returns the host here; initBaseData assigns it again, cast to
        // BaseActivity.
        mContext = this.getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View baseView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        fl_fragment_common_content = (FrameLayout) baseView.findViewById(R.id.fl_fragment_common_content);
        fl_common_failed = (FrameLayout) baseView.findViewById(R.id.fl_common_failed);
        ll_no_download = (LinearLayout) baseView.findViewById(R.id.ll_no_download);
        tv_common_no_download = (TextView) baseView.findViewById(R.id.tv_common_no_download);
        ll_network_failed = (LinearLayout) baseView.findViewById(R.id.ll_network_failed);
        //网络连接失败，刷新
        ll_network_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        // Subclasses supply their page by overriding this two-argument overload; its result is
        // added to the content frame.
        View contentView = onCreateView(inflater, container);
        fl_fragment_common_content.addView(contentView);
        // 绑定
        mUnbinder = ButterKnife.bind(this, baseView);
        // The presenter and queue are set up before the initView and initData hooks run.
        initBaseData();
        initView();
        initData();
        mView = baseView;
        return baseView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_layout;
    }

    @Override
    protected void onClick(int viewId) {
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * 显示无下载页面
     */
    public void showNoDownload(String text) {
        // Hides the content and shows the overlay with only the no-download panel and the given
        // text.
        fl_fragment_common_content.setVisibility(View.GONE);
        fl_common_failed.setVisibility(View.VISIBLE);
        ll_no_download.setVisibility(View.VISIBLE);
        tv_common_no_download.setText(text);
        ll_network_failed.setVisibility(View.GONE);
    }

    /**
     * 显示网络不通页面
     */
    public void showNoNetwork() {
        fl_fragment_common_content.setVisibility(View.GONE);
        fl_common_failed.setVisibility(View.VISIBLE);
        ll_no_download.setVisibility(View.GONE);
        ll_network_failed.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新页面
     */
    public void onRefresh() {
        // Unlike the activity's onRefresh, this also makes the content frame visible again.
        fl_fragment_common_content.setVisibility(View.VISIBLE);
        fl_common_failed.setVisibility(View.GONE);
    }

    private NetWorkChangReceiver netWorkChangReceiver;

    private void initBaseData() {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) this.getActivity();
        // 初始化
        requestQueue = AppUtils.getRequestQueue();
        basePresenter = new BasePresenter(requestQueue, this);
        netWorkChangReceiver = new NetWorkChangReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the host activity, so it must be unregistered in onDestroyView, where this
        // fragment's setup is undone.
        mContext.registerReceiver(netWorkChangReceiver, intentFilter);
        isRegistered = true;
    }

    /**
     * 请求服务器数据方法  向服务器请求post数据时发送key ck
     *
     * @param url                请求地址
     * @param tag                请求标识
     * @param param              请求参数
     * @param onResponseListener
     */
    public void requestPostData(String url, final String tag, final HashMap<String, String> param, final OnResponseListener onResponseListener) {
        // Bypasses the presenter: success goes to onResponseListener, not onResponse, while errors
        // go to onError with the given tag.
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The listener runs before the body is logged.
                onResponseListener.response(response);
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("response", error.toString());
                onError(tag, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, matching the Content-Type set in
                // getHeaders; a null map sends no body.
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh header map is built on every call, and ck travels as a header alongside
                // the form body.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "UTF-8");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept-Encoding", "gzip,deflate");
                headers.put("ck", "YOUR_CK");
                return headers;
            }
        };
        requestQueue.add(sr);
    }

    /**
     * 上传数据信息接口
     *
     * @param url       请求地址
     * @param tag       请求标识
     * @param paramsMap 普通参数
     * @param fileMap   文件参数
     */
    public void requestUploadData(String url, String tag,
                                  Map<String, String> paramsMap,
                                  Map<String, String> fileMap) {
        basePresenter.requestUploadData(url, tag, paramsMap, fileMap);
    }

    /**
     * 请求服务器数据方法（Get请求）
     *
     * @param url   请求地址
     * @param tag   请求标识
     * @param param 请求参数
     */
    public void requestGetData(String url, String tag,
                               LinkedHashMap<String, String> param) {
        basePresenter.requestGetData(url, tag, param);
    }

    /**
     * 请求服务器数据方法（Json Post请求）
     *
     * @param url   请求地址
     * @param tag   请求标识
     * @param param 请求参数
     */
    public void requestJsonPostData(String url, String tag,
                                    LinkedHashMap<String, String> param) {
        basePresenter.requestJsonPostData(url, tag, param);
    }

    /**
     * 请求服务器数据方法（Json Get请求）
     *
     * @param url   请求地址
     * @param tag   请求标识
     * @param param 请求参数
     */
    public void requestJsonGetData(String url, String tag,
                                   LinkedHashMap<String, String> param) {
        basePresenter.requestJsonGetData(url, tag, param);
    }

    /**
     * 请求返回Json数据结果集合是否正确
     *
     * @param baseBean 具体实体类
     * @return
     */
    public boolean isSuccess(BaseBean baseBean) {
        // Null-safe overload: null returns false with no toast, and a non-null bean with any
        // status other than 200 shows its msg.
        if (baseBean != null && baseBean.getStatus() == 200) {//表示请求正常
            return true;
        } else {
            if (baseBean != null) {
                AppUtils.showToast(mContext, baseBean.getMsg());
            }
            return false;
        }
    }

    /**
     * 请求返回Json数据结果集合是否正确
     *
     * @param baseInfo 具体实体类
     * @return
     */
    public boolean isSuccess(BaseInfo baseInfo) {
        // Unlike the BaseBean overload, this reads status directly, so baseInfo must not be null.
        if (baseInfo.status == 200) {//表示请求正常
            return true;
        } else {
            AppUtils.showToast(mContext, baseInfo.msg);
            return false;
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    /**
     * Replies routed to this fragment are dropped unless a subclass overrides this.
     */
    @Override
    public void onResponse(String tag, String response) {
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        if (volleyError == null) return;
        String errorMsg = "数据请求失败";
        //连接异常
        if (ConnectException.class.isInstance(volleyError.getCause())) {
            errorMsg = "网络连接失败，请检查网络";
        } else if (TimeoutError.class.isInstance(volleyError)) {
            errorMsg = "网络连接超时";
        } else if (UnknownHostException.class.isInstance(volleyError.getCause())) {
            errorMsg = "当前网络不可用，请检查网络";
        } else {
            LogUtils.i("tag", volleyError.getMessage());
            errorMsg = "数据请求失败";
        }
        // The chosen message is only logged; nothing is shown to the user.
        LogUtils.i("tag", errorMsg);
    }

    @Override
    public void onDestroyView() {
        // Teardown sits in onDestroyView rather than onDestroy, mirroring onCreateView, where
        // everything was set up.
        super.onDestroyView();
        //引用解除绑定
        mUnbinder.unbind();
        basePresenter.onDestroy();
        if (isRegistered) {
            mContext.unregisterReceiver(netWorkChangReceiver);
        }
    }

    /**
     * 在请求成功时调用此接口
     */
    public interface OnResponseListener {
        /**
         * Receives the raw response body of requestPostData.
         */
        void response(String response);
    }
}
