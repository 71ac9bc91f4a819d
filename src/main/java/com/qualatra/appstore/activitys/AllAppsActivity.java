/*
 * Shows the store's app list grouped into ten horizontal rows, each row made of a title TextView
 * and a RecyclerView. initView gives every row its own horizontal layout manager and its own
 * adapter. initData, and later onRefresh, call getrecData, which issues one tagged GET request
 * through the inherited requestGetData. onResponse parses the reply with QualityAppInfo.parser. On
 * success it refills ten lists by each app's c_key, hides the title and row of every empty list,
 * and hands each non-empty list to its adapter. A failed request calls showNoNetwork. The header's
 * back button and its search field are handled in onClick.
 */
package com.qualatra.appstore.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.qualatra.appstore.R;
import com.qualatra.appstore.adapters.ActiveAppsAdapter;
import com.qualatra.appstore.adapters.AvAppsAdapter;
import com.qualatra.appstore.adapters.BusinessAppsAdapter;
import com.qualatra.appstore.adapters.ChargeAppsAdapter;
import com.qualatra.appstore.adapters.ContactAppsAdapter;
import com.qualatra.appstore.adapters.GasAppsAdapter;
import com.qualatra.appstore.adapters.NewsAppsAdapter;
import com.qualatra.appstore.adapters.ParkAppsAdapter;
import com.qualatra.appstore.adapters.ShopAppsAdapter;
import com.qualatra.appstore.adapters.TravelAppsAdapter;
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.models.QualityAppInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AllAppsActivity extends BaseActivity {
    /**
     * Each RecyclerView below pairs with the TextView of the same category further down, and both
     * are hidden together when that category has no apps. The fields are assigned by
     * AllAppsActivity_ViewBinding.
     */
    @BindView(R.id.rc_out_active)
    RecyclerView rc_out_active;
    @BindView(R.id.rc_category_business)
    RecyclerView rc_category_business;
    @BindView(R.id.rc_category_charge)
    RecyclerView rc_category_charge;
    @BindView(R.id.rc_category_gas)
    RecyclerView rc_category_gas;
    @BindView(R.id.rc_category_park)
    RecyclerView rc_category_park;
    @BindView(R.id.rc_category_travel)
    RecyclerView rc_category_travel;


    @BindView(R.id.rc_category_av)
    RecyclerView rcCategoryAv;
    @BindView(R.id.rc_category_contact)
    RecyclerView rcCategoryContact;
    @BindView(R.id.rc_category_shop)
    RecyclerView rcCategoryShop;
    @BindView(R.id.rc_category_news)
    RecyclerView rcCategoryNews;


    @BindView(R.id.tv_out_active)
    TextView tv_out_active;
    @BindView(R.id.tv_category_business)
    TextView tv_category_business;
    @BindView(R.id.tv_category_charge)
    TextView tv_category_charge;
    @BindView(R.id.tv_category_gas)
    TextView tv_category_gas;
    @BindView(R.id.tv_category_park)
    TextView tv_category_park;
    @BindView(R.id.tv_category_travel)
    TextView tv_category_travel;


    @BindView(R.id.tv_category_av)
    TextView tv_category_av;
    @BindView(R.id.tv_category_contrat)
    TextView tv_category_contrat;
    @BindView(R.id.tv_category_news)
    TextView tv_category_news;
    @BindView(R.id.tv_category_shop)
    TextView tv_category_shop;


    /**
     * Adapters are kept in fields because they are created in initView and fed later, in
     * onResponse.
     */
    private ActiveAppsAdapter activeAppsAdapter;
    private BusinessAppsAdapter businessAppsAdapter;
    private ChargeAppsAdapter chargeAppsAdapter;
    private GasAppsAdapter gasAppsAdapter;
    private ParkAppsAdapter parkAppsAdapter;
    private TravelAppsAdapter travelAppsAdapter;

    private AvAppsAdapter avAppsAdapter;
    private NewsAppsAdapter newsAppsAdapter;
    private ContactAppsAdapter contactAppsAdapter;
    private ShopAppsAdapter shopAppsAdapter;

    /**
     * Request tag: getrecData sends it with the request, and onResponse only handles replies that
     * carry this same tag.
     */
    private final String QUALITY_FLAG = "AV";

    /**
     * Holds the most recent parsed reply, replaced on each response with a matching tag.
     */
    private QualityAppInfo appInfo = null;

    /**
     * Each successful response empties these lists and sorts its apps into them, so a refresh
     * shows every app once.
     */
    private List<QualityAppInfo> activelist = new ArrayList<>();
    private List<QualityAppInfo> avlist = new ArrayList<>();
    private List<QualityAppInfo> newslist = new ArrayList<>();
    private List<QualityAppInfo> contactlist = new ArrayList<>();
    private List<QualityAppInfo> businesslist = new ArrayList<>();
    private List<QualityAppInfo> shoplist = new ArrayList<>();
    private List<QualityAppInfo> travellist = new ArrayList<>();
    private List<QualityAppInfo> gaslist = new ArrayList<>();
    private List<QualityAppInfo> parklist = new ArrayList<>();
    private List<QualityAppInfo> chargelist = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only the header back button and the header search field are handled; any other id falls
     * through the switch and does nothing.
     */
    @Override
    protected void onClick(int id) {
        switch (id) {
            case R.id.ll_back_info_header:
                finish();
                break;
            case R.id.et_app_search_header:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain all twenty ids bound in AllAppsActivity_ViewBinding, because a
        // required view that is missing makes binding throw.
        return R.layout.activity_all_apps;
    }

    @Override
    public void initView() {
        super.initView();

        // Each RecyclerView needs its own LayoutManager, because RecyclerView refuses a manager
        // that is already attached to another RecyclerView. HORIZONTAL with reverseLayout false
        // lays out items left to right.
        LinearLayoutManager activemanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager avmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager newsmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager contactmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager businessmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager shopmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager travelsmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager gassmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager parkmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager chargemanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        rc_out_active.setLayoutManager(activemanager);
        rc_category_business.setLayoutManager(businessmanager);
        rc_category_travel.setLayoutManager(travelsmanager);
        rc_category_gas.setLayoutManager(gassmanager);
        rc_category_park.setLayoutManager(parkmanager);
        rc_category_charge.setLayoutManager(chargemanager);

        rcCategoryAv.setLayoutManager(avmanager);
        rcCategoryContact.setLayoutManager(contactmanager);
        rcCategoryShop.setLayoutManager(shopmanager);
        rcCategoryNews.setLayoutManager(newsmanager);

        // Adapters are attached empty here; rows show content only after onResponse calls setData.
        activeAppsAdapter = new ActiveAppsAdapter(mContext);
        businessAppsAdapter = new BusinessAppsAdapter(mContext);
        chargeAppsAdapter = new ChargeAppsAdapter(mContext);
        gasAppsAdapter = new GasAppsAdapter(mContext);
        parkAppsAdapter = new ParkAppsAdapter(mContext);
        travelAppsAdapter = new TravelAppsAdapter(mContext);

        avAppsAdapter = new AvAppsAdapter(mContext);
        shopAppsAdapter = new ShopAppsAdapter(mContext);
        contactAppsAdapter = new ContactAppsAdapter(mContext);
        newsAppsAdapter = new NewsAppsAdapter(mContext);

        rc_out_active.setAdapter(activeAppsAdapter);
        rc_category_business.setAdapter(businessAppsAdapter);
        rc_category_charge.setAdapter(chargeAppsAdapter);
        rc_category_gas.setAdapter(gasAppsAdapter);
        rc_category_park.setAdapter(parkAppsAdapter);
        rc_category_travel.setAdapter(travelAppsAdapter);

        rcCategoryAv.setAdapter(avAppsAdapter);
        rcCategoryContact.setAdapter(contactAppsAdapter);
        rcCategoryShop.setAdapter(shopAppsAdapter);
        rcCategoryNews.setAdapter(newsAppsAdapter);
    }

    @Override
    public void initData() {
        super.initData();
        // Starts the first fetch once the base data setup has run.
        getrecData();
    }

    private void getrecData() {
        // LinkedHashMap keeps the parameters in the order they are put in.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        // SDK_INT becomes decimal text, so API level 28 is sent as "28". The other two values are
        // fixed, so the first load and every refresh send identical parameters.
        paramMap.put("os_version", Build.VERSION.SDK_INT + "");
        paramMap.put("p_index", "1");
        paramMap.put("p_p_num", "20");
        requestGetData("http://appstore.example/appstorewsapi/applist", QUALITY_FLAG, paramMap);
    }

    @Override
    public void onResponse(String tag, String response) {
        super.onResponse(tag, response);
        // Replies with any other tag get only the base handling.
        if (QUALITY_FLAG.equals(tag)) {
            appInfo = QualityAppInfo.parser(response);
            // If the reply is not a success, the lists and views keep whatever the previous
            // successful reply set.
            if (isSuccess(appInfo)) {
                activelist.clear();
                avlist.clear();
                newslist.clear();
                contactlist.clear();
                businesslist.clear();
                shoplist.clear();
                travellist.clear();
                gaslist.clear();
                parklist.clear();
                chargelist.clear();
                // Sort the apps into their category lists by c_key
                for (QualityAppInfo info : appInfo.list) {
                    // c_key is matched as a string from "0" to "9"; for example "8" goes to
                    // parklist and "0" goes to activelist. A key outside that range matches no
                    // case and the app is left out of every row. A null c_key makes a switch on
                    // String throw NullPointerException.
                    switch (info.c_key) {
                        case "8":
                            parklist.add(info);
                            break;
                        case "9":
                            chargelist.add(info);
                            break;
                        case "7":
                            gaslist.add(info);
                            break;
                        case "5":
                            shoplist.add(info);
                            break;
                        case "6":
                            travellist.add(info);
                            break;
                        case "3":
                            contactlist.add(info);
                            break;
                        case "4":
                            businesslist.add(info);
                            break;
                        case "1":
                            avlist.add(info);
                            break;
                        case "2":
                            newslist.add(info);
                            break;
                        case "0":
                            activelist.add(info);
                            break;
                    }

                }


                // An empty category hides both its title and its row. A non-empty list is passed
                // to its adapter, and the field list itself is the object handed over.
                if (activelist == null || activelist.size() == 0) {
                    tv_out_active.setVisibility(View.GONE);
                    rc_out_active.setVisibility(View.GONE);
                } else activeAppsAdapter.setData(activelist);

                if (businesslist == null || businesslist.size() == 0) {
                    tv_category_business.setVisibility(View.GONE);
                    rc_category_business.setVisibility(View.GONE);
                } else businessAppsAdapter.setData(businesslist);

                if (chargelist.size() == 0 || chargelist == null) {
                    tv_category_charge.setVisibility(View.GONE);
                    rc_category_charge.setVisibility(View.GONE);
                } else chargeAppsAdapter.setData(chargelist);

                if (gaslist == null || gaslist.size() == 0) {
                    tv_category_gas.setVisibility(View.GONE);
                    rc_category_gas.setVisibility(View.GONE);
                } else gasAppsAdapter.setData(gaslist);

                if (parklist == null || parklist.size() == 0) {
                    tv_category_park.setVisibility(View.GONE);
                    rc_category_park.setVisibility(View.GONE);
                } else parkAppsAdapter.setData(parklist);

                if (travellist == null || travellist.size() == 0) {
                    tv_category_travel.setVisibility(View.GONE);
                    rc_category_travel.setVisibility(View.GONE);
                } else travelAppsAdapter.setData(travellist);

                if (avlist == null || avlist.size() == 0) {
                    tv_category_av.setVisibility(View.GONE);
                    rcCategoryAv.setVisibility(View.GONE);
                } else avAppsAdapter.setData(avlist);

                if (contactlist == null || contactlist.size() == 0) {
                    tv_category_contrat.setVisibility(View.GONE);
                    rcCategoryContact.setVisibility(View.GONE);
                } else contactAppsAdapter.setData(contactlist);

                if (shoplist == null || shoplist.size() == 0) {
                    tv_category_shop.setVisibility(View.GONE);
                    rcCategoryShop.setVisibility(View.GONE);
                } else shopAppsAdapter.setData(shoplist);

                if (newslist == null || newslist.size() == 0) {
                    tv_category_news.setVisibility(View.GONE);
                    rcCategoryNews.setVisibility(View.GONE);
                } else newsAppsAdapter.setData(newslist);

            }
        }
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        super.onError(tag, volleyError);
        // Every error goes to the no-network display, whatever the request tag.
        showNoNetwork();
    }

    @Override
    public void onBack() {
        super.onBack();
        // Closes the screen after the base back handling has run.
        finish();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Repeats the same request; its reply passes through onResponse, which clears the ten
        // lists and rebuilds them, so no app is duplicated.
        getrecData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }


}
