/*
 * Fills a ranked list of apps, one row per AppInfoBean, and turns each row's action button into
 * open, update, install or download depending on the installed version and the download service's
 * record. The host hands in the data through setData and the download service through setBinder.
 * onBindViewHolder then reads both: it looks up the installed PackageInfo through AppUtils, and
 * the matching DownloadInfo through the binder by package name and version number. Button clicks
 * pass DownloadInfo objects back to the binder to start a download or an install, and a tap on the
 * row asks the fragment's MainActivity to show the detail page. Each row shows the state read when
 * it was last bound, so it changes only after the adapter binds it again.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.qualatra.appstore.fragments.RankFragment;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RankSoaredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<AppInfoBean> mList = new ArrayList<>();
    /**
     * Used only to reach its activity when a row is tapped, so the fragment must be attached to a
     * MainActivity while the list is visible.
     */
    private RankFragment rankFragment;

    public RankSoaredAdapter(Context context, RankFragment fragment) {
        this.mContext = context;
        rankFragment = fragment;
    }

    /**
     * Must be called before the first row is bound, because onBindViewHolder calls getDownloadInfo
     * on this binder for every row and the button listeners keep using it.
     */
    public void setBinder(DownloadService.DownloadBinder binder) {
        this.binder = binder;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so getData returns that same list and
     * later changes to it appear on the next rebind. A null list would make getItemCount fail.
     */
    public void setData(List<AppInfoBean> list) {
        this.mList = list;

        notifyDataSetChanged();
    }

    public List<AppInfoBean> getData() {

        return mList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_rank_download, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AppInfoBean appInfo = mList.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;

        // The row tap builds a Bundle tagged APP_RANK with the app and version ids. The listener
        // closes over the bean bound here, so it opens the app this row showed at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("PAGE_TAG", "APP_RANK");
                bundle.putString("appId", appInfo.getApp_id());
                bundle.putString("app_v_id", appInfo.getApp_v_id());
                MainActivity activity = (MainActivity) rankFragment.getActivity();
                activity.showDetailFragment(bundle);
            }
        });

        // The first three positions show a badge image and clear the row background, while every
        // other row hides the badge and uses the common rounded background. Each branch sets both
        // views because holders are recycled: a holder moved from position 0 to position 5 must
        // lose its badge.
        if (position == 0) {
            holder.iv_adapter_rank_view.setVisibility(View.VISIBLE);
            holder.iv_adapter_rank_view.setBackgroundResource(R.drawable.ic_list_bg1);
            holder.ll_adapter_rank_view.setBackground(null);
        } else if (position == 1) {
            holder.iv_adapter_rank_view.setVisibility(View.VISIBLE);
            holder.iv_adapter_rank_view.setBackgroundResource(R.drawable.ic_list_bg2);
            holder.ll_adapter_rank_view.setBackground(null);

        } else if (position == 2) {
            holder.iv_adapter_rank_view.setVisibility(View.VISIBLE);
            holder.iv_adapter_rank_view.setBackgroundResource(R.drawable.ic_list_bg3);
            holder.ll_adapter_rank_view.setBackground(null);

        } else {
            holder.iv_adapter_rank_view.setVisibility(View.GONE);
            holder.ll_adapter_rank_view.setBackgroundResource(R.drawable.bg_common_corner);
        }

        //加载设置图片
        BaseGlideModule.displayRoundImage(mContext, appInfo.getIcon_path(), holder.iv_adapter_rank_img, 12.0F);
        // The addition happens before the string concatenation because the expression is evaluated
        // left to right, so position 9 shows 10, not 91.
        holder.tv_adapter_rank_number.setText(position + 1 + "");
        holder.tv_adapter_rank_name.setText(appInfo.getName());
        holder.tvAdapterRankInfo.setText(appInfo.getDescription());
        holder.tv_adapter_rank_size_count.setText(appInfo.getSize());
        setScore(holder, appInfo.getScore_avg());

        // A null PackageInfo means the package is not installed on the device, which sends the row
        // to the download branches below.
        PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(appInfo.getPackage_name());
        //已安装
        if (packageInfo != null) {

            // Installed but older: an installed versionCode of 3 against a store version_no of 5
            // offers an update, while 5 against 5, or 6 against 5, falls to the open branch.
            if (packageInfo.versionCode < appInfo.getVersion_no()) {
                // Looked up once at bind time, and both the update listener and the install check
                // below use this snapshot.
                DownloadInfo downloadInfo = binder.getDownloadInfo(appInfo.getPackage_name(), appInfo.getVersion_no());
                holder.btnAdapterRank.setVisibility(View.VISIBLE);
                holder.btnAdapterRank.setText("更新");
                holder.pbAdapterRank.setVisibility(View.GONE);

                holder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without a service record, a new DownloadInfo is built from the bean,
                        // with two zero int arguments and the current time from AppUtils, and
                        // handed to startDownload. Otherwise the existing record is started again.
                        if (downloadInfo == null) {
                            DownloadInfo downloadInfo1 = new DownloadInfo(appInfo.getApp_id(), appInfo.getApp_v_id(),
                                    appInfo.getIcon_path(), appInfo.getName(), appInfo.getSize(), appInfo.getPackage_name(),
                                    appInfo.getVersion_no(), appInfo.getApk_path(), appInfo.getMd5(), 0, 0, appInfo.getDescription(),
                                    AppUtils.getCurTime());

                            binder.startDownload(downloadInfo1);
                        } else {

                            binder.startDownload(downloadInfo);
                        }

                    }
                });

                //下载成功,并且没有安装
                if (downloadInfo != null && downloadInfo.getProgress() == downloadInfo.getMax() && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                    holder.btnAdapterRank.setVisibility(View.VISIBLE);
                    holder.btnAdapterRank.setText("安装");
                    holder.pbAdapterRank.setVisibility(View.GONE);

                    holder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            binder.threadInstall(downloadInfo);
                        }
                    });
                }

            } else {
                // Installed at the same or a newer version, so the button opens the installed
                // package through AppUtils.
                holder.btnAdapterRank.setVisibility(View.VISIBLE);
                holder.btnAdapterRank.setText("打开");
                holder.pbAdapterRank.setVisibility(View.GONE);

                holder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 三方打开
                        AppUtils.openApp(mContext, packageInfo.packageName);

                    }
                });

            }

        } else {
            // Same lookup as in the update branch, keyed by package name and store version number.
            DownloadInfo downloadInfo = binder.getDownloadInfo(appInfo.getPackage_name(), appInfo.getVersion_no());
            //检测下载列表里面是否包含
            if (downloadInfo != null) {
                //下载成功并安装
                if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                    holder.btnAdapterRank.setVisibility(View.VISIBLE);
                    holder.btnAdapterRank.setText("安装");
                    holder.pbAdapterRank.setVisibility(View.GONE);
                    holder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            binder.threadInstall(downloadInfo);
                        }
                    });
                    //下载中
                } else if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
                    // INVISIBLE rather than GONE keeps the button's space, so the progress bar
                    // takes its place without shifting the row. An invisible view does not receive
                    // taps, so no listener is set here.
                    holder.btnAdapterRank.setVisibility(View.INVISIBLE);
                    holder.pbAdapterRank.setVisibility(View.VISIBLE);
                    //其他状态，再次启动
                } else {
                    // Any other status starts the existing record again rather than building a new
                    // one.
                    holder.btnAdapterRank.setVisibility(View.VISIBLE);
                    holder.btnAdapterRank.setText("下载");
                    holder.pbAdapterRank.setVisibility(View.GONE);
                    holder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //启动下载
                            binder.startDownload(downloadInfo);
                        }
                    });
                }

                //没有在下载列表 那么启动下载功能
            } else {

                // The DownloadInfo is created at bind time, so the time taken from AppUtils is the
                // moment the row was bound, not the moment of the tap.
                DownloadInfo downloadInfo1 = new DownloadInfo(appInfo.getApp_id(), appInfo.getApp_v_id(),
                        appInfo.getIcon_path(), appInfo.getName(),
                        appInfo.getSize(), appInfo.getPackage_name(), appInfo.getVersion_no(),
                        appInfo.getApk_path(), appInfo.getMd5(), 0, 0, appInfo.getDescription(), AppUtils.getCurTime());

                holder.btnAdapterRank.setVisibility(View.VISIBLE);
                holder.btnAdapterRank.setText("下载");

                holder.pbAdapterRank.setVisibility(View.GONE);
                holder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        binder.startDownload(downloadInfo1);
                    }
                });

            }

        }

    }

    //设置分数底图
    private void setScore(MyViewHolder holder, int score) {
        // Fills stars from the left: a score of 3 gives stars 1 to 3 as ic_star3 and stars 4 and 5
        // as ic_star4. Any score outside 1 to 5, such as 0 or 7, falls to default and shows all
        // five as ic_star4.
        switch (score) {
            case 1:
                holder.ivStar1.setImageResource(R.drawable.ic_star3);
                holder.ivStar2.setImageResource(R.drawable.ic_star4);
                holder.ivStar3.setImageResource(R.drawable.ic_star4);
                holder.ivStar4.setImageResource(R.drawable.ic_star4);
                holder.ivStar5.setImageResource(R.drawable.ic_star4);
                break;
            case 2:
                holder.ivStar1.setImageResource(R.drawable.ic_star3);
                holder.ivStar2.setImageResource(R.drawable.ic_star3);
                holder.ivStar3.setImageResource(R.drawable.ic_star4);
                holder.ivStar4.setImageResource(R.drawable.ic_star4);
                holder.ivStar5.setImageResource(R.drawable.ic_star4);
                break;
            case 3:
                holder.ivStar1.setImageResource(R.drawable.ic_star3);
                holder.ivStar2.setImageResource(R.drawable.ic_star3);
                holder.ivStar3.setImageResource(R.drawable.ic_star3);
                holder.ivStar4.setImageResource(R.drawable.ic_star4);
                holder.ivStar5.setImageResource(R.drawable.ic_star4);
                break;
            case 4:
                holder.ivStar1.setImageResource(R.drawable.ic_star3);
                holder.ivStar2.setImageResource(R.drawable.ic_star3);
                holder.ivStar3.setImageResource(R.drawable.ic_star3);
                holder.ivStar4.setImageResource(R.drawable.ic_star3);
                holder.ivStar5.setImageResource(R.drawable.ic_star4);
                break;
            case 5:
                holder.ivStar1.setImageResource(R.drawable.ic_star3);
                holder.ivStar2.setImageResource(R.drawable.ic_star3);
                holder.ivStar3.setImageResource(R.drawable.ic_star3);
                holder.ivStar4.setImageResource(R.drawable.ic_star3);
                holder.ivStar5.setImageResource(R.drawable.ic_star3);
                break;
            default:
                holder.ivStar1.setImageResource(R.drawable.ic_star4);
                holder.ivStar2.setImageResource(R.drawable.ic_star4);
                holder.ivStar3.setImageResource(R.drawable.ic_star4);
                holder.ivStar4.setImageResource(R.drawable.ic_star4);
                holder.ivStar5.setImageResource(R.drawable.ic_star4);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Set by setBinder, then read on every bind and inside every download, update and install
     * listener.
     */
    DownloadService.DownloadBinder binder;
    RankFragment fragment;

    /**
     * Finds the row's views once per holder, so a rebind only updates them and does not search the
     * view tree again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_adapter_rank_view, iv_adapter_rank_img, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5;
        LinearLayout ll_adapter_rank_view;
        TextView tv_adapter_rank_number, tv_adapter_rank_name, tv_adapter_rank_size_count, tvAdapterRankInfo;
        TextView btnAdapterRank;
        ProgressBar pbAdapterRank;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The badge and its container use the layout ids iv_item_view and ll_item_view, not
            // the rank-prefixed ids used by the other fields.
            iv_adapter_rank_view = itemView.findViewById(R.id.iv_item_view);
            ll_adapter_rank_view = itemView.findViewById(R.id.ll_item_view);

            //加载
            iv_adapter_rank_img = itemView.findViewById(R.id.iv_adapter_rank_img);
            //参数
            tv_adapter_rank_number = itemView.findViewById(R.id.tv_adapter_rank_number);
            tv_adapter_rank_name = itemView.findViewById(R.id.tv_adapter_rank_name);
            tv_adapter_rank_size_count = itemView.findViewById(R.id.tv_adapter_rank_size_count);
            tvAdapterRankInfo = itemView.findViewById(R.id.tv_adapter_rank_info);
            btnAdapterRank = itemView.findViewById(R.id.btn_adapter_rank);
            pbAdapterRank = itemView.findViewById(R.id.pb_adapter_rank);
            ivStar1 = itemView.findViewById(R.id.iv_adapter_rank_star1);
            ivStar2 = itemView.findViewById(R.id.iv_adapter_rank_star2);
            ivStar3 = itemView.findViewById(R.id.iv_adapter_rank_star3);
            ivStar4 = itemView.findViewById(R.id.iv_adapter_rank_star4);
            ivStar5 = itemView.findViewById(R.id.iv_adapter_rank_star5);

        }
    }
}
