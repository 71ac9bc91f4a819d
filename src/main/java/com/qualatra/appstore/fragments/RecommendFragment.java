/*
 * Shows a banner carousel above a vertical list of categories, with both loaded by HTTP GET
 * requests. Each time the fragment becomes visible, or the user refreshes, it requests only the
 * data set that is not yet loaded. Responses return through onResponse, matched by the flag string
 * given to requestJsonGetData. They are parsed with Gson and handed to the banner or to the list
 * adapter. A failed request of either kind shows the no-network view, and banner taps are
 * dispatched on the item's type.
 */
package com.qualatra.appstore.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.adapters.RecommendAllTypeAdapter;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.bean.BannerBean;
import com.qualatra.appstore.bean.CategoryLiistBean;
import com.qualatra.appstore.customviews.bannerlayout.BannerLayout;
import com.qualatra.appstore.customviews.bannerlayout.WebBannerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecommendFragment extends BaseFragment {
    @BindView(R.id.rv_categorylist)
    RecyclerView rvCategorylist;
    @BindView(R.id.fly_banner)
    BannerLayout flyBanner;
    /**
     * Created in initView; onResponse calls setData on it, so initView must run before a category
     * response arrives.
     */
    private RecommendAllTypeAdapter adapter;

    public static RecommendFragment getInstance() {
        return new RecommendFragment();
    }

    /**
     * Null until the first response; onSupportVisible also uses these to tell whether a request is
     * still needed.
     */
    private BannerBean bannerInfo=null;
    private CategoryLiistBean categoryLiistInfo=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void initView() {
        super.initView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        rvCategorylist.setLayoutManager(layoutManager);
        adapter=new RecommendAllTypeAdapter(mContext,this);
        rvCategorylist.setAdapter(adapter);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Banners are fetched again when data is null or empty, but categories only when data is
        // null, so an empty category list counts as loaded.
        if (bannerInfo==null||bannerInfo.getData()==null||bannerInfo.getData().isEmpty())
            getBannerData();
        if (categoryLiistInfo==null||categoryLiistInfo.getData()==null)
             getCategorylist();
    }

    /**
     * 获取轮播图数据
     */
    private void getBannerData() {
        // LinkedHashMap keeps the parameters in insertion order: os_type, then seat.
        LinkedHashMap<String,String> paramMap=new LinkedHashMap<>();
        paramMap.put("os_type","1");
        paramMap.put("seat","1");
        requestJsonGetData("http://api.example/appstorewsapi/bannerlist","flag_banner_list",paramMap);
    }


    /**
     *  获取首页分类列表
     */
    private void getCategorylist() {
        LinkedHashMap<String,String> paramMap=new LinkedHashMap<>();
        // Sent as a string of the device API level, e.g. 28 becomes "28".
        paramMap.put("os_version",Build.VERSION.SDK_INT+"");
        paramMap.put("seat","1");
        requestJsonGetData("http://api.example/appstorewsapi/categorylist","flag_category_list",paramMap);
    }

    /**
     * 加载轮播图数据
     */
    private void setBannerData(final List<BannerBean.DataBean> data) {
        // With nothing to show, the banner keeps whatever adapter it had before.
        if (data == null||data.isEmpty())
            return;
        // Image paths keep the order of data, so a clicked position indexes the same element in
        // data.
        List<String> list = new ArrayList<>();
        for (BannerBean.DataBean info : data) {
            list.add(info.getImage_path());
        }
        WebBannerAdapter adapter = new WebBannerAdapter(mContext, list);
        adapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                 // Reads the final data list captured from setBannerData, not the current
                 // bannerInfo.
                 int type = data.get(position).getType();
                 // In SearchActivity (not MainActivity) the detail opens as AppDetailActivity,
                 // and the help page, one of MainActivity's tabs, is not offered.
                 if(type==1){  //应用详情
                     Bundle bundle =new Bundle();
                     // For this type the click URL field holds the app id.
                     bundle.putString("appId",data.get(position).getClick_url());
                     MainActivity.showDetail(mContext, bundle);
                 }else if(type==2){
                    String url = data.get(position).getClick_url();
                    // Only this exact literal, shown inside MainActivity, switches the tab; any
                    // other value does nothing.
                    if ("0001".equals(url) && getActivity() instanceof MainActivity){
                        ((MainActivity)getActivity()).showFragment(9);
                    }
                 }else if (type==4){
                     String url = data.get(position).getClick_url();
                     //打开外部浏览器
                     Intent intent = new Intent();
                     intent.setAction("android.intent.action.VIEW");
                     Uri content_url = Uri.parse(url);
                     intent.setData(content_url);
                     // NEW_TASK is required because the intent is started from the application
                     // context rather than an activity.
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     mContext.getApplicationContext().startActivity(intent);
                 }
            }
        });
        flyBanner.setAdapter(adapter);
    }


    @Override
    public void onResponse(String flag, String json) {
        super.onResponse(flag, json);
        // Flags match the ones passed in getBannerData and getCategorylist.
        if (flag.equals("flag_banner_list")){
            // Stored before the success check, so the next visibility check judges the parsed
            // result even when isSuccess rejected it.
            bannerInfo = new Gson().fromJson(json, BannerBean.class);
            if (isSuccess(bannerInfo)){
                setBannerData(bannerInfo.getData());
            }
        }else if (flag.equals("flag_category_list")){
            categoryLiistInfo = new Gson().fromJson(json, CategoryLiistBean.class);
            if (isSuccess(categoryLiistInfo)){
                adapter.setData(categoryLiistInfo.getData());
            }
        }
    }

    @Override
    public void onError(String flag, VolleyError error) {
        super.onError(flag, error);
       // Runs for either flag, with no retry here.
       showNoNetwork();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Refresh repeats the visibility checks, so data sets that are already loaded are not
        // fetched again.
        onSupportVisible();
    }
}
