/*
 * Runs the app store's search screen: a keyword typed in et_app_search1 or picked from the history
 * list is stored in DownloadDB, sent as a GET request tagged "search", and onResponse fills a
 * five-column result grid. A second request tagged "searchinit" fills the popular-apps grid, and
 * three bottom tabs swap fragments inside fl_main_container through showFragment. The first
 * successful search binds DownloadService. After that, the download listener matches each
 * download's package name to a position in searchResultList and refreshes that row or its progress
 * bar. Visibility of the default view, result panel and fragment container is switched by hand in
 * each handler.
 */
package com.qualatra.appstore.activitys;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qualatra.appstore.R;
import com.qualatra.appstore.adapters.SearchAdapter;
import com.qualatra.appstore.adapters.SearchHotAdapter;
import com.qualatra.appstore.adapters.SearchResultdapter;
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.fragments.ManagerFragment;
import com.qualatra.appstore.fragments.RankFragment;
import com.qualatra.appstore.fragments.RecommendFragment;
import com.qualatra.appstore.fragments.SearchFragment;
import com.qualatra.appstore.models.BillboardAppInfo;
import com.qualatra.appstore.models.BillboardAppList;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.SearchHotAppInfo;
import com.qualatra.appstore.models.SearchHotAppList;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.MessageEvent;
import com.qualatra.appstore.utils.RecycleViewItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchActivity extends BaseActivity {
    @BindView(R.id.et_app_search)
    EditText et_app_search;
    @BindView(R.id.et_app_search1)
    EditText et_app_search1;
    @BindView(R.id.btn_search_cancel)
    TextView btnSearchCancel;
    @BindView(R.id.btn_search_cancel1)
    TextView btnSearchCancel1;
    @BindView(R.id.iv_manage_ic)
    ImageView ivManageIc;
    @BindView(R.id.iv_recommend_ic)
    ImageView ivRecommendIc;
    @BindView(R.id.iv_rank_ic)
    ImageView ivRankIc;
    @BindView(R.id.tv_recommend_ic)
    TextView tvRecommendIc;
    @BindView(R.id.tv_rank_ic)
    TextView tvRankIc;
    @BindView(R.id.tv_manage_ic)
    TextView tvManageIc;
    @BindView(R.id.cl_search_header)
    ConstraintLayout cl_search_header;//搜索状态下的header
    @BindView(R.id.cl_search_header_view)
    ConstraintLayout cl_search_header_view;
    @BindView(R.id.cl_search_result_view)
    ConstraintLayout clSearchResultView;//搜索结果的header
    @BindView(R.id.cl_search_default_view)
    ConstraintLayout cl_search_default_view;//搜索默认界面
    @BindView(R.id.rv_search_popular_apps)
    RecyclerView rvSearchPopular;//搜索热门应用
    @BindView(R.id.rv_search_result)
    RecyclerView rvSearchResult;
    @BindView(R.id.rv_search_history)
    RecyclerView rvSearchHistory;//搜索历史
    @BindView(R.id.ivBackMain)
    ImageView ivBackMain;
    @BindView(R.id.tv_search_result_accounts)
    TextView tvResultAccounts;
    @BindView(R.id.tv_search_result_accounts1)
    TextView tvResultAccounts1;
    @BindView(R.id.iv_search_icon)
    ImageView ivSearchIcon;
    @BindView(R.id.iv_search_icon1)
    ImageView ivSearchIcon1;
    @BindView(R.id.iv_search_cancel)
    ImageView ivSearchCancel;
    @BindView(R.id.iv_search_cancel1)
    ImageView ivSearchCancel1;
    @BindView(R.id.tab_line)
    View tab_line;
    @BindView(R.id.tab_line1)
    View tab_line1;
    @BindView(R.id.cl_recommend)
    ConstraintLayout cl_recommend;
    @BindView(R.id.cl_rank)
    ConstraintLayout cl_rank;
    @BindView(R.id.cl_manage)
    ConstraintLayout cl_manage;
    @BindView(R.id.fl_main_container)
    FrameLayout fl_main_container;
    @BindView(R.id.tv_search_no_result)
    TextView tv_search_no_result;
    @BindView(R.id.btn_search_clear_history)
    TextView btnClearHistory;
    /**
     * Bundle key under which onSaveInstanceState stores currentIndex.
     */
    private static final String CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW";
    private FragmentManager fragmentManager;
    /**
     * Holds the recommend, rank and manage fragments at indexes 0, 1 and 2. It is null until
     * init() runs, and showFragment needs all three entries set.
     */
    private Fragment[] fragments;
    List<SearchHotAppInfo> searchInitList = new ArrayList<>();
    List<String> historyList = new ArrayList<>();
    SearchHotAdapter popularAppAdapter;
    SearchResultdapter resultAdapter;
    SearchAdapter historyAdapter;
    private Fragment currentFragment = new Fragment();
    private int currentIndex = 0;
    /**
     * Each successful search replaces this list, and closeShowResult clears it. Its order matches
     * the adapter positions that the download listener computes.
     */
    private List<BillboardAppInfo> searchResultList = new ArrayList<>();
    private String searchWord = "";
    /**
     * Becomes true in onDestroy. Progress updates already queued on the UI thread check it and
     * then do nothing.
     */
    private Boolean enter = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for MessageEvent posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_layout;
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Writes into et_app_search, not et_app_search1, which the search flow reads.
        et_app_search.setText(messageEvent.message);
    }

    /**
     * Matches onClick(View), but its tab cases only hide the default view; they don't show the
     * fragment container or hide the result panel.
     */
    @Override
    protected void onClick(int viewId) {
        switch (viewId) {
            case R.id.btn_search_cancel1:
                finish();
                break;
            case R.id.iv_search_icon1:
                showSearchResult();
                break;
            case R.id.iv_search_cancel1:
                closeShowResult();
                break;
            case R.id.cl_recommend:
                showFragment(0);
                cl_search_default_view.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_pre);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_nor);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_nor);
                tvRecommendIc.setTextColor(Color.WHITE);
                tvRankIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvManageIc.setTextColor(Color.parseColor("#CBCBCB"));
                break;
            case R.id.cl_rank:
                showFragment(1);
                cl_search_default_view.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_nor);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_pre);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_nor);
                tvRecommendIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvRankIc.setTextColor(Color.WHITE);
                tvManageIc.setTextColor(Color.parseColor("#CBCBCB"));
                break;
            case R.id.cl_manage:
                showFragment(2);
                cl_search_default_view.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_nor);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_nor);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_pre);
                tvRecommendIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvRankIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvManageIc.setTextColor(Color.WHITE);
                break;
            case R.id.btn_search_clear_history:
                // After the table is cleared, reloading gives an empty list, so getSearchHistory
                // also hides the clear button.
                DownloadDB.getInstance().clearHistory();
                getSearchHistory();
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the value goes into the same bundle the framework saves.
        outState.putInt(CURRENT_FRAGMENT, currentIndex);//保存当前的Fragment的索引
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        super.initView();
        fragmentManager = getSupportFragmentManager();
        // Puts the layout in search mode: the normal header and back arrow are hidden and the
        // search header is shown.
        cl_search_header.setVisibility(View.GONE);
        ivBackMain.setVisibility(View.GONE);
        cl_search_header_view.setVisibility(View.VISIBLE);
        // Spacing values read by RecycleViewItem. The popular and history grids share this one
        // map.
        HashMap<String, Integer> decorations = new HashMap<>();
        decorations.put("top_decoration", 2);//top间隔
        decorations.put("bottom_decoration", 10);//bottom间隔

        btnSearchCancel1.setVisibility(View.VISIBLE);
        //热门应用
        popularAppAdapter = new SearchHotAdapter(mContext, SearchFragment.getInstance());
        // Popular apps are laid out in two columns.
        GridLayoutManager popularManager = new GridLayoutManager(mContext, 2);
        rvSearchPopular.setLayoutManager(popularManager);
        rvSearchPopular.setItemAnimator(null);
        rvSearchPopular.addItemDecoration(new RecycleViewItem(decorations));
        rvSearchPopular.setAdapter(popularAppAdapter);
        //历史搜索记录
        historyAdapter = new SearchAdapter(mContext);
        GridLayoutManager historyManager = new GridLayoutManager(mContext, 2);
        rvSearchHistory.setLayoutManager(historyManager);
        rvSearchHistory.setItemAnimator(null);
        rvSearchHistory.addItemDecoration(new RecycleViewItem(decorations));
        rvSearchHistory.setAdapter(historyAdapter);
        //搜索结果
        resultAdapter = new SearchResultdapter(mContext, SearchFragment.getInstance());
        // Five columns and no decoration. An adapter position here equals the index in
        // searchResultList, and the download listener relies on that.
        GridLayoutManager resultManager = new GridLayoutManager(mContext, 5);
        rvSearchResult.setLayoutManager(resultManager);
        rvSearchResult.setItemAnimator(null);
        rvSearchResult.setAdapter(resultAdapter);
        et_app_search1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's DONE action starts a search. Returning false lets the
                // editor's default handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String keyword = et_app_search1.getText().toString().trim();
                    // An empty or all-space keyword does nothing here, with no toast, unlike
                    // showSearchResult.
                    if (keyword != null && !keyword.equals("")) {
                        getSearchResult(keyword);
                        // The keyword goes into history as soon as the request is sent, before any
                        // response.
                        DownloadDB.getInstance().insertData(keyword);
                        ivSearchIcon1.setVisibility(View.GONE);
                        ivSearchCancel1.setVisibility(View.VISIBLE);
                        clSearchResultView.setVisibility(View.VISIBLE);
                        cl_search_default_view.setVisibility(View.GONE);
                        fl_main_container.setVisibility(View.GONE);
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // With HIDE_NOT_ALWAYS, the toggle hides the keyboard that is currently
                        // open for typing.
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        // Tapping a history entry runs the same search and fills the field with the word, putting
        // the cursor at its end. Unlike the DONE path, it neither hides fl_main_container nor
        // closes the keyboard.
        historyAdapter.setGetHint(new SearchAdapter.getHint() {
            @Override
            public void getKeyword(String word) {
                getSearchResult(word);
                //记录搜索词
                DownloadDB.getInstance().insertData(word);
                ivSearchIcon1.setVisibility(View.GONE);
                ivSearchCancel1.setVisibility(View.VISIBLE);
                clSearchResultView.setVisibility(View.VISIBLE);
                cl_search_default_view.setVisibility(View.GONE);
                et_app_search1.setText(word);
                et_app_search1.setSelection(word.length());
            }
        });
    }


    @Override
    public void initData() {
        super.initData();
        // Fragments are rebuilt first, then popular apps are requested, then history is read from
        // the database.
        init();
        getQualityAppData();
        getSearchHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        enter = true;
        // The flag is set only when onResponse starts the bind, so unbinding is skipped if no bind
        // was ever made.
        if (isRegistDownloadService) {
            unbindService(connection);
        }
        Log.e("data", "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws result rows on return, so download state that changed while the screen was away
        // is shown. resultAdapter must already exist, and initView creates it.
        resultAdapter.notifyDataSetChanged();
    }

    private void getSearchResult(String searchWord) {
        // LinkedHashMap keeps the parameters in insertion order: os_version first, then s_key.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("os_version", Build.VERSION.SDK_INT + "");
        String urlWord = null;
        try {
            // The word is URL-encoded as UTF-8; for example "qq music" becomes "qq+music".
            urlWord = URLEncoder.encode(searchWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice; if it were,
            // urlWord would stay null.
            e.printStackTrace();
        }
        paramMap.put("s_key", urlWord);
        // The "search" tag sends the reply to the first branch of onResponse.
        requestGsonGetData("http://appstore-service.example/appstorewsapi/search", "search", paramMap);
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        initData();
    }

    private void getSearchHistory() {
        // Replaces historyList with what DownloadDB returns for the argument 10. The clear button
        // shows only when at least one entry comes back.
        historyList = DownloadDB.getInstance().selectSearchHistoryData(10);
        if (historyList.size() > 0) {
            btnClearHistory.setVisibility(View.VISIBLE);
        } else {
            btnClearHistory.setVisibility(View.GONE);
        }
        historyAdapter.setData(historyList);
    }

    /**
     * ButterKnife binds this handler. Its tab cases also show the fragment container and hide the
     * result panel, so the chosen tab replaces any search results.
     */
    @Override
    @OnClick({R.id.btn_search_cancel1,
            R.id.iv_search_icon1, R.id.iv_search_cancel1, R.id.cl_recommend, R.id.cl_rank, R.id.cl_manage, R.id.btn_search_clear_history})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search_cancel1:
                finish();
                break;
            case R.id.iv_search_icon1://搜索图标
                showSearchResult();
                break;
            case R.id.iv_search_cancel1://取消
                closeShowResult();
                break;
            case R.id.cl_recommend://精品推荐
                showFragment(0);
                cl_search_default_view.setVisibility(View.GONE);
                fl_main_container.setVisibility(View.VISIBLE);
                clSearchResultView.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_pre);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_nor);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_nor);
                tvRecommendIc.setTextColor(Color.WHITE);
                tvRankIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvManageIc.setTextColor(Color.parseColor("#CBCBCB"));
                break;
            case R.id.cl_rank://应用排行
                showFragment(1);
                fl_main_container.setVisibility(View.VISIBLE);
                clSearchResultView.setVisibility(View.GONE);
                cl_search_default_view.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_nor);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_pre);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_nor);
                tvRecommendIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvRankIc.setTextColor(Color.WHITE);
                tvManageIc.setTextColor(Color.parseColor("#CBCBCB"));
                break;
            case R.id.cl_manage://应用管理
                showFragment(2);
                cl_search_default_view.setVisibility(View.GONE);
                fl_main_container.setVisibility(View.VISIBLE);
                clSearchResultView.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_nor);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_nor);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_pre);
                tvRecommendIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvRankIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvManageIc.setTextColor(Color.WHITE);
                break;
            case R.id.btn_search_clear_history:
                DownloadDB.getInstance().clearHistory();
                getSearchHistory();
                break;
        }
    }

    private void setIcSelected(ImageView iv, int image) {
        // The icon is set as the view's background, not its image source.
        iv.setBackgroundResource(image);
    }

    /**
     * Hides all three fragments, then shows the chosen one, adding it to fl_main_container on its
     * first use. commitAllowingStateLoss lets this run after state has been saved without an
     * exception.
     */
    private void showFragment(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .hide(fragments[0])
                .hide(fragments[1])
                .hide(fragments[2]);
        // Adding a fragment that is already added throws IllegalStateException, so later calls
        // only show it.
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index])
                    .commitAllowingStateLoss();
        } else {
            transaction.add(R.id.fl_main_container, fragments[index])
                    .show(fragments[index])
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Builds a new set of fragments. Called from initData, so each refresh runs it again.
     */
    private void init() {
        //刷新时先移除之前添加的fragment
        if (fragments != null) {
            // On refresh, the old instances are removed first so they don't stay in the container
            // next to the new ones.
            getSupportFragmentManager().beginTransaction().remove(fragments[0]).remove(fragments[1])
                    .remove(fragments[2]).commitAllowingStateLoss();
        }
        fragments = new Fragment[3];
        fragments[0] = new RecommendFragment();
        fragments[1] = new RankFragment();
        fragments[2] = new ManagerFragment();
        //第一次进入时隐藏fl
        fl_main_container.setVisibility(View.INVISIBLE);
        //默认显示第0个
        showFragment(0);
    }

    private void showSearchResult() {
        // Reads the trimmed text into the searchWord field.
        searchWord = et_app_search1.getText().toString().trim();
        // The icons are swapped first and swapped back in the else branch if the text is empty,
        // where a toast asks for an app name.
        ivSearchIcon1.setVisibility(View.GONE);
        ivSearchCancel1.setVisibility(View.VISIBLE);
        if (searchWord != null && !"".equals(searchWord)) {
            //记录搜索词
            DownloadDB.getInstance().insertData(searchWord);
            getSearchResult(searchWord);
            fl_main_container.setVisibility(View.GONE);
            clSearchResultView.setVisibility(View.VISIBLE);
            cl_search_default_view.setVisibility(View.GONE);
        } else {
            ivSearchCancel1.setVisibility(View.GONE);
            ivSearchIcon1.setVisibility(View.VISIBLE);
            AppUtils.showToast(mContext, "请输入您要查询的应用名称！");
        }
    }

    /**
     * Returns to the default view: clears the results, the input text and the count label, hides
     * the result panel and the fragment container, and reloads history so the latest search
     * appears in it.
     */
    private void closeShowResult() {
        ivSearchIcon1.setVisibility(View.VISIBLE);
        ivSearchCancel1.setVisibility(View.GONE);
        clSearchResultView.setVisibility(View.GONE);
        fl_main_container.setVisibility(View.GONE);
        searchResultList.clear();
        et_app_search1.setText("");
        tvResultAccounts1.setText("");
        clSearchResultView.setVisibility(View.GONE);
        cl_search_default_view.setVisibility(View.VISIBLE);
        getSearchHistory();
    }

    private void getQualityAppData() {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("os_version", Build.VERSION.SDK_INT + "");
        // The "searchinit" tag sends the reply to the popular-apps branch of onResponse.
        requestGsonGetData("http://appstore-service.example/appstorewsapi/searchinit", "searchinit", paramMap);
    }

    //处理搜索结果和热门应用的数据
    @Override
    public void onResponse(String tag, String response) {
        super.onResponse(tag, response);
        // The Handler is tied to the looper of the thread that calls onResponse; both delayed
        // tasks below run there.
        final Handler handler = new Handler();

        if (tag.equals("search")) {
            // Posts a plain String event, which reaches any subscriber that takes String.
            EventBus.getDefault().post("refreshButton");
            BillboardAppList info = BillboardAppInfo.downloadParser(response);
            // Only status 200 fills the grid; any other status shows the count and, for an empty
            // list, the no-result text.
            if (info.status == 200) {
                rvSearchResult.setVisibility(View.VISIBLE);
                tv_search_no_result.setVisibility(View.GONE);
                searchResultList = info.getAppInfoList();
                // The count label appears after 300 ms and the rows after 1000 ms. For example, 12
                // apps show the count label with 12 at 300 ms and their rows at 1000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvResultAccounts1.setVisibility(View.VISIBLE);
                        tvResultAccounts1.setText(info.getAppInfoList().size() + "个结果");
                    }
                }, 300);
                // The first successful search binds DownloadService; the connection then sets the
                // listener and gives the binder to the adapter. Later searches only attach the
                // listener again.
                if (binder == null) {
                    if (mContext != null) {
                        isRegistDownloadService = true;
                        DownloadService.startBindService(mContext, connection);
                    }
                } else {
                    binder.setDownloadListener(listener);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // searchResultList is read when this task runs, not when it is posted, so
                        // a later search or clear before the delay ends changes what the adapter
                        // gets.
                        resultAdapter.setData(searchResultList);
                    }
                }, 1000);
            } else {
                tvResultAccounts1.setText(info.getAppInfoList().size() + "个结果");
                if (info.getAppInfoList().size() == 0 || info.getAppInfoList() == null) {
                    tv_search_no_result.setVisibility(View.VISIBLE);
                    rvSearchResult.setVisibility(View.GONE);
                }
            }
        } else if ("searchinit".equals(tag)) {
            // Cleared before parsing. On a status other than 200, popularAppAdapter is not
            // updated.
            searchInitList.clear();
            SearchHotAppList init = SearchHotAppInfo.searchHotAppListInfo(response);
            if (init.status == 200) {
                searchInitList = init.getAppInfoList();
                popularAppAdapter.setData(searchInitList);
            }
        }
    }


    /**
     * Stays null until onServiceConnected. onResponse uses this to decide between binding and
     * attaching the listener.
     */
    public DownloadService.DownloadBinder binder;
    //标志状态
    boolean isRegistDownloadService = false;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects DownloadService to return a DownloadBinder from its bind.
            binder = (DownloadService.DownloadBinder) service;
            binder.setDownloadListener(listener);
            // The adapter gets the binder so its rows can ask about download state.
            resultAdapter.setBinder(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Receives download events and passes all view work to runOnUiThread.
     */
    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        @Override
        public void onDownload(DownloadInfo info) {
            BillboardAppInfo childAppInfo;
            int downloadIndex = -1;
            int i;
            // Linear search by package name. downloadIndex stays -1 when the package is not in the
            // current results.
            for (i = 0; i < searchResultList.size(); i++) {
                childAppInfo = searchResultList.get(i);
                if (childAppInfo.package_name.equals(info.getPackageName())) {
                    downloadIndex = i;
                    break;
                }
            }

            // Whether to redraw is left to binder.isUpdateUI, given the index (possibly -1) and
            // the grid.
            if (binder.isUpdateUI(downloadIndex, rvSearchResult)) {
                // Copied into a final local so the anonymous Runnable can capture it.
                final int updateDownloadIndex = downloadIndex;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultAdapter.notifyItemChanged(updateDownloadIndex);
                    }
                });
            }
        }

        @Override
        public void onProgress(DownloadInfo info) {
            BillboardAppInfo childAppInfo;
            int downloadIndex = -1;
            int i;
            // Logs getProgress, while the bar below is set from getShowProgress.
            Log.e("tag", "size:" + info.getProgress());
            for (i = 0; i < searchResultList.size(); i++) {
                childAppInfo = searchResultList.get(i);
                if (childAppInfo.package_name.equals(info.getPackageName())) {
                    downloadIndex = i;
                    break;
                }
            }

            final int progressIndex = downloadIndex;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips updates that were queued before onDestroy set enter.
                    if (!enter) {
                        if (binder.isUpdateUI(progressIndex, rvSearchResult)) {
                            GridLayoutManager layoutManager = (GridLayoutManager) rvSearchResult.getLayoutManager();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            // RecyclerView children are only the rows on screen, so the child
                            // index is the adapter position minus the first visible position. For
                            // example, position 12 with row 10 first visible gives child 2.
                            int positionInListView = progressIndex - firstVisibleItem;
                            View view = rvSearchResult.getChildAt(positionInListView);
                            // getChildAt returns null for an index with no child, so rows off
                            // screen are skipped; onResume redraws them later.
                            if (view!= null) {
                                ProgressBar progressBar = view.findViewById(R.id.pb_adapter_rank);
                                TextView textView = view.findViewById(R.id.btn_adapter_rank);
                                // The button text is hidden while the progress bar shows in the
                                // same spot.
                                textView.setVisibility(View.INVISIBLE);
                                if (progressBar.getVisibility() != View.VISIBLE) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                progressBar.setProgress(info.getShowProgress());
                            }
                        }
                    }
                }
            });
        }
    };
}
