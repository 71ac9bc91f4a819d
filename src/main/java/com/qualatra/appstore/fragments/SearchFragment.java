/*
 * Drives an app-store search screen made of a search box, a grid of popular apps, a grid of past
 * keywords and a grid of results, and switches which panel is visible. Keywords come from the
 * keyboard's done key, from a tapped history item or from the search icon. Each is saved to
 * DownloadDB and sent through basePresenter as a GET request, and replies return to onResponse
 * under the tag "search" or "searchinit". A bound DownloadService hands back a binder and reports
 * download events to listener, which matches them to result rows by package name to redraw a row
 * or its progress bar. initData binds the service and loads the popular apps and history;
 * onDestroy unbinds and sets enter so that late progress updates stop touching views.
 */
package com.qualatra.appstore.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.BillboardAppInfo;
import com.qualatra.appstore.models.BillboardAppList;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.SearchHotAppInfo;
import com.qualatra.appstore.models.SearchHotAppList;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.RecycleViewItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchFragment extends BaseFragment {

    private static final String CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW";
    @BindView(R.id.fl_main_container)
    FrameLayout fl_main_container;

    /**
     * Hot apps from the last successful "searchinit" reply; each reply replaces the list rather
     * than appending to it.
     */
    List<SearchHotAppInfo> searchInitList = new ArrayList<>();
    /**
     * Replaced wholesale on every getSearchHistory call.
     */
    List<String> historyList = new ArrayList<>();
    /**
     * Rows of the result grid; the download listener searches this list by package name to turn an
     * event into a row position.
     */
    private List<BillboardAppInfo> searchResultList = new ArrayList<>();
    @BindView(R.id.iv_search_icon1)
    ImageView ivSearchIcon1;                //搜索图标
    @BindView(R.id.et_app_search1)
    EditText et_app_search1;                //搜索编辑框
    @BindView(R.id.iv_search_cancel1)
    ImageView ivSearchCancel1;              //取消搜索图标
    @BindView(R.id.tab_line)
    View tab_line;
    @BindView(R.id.tv_search_result_accounts1)
    TextView tvResultAccounts1;             //查询结果条数显示
    @BindView(R.id.rv_search_popular_apps)
    RecyclerView rvSearchPopular;
    @BindView(R.id.rv_search_history)
    RecyclerView rvSearchHistory;
    @BindView(R.id.rv_search_result)
    RecyclerView rvSearchResult;
    @BindView(R.id.iv_recommend_ic)
    ImageView ivRecommendIc;
    @BindView(R.id.tv_recommend_ic)
    TextView tvRecommendIc;
    @BindView(R.id.iv_rank_ic)
    ImageView ivRankIc;
    @BindView(R.id.tv_rank_ic)
    TextView tvRankIc;
    @BindView(R.id.iv_manage_ic)
    ImageView ivManageIc;
    @BindView(R.id.tv_manage_ic)
    TextView tvManageIc;
    @BindView(R.id.cl_search_header_view)
    ConstraintLayout cl_search_header_view;         //搜索框部分
    @BindView(R.id.cl_search_default_view)
    ConstraintLayout cl_search_default_view;         //默认热门应用部分
    @BindView(R.id.cl_search_result_view)
    ConstraintLayout clSearchResultView;        //搜索结果部分
    @BindView(R.id.btn_search_cancel1)
    TextView btnSearchCancel1;
    @BindView(R.id.btn_search_clear_history)
    TextView btnClearHistory;
    @BindView(R.id.cl_rank)
    ConstraintLayout cl_rank;
    @BindView(R.id.cl_recommend)
    ConstraintLayout cl_recommend;
    @BindView(R.id.cl_manage)
    ConstraintLayout cl_manage;
    @BindView(R.id.tab_line1)
    View tab_line1;
    /**
     * Last trimmed keyword taken by showSearchResult; getSearchResult declares a local with the
     * same name, so it never writes this field.
     */
    private String searchWord = "";
    /**
     * Stays false until onDestroy; the progress runnable checks it before using binder or the
     * views.
     */
    private Boolean enter = false;
    @BindView(R.id.tv_search_no_result)
    TextView tv_search_no_result;
    SearchHotAdapter popularAppAdapter;
    SearchAdapter historyAdapter;
    SearchResultdapter resultAdapter;


    /**
     * Returns a new instance on every call, with no arguments attached.
     */
    public static SearchFragment getInstance() {
        return new SearchFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        return inflater.inflate(getLayoutId(), container, false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_layout;
    }

    @Override
    public void initView() {
        super.initView();
        //显示搜索框
        cl_search_header_view.setVisibility(View.VISIBLE);

        // One map is shared by the popular and history grids, which get the same spacing; the
        // result grid gets no decoration.
        HashMap<String, Integer> decorations = new HashMap<>();
        decorations.put("top_decoration", 2);
        decorations.put("bottom_decoration", 10);
        //热门搜索应用
        popularAppAdapter = new SearchHotAdapter(mContext, this);
        GridLayoutManager popularManager = new GridLayoutManager(mContext, 2);
        rvSearchPopular.setLayoutManager(popularManager);
        // With no item animator, notifyItemChanged calls redraw rows without RecyclerView's
        // default change animation.
        rvSearchPopular.setItemAnimator(null);
        rvSearchPopular.addItemDecoration(new RecycleViewItem(decorations));
        rvSearchPopular.setAdapter(popularAppAdapter);
        //搜索历史
        historyAdapter = new SearchAdapter(mContext);
        GridLayoutManager historyManager = new GridLayoutManager(mContext, 2);
        rvSearchHistory.setLayoutManager(historyManager);
        rvSearchHistory.setItemAnimator(null);
        rvSearchHistory.addItemDecoration(new RecycleViewItem(decorations));
        rvSearchHistory.setAdapter(historyAdapter);
        //搜索结果
        resultAdapter = new SearchResultdapter(mContext, this);
        // The result grid uses five columns, against two for the popular and history grids.
        GridLayoutManager resultManager = new GridLayoutManager(mContext, 5);
        rvSearchResult.setLayoutManager(resultManager);
        rvSearchResult.setItemAnimator(null);
        rvSearchResult.setAdapter(resultAdapter);

        // On the done key, an empty or blank keyword returns false and nothing else happens.
        // Otherwise the search is requested, the keyword is saved, the result panel replaces the
        // default and main panels, and the keyboard is hidden. Both paths return false, so the
        // editor's default done handling still runs.
        et_app_search1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {// 监听到键盘完成键后
                    String keyword = et_app_search1.getText().toString().trim();
                    if (keyword == null || keyword.equals("")) {
                        return false;
                    }
                    getSearchResult(keyword);
                    //查询内容插入数据库
                    DownloadDB.getInstance().insertData(keyword);
                    ivSearchIcon1.setVisibility(View.GONE);
                    ivSearchCancel1.setVisibility(View.VISIBLE);
                    clSearchResultView.setVisibility(View.VISIBLE);
                    cl_search_default_view.setVisibility(View.GONE);
                    fl_main_container.setVisibility(View.GONE);
                    //关闭键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is open because the user just pressed done, so this toggle
                    // closes it.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


                }
                return false;
            }
        });


        // A tapped history keyword runs the same search-and-save path as the done key. It also
        // writes the keyword into the box with the cursor at its end. Unlike the done key, it
        // leaves fl_main_container and the keyboard unchanged.
        historyAdapter.setGetHint(new SearchAdapter.getHint() {
            @Override
            public void getKeyword(String keyword) {
                getSearchResult(keyword);
                DownloadDB.getInstance().insertData(keyword);
                ivSearchIcon1.setVisibility(View.GONE);
                ivSearchCancel1.setVisibility(View.VISIBLE);
                clSearchResultView.setVisibility(View.VISIBLE);
                cl_search_default_view.setVisibility(View.GONE);
                et_app_search1.setText(keyword);
                et_app_search1.setSelection(keyword.length());

            }
        });

    }

    /**
     * On the first call it binds DownloadService, and connection later supplies the binder. Later
     * calls, for example through onRefresh, just reattach listener to the existing binder. Both
     * paths then request the popular apps and reload the history.
     */
    @Override
    public void initData() {
        super.initData();
        if (binder == null) {
            DownloadService.startBindService(mContext, connection);
        } else {
            binder.setDownloadListener(listener);
        }
        getQualityAppData();
        getSearchHistory();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // enter is set before binder is cleared, so any progress runnable still queued sees enter
        // and returns before it dereferences binder.
        enter = true;
        EventBus.getDefault().unregister(this);
        binder = null;
        mContext.unbindService(connection);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws every result row so that download states which changed while the fragment was
        // paused are shown.
        resultAdapter.notifyDataSetChanged();
    }


    //查询查询结果
    private void getSearchResult(String keyword) {
        // A LinkedHashMap keeps the parameters in insertion order: os_version, the SDK level as a
        // string, then s_key.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("os_version", "" + Build.VERSION.SDK_INT);
        String searchWord = null;
        try {
            // Encodes the keyword as UTF-8 form data, so "my app" becomes "my+app". UTF-8 support
            // is required of every JVM, so the catch branch should not run; if it did, s_key would
            // be null.
            searchWord = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramMap.put("s_key", searchWord);
        // The "search" tag is what routes the reply to the matching branch of onResponse.
        basePresenter.requestJsonGetData("http://appstore-api.example/appstorewsapi/search", "search", paramMap);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        initData();
    }

    /**
     * 获取搜索历史
     */
    private void getSearchHistory() {
        // Passes 10 to the database query and shows the clear button only when at least one
        // keyword comes back.
        historyList = DownloadDB.getInstance().selectSearchHistoryData(10);
        if (historyList.size() > 0) {
            btnClearHistory.setVisibility(View.VISIBLE);
        } else {
            btnClearHistory.setVisibility(View.GONE);
        }
        historyAdapter.setData(historyList);
    }


    @OnClick({R.id.btn_search_clear_history, R.id.btn_search_cancel1, R.id.iv_search_icon1, R.id.iv_search_cancel1, R.id.cl_recommend, R.id.cl_rank, R.id.cl_manage})
    @Override
    public void onClick(View view) {
        // The three tab cases each show the main container and hide both search panels. Each marks
        // the tapped tab with its "_pre" icon and white text, and the other two with "_nor" icons
        // and grey text.
        switch (view.getId()) {

            case R.id.iv_search_icon1:
                showSearchResult();
                break;
            case R.id.iv_search_cancel1:
                closeShowResult();
                break;
            case R.id.btn_search_clear_history:
                DownloadDB.getInstance().clearHistory();
                // The list is reloaded after clearing, so the now-empty list hides the clear
                // button.
                getSearchHistory();
                break;
            case R.id.cl_recommend:
                cl_search_default_view.setVisibility(View.GONE);
                fl_main_container.setVisibility(View.VISIBLE);
                clSearchResultView.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_pre);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_nor);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_nor);
                tvRecommendIc.setTextColor(Color.parseColor("#ffffff"));
                tvRankIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvManageIc.setTextColor(Color.parseColor("#CBCBCB"));
                break;
            case R.id.cl_rank:
                fl_main_container.setVisibility(View.VISIBLE);
                clSearchResultView.setVisibility(View.GONE);
                cl_search_default_view.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_nor);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_pre);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_nor);
                tvRecommendIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvRankIc.setTextColor(Color.parseColor("#ffffff"));
                tvManageIc.setTextColor(Color.parseColor("#CBCBCB"));
                break;
            case R.id.cl_manage:
                cl_search_default_view.setVisibility(View.GONE);
                fl_main_container.setVisibility(View.VISIBLE);
                clSearchResultView.setVisibility(View.GONE);
                setIcSelected(ivRecommendIc, R.mipmap.recommend_tab_ic_recommend_nor);
                setIcSelected(ivRankIc, R.mipmap.recommend_tab_ic_rank_nor);
                setIcSelected(ivManageIc, R.mipmap.recommend_tab_ic_manage_pre);
                tvRecommendIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvRankIc.setTextColor(Color.parseColor("#CBCBCB"));
                tvManageIc.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    private void setIcSelected(ImageView iv, int resId) {
        // The icon is set as the view's background, not its image source.
        iv.setBackgroundResource(resId);
    }

    //显示搜索结果
    private void showSearchResult() {
        // The icons are swapped before the empty check and swapped back if the box is blank, so a
        // blank search shows only the toast.
        searchWord = et_app_search1.getText().toString().trim();
        ivSearchIcon1.setVisibility(View.GONE);
        ivSearchCancel1.setVisibility(View.VISIBLE);
        if (searchWord == null || "".equals(searchWord)) {
            ivSearchCancel1.setVisibility(View.GONE);
            ivSearchIcon1.setVisibility(View.VISIBLE);
            AppUtils.showToast(mContext, "请输入您要查询的应用名称！");
            return;
        }
        // The keyword is saved before the request is sent, so it stays in history even if the
        // request fails.
        DownloadDB.getInstance().insertData(searchWord);
        getSearchResult(searchWord);
        fl_main_container.setVisibility(View.GONE);
        clSearchResultView.setVisibility(View.VISIBLE);
        cl_search_default_view.setVisibility(View.GONE);

    }

    //关闭搜索结果
    private void closeShowResult() {
        // Returns to the default panel, with the main container hidden as well. Clearing
        // searchResultList makes later download events find no row, so they get index -1.
        // Reloading history brings the keywords searched since the last load into view.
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
        paramMap.put("os_version", "" + Build.VERSION.SDK_INT);
        // Sends only os_version; the "searchinit" tag routes the reply to the popular-apps branch
        // of onResponse.
        basePresenter.requestJsonGetData("http://appstore-api.example/appstorewsapi/searchinit", "searchinit", paramMap);


    }

    //数据返回
    @Override
    public void onResponse(String tag, String json) {
        super.onResponse(tag, json);
        // new Handler() binds to the calling thread's Looper, so the delayed runnables below run
        // on the thread that delivered the response.
        final Handler handler = new Handler();
        if (tag.equals("search")) {
            // Posts the string "refreshButton" on the EventBus for every search reply, whatever
            // its status.
            EventBus.getDefault().post("refreshButton");
            final BillboardAppList info = BillboardAppInfo.downloadParser(json);
            // On status 200, the list is shown at once, the count text after 300 ms and the
            // adapter data after 1000 ms. For 7 apps the count reads 7 followed by the text
            // suffix. searchResultList is assigned right away, ahead of the adapter update.
            if (info.status == 200) {
                rvSearchResult.setVisibility(View.VISIBLE);
                tv_search_no_result.setVisibility(View.GONE);
                searchResultList = info.getAppInfoList();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvResultAccounts1.setVisibility(View.VISIBLE);
                        tvResultAccounts1.setText(info.getAppInfoList().size() + "个结果");
                    }
                }, 300);
                // A search reply binds the download service if no binder exists yet; otherwise it
                // just refreshes the listener.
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
                        resultAdapter.setData(searchResultList);
                    }
                }, 1000);
            } else {
                // For any other status the count is still shown, and the no-result label replaces
                // the grid when the list is empty.
                tvResultAccounts1.setText(info.getAppInfoList().size() + "个结果");
                if (info.getAppInfoList().size() == 0 || info.getAppInfoList() == null) {
                    tv_search_no_result.setVisibility(View.VISIBLE);
                    rvSearchResult.setVisibility(View.GONE);
                }
            }

        } else if ("searchinit".equals(tag)) {
            // The list is cleared before parsing, but on a status other than 200 the adapter keeps
            // the data it was last given.
            searchInitList.clear();
            SearchHotAppList hotAppList = SearchHotAppInfo.searchHotAppListInfo(json);
            if (hotAppList.status == 200) {
                searchInitList = hotAppList.getAppInfoList();
                popularAppAdapter.setData(searchInitList);
            }
        }
    }


    /**
     * Set true only when a search reply triggers the service bind.
     */
    boolean isRegistDownloadService = false;

    /**
     * Null until onServiceConnected and again after onDestroy; both listener callbacks call it
     * without a null check.
     */
    public DownloadService.DownloadBinder binder;
    /**
     * On connection, the binder is stored, given listener and passed to resultAdapter so rows can
     * act on downloads. A disconnect leaves binder untouched.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            binder.setDownloadListener(listener);
            resultAdapter.setBinder(binder);

        }
    };

    /**
     * Download callbacks post their view changes with runOnUiThread, so they may arrive on other
     * threads.
     */
    private DownloadService.OnDownloadListener listener = new DownloadService.OnDownloadListener() {
        // Shared field used by onProgress; onDownload declares a local with the same name and
        // leaves this field alone.
        int downloadIndex;


        @Override
        public void onDownload(DownloadInfo appInfo) {
            // Linear scan for the first result with the event's package name; -1 means the app is
            // not in the current results.
            int downloadIndex = -1;
            for (int i = 0; i < searchResultList.size(); i++) {
                BillboardAppInfo childAppInfo = searchResultList.get(i);
                if (childAppInfo.package_name.equals(appInfo.getPackageName())) {
                    downloadIndex = i;
                    break;
                }

            }
            // binder.isUpdateUI decides, from the index and the grid, whether this row is redrawn
            // at all.
            if (binder.isUpdateUI(downloadIndex, rvSearchResult)) {
                final int updateDownloadIndex = downloadIndex;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultAdapter.notifyItemChanged(updateDownloadIndex);
                    }
                });

            }
        }


        @Override
        public void onProgress(final DownloadInfo appInfo) {
            // Reset to -1 on each event so that a miss does not reuse the previous event's row.
            downloadIndex = -1;
            Log.e("tag", "size:" + String.valueOf(appInfo.getProgress()));

            for (int i = 0; i < searchResultList.size(); i++) {
                BillboardAppInfo childAppInfo = searchResultList.get(i);
                if (!childAppInfo.package_name.equals(appInfo.getPackageName())) {
                    continue;
                }
                downloadIndex = i;
                break;
            }
            // Copied into a final local because the runnable cannot capture the mutable field.
            final int updateDownloadIndex = downloadIndex;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enter != true) {
                        if (binder.isUpdateUI(updateDownloadIndex, rvSearchResult)) {
                            GridLayoutManager layoutManager = (GridLayoutManager) rvSearchResult.getLayoutManager();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            // Converts the adapter position to a child index among the laid-out
                            // views: position 12 with the first visible item at 10 gives child 2.
                            // getChildAt returns null when the index is out of range, and then
                            // nothing is drawn.
                            int positionInListView = updateDownloadIndex - firstVisibleItem;
                            View view = rvSearchResult.getChildAt(positionInListView);
                            if (view != null) {
                                ProgressBar item = (ProgressBar) view.findViewById(R.id.pb_adapter_rank);
                                TextView textview = (TextView) view.findViewById(R.id.btn_adapter_rank);
                                // While downloading, the row's button text is hidden and its
                                // progress bar is shown and set to getShowProgress; the log line
                                // above records the raw getProgress value.
                                textview.setVisibility(View.INVISIBLE);
                                if (item.getVisibility() != View.VISIBLE) {
                                    item.setVisibility(View.VISIBLE);
                                }
                                item.setProgress(appInfo.getShowProgress());
                            }
                        }
                    }

                }
            });

        }
    };
}
