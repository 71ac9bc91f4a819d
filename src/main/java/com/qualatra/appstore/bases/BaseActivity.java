/*
 * Base activity that wraps every subclass page in a shared layout. The layout holds a header with
 * back and search controls, a content frame, and a failure overlay for "no download" and "no
 * network" states. setContentView builds this frame and puts the subclass layout inside
 * fl_parent_content. It then binds views and runs initBaseData, initView and initData in that
 * order. initBaseData adds the activity to AppActivityManager, creates a BasePresenter over the
 * shared request queue and registers a network-change receiver, and onDestroy undoes all three.
 * The request helpers pass through to the presenter, and replies come back through onResponse and
 * onError, keyed by the tag given with each request.
 */
package com.qualatra.appstore.bases;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.SearchActivity;
import com.qualatra.appstore.customviews.MarqueeTextView;
import com.qualatra.appstore.managers.AppActivityManager;
import com.qualatra.appstore.models.AppDetailInfo;
import com.qualatra.appstore.models.BaseInfo;
import com.qualatra.appstore.models.QualityAppInfo;
import com.qualatra.appstore.mvp.BasePresenter;
import com.qualatra.appstore.mvp.IBaseView;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.LogUtils;
import com.qualatra.appstore.utils.NetWorkChangReceiver;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

public class BaseActivity extends SupportActivity implements IBaseView {

