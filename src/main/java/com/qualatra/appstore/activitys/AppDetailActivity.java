/*
 * Shows one store app's detail page and drives its install buttons. onCreate binds the views,
 * builds the lists and the comment dialog, binds DownloadService twice and asks for the detail;
 * onResume asks again for the detail and the comments. onResponse routes each Volley reply by its
 * tag string. The detail reply fills the page and sets the main buttons through setButton, which
 * needs both detailInfo and the service binder, so it is called again when the service connects
 * and when a package is added or removed. Download callbacks then update the same buttons while
 * the activity is between onResume and onPause.
 */
package com.qualatra.appstore.activitys;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualatra.appstore.R;
import com.qualatra.appstore.adapters.AppDetailCommentAdapter;
import com.qualatra.appstore.adapters.AppDetailImageAdapter;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.bean.AppCommentListBean;
import com.qualatra.appstore.bean.AppDetailBean;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.bean.BaseBean;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.dialogs.CommentDialog;
import com.qualatra.appstore.models.BaseInfo;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.mvp.BasePresenter;
import com.qualatra.appstore.mvp.IBaseView;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.CommonViewMethodUtil;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IBaseView so that BasePresenter can call initView, initData, onResponse and onError
 * on it. Each main-area control has a toolbar twin, and every state change below is applied to
 * both.
 */
public class AppDetailActivity extends AppCompatActivity implements IBaseView, View.OnClickListener {
    @BindView(R.id.toolbar_app_detail)
    Toolbar toolbar_app_detail;
    @BindView(R.id.iv_app_detail_back)
    ImageView ivAppDetailBack;
    @BindView(R.id.iv_app_detail_icon)
    ImageView ivAppIcon;
    @BindView(R.id.tv_app_detail_name)
    TextView tvAppName;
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
    @BindView(R.id.tv_app_detail_download_amounts)
    TextView tvDownloadAmounts;
    @BindView(R.id.tv_app_detail_size)
    TextView tvAppSize;
    @BindView(R.id.btn_app_detail)
    TextView btnApp;


    @BindView(R.id.pb_app_detail)
    CircleProgressBar pbAppDetail;

    @BindView(R.id.btn_app_detail_2)
    TextView btnAppDetail2;
    @BindView(R.id.pb_app_detail_2)
    CircleProgressBar pbAppDetail2;
    @BindView(R.id.tv_app_detail_introduction)
    TextView tvDetailIntroduction;
    @BindView(R.id.rv_app_detail_images)
    RecyclerView rvDetailImages;
    @BindView(R.id.rv_app_detail_comments)
    RecyclerView rvDetailComments;
    @BindView(R.id.tv_app_detail_score)
    TextView tvDetailScore;
    @BindView(R.id.tv_app_detail_score_persons)
    TextView tvDetailScorePersons;

    @BindView(R.id.tv_app_detail_update_info)
    TextView tvDetailUpdateInfo;
    @BindView(R.id.ll_app_detail_comment_view)
    LinearLayout llDetailCommentView;
    @BindView(R.id.sv_app_detail_info_view)
    NestedScrollView svDetailInfoView;
    @BindView(R.id.app_dettail_bar)
    AppBarLayout app_dettail_bar;
    @BindView(R.id.tv_version_num)
    TextView tv_version_num;
    /**
     * These toolbar views are looked up by hand in initView after the toolbar layout is inflated
     * into the Toolbar. ButterKnife binding does not set them.
     */
    ImageView ivAppDetailToolbarBack;
    ImageView ivAppToolbarIcon;
    TextView tvAppToolbarName;
    TextView btnAppToolbar;
    CircleProgressBar pbAppDetailToolbar;

