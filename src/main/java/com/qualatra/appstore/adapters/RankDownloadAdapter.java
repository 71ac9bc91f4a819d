/*
 * Renders the ranking list of AppInfoBean items, each with a rank number, a top-three background,
 * icon, name, description, size, a star score, a get button and two WaveView progress overlays. A
 * full bind resets both overlays to invisible. It may then reveal one from a local DownloadDB
 * record in the downloading state, and then from seat status carried on the bean itself. A partial
 * bind with payloads only pushes a new progress value into wavePgViewHouz, so a progress update
 * skips redoing the whole row. Row taps open the detail page, and button taps reach MainActivity
 * through the RankFragment given to the constructor.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.customviews.roundview.ViewStyleSetter;
import com.qualatra.appstore.customviews.wave.WaveView;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.fragments.RankFragment;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.CommonViewMethodUtil;

import java.util.ArrayList;
import java.util.List;

public class RankDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * setData replaces this reference instead of copying, so the adapter and the caller share one
     * list, and changes the caller makes need a notify call to show.
     */
    private List<AppInfoBean> mList = new ArrayList<>();
    /**
     * Read only at tap time, to reach the hosting activity for the get button.
     */
    private RankFragment rankFragment;
    DownloadService.DownloadBinder binder;
    public RankDownloadAdapter(Context context, RankFragment rankFragment) {
        mContext = context;
        this.rankFragment = rankFragment;

    }

    /**
     * Stores the binder exactly as given, null included, and writes a debug log line when it is
     * null.
     */
    public void setBinder(DownloadService.DownloadBinder downloadBinder) {
        if(downloadBinder == null)
        Log.d("ISSSSS1","downloadBinder IS NULL");
        binder = downloadBinder;
        if(binder == null)
            Log.d("ISSSSS2","BINDER IS NULL");
    }

    /**
     * A full refresh rebinds every row, which also recomputes the rank numbers and top-three
     * backgrounds from the positions.
     */
    public void setData(List<AppInfoBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<AppInfoBean> getData() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_rank_download, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppInfoBean info = mList.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // A new ViewStyleSetter wraps each wave view on every bind, and the setRound(12) calls are
        // skipped below API level 21.
        final ViewStyleSetter viewStyleSetterQianz = new ViewStyleSetter(viewHolder.wavePgViewQianz);
        if (Build.VERSION.SDK_INT >= 21) {
            viewStyleSetterQianz.setRound(12);
        }
        final ViewStyleSetter viewStyleSetterHouz = new ViewStyleSetter(viewHolder.wavePgViewHouz);
        if (Build.VERSION.SDK_INT >= 21) {
            viewStyleSetterHouz.setRound(12);
        }
        // The detail page receives PAGE_TAG, appId and app_v_id: MainActivity's detail tab, or
        // AppDetailActivity when the fragment is hosted by SearchActivity.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("PAGE_TAG", "APP_RANK");
                bundle.putString("appId", info.getApp_id());
                bundle.putString("app_v_id", info.getApp_v_id());
                MainActivity.showDetail(mContext, bundle);
            }
        });
        // Ranks are positional: the number shown is position + 1, so the first item reads 1, and
        // setRankItemBackground picks its background from the same index. Moving an item therefore
        // needs a rebind of the affected rows for both to follow.
        setRankItemBackground(position, viewHolder);
        BaseGlideModule.displayRoundImage(mContext, info.getIcon_path(), viewHolder.iv_adapter_rank_img, 12);
        viewHolder.tv_adapter_rank_number.setText((position + 1) + "");
        viewHolder.tv_adapter_rank_name.setText(info.getName());
        viewHolder.tvAdapterRankInfo.setText(info.getDescription());
        viewHolder.tv_adapter_rank_size_count.setText(info.getSize());
        CommonViewMethodUtil.setScore(viewHolder.ivStar1, viewHolder.ivStar2, viewHolder.ivStar3,
                viewHolder.ivStar4, viewHolder.ivStar5,info.getScore_avg());
        // A recycled holder may still show an overlay from its previous item, so both overlays are
        // hidden and the get button restored before any status check can reveal one.
        viewHolder.wavePgViewQianz.setVisibility(View.INVISIBLE);
        viewHolder.wavePgViewHouz.setVisibility(View.INVISIBLE);
        viewHolder.btnAdapterRank.setVisibility(View.VISIBLE);
        viewHolder.btnAdapterRank.setText(mContext.getResources().getString(R.string.app_seat_get_string));
        // The local record is looked up by package name and version on every bind; with no record,
        // or one not in STATUS_DOWNLOADING, this step leaves both overlays hidden.
        DownloadDB downloadDB = new DownloadDB();
        DownloadInfo downloadInfo = downloadDB.select(info.getPackage_name(), info.getVersion_no());
        if (downloadInfo != null) {
            // status 2: downloading
            if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
                if ("1".equals("1")) {
                    viewHolder.wavePgViewQianz.setProgress(downloadInfo.getShowProgress());
                    viewHolder.wavePgViewQianz.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.wavePgViewHouz.setProgress(downloadInfo.getShowProgress());
                    viewHolder.wavePgViewHouz.setVisibility(View.VISIBLE);
                }
            }
        }

        // Each seat flag starts false and is set only when that seat exists, its status is 1 or
        // 11, and its versionNo string equals this item's version number as text. For example, an
        // item version of 12 matches a seat versionNo of "12" but not "12.0".
        AppInfoBean.BackseatBean backseatBean = info.getBackseat();
        boolean isSeatBackDoing = false;
        boolean isSeatForeDoing = false;
        // seat status 1 or 11 with matching version: task in progress on that seat
        if (backseatBean != null &&
                (info.getBackseat().getStatus() == 1 ||
                        info.getBackseat().getStatus() == 11
                ) && info.getBackseat().getVersionNo().equals(info.getVersion_no() + "")) {
            isSeatBackDoing = true;
        }
        if (info.getForeseat() != null && (info.getForeseat().getStatus() == 1
                || info.getForeseat().getStatus() == 11
                ) && info.getForeseat().getVersionNo().equals(info.getVersion_no() + "")) {
            isSeatForeDoing = true;
        }
        if ("1".equals("1")) {
            if (isSeatBackDoing) {
                // The value shown comes from the seat bean's own progress, not from the DownloadDB
                // record used above.
                viewHolder.wavePgViewHouz.setProgress(info.getBackseat().getProgress());
                viewHolder.wavePgViewHouz.setVisibility(View.VISIBLE);
            }
        } else {
            if (isSeatForeDoing) {
                viewHolder.wavePgViewQianz.setProgress(info.getForeseat().getProgress());
                viewHolder.wavePgViewQianz.setVisibility(View.VISIBLE);
            }
        }

        // The get button passes the whole item to MainActivity.openDrawerlayout. The drawer is
        // MainActivity's, so in SearchActivity the button does nothing.
        viewHolder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankFragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) rankFragment.getActivity()).openDrawerlayout(info);
                }
            }
        });
    }

    /**
     * Receives the payloads queued by notifyItemChanged(position, payload). An empty list means a
     * full rebind, which the base class routes to the two-argument onBindViewHolder. Otherwise the
     * string form of each payload must parse as an int: Integer 45 becomes "45" and then progress
     * 45 on wavePgViewHouz. With several queued payloads the last one stays shown, and all other
     * row fields keep their earlier values.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        System.out.println(">>>>payloads" + payloads);
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);

        } else {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            for (Object payload : payloads) {
                viewHolder.wavePgViewHouz.setProgress(Integer.parseInt(String.valueOf(payload)));
                viewHolder.wavePgViewHouz.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Indexes 0, 1 and 2 each show iv_adapter_rank_view with its own drawable and hide the normal
     * background view; every later index does the reverse. Both views are set on every path, so a
     * recycled holder never keeps the wrong one.
     */
    private void setRankItemBackground(int position, MyViewHolder holder) {
        if (position == 0) {
            holder.iv_adapter_rank_view.setVisibility(View.VISIBLE);
            holder.iv_adapter_rank_view.setBackgroundResource(R.drawable.ic_list_bg1);
            holder.iv_adapter_item_normal_view.setVisibility(View.GONE);
        } else if (position == 1) {
            holder.iv_adapter_rank_view.setVisibility(View.VISIBLE);
            holder.iv_adapter_rank_view.setBackgroundResource(R.drawable.ic_list_bg2);
            holder.iv_adapter_item_normal_view.setVisibility(View.GONE);
        } else if (position == 2) {
            holder.iv_adapter_rank_view.setVisibility(View.VISIBLE);
            holder.iv_adapter_rank_view.setBackgroundResource(R.drawable.ic_list_bg3);
            holder.iv_adapter_item_normal_view.setVisibility(View.GONE);
        } else {
            holder.iv_adapter_rank_view.setVisibility(View.GONE);
            holder.iv_adapter_item_normal_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Child views are looked up once per holder so that a bind only assigns values;
     * wavePgViewQianz and wavePgViewHouz are the two overlays the bind logic switches between.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_adapter_rank_view;
        ImageView iv_adapter_item_normal_view;
        LinearLayout ll_adapter_rank_view;
        ImageView iv_adapter_rank_img;
        TextView tv_adapter_rank_number;
        TextView tv_adapter_rank_name;
        TextView tv_adapter_rank_size_count;
        TextView tvAdapterRankInfo;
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
            iv_adapter_rank_view = (ImageView) itemView.findViewById(R.id.iv_item_view);
            iv_adapter_item_normal_view = (ImageView) itemView.findViewById(R.id.iv_item_normal_view);
            wavePgViewQianz = (WaveView) itemView.findViewById(R.id.wavepg_qianz);
            wavePgViewHouz = (WaveView) itemView.findViewById(R.id.wavepg_houoz);
            ll_adapter_rank_view = (LinearLayout) itemView.findViewById(R.id.ll_item_view);
            iv_adapter_rank_img = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_img);
            tv_adapter_rank_number = (TextView) itemView.findViewById(R.id.tv_adapter_rank_number);
            tv_adapter_rank_name = (TextView) itemView.findViewById(R.id.tv_adapter_rank_name);
            tv_adapter_rank_size_count = (TextView) itemView.findViewById(R.id.tv_adapter_rank_size_count);
            tvAdapterRankInfo = (TextView) itemView.findViewById(R.id.tv_adapter_rank_info);
            btnAdapterRank = (TextView) itemView.findViewById(R.id.btn_adapter_rank);
            pbAdapterRank = (ProgressBar) itemView.findViewById(R.id.pb_adapter_rank);
            ivStar1 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star1);
            ivStar2 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star2);
            ivStar3 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star3);
            ivStar4 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star4);
            ivStar5 = (ImageView) itemView.findViewById(R.id.iv_adapter_rank_star5);
        }
    }
}