    /**
     * Each activity's own presenter, made by its initBaseData, so requests made through it report
     * to that activity.
     */
    private BasePresenter basePresenter;        //基础逻辑控制
    /**
     * Set in setContentView to the inflated activity_base_layout, not to the subclass layout,
     * which sits inside fl_parent_content.
     */
    protected View rootActivityView;                     //当前页面的view
    public EditText etSearchApp;                        //搜索框
    public MarqueeTextView etSearchAppHeader;                        //搜索框
    /**
     * Points to this activity. It is assigned in onCreate and again in initBaseData, and is the
     * Context used for toasts, receiver registration and starting SearchActivity.
     */
    public BaseActivity mContext;
    /**
     * Shared queue from AppUtils.getRequestQueue, assigned in initBaseData and handed to the
     * presenter.
     */
    public RequestQueue requestQueue;
    //页面内容布局
    public FrameLayout fl_parent_content;
    //无下载或网络失败时的替换页面
    FrameLayout fl_common_failed;
    LinearLayout ll_no_download;
    TextView tv_common_no_download;
    LinearLayout ll_network_failed;
    private MarqueeTextView et_app_search_header;
    //***************************标题栏Title****************************
    TextView tvTitleHeader;                             //标题
    private Unbinder mUnbinder;
    /**
     * True once initBaseData has registered netWorkChangReceiver; onDestroy checks and clears it
     * so the receiver is unregistered at most once.
     */
    private boolean isRegistered = false;
    /**
     * Bound by ButterKnife.bind in setContentView, which runs after the subclass layout is added,
     * so these ids are looked up in the whole view tree.
     */
    @BindView(R.id.btn_search_cancel_header)
    TextView btn_search_cancel_header;
    @BindView(R.id.btn_search_cancel)
    TextView btn_search_cancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned right after super.onCreate so the click listeners wired in setContentView
        // already have a Context to start activities with.
        mContext = this;
    }

    @Override
    protected int getLayoutId() {                             //基础布局layout
        // Same base layout that setContentView inflates; the subclass layout id never replaces it.
        return R.layout.activity_base_layout;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The time taken to inflate and set the base layout is logged in milliseconds under tag
        // TIME.
        Long start = System.currentTimeMillis();
        // The layoutResID argument is not inflated here. The base layout is inflated with no
        // parent and becomes the window content, and layoutResID is added into fl_parent_content
        // further down.
        rootActivityView = getLayoutInflater().inflate(R.layout.activity_base_layout, null);
        super.setContentView(rootActivityView);                //设置页面内容
        Long end = System.currentTimeMillis();
        Log.d("TIME", end - start + "");
        // These lookups must follow super.setContentView, because findViewById searches the window
        // content set just above.
        ivBack = (ImageView) findViewById(R.id.ivBackMain);                                            //返回键
        ivSeaechBack = (ImageView) findViewById(R.id.ivBackSearch);                                            //返回键
        ll_back_info = (LinearLayout) findViewById(R.id.ll_back_info);
        fl_common_failed = (FrameLayout) findViewById(R.id.fl_common_failed);
        ll_no_download = (LinearLayout) findViewById(R.id.ll_no_download);
        tv_common_no_download = (TextView) findViewById(R.id.tv_common_no_download);
        ll_network_failed = (LinearLayout) findViewById(R.id.ll_network_failed);

        //页面内容布局实例
        fl_parent_content = (FrameLayout) findViewById(R.id.fl_parent_content);
        tvTitleHeader = (TextView) findViewById(R.id.tv_back_title_header);
        mViewTitleHeader = findViewById(R.id.ll_back_info_header);
        // Clicking the title header calls onBack, which does nothing in this class.
        mViewTitleHeader.setOnClickListener(new View.OnClickListener() {        //返回
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        et_app_search_header =
                (MarqueeTextView) findViewById(R.id.et_app_search_header);
        et_app_search_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header search bar is not edited in place; a click opens SearchActivity.
                mContext.startActivity(new Intent(mContext, SearchActivity.class));
            }
        });
        // This is the same view id as et_app_search_header, so both fields refer to one
        // MarqueeTextView.
        etSearchAppHeader =
                (MarqueeTextView) findViewById(R.id.et_app_search_header);
        // The leading spaces are part of the text and push the hint to the right inside the bar.
        etSearchAppHeader.setText("              大家都在搜：导航");
        etSearchApp = (EditText) findViewById(R.id.et_app_search);
        //******************************设置主页面布局****************************
        setTitleViewVisibility(View.GONE);                                //标题
        // Inflating with a null root drops the layout_ attributes of the subclass layout's root,
        // so the FrameLayout gives it default layout params when it is added.
        fl_parent_content.addView(getLayoutInflater().inflate(layoutResID, null));
        //网络连接失败，刷新
        ll_network_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        // Binding runs after the subclass layout is added so subclass @BindView fields resolve to
        // views inside it; the Unbinder is kept for onDestroy.
        mUnbinder = ButterKnife.bind(BaseActivity.this);
        // initBaseData must come before initView and initData, since those hooks run with
        // basePresenter and requestQueue already set.
        initBaseData();
        initView();
        initData();
    }

    /**
     * 标题栏是否显示
     *
     * @param visibility
     */
    public void setTitleViewVisibility(int visibility) {
        // 获取搜索框的布局参数
        ViewGroup.LayoutParams layoutParams = etSearchAppHeader.getLayoutParams();
        // Showing the title hides ivBack and narrows the header search bar to 1086; hiding it
        // shows ivBack and widens the bar to 1120. Layout param widths are raw pixels, not dp.
        if (visibility == View.VISIBLE) {
            ivBack.setVisibility(View.GONE);
            //设置宽度
            layoutParams.width = 1086;
            // 设置搜索框的布局
            etSearchAppHeader.setLayoutParams(layoutParams);
        } else {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // System.exit(0) ends the whole app process, not just this activity.
                    System.exit(0);
                }
            });
            //设置宽度
            layoutParams.width = 1120;
            // 设置搜索框的布局
            etSearchAppHeader.setLayoutParams(layoutParams);
        }
        mViewTitleHeader.setVisibility(visibility);
    }

    /**
     * 搜索框是否显示
     *
     * @param visibility
     */
    public void setTitleViewVisibilityView(int visibility) {
        // 获取EditText的布局参数
        ViewGroup.LayoutParams layoutParams = etSearchApp.getLayoutParams();
        // VISIBLE shows ivSeaechBack, wired to finish this activity, and narrows etSearchApp to
        // 500 pixels. Any other value sets the width to 1130 and leaves ivSeaechBack's visibility
        // as it was.
        if (visibility == View.VISIBLE) {
            ivSeaechBack.setVisibility(View.VISIBLE);
            ivSeaechBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.this.finish();
                }
            });
            //设置宽度
            layoutParams.width = 500;
            // 设置EditText的布局
            etSearchApp.setLayoutParams(layoutParams);
        } else {
            //设置宽度
            layoutParams.width = 1130;
            // 设置EditText的布局
            etSearchApp.setLayoutParams(layoutParams);
        }
        // ll_back_info takes the requested visibility whichever branch ran.
        ll_back_info.setVisibility(visibility);
    }

    //***************************标题栏Title****************************
    private LinearLayout ll_back_info;
    private ImageView ivBack;
    private ImageView ivSeaechBack;
    /**
     * Found in setContentView; setTitleViewVisibility toggles it, and clicks on it call onBack.
     */
    View mViewTitleHeader;                             //标题

    public void setTitle(String title) {
        // The title view starts hidden, so this text shows only after
        // setTitleViewVisibility(View.VISIBLE).
        tvTitleHeader.setText(title);
    }

    @Override
    protected void onClick(int viewId) {

    }

    //返回
    public void onBack() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest intent instead
        // of the one that first started the activity.
        setIntent(intent);
    }

    private LinearLayout base_background;

    private void initBaseData() {
        mContext = this;
        //设置当前Activity到管理类中
        AppActivityManager.getInstance().addActivity(this);
        requestQueue = AppUtils.getRequestQueue();
        // Each activity gets a new presenter over the shared queue, with this activity passed as
        // the view that receives results.
        basePresenter = new BasePresenter(requestQueue, this);
        // Set together with the registration below so onDestroy knows the receiver must be
        // unregistered.
        isRegistered = true;
        netWorkChangReceiver = new NetWorkChangReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver gets Wi-Fi state, network state and connectivity broadcasts for as long as
        // it stays registered.
        mContext.registerReceiver(netWorkChangReceiver, intentFilter);
        base_background = (LinearLayout) findViewById(R.id.base_background);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    /**
     * 显示无下载页面
     */
    public void showNoDownload(String text) {
        // Hides the page content and shows the overlay with only the no-download panel and the
        // given text. The network-failed panel is hidden so the two panels never show together.
        fl_parent_content.setVisibility(View.GONE);
        fl_common_failed.setVisibility(View.VISIBLE);
        ll_no_download.setVisibility(View.VISIBLE);
        tv_common_no_download.setText(text);
        ll_network_failed.setVisibility(View.GONE);
    }

    /**
     * 显示无网页面
     */
    public void showNoNetwork() {
        // Same overlay as showNoDownload, but with the network-failed panel, whose click runs
        // onRefresh.
        fl_parent_content.setVisibility(View.GONE);
        fl_common_failed.setVisibility(View.VISIBLE);
        ll_no_download.setVisibility(View.GONE);
        ll_network_failed.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新页面
     */
    public void onRefresh() {
        // Only the overlay is hidden. fl_parent_content stays GONE after showNoDownload or
        // showNoNetwork until something sets it VISIBLE again, as onResponse does for a successful
        // reply tagged app_detail or AV.
        showContentView();
    }

    /**
     * 显示正常页面
     */
    public void showContentView() {
        fl_common_failed.setVisibility(View.GONE);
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
        // Passes straight to the presenter. The tag travels with the request so onResponse and
        // onError can tell requests apart.
        basePresenter.requestUploadData(url, tag, paramsMap, fileMap);
    }

    /**
     * 请求服务器数据方法（Post请求）
     *
     * @param url   请求地址
     * @param tag   请求标识
     * @param param 请求参数
     */
    public void requestPostData(String url, String tag,
                                LinkedHashMap<String, String> param) {
        basePresenter.requestPostData(url, tag, param);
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
        // This throws NullPointerException until this activity has finished setContentView.
        basePresenter.requestGetData(url, tag, param);
    }

    /**
     * 请求服务器数据方法（Get请求，不带ck）
     *
     * @param url   请求地址
     * @param tag   请求标识
     * @param param 请求参数
     */
    public void requestGetNoCKData(String url, String tag,
                                      LinkedHashMap<String, String> param) {
        basePresenter.requestGetNoCKData(url, tag, param);
    }

    /**
     * 请求服务器数据方法（Json Get请求）
     *
     * @param url   请求地址
     * @param tag   请求标识
     * @param param 请求参数
     */
    public void requestGsonGetData(String url, String tag,
                                   LinkedHashMap<String, String> param) {
        // The public name differs from the presenter's: requestGsonGetData calls
        // requestJsonGetData.
        basePresenter.requestJsonGetData(url, tag, param);
    }

    /**
     * 请求返回Json数据结果集合是否正确
     *
     * @param baseInfo 具体实体类
     * @return
     */
    public boolean isSuccess(BaseInfo baseInfo) {
        // Any status other than 200 counts as failure and shows the reply's msg as a toast.
        // baseInfo must not be null, because status is read directly.
        if (baseInfo.status == 200) {//表示请求正常
            return true;
        } else {
            AppUtils.showToast(mContext, baseInfo.msg);
            return false;
        }
    }

    private final String TAG_APP_DETAIL = "app_detail";

    @Override
    public void onResponse(String tag, String response) {
        // Two tags are handled: app_detail parses an AppDetailInfo, and AV parses a QualityAppInfo
        // kept in appInfo. On status 200 the content frame is shown; otherwise isSuccess has
        // already shown msg as a toast. Other tags do nothing here.
        if (tag.equals(TAG_APP_DETAIL)) {
            AppDetailInfo appDetailInfo = AppDetailInfo.parser(response);
            if (isSuccess(appDetailInfo)) {
                //显示内容
                fl_parent_content.setVisibility(View.VISIBLE);
            }
        }
        if (QUALITY_FLAG.equals(tag)) {
            appInfo = QualityAppInfo.parser(response);
            //验证数据请求是否正常
            if (isSuccess(appInfo)) {
                //显示内容
                fl_parent_content.setVisibility(View.VISIBLE);
            }
        }
    }

    private QualityAppInfo appInfo = null;
    private final String QUALITY_FLAG = "AV";

    @Override
    public void onError(String tag, VolleyError volleyError) {
        // The message is chosen by the error or its cause type and is only logged, never shown
        // to the user.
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
            errorMsg = "数据请求失败";
            // Only in the fallback case is Volley's own message logged as well.
            LogUtils.i("tag", volleyError.getMessage());
        }
        LogUtils.i("tag", errorMsg);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: unbind views, drop from AppActivityManager, release the presenter, then
        // unregister the receiver once.
        super.onDestroy();
        mUnbinder.unbind();
        //activity销毁时,同时销毁集合数据
        AppActivityManager.getInstance().removeActivity(this);
        basePresenter.onDestroy();
        if (isRegistered) {
            isRegistered = false;
            mContext.unregisterReceiver(netWorkChangReceiver);
        }
    }

    private NetWorkChangReceiver netWorkChangReceiver;

    /**
     * I-Drive操作结果回调
     *
     * @param result I-Drive操作结果
     */
    protected void idriveOk(int result) {
    }

    /**
     * @param action 操作
     * @param result 操作结果
     * @param code   当操作失败时，错误编码
     */
    protected void idriveOperation(String action, int result, int code) {
    }

    /**
     * 打开允许安装未知来源应用的设置页面
     */
    @RequiresApi(api = 26)
    public void startInstallPermissionSettingActivity() {
        // The package: URI opens the settings entry for this app, where the user can allow it to
        // install unknown apps. The result returns to onActivityResult with request code 10086.
        // The RequiresApi(26) annotation means callers must check the SDK level first.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
    }
}