    TextView btnAppToolbar2;
    CircleProgressBar pbAppDetailToolbar2;
    private Context mContext;
    /**
     * Shared queue from AppUtils. BasePresenter sends all of this activity's requests through it.
     */
    public RequestQueue requestQueue;
    /**
     * Created in onCreate before initView and initData, because both of them send requests through
     * it. Released in onDestroy.
     */
    private BasePresenter basePresenter;
    private AppDetailCommentAdapter commentAdapter;//应用评论适配器
    private AppDetailImageAdapter imageAdapter;//应用图片适配器
    private AppDetailBean detailInfo;//详情信息
    private CommentDialog commentDialog;//评论界面
    /**
     * Stays null until the connection's onServiceConnected runs. onPause clears its listener and
     * onDestroy nulls it.
     */
    public DownloadService.DownloadBinder binder;//全局服务器的绑定对象，用于开启下载
    /**
     * Filled only by downloadConnection. Only clearCache reads it.
     */
    private DownloadService.DownloadBinder downloadBinder;//全局服务器的绑定对象，用于清除下载记录
    private AppCommentListBean appCommentList;
    /**
     * Read from the "appId" intent extra in initData. getAppDetailInfo sends an empty string in
     * place of a missing value.
     */
    private String appId = "";
    /**
     * Copied from the intent and written into the detail data, so the DownloadInfo built later
     * carries the version id the caller passed.
     */
    private String app_v_id = "";
    /**
     * Shared by both pause toggles built in onProgress. False means the next tap pauses and true
     * means the next tap resumes.
     */
    private Boolean isRunning = false;
    private final String TAG_APP_DETAIL = "app_detail";
    private final String TAG_COMMENTS = "comments";
    private final String TAG_DOWNLOAD = "download";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters. The views must be bound before initView uses them, and basePresenter
        // must exist before initData sends the first detail request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail_all);
        ButterKnife.bind(this);
        // clearCache runs here, before downloadConnection has connected. It returns at once while
        // downloadBinder is still null.
        clearCache();//清除缓存
        this.mContext = this;
        requestQueue = AppUtils.getRequestQueue();
        basePresenter = new BasePresenter(requestQueue, this);
        initView();
        // This binding serves only clearCache. The binding that drives the buttons is made in
        // onResume with the other connection.
        DownloadService.startBindService(mContext, downloadConnection);
        initData();
    }

    @Override
    public void onClick(View v) {
        // The two back arrows, on the page and in the collapsed toolbar, both close the activity.
        int id = v.getId();
        switch (id) {
            case R.id.iv_app_detail_back:
            case R.id.iv_app_detail_toolbar_back:
                this.finish();
                break;
        }
    }

    @Override
    public void initView() {
        // Screenshots scroll sideways in one row. Comments are stacked vertically below.
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rvDetailImages.setLayoutManager(manager);
        imageAdapter = new AppDetailImageAdapter(mContext);
        rvDetailImages.setAdapter(imageAdapter);

        LinearLayoutManager commentManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvDetailComments.setLayoutManager(commentManager);
        commentAdapter = new AppDetailCommentAdapter(mContext);
        rvDetailComments.setAdapter(commentAdapter);
        // The confirm callback checks in order: empty content, then a zero score, then a length
        // from 10 to 50 characters. A 9-character comment with a score of 3 gets the length toast.
        // Input that passes all three only shows a login prompt and opens the login screen, so no
        // comment is sent from here.
        commentDialog = new CommentDialog(mContext, R.style.base_dialog,
                new CommentDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick(int score, String content) {
                        if (content == null || "".equals(content)) {
                            AppUtils.showToast(mContext, "请填写评论！");
                            return;
                        }
                        if (score == 0) {
                            AppUtils.showToast(mContext, "请评分！");
                            return;
                        }
                        if (content.length() < 10 || content.length() > 50) {
                            AppUtils.showToast(mContext, "请输入评论10-50字！");
                        } else {
                            AppUtils.showToast(mContext, "请登录后评论");
                            // Implicit intent by action name. startActivity is wrapped because no
                            // activity may be registered for it, which would throw
                            // ActivityNotFoundException.
                            Intent intent = new Intent("intent.action.login");
                            intent.putExtra("start_from", "net_music");
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.d("tag", "无法进入登录界面");
                            }
                        }

                    }
                });
        // Routes the dialog's own confirm and cancel buttons back into the dialog.
        commentDialog.setClicklistener(new CommentDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                commentDialog.dialogConfirm();
            }

            @Override
            public void doCancel() {
                commentDialog.dialogCancel();
            }
        });
        toolbar_app_detail = (Toolbar) findViewById(R.id.toolbar_app_detail);
        app_dettail_bar = (AppBarLayout) findViewById(R.id.app_dettail_bar);
        // Inflates the toolbar's content into the Toolbar itself, so the lookups below must search
        // inside toolbar_app_detail.
        getLayoutInflater().inflate(R.layout.view_app_detail_toolbar, toolbar_app_detail);
        setSupportActionBar(toolbar_app_detail);

        ivAppDetailToolbarBack = (ImageView) toolbar_app_detail.findViewById(R.id.iv_app_detail_toolbar_back);
        ivAppToolbarIcon = (ImageView) toolbar_app_detail.findViewById(R.id.iv_app_detail_toolbar_icon);
        tvAppToolbarName = (TextView) toolbar_app_detail.findViewById(R.id.tv_app_detail_toolbar_name);
        btnAppToolbar = (TextView) toolbar_app_detail.findViewById(R.id.btn_app_detail_toolbar);
        pbAppDetailToolbar = (CircleProgressBar) toolbar_app_detail.findViewById(R.id.pb_app_detail_toolbar);
        btnAppToolbar2 = (TextView) toolbar_app_detail.findViewById(R.id.btn_app_detail_toolbar2);
        pbAppDetailToolbar2 = (CircleProgressBar) toolbar_app_detail.findViewById(R.id.pb_app_detail_toolbar2);

        // The compact toolbar shows only when the bar is fully collapsed. With a scroll range of
        // 300, offsets of 0 and -150 keep it invisible and -300 shows it.
        app_dettail_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolbarHeight = appBarLayout.getTotalScrollRange();
                if (verticalOffset == 0) {//完全展开状态
                    toolbar_app_detail.setVisibility(View.INVISIBLE);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {//完全折叠
                    toolbar_app_detail.setVisibility(View.VISIBLE);
                } else {
                    toolbar_app_detail.setVisibility(View.INVISIBLE);
                }

            }
        });
        // Both arrows share the activity's onClick, which tells them apart by view id.
        ivAppDetailBack.setOnClickListener(this);
        ivAppDetailToolbarBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The extras are read before the request so getAppDetailInfo sends this app's id.
        appId = getIntent().getStringExtra("appId");
        app_v_id = getIntent().getStringExtra("app_v_id");
        // detailInfo is null on first creation, so the detail is requested here. onResume then
        // requests it again through onRefresh.
        if (detailInfo == null) {
            getAppDetailInfo();
        }
        //初始化广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the detail and the comments on every resume, so button state and scores reflect
        // changes made while the page was in the background.
        this.onRefresh();
        // On the first resume the service is bound and onServiceConnected sets the listener. On
        // later resumes the binder already exists, so the listener that onPause removed is
        // attached again.
        if (binder == null) {
            DownloadService.startBindService(mContext, connection);
        } else {
            binder.setDownloadListener(listener);
        }

    }

    /**
     * Snapshot of the service's download records, so each one can be marked deleted before the
     * service map is emptied.
     */
    private List<DownloadInfo> clearMap = new ArrayList<>();

    /**
     * 清除glide缓存、下载的安装包以及下载记录
     */
    private void clearCache() {
        // Does nothing until downloadConnection has delivered its binder.
        if (downloadBinder == null) {
            return;
        }
        // Copying first lets the loop below iterate a stable list rather than the live service
        // collection.
        clearMap.clear();
        clearMap.addAll(downloadBinder.getDownloadMap());
        File file = StorageFileUtils.getDiskDir("cache_gilde_new");
        StorageFileUtils.deleteDir(file);//删除glide缓存
        file = StorageFileUtils.getDiskDir("file_apks_new");
        // Download records are deleted only when the apk directory exists and can be listed.
        // Records are still removed from the in-memory map after this block either way.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                //清除所有的下载信息
                for (DownloadInfo downloadInfo : clearMap) {
                    // Each record's stored status is removed from DownloadDB before its apk file
                    // is deleted.
                    downloadInfo.deleteDownStatus(0, DownloadDB.getInstance());
                }
                for (File f : files) {//删除旧的安装包
                    f.delete();
                }
            }
        }
        // Empties the service's live map as well, so the service stops reporting the old
        // downloads.
        downloadBinder.getDownloadMap().clear();
    }


    /**
     * eventBus事件订阅
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        // Only "refreshButton" is singled out, and its branch holds no statements.
        if (msg != null) {
            if (msg.equals("refreshButton")) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener so download callbacks do not update the views while the activity is
        // not in the foreground.
        if (binder != null) {
            binder.setDownloadListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled before unbinding so no later code can reach the service through this field.
        binder = null;
        basePresenter.onDestroy();
        // Unregisters the receiver that initData registered, and unbinds both connections from
        // onCreate and onResume.
        mContext.unregisterReceiver(receiver);//取消安装广播
        unbindService(connection);//解绑
        unbindService(downloadConnection);//解绑
    }

    public void getAppDetailInfo() {
        // A missing extra becomes an empty string, so the "id" parameter is always present in the
        // map.
        if (TextUtils.isEmpty(appId)) {
            appId = "";
        }
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("os_version", Build.VERSION.SDK_INT + "");//系统版本号
        paramMap.put("id", appId);//应用Id
        // The tag "flag_appdetail_info" is what onResponse matches to handle this reply.
        basePresenter.requestJsonGetData("https://demo.appstore.example/appstorewsapi/appdetail",
                "flag_appdetail_info", paramMap);
    }

    /**
     * 根据appId获取该应用的评论信息
     */
    private void getAppCommentInfo() {
        // The comment area stays hidden until a successful reply with data shows it again in
        // onResponse.
        llDetailCommentView.setVisibility(View.GONE);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("app_id", appId);//应用Id
        // Only the first page of up to 20 comments is fetched, and the average score in
        // setCommentData is computed over that page alone.
        paramMap.put("p_index", "1");//当前页
        paramMap.put("p_p_num", "20");//每页条数
        basePresenter.requestJsonGetData("https://demo.appstore.example/appstorewsapi/getcomments",
                "flag_getcomments", paramMap);
    }

    /**
     * 记录下载
     */
    public void getDownload() {
        // Reports a download to the server under the tag "download". A 200 reply triggers a fresh
        // detail request so the shown count updates.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("app_id", appId);//应用Id
        paramMap.put("app_v_id", app_v_id);//应用版本Id
        basePresenter.requestGetData("https://service.appstore.example/appstorewsapi/recorddown", "download", paramMap);
    }

    @Override
    public void onResponse(String tag, String response) {
        // Dispatch on the tag that was given when the request was sent. An unknown tag is ignored.
        if ("flag_appdetail_info".equals(tag)) {
            Gson gson = new Gson();
            detailInfo = gson.fromJson(response, AppDetailBean.class);
            // isSuccess shows the server message as a toast when the status is not 200. In that
            // case the page and buttons are left as they were.
            if (isSuccess(detailInfo)) {
                // Overwrites the version id from the reply with the one from the intent before
                // setDetailData builds download records from it.
                detailInfo.getData().setApp_v_id(app_v_id);

                setDetailData();
                // Fills the second, seat-targeted button pair from the same detail data.
                refreshOtherAppView(detailInfo.getData());
                ivStar1.setVisibility(View.VISIBLE);
                ivStar2.setVisibility(View.VISIBLE);
                ivStar3.setVisibility(View.VISIBLE);
                ivStar4.setVisibility(View.VISIBLE);
                ivStar5.setVisibility(View.VISIBLE);
                btnApp.setVisibility(View.VISIBLE);
                btnAppToolbar.setVisibility(View.VISIBLE);
                String appDetailPackageName = detailInfo.getData().getPackage_name();
                // When the app is installed the label shows the installed version. Otherwise it
                // shows the server's version name.
                boolean isInstall = AppUtils.checkAppInstalled(mContext, appDetailPackageName);
                if (isInstall) {
                    tv_version_num.setText("版本:" + AppUtils.getAppVersionByPackageName(appDetailPackageName));
                } else {
                    tv_version_num.setText("版本:" + detailInfo.getData().getVersion_name());
                }
            }
        } else if ("flag_getcomments".equals(tag)) {
            Gson gson = new Gson();
            appCommentList = gson.fromJson(response, AppCommentListBean.class);
            // Comments are shown only when the status is 200 and the data block exists. Otherwise
            // the area stays hidden.
            if (isSuccess(appCommentList) && appCommentList.getData() != null) {
                llDetailCommentView.setVisibility(View.VISIBLE);
                setCommentData();
            }
        } else if (tag.equals("comment")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                if (status == 200) {
                    AppUtils.showToast(mContext, "评论提交成功！");
                    getAppCommentInfo();//提交成功后重新获取评论列表
                    commentDialog.cancelContents();
                } else {
                    AppUtils.showToast(mContext, "评论失败," + jsonObject.optString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag.equals("download")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                if (status == 200) {
                    getAppDetailInfo();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置应用详细信息
     */
    private void setDetailData() {
        // The same icon goes to the page header and the collapsed toolbar, with a 12-pixel corner
        // radius on both.
        String icon_path = detailInfo.getData().getIcon_path();
        BaseGlideModule.displayRoundImage(mContext, icon_path, ivAppIcon, 12.0F);
        BaseGlideModule.displayRoundImage(mContext, icon_path, ivAppToolbarIcon, 12.0F);

        String appName = detailInfo.getData().getName();
        tvAppName.setText(appName);
        tvAppToolbarName.setText(appName);
        setScore(detailInfo.getData().getScore_avg());
        // getDownload_c is appended to the label text as it is. For example, 1520 shows as "1520
        // 次下载".
        tvDownloadAmounts.setText(detailInfo.getData().getDownload_c() + " 次下载");

        tvAppSize.setText(detailInfo.getData().getSize());
        tvDetailIntroduction.setText(detailInfo.getData().getBrief_desc());
        String update_desc = detailInfo.getData().getUdate_desc();
        // The literal text "null" is treated like an empty value, so the placeholder text is shown
        // instead.
        if (TextUtils.isEmpty(update_desc) || "null".equals(update_desc)) {
            tvDetailUpdateInfo.setText("暂无更新说明");
        } else {
            tvDetailUpdateInfo.setText(update_desc);
        }
        // setButton runs here, after detailInfo is filled, but it returns early if the service has
        // not yet connected.
        setButton();
        // Image paths come as one comma-separated string. For example, "a.png,b.png" becomes two
        // screenshots in the horizontal list.
        String[] urls = detailInfo.getData().getImage_path().split(",");
        imageAdapter.setData(Arrays.asList(urls));
    }

    /**
     * 设置评论数据及平均评分
     */
    private void setCommentData() {
        // The adapter gets the list even when it is empty, so a reload with no comments clears the
        // old rows.
        List<AppCommentListBean.DataBean.CommentsDataBean> commontInfos = appCommentList.getData().getP_data();
        int score = 0;
        float dataScore = 0;
        if (commontInfos != null) {
            commentAdapter.setData(commontInfos);
            // The average is the plain mean of the integer scores. Scores 5, 4 and 3 sum to 12,
            // and 12 / 3 shows "4.0". An empty list leaves it at "0.0" with "0人评分".
            if (commontInfos.size() > 0) {
                for (AppCommentListBean.DataBean.CommentsDataBean info : commontInfos) {
                    score += info.getComment_score();
                }
                // The float cast comes before the division, so 7 / 2 gives 3.5 rather than 3.
                dataScore = (float) score / commontInfos.size();
            }
            tvDetailScore.setText(dataScore + "");
            tvDetailScorePersons.setText(commontInfos.size() + "人评分");
        }
    }


    /**
     * 设置按钮状态，分为打开，安装，更新，下载，（未下载完成，去安装，已下载完成，去安装，暂停，开始）
     */
    private void setButton() {
        // A package broadcast can come before the detail reply, and the reply before DownloadService
        // is connected; the reply or onServiceConnected then sets the buttons.
        if (detailInfo == null || detailInfo.getData() == null || binder == null) {
            return;
        }
        String packageName = detailInfo.getData().getPackage_name();//获取包名，用于判断应用是否安装
        int versionNo = detailInfo.getData().getVersion_no();
        // A null PackageInfo is taken to mean the app is not installed.
        PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(packageName);
        if (packageInfo != null) {
            // A newer server build means an update. Installed versionCode 3 against server
            // version_no 5 takes this branch, while 5 against 5 falls to "open".
            if (packageInfo.versionCode < versionNo) {//有更新
                btnApp.setVisibility(View.VISIBLE);
                btnAppToolbar.setVisibility(View.VISIBLE);
                // The service's record is looked up by package name and version number, so a
                // record for an older version is not matched.
                DownloadInfo downloadInfo = binder.getDownloadInfo(packageName, versionNo);
                // Without a service record, a new DownloadInfo is built from the detail data. It
                // does not match any of the three statuses below, so the button offers "更新".
                if (downloadInfo == null) {
                    downloadInfo = new DownloadInfo(detailInfo.getData().getApp_id(), detailInfo.getData().getApp_v_id() + "",
                            detailInfo.getData().getIcon_path(), detailInfo.getData().getName(),
                            detailInfo.getData().getSize(), detailInfo.getData().getPackage_name(),
                            detailInfo.getData().getVersion_no(), detailInfo.getData().getApk_path(),
                            detailInfo.getData().getMd5(), 0, 0, detailInfo.getData().getDescription(), AppUtils.getCurTime());
                }
                // Paused shows "开始" with the saved progress on both rings, and a tap resumes
                // through startDownload.
                if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_PAUSED) {//未完成下载
                    btnApp.setText("开始");
                    setStartDownload(downloadInfo);//设置开始按钮点击事件
                    pbAppDetail.setVisibility(View.VISIBLE);
                    pbAppDetail.setProgress(downloadInfo.getShowProgress());//更新进度

                    btnAppToolbar.setText("开始");
                    pbAppDetailToolbar.setVisibility(View.VISIBLE);
                    pbAppDetailToolbar.setProgress(downloadInfo.getShowProgress());//更新进度
                } else if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {//正在下载
                    btnApp.setText("暂停");
                    btnAppToolbar.setText("暂停");
                } else if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {//下载完成待安装
                    pbAppDetail.setVisibility(View.GONE);
                    btnApp.setText("安装");

                    pbAppDetailToolbar.setVisibility(View.GONE);
                    btnAppToolbar.setText("安装");
                    setInstallApp(downloadInfo);
                } else {//可升级
                    btnApp.setText("更新");
                    btnAppToolbar.setText("更新");
                    setStartDownload(downloadInfo);
                }
            } else {//没有可升级信息
                btnApp.setVisibility(View.VISIBLE);
                btnApp.setText("打开");
                btnAppToolbar.setVisibility(View.VISIBLE);
                btnAppToolbar.setText("打开");
                setOpenApp(packageInfo);
            }
        } else {//未安装
            DownloadInfo downloadInfo = binder.getDownloadInfo(packageName, versionNo);
            if (downloadInfo != null) {
                // "Install" is offered only when the record is completed and its progress has
                // reached its max. A completed record with a short file falls to the else branch
                // and can be downloaded again.
                if ((downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) && (downloadInfo.getProgress() == downloadInfo.getMax())) {
                    btnApp.setVisibility(View.VISIBLE);
                    pbAppDetail.setVisibility(View.GONE);

                    btnAppToolbar.setVisibility(View.VISIBLE);
                    pbAppDetailToolbar.setVisibility(View.GONE);
                    setInstallApp(downloadInfo);
                } else {
                    btnApp.setVisibility(View.VISIBLE);
                    btnAppToolbar.setVisibility(View.VISIBLE);
                    // Only a paused record gets progress rings here. Every status in this else
                    // branch gets a tap that records the download and starts it.
                    if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_PAUSED) {//未完成下载
                        btnApp.setText("开始");
                        pbAppDetail.setVisibility(View.VISIBLE);
                        pbAppDetail.setProgress(downloadInfo.getShowProgress());//更新进度

                        btnAppToolbar.setText("开始");
                        pbAppDetailToolbar.setVisibility(View.VISIBLE);
                        pbAppDetailToolbar.setProgress(downloadInfo.getShowProgress());//更新进度

                    }
                    getDownloadAndStart(downloadInfo);
                }
            } else {
                // First download of an app that is not installed. The record is built from the
                // detail data and handed to the service only when the button is tapped.
                DownloadInfo newDownloadInfo;
                newDownloadInfo = new DownloadInfo(detailInfo.getData().getApp_id(), detailInfo.getData().getApp_v_id() + "",
                        detailInfo.getData().getIcon_path(), detailInfo.getData().getName(),
                        detailInfo.getData().getSize(), detailInfo.getData().getPackage_name(),
                        detailInfo.getData().getVersion_no(), detailInfo.getData().getApk_path(),
                        detailInfo.getData().getMd5(), 0, 0, detailInfo.getData().getDescription(), AppUtils.getCurTime());

                btnApp.setVisibility(View.VISIBLE);
                btnApp.setText("下载");
                btnAppToolbar.setVisibility(View.VISIBLE);
                btnAppToolbar.setText("下载");
                getDownloadAndStart(newDownloadInfo);
            }
        }
    }

    /**
     * 点击下载，记录下载
     */
    private void getDownloadAndStart(DownloadInfo downloadInfo) {
        // A tap first reports the download to the server, then starts it in the service. Both
        // buttons capture the same DownloadInfo.
        btnApp.setOnClickListener(v -> {
            getDownload();
            binder.startDownload(downloadInfo);
        });
        btnAppToolbar.setOnClickListener(v -> {
            getDownload();
            binder.startDownload(downloadInfo);
        });

    }

    /**
     * 设置开始下载按钮事件
     */
    private void setStartDownload(DownloadInfo info) {
        // Unlike getDownloadAndStart, this sends no server download record. It is used for resume
        // and update.
        btnApp.setOnClickListener(v -> {
            binder.startDownload(info);

        });
        btnAppToolbar.setOnClickListener(v -> {
            binder.startDownload(info);
        });
    }

    /**
     * 设置安装按钮事件
     */
    private void setInstallApp(DownloadInfo downloadInfo) {
        // Installation is handed to the service through threadInstall with the completed record.
        btnApp.setText("安装");
        btnApp.setOnClickListener(v -> {
            binder.threadInstall(downloadInfo);
        });
        btnAppToolbar.setText("安装");
        btnAppToolbar.setOnClickListener(v -> {
            binder.threadInstall(downloadInfo);
        });
    }

    /**
     * 设置打开应用按钮事件
     */
    private void setOpenApp(PackageInfo packageInfo) {
        // Opens the installed app by the package name from PackageInfo rather than from the server
        // data.
        btnApp.setOnClickListener(v -> {
            AppUtils.openApp(mContext, packageInfo.packageName);
        });
        btnAppToolbar.setOnClickListener(v -> {
            AppUtils.openApp(mContext, packageInfo.packageName);
        });
    }

    /**
     * 设置应用评分星星
     */
    private void setScore(int score) {

        // Makes all five stars visible in case onError hid them earlier. CommonViewMethodUtil then
        // sets each star from the average score.
        ivStar1.setVisibility(View.VISIBLE);
        ivStar2.setVisibility(View.VISIBLE);
        ivStar3.setVisibility(View.VISIBLE);
        ivStar4.setVisibility(View.VISIBLE);
        ivStar5.setVisibility(View.VISIBLE);
        CommonViewMethodUtil.setScore(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, score);
    }

    public void sendComment(int score, String content) {
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        // Runs for a failure under any tag, comments included. It hides the stars and both main
        // buttons, and the next successful detail reply shows them again.
        ivStar1.setVisibility(View.GONE);
        ivStar2.setVisibility(View.GONE);
        ivStar3.setVisibility(View.GONE);
        ivStar4.setVisibility(View.GONE);
        ivStar5.setVisibility(View.GONE);
        btnApp.setVisibility(View.GONE);
        btnAppToolbar.setVisibility(View.GONE);
    }

    /**
     * Overload for BaseInfo replies. It reads the public status and msg fields and toasts msg when
     * the status is not 200.
     */
    public boolean isSuccess(BaseInfo baseInfo) {
        if (baseInfo.status == 200) {
            return true;
        } else {
            AppUtils.showToast(mContext, baseInfo.msg);
        }
        return false;
    }

    /**
     * Overload for BaseBean replies. A null bean returns false without a toast.
     */
    public boolean isSuccess(BaseBean baseInfo) {
        if (baseInfo != null && baseInfo.getStatus() == 200) {
            return true;
        } else {
            if (baseInfo != null) {
                AppUtils.showToast(mContext, baseInfo.getMsg());
            }
        }
        return false;
    }

    /**
     * Sends both requests at once. Their replies may arrive in either order because each is
     * handled on its own by tag.
     */
    public void onRefresh() {
        getAppDetailInfo();
        getAppCommentInfo();
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setButton();
        }
    };
    /**
     * 绑定服务，通过广播以及回调接口更新界面
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // From here on, setButton and the click handlers can reach the service. setButton is
            // called because the detail reply may have arrived before this point.
            binder = (DownloadService.DownloadBinder) iBinder;
            binder.setDownloadListener(listener);
            setButton();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * The second connection only captures the binder that clearCache uses. It does not attach a
     * listener.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            downloadBinder = (DownloadService.DownloadBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * Service callbacks for download state. They are attached in onResume and onServiceConnected
     * and detached in onPause.
     */
    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        @Override
        public void onDownload(final DownloadInfo info) {
            // Posts the work to the UI thread so the views are changed there whatever thread the
            // service calls from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {//判断是否下载成功
                        // Matches by package name, so events for other downloads are ignored; with no
                        // detail loaded yet the event is ignored.
                        if (info != null && detailInfo != null && detailInfo.getData() != null
                                && info.getPackageName().equals(detailInfo.getData().getPackage_name())) {
                            btnApp.setVisibility(View.VISIBLE);
                            pbAppDetail.setVisibility(View.GONE);
                            btnApp.setText("安装");
                            btnApp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    binder.threadInstall(info);
                                }
                            });

                            btnAppToolbar.setVisibility(View.VISIBLE);
                            pbAppDetailToolbar.setVisibility(View.GONE);
                            btnAppToolbar.setText("安装");
                            btnAppToolbar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    binder.threadInstall(info);
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public void onProgress(final DownloadInfo info) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Matches the download to this page by app name, where onDownload matches by
                    // package name. Updates from other apps' downloads are ignored.
                    if (detailInfo != null && detailInfo.getData() != null && detailInfo.getData().getName().equals(info.getName())) {
                        if (binder != null) {
                            btnApp.setVisibility(View.VISIBLE);
                            btnApp.setText("暂停");
                            btnApp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first tap pauses and shows "开始". The next tap resumes
                                    // and shows "暂停". Both buttons flip the same flag, so a tap on
                                    // either moves the shared state forward.
                                    if (!isRunning) {
                                        btnApp.setText("开始");
                                        binder.pause(info);
                                        isRunning = true;
                                    } else if (isRunning) {
                                        btnApp.setText("暂停");
                                        binder.startDownload(info);
                                        isRunning = false;
                                    }
                                }
                            });
                            pbAppDetail.setVisibility(View.VISIBLE);
                            pbAppDetail.setProgress(info.getShowProgress());

                            btnAppToolbar.setVisibility(View.VISIBLE);
                            btnAppToolbar.setText("暂停");
                            btnAppToolbar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isRunning) {
                                        btnAppToolbar.setText("开始");
                                        binder.pause(info);
                                        isRunning = true;
                                    } else if (isRunning) {
                                        btnAppToolbar.setText("暂停");
                                        binder.startDownload(info);
                                        isRunning = false;
                                    }
                                }
                            });
                            pbAppDetailToolbar.setVisibility(View.VISIBLE);
                            pbAppDetailToolbar.setProgress(info.getShowProgress());
                        }
                    }
                }
            });
        }
    };

    /**
     * Sets the second pair of buttons from the seat record of the app. Status 0 offers download, 1
     * and 11 show progress, 10 offers update, and 2 or 12 compare the offered version with the
     * seat's version. A tap sends the seat report only when a download or update is offered.
     */
    private void refreshOtherAppView(AppInfoBean info) {
        // With no seat record, status 0 leaves the defaults, so the buttons offer "下载".
        // controlStatus stays 1 unless an update is offered, when it becomes 11.
        int status = 0;
        int progress = 0;
        String versionNo = "";
        int controlStatus = 1;
        // The comparison of two equal literals always holds, so the values are read from the
        // back-seat record.
        if ("1".equals("1")) {

            if (info.getBackseat() != null) {
                status = info.getBackseat().getStatus();
                progress = info.getBackseat().getProgress();
                versionNo = info.getBackseat().getVersionNo();
            }
        } else {

            if (info.getForeseat() != null) {
                status = info.getForeseat().getStatus();
                progress = info.getForeseat().getProgress();
                versionNo = info.getForeseat().getVersionNo();
            }
        }
        // Both buttons start not clickable. Only the download and update branches make them
        // clickable again.
        btnAppToolbar2.setClickable(false);
        btnAppDetail2.setClickable(false);
        // Installed states compare the server's version with the seat's. version_no 7 against seat
        // "5" offers "更新" with controlStatus 11, while 5 against "5" shows "已安装".
        if (status == 2 || status == 12) {
            if (info.getVersion_no() > Integer.parseInt(versionNo)) {        //更新
                btnAppToolbar2.setText("更新");
                btnAppToolbar2.setClickable(true);
                btnAppDetail2.setText("更新");
                btnAppDetail2.setClickable(true);
                controlStatus = 11;
            } else {
                btnAppToolbar2.setText("已安装");
                btnAppDetail2.setText("已安装");
            }
        } else if (status == 0) {              //安装空闲
            btnAppToolbar2.setText("下载");
            btnAppToolbar2.setClickable(true);
            btnAppDetail2.setText("下载");
            btnAppDetail2.setClickable(true);
        } else if (status == 1) {          //安装中
            pbAppDetailToolbar2.setVisibility(View.VISIBLE);
            btnAppToolbar2.setText("安装中");
            pbAppDetailToolbar2.setProgress(progress);
            pbAppDetail2.setVisibility(View.VISIBLE);
            btnAppDetail2.setText("安装中");
            pbAppDetail2.setProgress(progress);
        } else if (status == 10) {       //可更新
            btnAppToolbar2.setText("更新");
            btnAppToolbar2.setClickable(true);
            btnAppDetail2.setText("更新");
            btnAppDetail2.setClickable(true);
            controlStatus = 11;
        } else if (status == 11) {       //更新中
            pbAppDetailToolbar2.setVisibility(View.VISIBLE);
            btnAppToolbar2.setText("更新中");
            pbAppDetailToolbar2.setProgress(progress);
            pbAppDetail2.setVisibility(View.VISIBLE);
            btnAppDetail2.setText("更新中");
            pbAppDetail2.setProgress(progress);
        }

        String seatStr = "";
        if ("1".equals("1")) {
            seatStr = "后座";
        } else {
            seatStr = "前座";
        }
        // The seat name is appended to whatever label the branches set. For example, "下载" becomes
        // "下载到后座".
        btnAppToolbar2.setText(btnAppToolbar2.getText().toString() + "到" + seatStr);
        btnAppDetail2.setText(btnAppDetail2.getText().toString() + "到" + seatStr);
        // The record is built straight from the detail data with zero progress, so the progress
        // sent with the report comes from this new record.
        final DownloadInfo finalDownloadInfo = new DownloadInfo(info.getApp_id(), info.getApp_v_id(), info.getIcon_path(),
                info.getName(), info.getSize(), info.getPackage_name(), info.getVersion_no(), info.getApk_path(),
                info.getMd5(), 0, 0, info.getDescription(), AppUtils.getCurTime());
        // The operator is set to 1 and the seat to 2, which is the value paired here with the "后座"
        // label.
        finalDownloadInfo.setOperator(Integer.parseInt("1"));
        if ("1".equals("1")) {
            finalDownloadInfo.setSeat(2);
        } else {
            finalDownloadInfo.setSeat(1);
        }

        // Copied into a final local so the click listeners below can capture it.
        final int finalControlStatus = controlStatus;
        // setOnClickListener makes the buttons clickable again: a tap sends only what was offered
        final boolean offered = btnAppDetail2.isClickable();
        btnAppToolbar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!offered) {
                    return;
                }
                basePresenter.upAppDetailInfo(finalDownloadInfo, finalControlStatus + "", finalDownloadInfo.getShowProgress() + "");
            }
        });
        btnAppDetail2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!offered) {
                    return;
                }
                basePresenter.upAppDetailInfo(finalDownloadInfo, finalControlStatus + "", finalDownloadInfo.getShowProgress() + "");
            }
        });
    }

    /**
     * Item decoration that adds a right margin to every item except the first.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The position comes from the adapter, so the first item is skipped even after
            // scrolling. For example, with space 16, items 1 and up get 16 pixels on the right.
            if (parent.getChildAdapterPosition(view) != 0) {          //第一项不设置
                outRect.right = space;
            }
        }
    }

}
