/*
 * Shows the detail page of one store app. It fetches the app's details and comments over HTTP,
 * fills the header and the collapsing toolbar, and drives two button sets. The local set offers
 * install, update, pause or open, based on the package manager and DownloadService's records. The
 * other set reflects the second seat's state as sent by the server. initView binds views, chooses
 * which views form the local and other sets, and binds the service. onResume reads the arguments
 * and calls onRefresh, whose replies arrive in onResponse by tag. setButton waits until both
 * detailInfo and binder exist, so it is called both from the detail reply and from
 * onServiceConnected.
 */
package com.qualatra.appstore.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.adapters.AppDetailCommentAdapter;
import com.qualatra.appstore.adapters.AppDetailImageAdapter;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.bean.AppCommentListBean;
import com.qualatra.appstore.bean.AppDetailBean;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.CommonViewMethodUtil;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on BaseFragment for the request helpers, the response and error callbacks, mContext,
 * basePresenter and visibility hooks. The lifecycle pairs are: EventBus in
 * onCreateView/onDestroyView, the package receiver in initData/onDestroy, and the download
 * listener attached on resume or visible and detached on pause or invisible.
 */
public class AppDetailFragment extends BaseFragment {

    /**
     * The toolbar only becomes visible when the app bar is fully collapsed; its contents are
     * inflated into it at runtime in initView.
     */
    @BindView(R.id.toolbar_app_detail)
    Toolbar toolbar_app_detail;
    /**
     * Its offset listener, added in initView, switches toolbar visibility.
     */
    @BindView(R.id.app_dettail_bar)
    AppBarLayout app_dettail_bar;
    /**
     * Filled in onResponse with the installed version if the package is on the device, otherwise
     * the server's version name.
     */
    @BindView(R.id.tv_version_num)
    TextView tv_version_num;

    /**
     * 主页返回键
     */
    @BindView(R.id.iv_app_detail_back)
    ImageView ivAppDetailBack;
    /**
     * 应用标识
     */
    @BindView(R.id.iv_app_detail_icon)
    ImageView ivAppIcon;
    /**
     * 应用名称
     */
    @BindView(R.id.tv_app_detail_name)
    TextView tvAppName;
    /**
     * The five star views are shown by setScore and by a successful detail reply, and hidden by
     * onError.
     */
    @BindView(R.id.iv_app_detail_star1)
    ImageView ivStar1;
    @BindView(R.id.iv_app_detail_star2)
    ImageView ivStar2;
    @BindView(R.id.iv_app_detail_star3)
    ImageView ivStar3;
    @BindView(R.id.iv_app_detail_star4)
    ImageView ivStar4;
    @BindView(R.id.iv_app_detail_star5)
    ImageView ivStar5;

    /**
     * 下载次数
     */
    @BindView(R.id.tv_app_detail_download_amounts)
    TextView tvDownloadAmounts;
    /**
     * 应用大小
     */
    @BindView(R.id.tv_app_detail_size)
    TextView tvAppSize;

    /**
     * 应用评分界面，评分、参与人数
     */
    @BindView(R.id.tv_app_detail_score)
    TextView tvDetailScore;
    /**
     * Shows the number of comments on the fetched page, not a server-side total.
     */
    @BindView(R.id.tv_app_detail_score_persons)
    TextView tvDetailScorePersons;
    /**
     * Filled from brief_desc of the detail reply.
     */
    @BindView(R.id.tv_app_detail_introduction)
    TextView tvDetailIntroduction;
    /**
     * Falls back to a fixed text when the update description is empty or the literal string
     * "null".
     */
    @BindView(R.id.tv_app_detail_update_info)
    TextView tvDetailUpdateInfo;

    @BindView(R.id.sv_app_detail_info_view)
    NestedScrollView svDetailInfoView;
    /**
     * Horizontal list of screenshots fed by the comma-separated image_path.
     */
    @BindView(R.id.rv_app_detail_images)
    RecyclerView rvDetailImages;
    /**
     * Vertical list of the comments from the first page.
     */
    @BindView(R.id.rv_app_detail_comments)
    RecyclerView rvDetailComments;
    /**
     * Kept GONE from each comment request until a successful reply with non-null data.
     */
    @BindView(R.id.ll_app_detail_comment_view)
    LinearLayout llDetailCommentView;

    /**
     * 应用标识
     */
    private String appId = "";
    /**
     * Read from the arguments on every resume and sent as app_v_id by getDownload.
     */
    private String app_v_id = "";

    /**
     * Released in onDestroyView; views bound through it must not be touched after that.
     */
    Unbinder unbinder;

    /**
     * Binder from the connection field; set in onServiceConnected and cleared in onDestroy.
     * setButton and most click handlers call it, so they do nothing useful or fail while it is
     * null.
     */
    public DownloadService.DownloadBinder binder;
    /**
     * Created once in initView and refilled on each successful detail reply.
     */
    private AppDetailImageAdapter imageAdapter;
    private AppDetailCommentAdapter commentAdapter;

    /**
     * Last parsed detail reply; null until the first one arrives. setButton, refreshOtherAppView
     * and the download listener all check or read it.
     */
    private AppDetailBean detailInfo;
    /**
     * Last parsed comment reply, read by setCommentData.
     */
    private AppCommentListBean appCommentList;

    /**
     * Shared by both local buttons' handlers from onProgress. false means the next click pauses;
     * true means it resumes. Clicking one button and then the other therefore alternates pause and
     * resume.
     */
    private Boolean isRunning = false; //用于判断是暂停还是开始状态


