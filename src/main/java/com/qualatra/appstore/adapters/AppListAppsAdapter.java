/*
 * Lists apps in a RecyclerView, one row per AppInfoBean. Each row shows the icon, name,
 * description, star score, an action button and two wave progress views. Binding combines three
 * sources: the bean itself, a DownloadDB lookup by package name and version, and the bean's back
 * and fore seat entries. Together these decide which wave view is visible and what progress it
 * shows. Clicks go through the owning AllAppsFragment to its MainActivity. A row click opens the
 * detail page, and a button click opens the drawer for that app.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.customviews.roundview.ViewStyleSetter;
import com.qualatra.appstore.customviews.wave.WaveView;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.fragments.AllAppsFragment;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.CommonViewMethodUtil;

import java.util.ArrayList;
import java.util.List;

public class AppListAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<AppInfoBean> list = new ArrayList<>();
    /**
     * Used only to reach the hosting activity on clicks. That activity is cast to MainActivity, so
     * the fragment must be attached to a MainActivity when a click happens.
     */
    private AllAppsFragment allAppsFragment;

    public AppListAppsAdapter(Context context, AllAppsFragment allAppsFragment) {
        mContext = context;
        this.allAppsFragment = allAppsFragment;
    }

    DownloadService.DownloadBinder binder;

    public void setBinder(DownloadService.DownloadBinder downloadBinder) {
        if (downloadBinder == null) {
            Log.d("ISSSSS1", "downloadBinder IS NULL");
        }
        if (binder == null) {
            Log.d("ISSSSS1", "binder IS NULL");
        }
        binder = downloadBinder;
        if (binder == null) {
            Log.d("ISSSSS2", "BINDER IS NULL");
        }

    }

    /**
     * The list must be non-null, because getItemCount and clear call it directly. It is stored by
     * reference, so clear later empties the caller's list too.
     */
    public void setData(List<AppInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_app_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MyViewHolder viewHolder = (MyViewHolder) holder;

        // Corner rounding of 12.0F is applied only on Lollipop (API 21) and later. On older
        // versions the wave views are left as they are.
        ViewStyleSetter viewStyleSetterQianz = new ViewStyleSetter(viewHolder.wavePgViewQianz);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewStyleSetterQianz.setRound(12.0F);
        }
        ViewStyleSetter viewStyleSetterHouz = new ViewStyleSetter(viewHolder.wavePgViewHouz);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewStyleSetterHouz.setRound(12.0F);
        }


        // The listener reads list.get(position) when the click happens, using the position
        // captured at bind time. It passes the app id and version id, tagged with PAGE_TAG
        // "APP_ALL", to MainActivity.showDetailFragment.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("PAGE_TAG", "APP_ALL");
                bundle.putString("appId", list.get(position).getApp_id());
                bundle.putString("app_v_id", list.get(position).getApp_v_id());
                MainActivity mainActivity = (MainActivity) allAppsFragment.getActivity();
                mainActivity.showDetailFragment(bundle);
            }
        });

           final AppInfoBean info = list.get(position);
        if (info != null) {
            // The icon is loaded with the same 12.0F corner radius used for the wave views.
            BaseGlideModule.displayRoundImage(mContext, info.getIcon_path(), viewHolder.ivAdapterRecommend, 12.0F);

            viewHolder.tvAdapterRecommendName.setText(info.getName());
            viewHolder.tvAdapterRecommendInfo.setText(info.getDescription());
            // The five star views and the average score go to CommonViewMethodUtil.setScore, which
            // chooses their images.
            CommonViewMethodUtil.setScore(viewHolder.ivStar1, viewHolder.ivStar2, viewHolder.ivStar3, viewHolder.ivStar4, viewHolder.ivStar5, info.getScore_avg());

            // Both wave views are hidden first, because the holder may be recycled from a row that
            // showed progress. The checks below make a wave view visible again only when its
            // condition holds.
            viewHolder.wavePgViewQianz.setVisibility(View.INVISIBLE);
            viewHolder.wavePgViewHouz.setVisibility(View.INVISIBLE);

            viewHolder.btnAdapterRank.setVisibility(View.VISIBLE);
            viewHolder.btnAdapterRank.setText(mContext.getResources().getString(R.string.app_seat_get_string));
            // The database is queried with the package name and version number, so a download
            // record for another version of the same package does not match.
            DownloadInfo downloadInfo = new DownloadDB().select(info.getPackage_name(), info.getVersion_no());
            // Progress is shown only for a record whose status is STATUS_DOWNLOADING. Finished,
            // paused or missing records leave the wave views hidden.
            if (downloadInfo != null && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
                if ("1".equals("1")) {
                    viewHolder.wavePgViewQianz.setProgress(downloadInfo.getShowProgress());
                    viewHolder.wavePgViewQianz.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.wavePgViewHouz.setProgress(downloadInfo.getShowProgress());
                    viewHolder.wavePgViewHouz.setVisibility(View.VISIBLE);
                }
            }

            // The back seat counts as in progress only if its status is 1 or 11 and its version
            // string equals this app's version. For example, if getVersion_no() returns 12, the
            // seat's getVersionNo() must be exactly "12".
            boolean isSeatBackDoing = false;
            // getVersionNo() is called on the seat without a null check, so it must be non-null
            // whenever the status is 1 or 11.
            if (info.getBackseat() != null && (info.getBackseat().getStatus() == 1 || info.getBackseat().getStatus() == 11)) {
                String versionNo = "" + info.getVersion_no();
                if (info.getBackseat().getVersionNo().equals(versionNo)) {
                    isSeatBackDoing = true;
                }
            }

            // The same rule as for the back seat, applied to the fore seat: status 1 or 11 plus a
            // matching version string.
            boolean isSeatForeDoing = false;
            if (info.getForeseat() != null && (info.getForeseat().getStatus() == 1 || info.getForeseat().getStatus() == 11)) {
                String versionNo = "" + info.getVersion_no();
                if (info.getForeseat().getVersionNo().equals(versionNo)) {
                    isSeatForeDoing = true;
                }
            }
            if ("1".equals("1")) {
                if (isSeatBackDoing) {
                    viewHolder.wavePgViewHouz.setProgress(info.getBackseat().getProgress());
                    viewHolder.wavePgViewHouz.setVisibility(View.VISIBLE);
                }
            } else {
                if (isSeatForeDoing) {
                    viewHolder.wavePgViewQianz.setProgress(info.getForeseat().getProgress());
                    viewHolder.wavePgViewQianz.setVisibility(View.VISIBLE);
                }
            }


            // info is final so the listener keeps this row's bean. MainActivity.openDrawerlayout
            // receives the whole AppInfoBean.
            viewHolder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) (allAppsFragment.getActivity());
                    mainActivity.openDrawerlayout(info);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Throws if setData was given null, since the list is used without a check.
        return list.size();
    }

    /**
     * Empties the same list object passed to setData, then rebinds so the view shows no rows.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the row views found once in adapter_app_list_item. The two WaveView fields are the
     * wavepg_qianz and wavepg_houoz views that binding shows or hides.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAdapterRecommend;
        TextView tvAdapterRecommendName;
        TextView tvAdapterRecommendInfo;
        TextView btnAdapterRank;
        ProgressBar pbAdapterRank;
        ImageView ivStar1;
        ImageView ivStar2;
        ImageView ivStar3;
        ImageView ivStar4;
        ImageView ivStar5;
        WaveView wavePgViewQianz;
        WaveView wavePgViewHouz;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivAdapterRecommend = (ImageView) itemView.findViewById(R.id.iv_adapter_recommend);
            tvAdapterRecommendName = (TextView) itemView.findViewById(R.id.tv_adapter_recommend_name);
            tvAdapterRecommendInfo = (TextView) itemView.findViewById(R.id.tv_adapter_recommend_info);
            btnAdapterRank = (TextView) itemView.findViewById(R.id.btn_adapter_rank_download);
            pbAdapterRank = (ProgressBar) itemView.findViewById(R.id.pb_adapter_rank);
            ivStar1 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star1);
            ivStar2 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star2);
            ivStar3 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star3);
            ivStar4 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star4);
            ivStar5 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star5);
            wavePgViewQianz = (WaveView) itemView.findViewById(R.id.wavepg_qianz);
            wavePgViewHouz = (WaveView) itemView.findViewById(R.id.wavepg_houoz);
        }
    }
}