    /**
     * First pair of main-area views; with the branch taken in initView it becomes the local set.
     */
    @BindView(R.id.btn_app_detail)
    TextView btnApp;
    /**
     * Second pair; with the branch taken in initView it becomes the other set.
     */
    @BindView(R.id.btn_app_detail_2)
    TextView btnAppDetail2;
    /**
     * Toolbar views are not bound by ButterKnife, because they live in a layout inflated into the
     * toolbar; initView looks them up after that inflation.
     */
    TextView btnAppToolbar;
    TextView btnAppToolbar2;
    @BindView(R.id.pb_app_detail)
    CircleProgressBar pbAppDetail;
    @BindView(R.id.pb_app_detail_2)
    CircleProgressBar pbAppDetail2;
    /**
     * Looked up in initView together with btnAppToolbar.
     */
    CircleProgressBar pbAppDetailToolbar;
    CircleProgressBar pbAppDetailToolbar2;
    @BindView(R.id.rl_app_detail)
    RelativeLayout rlAppDetail;
    @BindView(R.id.rl_app_detail_2)
    RelativeLayout rlAppDetail2;
    /**
     * Looked up in initView; it is the toolbar counterpart of rlAppDetail.
     */
    RelativeLayout rlAppDetailToolbar;
    RelativeLayout rlAppDetailToolbar2;
    /**
     * toolbar 中的控件
     */
    ImageView ivAppToolbarIcon;
    /**
     * Gets the same app name as tvAppName in setDetailData.
     */
    TextView tvAppToolbarName;
    /**
     * Shares the back handling in onClick with ivAppDetailBack.
     */
    ImageView ivAppDetailToolbarBack;


    /**
     * Aliases for this device's seat. They are assigned in initView, so setButton and the listener
     * must not run before it. Each main-area view has a toolbar twin, and every update is applied
     * to both.
     */
    RelativeLayout localRl;
    TextView localTvBtn;
    TextView localToolbarTvBtn;
    CircleProgressBar localCpb;
    RelativeLayout localToolbarRl;
    CircleProgressBar localToolbarCpb;
    /**
     * Seat label appended to the install and update texts, for example the install string followed
     * by the front-seat string.
     */
    String curName;


    /**
     * Aliases for the second seat's button set, driven only by refreshOtherAppView from server
     * data.
     */
    RelativeLayout otherRl;
    TextView otherTvBtn;
    TextView otherToolbarTvBtn;
    CircleProgressBar otherCpb;
    RelativeLayout otherToolbarRl;
    CircleProgressBar otherToolbarCpb;

    /**
     * Request tag of getDownload; routes its reply to the last branch of onResponse.
     */
    private final String TAG_DOWNLOAD = "download";
    /**
     * Snapshot of the service's download list so statuses can be deleted before the live map is
     * cleared.
     */
    private List<DownloadInfo> clearMap = new ArrayList<>();


    int[] qianzColor = {Color.parseColor("#04a2ff"), Color.parseColor("#03e0fa")};
    int[] houzColor = {Color.parseColor("#09d866"), Color.parseColor("#05cec4")};




    public AppDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Registers with EventBus before inflating the layout from getLayoutId and binding its views.
     * The EventBus registration is undone in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        EventBus.getDefault().register(this);
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Layout inflated by onCreateView; it must contain every id bound above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_detail_all;
    }

    /**
     * Both back arrows, main area and toolbar, return the host to the fragment at
     * MainActivity.fragmentIndex. This assumes the host activity is MainActivity, because of the
     * cast.
     */
    @Override
    protected void onClick(int viewId) {
        if (viewId == R.id.iv_app_detail_back || viewId == R.id.iv_app_detail_toolbar_back) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            mainActivity.showFragment(MainActivity.fragmentIndex);
        }
    }

    /**
     * Order matters here. The toolbar layout must be inflated before its views are looked up, and
     * the local/other aliases must be set before any setButton or listener call touches them.
     */
    @Override
    public void initView() {
        super.initView();
        // Runs before the downloadConnection bind request below, so it returns at once unless
        // downloadBinder was already set.
        clearCache();
        // With a non-null root, the toolbar content is attached to toolbar_app_detail, which is
        // why the findViewById calls on the toolbar below succeed.
        getLayoutInflater().inflate(R.layout.view_app_detail_toolbar, toolbar_app_detail);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar_app_detail);

        ivAppDetailToolbarBack = toolbar_app_detail.findViewById(R.id.iv_app_detail_toolbar_back);
        ivAppToolbarIcon = toolbar_app_detail.findViewById(R.id.iv_app_detail_toolbar_icon);
        tvAppToolbarName = toolbar_app_detail.findViewById(R.id.tv_app_detail_toolbar_name);
        btnAppToolbar = toolbar_app_detail.findViewById(R.id.btn_app_detail_toolbar);
        pbAppDetailToolbar = toolbar_app_detail.findViewById(R.id.pb_app_detail_toolbar);
        rlAppDetailToolbar = toolbar_app_detail.findViewById(R.id.rl_app_detail_toolbar);

        btnAppToolbar2 = toolbar_app_detail.findViewById(R.id.btn_app_detail_toolbar2);
        pbAppDetailToolbar2 = toolbar_app_detail.findViewById(R.id.pb_app_detail_toolbar2);
        rlAppDetailToolbar2 = toolbar_app_detail.findViewById(R.id.rl_app_detail_toolbar2);


        // Shows the toolbar only at full collapse. For example, with a total scroll range of 300,
        // an offset of -300 makes it visible, while 0 or -150 keep it invisible.
        app_dettail_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarLayout.getTotalScrollRange();
                if(verticalOffset == 0){
                    toolbar_app_detail.setVisibility(View.INVISIBLE);
                }else if(Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()){
                    toolbar_app_detail.setVisibility(View.VISIBLE);
                }else{
                    toolbar_app_detail.setVisibility(View.INVISIBLE);
                }
            }
        });

        //获取下载器

        DownloadService.startBindService(mContext, downloadConnection);
        // Both clicks reach onClick(int) through the base class.
        ivAppDetailBack.setOnClickListener(this);
        ivAppDetailToolbarBack.setOnClickListener(this);


        // Screenshots scroll horizontally; the adapter receives its data in setDetailData.
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rvDetailImages.setLayoutManager(manager);
        imageAdapter = new AppDetailImageAdapter(mContext);
        rvDetailImages.setAdapter(imageAdapter);

        // Comments list; filled by setCommentData.
        LinearLayoutManager commentManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvDetailComments.setLayoutManager(commentManager);
        commentAdapter = new AppDetailCommentAdapter(mContext);
        rvDetailComments.setAdapter(commentAdapter);

        // The condition is always true as written, so the first button pair becomes the local set,
        // labelled with the front-seat string. The _2 pair becomes the other set, which
        // refreshOtherAppView labels with the back-seat string.
        if("1".equals("1")) {
            localTvBtn = btnApp;
            localToolbarTvBtn = btnAppToolbar;
            localCpb = pbAppDetail;
            localToolbarCpb = pbAppDetailToolbar;
            localRl = rlAppDetail;
            localToolbarRl = rlAppDetailToolbar;
            curName = getString(R.string.app_seat_front_string);

            otherTvBtn = btnAppDetail2;
            otherToolbarTvBtn = btnAppToolbar2;
            otherCpb = pbAppDetail2;
            otherToolbarCpb = pbAppDetailToolbar2;
            otherRl = rlAppDetail2;
            otherToolbarRl = rlAppDetailToolbar2;
        }else{
            otherTvBtn = btnApp;
            otherToolbarTvBtn = btnAppToolbar;
            otherCpb = pbAppDetail;
            otherToolbarCpb = pbAppDetailToolbar;
            otherRl = rlAppDetail;
            otherToolbarRl = rlAppDetailToolbar;

            localTvBtn = btnAppDetail2;
            localToolbarTvBtn = btnAppToolbar2;
            localCpb = pbAppDetail2;
            localToolbarCpb = pbAppDetailToolbar2;
            localRl = rlAppDetail2;
            localToolbarRl = rlAppDetailToolbar2;
            curName = getString(R.string.app_seat_back_string);
        }

    }

    /**
     * The package receiver registered here makes setButton rerun whenever any package is added or
     * removed.
     */
    @Override
    public void initData() {
        super.initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * If the service is not yet bound, binding through connection will attach the listener and
     * call setButton once connected. Otherwise the listener removed in onPause is attached again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(binder == null) {
            DownloadService.startBindService(mContext, connection);
        }else {
            binder.setDownloadListener(listener);
        }
        //获取应用标识
        appId = getArguments().getString("appId");
        // getArguments must be non-null with these keys; a missing appId becomes "" in
        // getAppDetailInfo.
        app_v_id = getArguments().getString("app_v_id");
        // Refetches details and comments on every resume.
        onRefresh();
    }

    /**
     * Second binder on the same service, used only by clearCache.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Bound in initView and unbound in onDestroy; its only job is to store downloadBinder.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Calls setButton, which returns early until both detailInfo and binder are set.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setButton();
        }
    };
    /**
     * Deletes the image cache directory and, if the APK directory can be listed, the stored status
     * of every known download and every file in that directory. It then empties the service's
     * download map in any case.
     */
    private void clearCache() {
        if(downloadBinder == null) {
            return;
        }
        // The copy lets deleteDownStatus iterate a list that does not change when the live map is
        // cleared below.
        clearMap.clear();
        clearMap.addAll(downloadBinder.getDownloadMap());
        // The image cache directory is deleted whether or not the APK directory exists.
        StorageFileUtils.deleteDir(StorageFileUtils.getDiskDir("cache_gilde_new"));
        File apkFile=StorageFileUtils.getDiskDir("file_apks_new");
        if(apkFile.isDirectory()){
            File[] fileArray=apkFile.listFiles();
            if(fileArray!=null) {
                // Statuses are deleted only when the APK directory is a directory and listFiles
                // did not return null.
                for (DownloadInfo downloadInfo : clearMap) {
                    downloadInfo.deleteDownStatus(0, DownloadDB.getInstance());
                }
                for (File file : fileArray) {
                    file.delete();
                }
            }
        }
        // Runs even when the APK directory was missing, so the map is emptied without deleting
        // statuses in that case.
        downloadBinder.getDownloadMap().clear();
    }

    /**
     * Receives String events posted on EventBus while registered, between onCreateView and
     * onDestroyView.
     */
    @Subscribe
    public void onEventMainThread(String message){
        if(message!=null){
            if(message.equals("refreshButton")){
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binder != null ){
            // Stops progress callbacks from updating views while the fragment is paused; onResume
            // attaches the listener again.
            binder.setDownloadListener(null);//分离时候取消监听
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the binder keeps later setButton calls returning early.
        binder = null;
        // Undoes the registration from initData.
        mContext.unregisterReceiver(receiver);
        // Both connections are unbound here, the first from onResume or onSupportVisible and the
        // second from initView.
        mContext.unbindService(connection);
        mContext.unbindService(downloadConnection);
    }


    /**
     * 获取某个app 详情
     *
     */
    public void getAppDetailInfo() {

        // Normalises null to "" so the request map never holds a null id.
        if (TextUtils.isEmpty(appId)) {
            appId = "";
        }
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        // Sends the device API level as text, for example "28".
        paramMap.put("os_version", Build.VERSION.SDK_INT + "");
        /**
         * 应用标识(ID)
         */
        paramMap.put("id", appId);
        // The tag routes the reply to the detail branch of onResponse.
        requestJsonGetData("http://demo.appstore.example/appstorewsapi/appdetail", "flag_appdetail_info", paramMap);
    }

    private void getAppCommentInfo() {
        // Hides the section so a stale list stays hidden if this request fails.
        llDetailCommentView.setVisibility(View.GONE);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();

        paramMap.put("app_id", appId);
        // Always asks for the first page of 20; setCommentData averages only over what this page
        // returns.
        paramMap.put("p_index", "1");
        paramMap.put("p_p_num", "20");
        requestJsonGetData("http://demo.appstore.example/appstorewsapi/getcomments", "flag_getcomments", paramMap);
    }

    /**
     * Records one download for this app version on the server. It is called from the install
     * buttons set up by getDownloadAndStart, just before the download starts.
     */
    public void getDownload(){
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("app_id", appId);
        paramMap.put("app_v_id", app_v_id);
        // Its reply, tagged download, triggers a fresh detail request when the status is 200.
        requestGetData("http://service.appstore.example/appstorewsapi/recorddown", TAG_DOWNLOAD, paramMap);
    }

    /**
     * Dispatches replies by request tag. The detail reply fills the page and both button sets, the
     * comment reply fills the comment section, and the download reply refetches details.
     */
    @Override
    public void onResponse(String tag, String response) {
        super.onResponse(tag, response);

        if ("flag_appdetail_info".equals(tag)) {
            // A reply that Gson cannot parse throws here instead of reaching isSuccess.
            detailInfo = new Gson().fromJson(response, AppDetailBean.class);
            if (isSuccess(detailInfo)) {
                 // setDetailData runs setButton, which sets click listeners on the local buttons;
                 // the availability check below must come after it so that its setClickable(false)
                 // is not undone.
                 setDetailData();
                 // Passes the reply's own data, so the package check in refreshOtherAppView always
                 // matches here.
                 refreshOtherAppView(detailInfo.getData());
                // A foreseat availability of 0 greys out and disables the first main and toolbar
                // buttons directly, whichever set they belong to.
                if(detailInfo.getData().getApp() != null && detailInfo.getData().getApp().getForeseatAvailable() == 0) {
                    btnApp.setClickable(false);
                    btnApp.setFocusable(false);
                    btnApp.setBackgroundResource(R.drawable.btn_gray_bg);

                    btnAppToolbar.setClickable(false);
                    btnAppToolbar.setFocusable(false);
                    btnAppToolbar.setBackgroundResource(R.drawable.btn_gray_bg);

                    btnApp.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
                    btnAppToolbar.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
                }
                else {
                    // Restores the normal background and white text after a reply that had greyed
                    // them out.
                    btnApp.setBackgroundResource(R.drawable.btn_tanc_n);
                    btnAppToolbar.setBackgroundResource(R.drawable.btn_tanc_n);

                    btnApp.setTextColor(mContext.getResources().getColor(R.color.color_white));
                    btnAppToolbar.setTextColor(mContext.getResources().getColor(R.color.color_white));
                }
                // Shows the stars again, since onError may have hidden them.
                ivStar1.setVisibility(View.VISIBLE);
                ivStar2.setVisibility(View.VISIBLE);
                ivStar3.setVisibility(View.VISIBLE);
                ivStar4.setVisibility(View.VISIBLE);
                ivStar5.setVisibility(View.VISIBLE);
                localTvBtn.setVisibility(View.VISIBLE);
                localToolbarTvBtn.setVisibility(View.VISIBLE);

                // The version line prefers the device's installed version over the server's
                // version name.
                String appDetailPackageName =  detailInfo.getData().getPackage_name();
                if(AppUtils.checkAppInstalled(mContext,appDetailPackageName)){
                    tv_version_num.setText("版本:"+AppUtils.getAppVersionByPackageName(appDetailPackageName));
                }else{
                    tv_version_num.setText("版本:"+detailInfo.getData().getVersion_name());
                }



            }
        } else if ("flag_getcomments".equals(tag)) {
            appCommentList = new Gson().fromJson(response, AppCommentListBean.class);
            // Shows the comment section only for a successful reply whose data is present.
            if (isSuccess(appCommentList) && appCommentList.getData() != null) {
                llDetailCommentView.setVisibility(View.VISIBLE);
                setCommentData();
            }
        }else if (tag.equals(TAG_DOWNLOAD)) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.optInt("status")==200){
                    getAppDetailInfo();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills the icon, name, score, download count, size and texts, refreshes the local buttons,
     * and loads the screenshots, all from detailInfo.
     */
    private void setDetailData() {
        String icon_path = detailInfo.getData().getIcon_path();
        // The same icon is rounded with radius 12 in both the header and the toolbar.
        BaseGlideModule.displayRoundImage(mContext, icon_path, ivAppIcon,12);
        BaseGlideModule.displayRoundImage(mContext, icon_path, ivAppToolbarIcon,12);
        String appName = detailInfo.getData().getName();
        tvAppName.setText(appName);
        tvAppToolbarName.setText(appName);

        // Uses the server's average score for the stars, while setCommentData computes its own
        // number from the comment page.
        setScore(detailInfo.getData().getScore_avg());
        tvDownloadAmounts.setText(detailInfo.getData().getDownload_c() + " 次下载");
        tvAppSize.setText(detailInfo.getData().getSize());

        tvDetailIntroduction.setText(detailInfo.getData().getBrief_desc());
        String update_desc = detailInfo.getData().getUdate_desc();
        // The literal string "null" is treated like an empty description.
        if (TextUtils.isEmpty(update_desc) || "null".equals(update_desc)) {
            tvDetailUpdateInfo.setText("暂无更新说明");
        } else {
            tvDetailUpdateInfo.setText(update_desc);
        }

        // May return early if the service is not yet connected; onServiceConnected then calls it.
        setButton();


        // Splits on commas, so "a.png,b.png" gives two items. An empty string gives one empty
        // entry.
        String[] urls = detailInfo.getData().getImage_path().split(",");

        imageAdapter.setData(Arrays.asList(urls));
    }

    /**
     * Hands the first page of comments to the adapter and shows their mean score and count.
     */
    private void setCommentData() {
        List<AppCommentListBean.DataBean.CommentsDataBean> commontInfos = appCommentList.getData().getP_data();
        if(commontInfos != null) {
            commentAdapter.setData(commontInfos);
            // A page with no comments shows 0.0 and a count of 0.
            float dataScore = 0;
            int totalScore = 0;
            if (commontInfos.size() > 0) {
                for (AppCommentListBean.DataBean.CommentsDataBean info : commontInfos) {
                    totalScore += info.getComment_score();
                }
                // The float cast avoids integer division. For scores 5, 4 and 4 it gives 13 / 3 =
                // 4.3333335, not 4.
                dataScore = (float) totalScore / commontInfos.size();
            }
            // The float is shown without rounding.
            tvDetailScore.setText(dataScore + "");
            tvDetailScorePersons.setText((commontInfos.size()) + "人评分");
        }
    }

    /**
     * Sets the local buttons' text, progress and click action from three inputs: whether the
     * package is installed and at which version code, the server's version_no, and the service's
     * DownloadInfo for that package and version.
     */
    private void setButton(){
        // A package broadcast can come before the detail reply, and the reply before DownloadService
        // is connected; the reply or onServiceConnected then sets the buttons.
        if (detailInfo == null || detailInfo.getData() == null || binder == null) {
            return;
        }
        String packageName = detailInfo.getData().getPackage_name();
        int versionNo = detailInfo.getData().getVersion_no();

        // Both progress rings start hidden; only the paused branches make them visible again.
        localRl.setVisibility(View.INVISIBLE);
        localToolbarRl.setVisibility(View.INVISIBLE);

        //先判断是否安装，若未安装，确定是否下载

        PackageInfo packageInfo =  AppUtils.getPackageInfoByPackageName(packageName);
        // Installed: an older version code leads to the update flow, and an equal or newer one
        // leads to Open.
        if(packageInfo != null) {
            //已安装
            //若版本比服务器低，按钮变成升级；若版本相同，按钮变成打开
            String btnTvInstallSring = getResources().getString(R.string.app_seat_install_string) +curName;
            // For example, an installed version code of 3 and a server version_no of 5 take this
            // update branch.
            if (packageInfo.versionCode < versionNo) {
                /**
                 * 判断状态，可能是开始、暂停、安装
                 */
                localTvBtn.setVisibility(View.VISIBLE);
                localToolbarTvBtn.setVisibility(View.VISIBLE);
                // Reuses the service's record if one exists. Otherwise it builds a fresh one with
                // both progress values 0.
                DownloadInfo downloadInfo = binder.getDownloadInfo(packageName, versionNo);
                if (downloadInfo == null) { //需要下载
                    downloadInfo = new DownloadInfo(
                            detailInfo.getData().getApp_id(), detailInfo.getData().getApp_v_id() + "",
                            detailInfo.getData().getIcon_path(),
                            detailInfo.getData().getName(), detailInfo.getData().getSize(),
                            detailInfo.getData().getPackage_name(), detailInfo.getData().getVersion_no(),
                            detailInfo.getData().getApk_path(),
                            detailInfo.getData().getMd5(), 0, 0,
                            detailInfo.getData().getDescription(),
                            AppUtils.getCurTime()
                    );
                }
                // Paused update: shows progress and marks the record "1" if its status is empty,
                // otherwise "11". A click then resumes through setStartDownload.
                if(downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_PAUSED) {
                    localTvBtn.setText(btnTvInstallSring);
                    localToolbarTvBtn.setText(btnTvInstallSring);

                    localRl.setVisibility(View.VISIBLE);
                    localCpb.setProgress(downloadInfo.getShowProgress());

                    localToolbarRl.setVisibility(View.VISIBLE);
                    localToolbarCpb.setProgress(downloadInfo.getShowProgress());
                    if(downloadInfo.getStatus().isEmpty()) {
                        downloadInfo.setStatus("1");
                    }else{
                        downloadInfo.setStatus("11");
                    }
                    setStartDownload(downloadInfo);
                } else if(downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
                    localTvBtn.setText("暂停");
                    localToolbarTvBtn.setText("暂停");

                }else if(downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                    // The download is finished, so the ring is hidden and the button installs the
                    // stored file.
                    localRl.setVisibility(View.INVISIBLE);
                    localTvBtn.setText(btnTvInstallSring);//"安装"

                    localToolbarRl.setVisibility(View.INVISIBLE);
                    localToolbarTvBtn.setText(btnTvInstallSring);
                    setInstallApp(downloadInfo);
                } else {
                    // No paused, running or finished download exists. The button offers the
                    // update, with status "11", which refreshOtherAppView also treats as an update
                    // in progress.
                    String btnTvUpdateString = getResources().getString(R.string.app_seat_update_string)+curName;
                    localTvBtn.setText(btnTvUpdateString);
                    //(走到这里的情况下，已安装的版本号一定比服务器上的版本号低)
                    //运营状态为更新的，需要走更新流程
                    downloadInfo.setStatus("11");
                    setStartDownload(downloadInfo);
                    localToolbarTvBtn.setText(btnTvUpdateString);
                }
            } else {
                // Same or newer version installed: both buttons open the app.
                String btnTvOpenSring = getResources().getString(R.string.app_seat_open_string);
                localTvBtn.setVisibility(View.VISIBLE);
                localTvBtn.setText(btnTvOpenSring);//"打开"

                localToolbarTvBtn.setVisibility(View.VISIBLE);
                localToolbarTvBtn.setText(btnTvOpenSring);

                setOpenApp(packageInfo);
            }
        }else{
            //3.2、下载完成内容变成安装
            //3.3、下载暂停内容变成暂停开始

            DownloadInfo downloadInfo = binder.getDownloadInfo(packageName, versionNo);
            // Not installed, but the service has a record: a completed download with progress
            // equal to max installs, and any other state restarts the download.
            if(downloadInfo != null){
                // Both conditions are needed; a completed status without full progress falls
                // through to the restart branch.
                if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED && downloadInfo.getProgress() == downloadInfo.getMax()) {
                    localTvBtn.setVisibility(View.VISIBLE);
                    localRl.setVisibility(View.INVISIBLE);

                    localToolbarTvBtn.setVisibility(View.VISIBLE);
                    localToolbarRl.setVisibility(View.INVISIBLE);
                    setInstallApp(downloadInfo);
                } else {
                    localTvBtn.setVisibility(View.VISIBLE);
                    localToolbarTvBtn.setVisibility(View.VISIBLE);
                    // Only a paused download shows its progress ring, labelled Start.
                    if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_PAUSED) {
                        localTvBtn.setText("开始");
                        localRl.setVisibility(View.VISIBLE);
                        localCpb.setProgress(downloadInfo.getShowProgress());

                        localToolbarTvBtn.setText("开始");
                        localToolbarRl.setVisibility(View.VISIBLE);
                        localToolbarCpb.setProgress(downloadInfo.getShowProgress());
                    }
                    // Resets the status to "1" and makes a click record the download and start it.
                    getDownloadAndStart(downloadInfo);
                }

            } else {
                // No record: builds a new one from the detail data and offers install.
                String btnTvInstallSring = getResources().getString(R.string.app_seat_install_string) +curName;
                //3.3、 没有下载， 下载内容变成 安装
                downloadInfo = new DownloadInfo(
                        detailInfo.getData().getApp_id(), detailInfo.getData().getApp_v_id() + "",
                        detailInfo.getData().getIcon_path(),
                        detailInfo.getData().getName(), detailInfo.getData().getSize(),
                        detailInfo.getData().getPackage_name(), detailInfo.getData().getVersion_no(),
                        detailInfo.getData().getApk_path(),
                        detailInfo.getData().getMd5(), 0, 0,
                        detailInfo.getData().getDescription(),
                        AppUtils.getCurTime()
                );


                localTvBtn.setVisibility(View.VISIBLE);
                localTvBtn.setText(btnTvInstallSring);//"安装"

                localToolbarTvBtn.setVisibility(View.VISIBLE);
                localToolbarTvBtn.setText(btnTvInstallSring);
                getDownloadAndStart(downloadInfo);
            }
        }

    }

    /**
     * Marks the record for operator 1 and seat 1 under the taken branch, sets status "1", and
     * makes both local buttons record the download on the server and then start it.
     */
    private void getDownloadAndStart(DownloadInfo downloadInfo) {
        if ("1".equals("1")) {
            downloadInfo.setOperator(1);
            downloadInfo.setSeat(1);
        } else {
            downloadInfo.setOperator(2);
            downloadInfo.setSeat(2);
        }
        // Overwrites any status the caller set, including one read from a paused record.
        downloadInfo.setStatus("1");

        DownloadInfo finalDownloadInfo = downloadInfo;
        // Both buttons start the same DownloadInfo instance.
        localTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDownload();
                binder.startDownload(finalDownloadInfo);
            }
        });

        localToolbarTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDownload();
                binder.startDownload(finalDownloadInfo);
            }
        });
    }

    /**
     * Sets operator and seat as getDownloadAndStart does, but keeps the caller's status and does
     * not call getDownload.
     */
    private void setStartDownload(DownloadInfo info) {
        if ("1".equals("1")) {
            info.setOperator(1);
            info.setSeat(1);
        } else {
            info.setOperator(2);
            info.setSeat(2);
        }
        localTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binder.startDownload(info);
            }
        });
        localToolbarTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binder.startDownload(info);
            }
        });
    }

    /**
     * Sets the install text on both local buttons and makes them hand the finished download to the
     * binder's threadInstall.
     */
    private void setInstallApp(DownloadInfo downloadInfo) {
        String btnTvInstallSring = getResources().getString(R.string.app_seat_install_string) +curName;
        localTvBtn.setText(btnTvInstallSring);
        localTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binder.threadInstall(downloadInfo);
            }
        });

        localToolbarTvBtn.setText(btnTvInstallSring);
        localToolbarTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binder.threadInstall(downloadInfo);
            }
        });

    }

    /**
     * Both buttons launch the installed package by its name.
     */
    private void setOpenApp(PackageInfo packageInfo) {
        localTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openApp(mContext, packageInfo.packageName);
            }
        });
        localToolbarTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openApp(mContext, packageInfo.packageName);
            }
        });
    }


    /**
     * Shows all five stars, then lets CommonViewMethodUtil set them from the average score.
     */
    private void setScore(int score_avg) {
        ivStar1.setVisibility(View.VISIBLE);
        ivStar2.setVisibility(View.VISIBLE);
        ivStar3.setVisibility(View.VISIBLE);
        ivStar4.setVisibility(View.VISIBLE);
        ivStar5.setVisibility(View.VISIBLE);
        CommonViewMethodUtil.setScore(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, score_avg);
    }


    /**
     * Runs for a failure of any request, including the comment and download requests, and hides
     * the stars each time.
     */
    @Override
    public void onError(String tag, VolleyError volleyError) {
        super.onError(tag, volleyError);
        showNoNetwork();
        ivStar1.setVisibility(View.GONE);
        ivStar2.setVisibility(View.GONE);
        ivStar3.setVisibility(View.GONE);
        ivStar4.setVisibility(View.GONE);
        ivStar5.setVisibility(View.GONE);
    }


    /**
     * Sends the detail and comment requests independently; their replies may arrive in either
     * order.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        getAppDetailInfo();
        getAppCommentInfo();
    }

    /**
     * Mirrors onResume for fragment visibility changes: it binds if needed or attaches the
     * listener again.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if(binder == null) {
            DownloadService.startBindService(getActivity(), connection);
        }else {
            binder.setDownloadListener(listener);
        }
    }

    /**
     * Mirrors onPause when the fragment is hidden without being paused.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (binder != null ){
            binder.setDownloadListener(null);//分离时候取消监听
        }
    }

    /**
     * Main connection to DownloadService; once connected it attaches the listener and sets the
     * buttons.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            binder.setDownloadListener(listener);
            // Covers the case where the detail reply arrived before the service connected.
            setButton();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };



    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {

        // Called with a download's state. Only a completed download of this page's package changes
        // the local buttons, which then switch to install.
        @Override
        public void onDownload(final DownloadInfo info) {
            // View updates are posted to the UI thread, because views may only be changed there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Matches on package name; downloads of other apps leave the page unchanged.
                    if ((info.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) && info != null && detailInfo != null
                            && info.getPackageName().equals(detailInfo.getData().getPackage_name())) {
                            localTvBtn.setVisibility(View.VISIBLE);
                            localRl.setVisibility(View.INVISIBLE);
                            localTvBtn.setText(getResources().getString(R.string.app_seat_install_string)+curName);
                            localTvBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    binder.threadInstall(info);
                                }
                            });

                            localToolbarTvBtn.setVisibility(View.VISIBLE);
                            localToolbarRl.setVisibility(View.INVISIBLE);
                            localToolbarTvBtn.setText(getResources().getString(R.string.app_seat_install_string)+curName);
                            localToolbarTvBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    binder.threadInstall(info);
                                }
                            });
                    }
                }
            });

        }

        // Called as a download advances. It shows progress on both rings and makes both buttons
        // toggle pause and resume.
        @Override
        public void onProgress(final DownloadInfo info) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Matches this page's app by display name, not by package, and also requires
                    // the binder.
                    if (detailInfo != null && detailInfo.getData().getName().equals(info.getName()) && binder!=null) {
                        localTvBtn.setVisibility(View.VISIBLE);
                        localToolbarTvBtn.setVisibility(View.VISIBLE);
                        localTvBtn.setText("暂停");

                        localToolbarTvBtn.setText("暂停");
                        // Handlers are set again on every progress event, each one reading the
                        // shared isRunning flag.
                        localTvBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The first click pauses and shows Start; the next resumes and
                                // shows Pause again.
                                if(!isRunning) {
                                    localTvBtn.setText("开始");
                                    binder.pause(info);
                                    isRunning = true;
                                }else if(isRunning){
                                    localTvBtn.setText("暂停");
                                    binder.startDownload(info);
                                    isRunning = false;
                                }
                            }
                        });
                        localToolbarTvBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(!isRunning) {
                                    localToolbarTvBtn.setText("开始");
                                    binder.pause(info);
                                    isRunning = true;
                                }else if(isRunning){
                                    localToolbarTvBtn.setText("暂停");
                                    binder.startDownload(info);
                                    isRunning = false;
                                }
                            }
                        });

                        // getShowProgress feeds both rings, just as setButton does for paused
                        // downloads.
                        localRl.setVisibility(View.VISIBLE);
                        localCpb.setProgress(info.getShowProgress());


                        localToolbarRl.setVisibility(View.VISIBLE);
                        localToolbarCpb.setProgress(info.getShowProgress());
                    }
                }
            });
        }
    };


    /**
     * Sets the other seat's buttons from the server-reported seat data. A click asks basePresenter
     * to install or update the app on that seat.
     */
    public void refreshOtherAppView(AppInfoBean appInfoBean) {
        // Ignores data for any package other than the one currently shown.
        if (detailInfo == null || detailInfo.getData() == null ||
                !appInfoBean.getPackage_name().equals(detailInfo.getData().getPackage_name())) {
            return;
        }
        // Defaults used when the seat data is absent: status 0 means offer install.
        int otherStatus = 0;
        int otherProgress = 0;
        String otherVersionNo = "";
        String oterName = "";
        // Always true as written, so the back seat's data is used and labelled with the back-seat
        // string.
        if("1".equals("1")) {
            if(appInfoBean.getBackseat() != null) {
                otherStatus = appInfoBean.getBackseat().getStatus();
                otherProgress = appInfoBean.getBackseat().getProgress();
                otherVersionNo = appInfoBean.getBackseat().getVersionNo();
            }
            oterName = getString(R.string.app_seat_back_string);
        }else {
            if(appInfoBean.getForeseat() != null) {
                otherStatus = appInfoBean.getForeseat().getStatus();
                otherProgress = appInfoBean.getForeseat().getProgress();
                otherVersionNo = appInfoBean.getForeseat().getVersionNo();
            }
            oterName = getString(R.string.app_seat_front_string);
        }

        // Both buttons start disabled with their rings hidden; the branches below enable or show
        // only what applies.
        otherTvBtn.setClickable(false);
        otherToolbarTvBtn.setClickable(false);
        otherRl.setVisibility(View.INVISIBLE);
        otherToolbarRl.setVisibility(View.INVISIBLE);


        // Status sent on click; only 0 (install) and 10 (update) are acted on.
        int controlStatus = otherStatus;
        String otherBtnText = getString(R.string.app_seat_install_string) + oterName;

        // Statuses 2 and 12 mean installed on that seat. For example, server version 5 against
        // seat version "3" offers the update with status 10, while an equal version shows the
        // installed text.
        if (otherStatus == 2 || otherStatus == 12) {
            //判断版本号
            if (appInfoBean.getVersion_no() > Integer.parseInt(otherVersionNo)) {
                otherBtnText = getString(R.string.app_seat_update_string) + oterName;
                otherTvBtn.setClickable(true);
                otherToolbarTvBtn.setClickable(true);
                // The button offers an update, so the click sends 10 rather than the reported 2 or
                // 12.
                controlStatus = 10;
            } else {
                // Installed and current: the text only, and the button stays disabled.
                otherBtnText = oterName + getString(R.string.app_seat_installed_string);
            }

        } else {
            // When the seat data is missing, the status stays 0, so the version parse above never
            // sees the empty default.
            if (otherStatus == 0) {
                otherBtnText = getString(R.string.app_seat_install_string) + oterName;
                otherToolbarTvBtn.setClickable(true);
                otherTvBtn.setClickable(true);
                controlStatus = 0;
            } else if (otherStatus == 1) {
                // Status 1 shows the install text with the reported progress; the button stays
                // disabled.
                otherBtnText = getString(R.string.app_seat_install_string) + oterName;
                otherToolbarRl.setVisibility(View.VISIBLE);
                otherToolbarCpb.setProgress(otherProgress);
                otherRl.setVisibility(View.VISIBLE);
                otherCpb.setProgress(otherProgress);

            } else if (otherStatus == 10) {
                otherBtnText = getString(R.string.app_seat_update_string) + oterName;
                otherToolbarTvBtn.setClickable(true);
                otherTvBtn.setClickable(true);
                controlStatus = 10;
            } else if (otherStatus == 11) {
                otherBtnText = getString(R.string.app_seat_update_string) + oterName;

                otherToolbarRl.setVisibility(View.VISIBLE);
                otherToolbarCpb.setProgress(otherProgress);
                otherRl.setVisibility(View.VISIBLE);
                otherCpb.setProgress(otherProgress);
            }
        }
        // Statuses outside 0, 1, 2, 10, 11 and 12 keep the default install text and stay disabled.
        otherToolbarTvBtn.setText(otherBtnText);
        otherTvBtn.setText(otherBtnText);

        // Built from the server data with both progress values 0, so the progress sent on click
        // comes from this new object.
        DownloadInfo downloadInfo = new DownloadInfo(appInfoBean.getApp_id(), appInfoBean.getApp_v_id(),
                appInfoBean.getIcon_path(), appInfoBean.getName(), appInfoBean.getSize(), appInfoBean.getPackage_name(),
                appInfoBean.getVersion_no(), appInfoBean.getApk_path(), appInfoBean.getMd5(), 0, 0,
                appInfoBean.getDescription(), AppUtils.getCurTime());
        // Operator 1, and seat 2 under the taken branch, so the request targets the other seat.
        downloadInfo.setOperator(Integer.parseInt("1"));
        if ("1".equals("1")) {
            downloadInfo.setSeat(2);
        } else {
            downloadInfo.setSeat(1);
        }
        // Final copies let the click handlers capture the values.
        DownloadInfo finalDownloadInfo = downloadInfo;
        int finalControlStatus = controlStatus;
        // Calling setOnClickListener makes the button clickable again, so the guard inside decides
        // what is sent.
        otherToolbarTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener made the button clickable again: only install (0) and update (10) are sent
                if (finalControlStatus != 0 && finalControlStatus != 10) {
                    return;
                }
                // Sends the download info, the control status and the progress as strings, for
                // example "10" and "0".
                basePresenter.upAppDetailInfo(finalDownloadInfo,"" + finalControlStatus,""+finalDownloadInfo.getShowProgress());
            }
        });

        // Same behaviour as the toolbar button's handler.
        otherTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalControlStatus != 0 && finalControlStatus != 10) {
                    return;
                }
                basePresenter.upAppDetailInfo(finalDownloadInfo,"" + finalControlStatus,""+finalDownloadInfo.getShowProgress());
            }
        });
    }

    /**
     * Undoes the EventBus registration from onCreateView and releases the bound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
