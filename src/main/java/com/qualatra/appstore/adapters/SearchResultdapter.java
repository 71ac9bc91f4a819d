/*
 * Shows search results as ranked app rows with icon, name, description, size and a five-star
 * score, and picks each row's action button from the app's install and download state. Each bind
 * first resets the row to a plain get button, then asks AppUtils whether the package is installed.
 * When a DownloadService binder has been set through setBinder, it also asks the binder for any
 * download record of that package and version. The button then installs, downloads, updates or
 * opens the app, and starting a download or install goes back through the same binder. Tapping the
 * row body opens the detail view with the app id.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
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
import com.qualatra.appstore.customviews.wave.WaveView;
import com.qualatra.appstore.fragments.SearchFragment;
import com.qualatra.appstore.models.BillboardAppInfo;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.CommonViewMethodUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private SearchFragment mSearchFragment;
    private List<BillboardAppInfo> mList = new ArrayList<>();
    /**
     * While this is null, rows for apps that are not installed keep the default get button with no
     * click action. An installed app with a newer version on offer shows open instead of update.
     */
    DownloadService.DownloadBinder binder;

    /**
     * Logs when the incoming binder or the one already held is null, then replaces it. It does not
     * call notifyDataSetChanged, so rows already bound keep their buttons until they are bound
     * again.
     */
    public void setBinder(DownloadService.DownloadBinder binder) {
        if (binder == null) {
            Log.d("ISSSSS1", "downloadBinder IS NULL");
        }
        if (this.binder == null) {
            Log.d("ISSSSS1", "binder IS NULL");
        }
        this.binder = binder;
        if (this.binder == null) {
            Log.d("ISSSSS2", "BINDER IS NULL");
        }
    }

    public SearchResultdapter(Context mContext, SearchFragment searchFragment) {
        this.mContext = mContext;
        this.mSearchFragment = searchFragment;
    }


    /**
     * Clears the adapter's own list and copies the given items into it, so the caller can keep
     * changing its list without affecting the rows until setData runs again.
     */
    public void setData(List<BillboardAppInfo> list) {
        this.mList.clear();
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy. Changing it without a notify call leaves the
     * rows out of step with the data.
     */
    public List<BillboardAppInfo> getData() {
        return this.mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_rank_download, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BillboardAppInfo info = mList.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;

        // The row tap is set on every bind, independent of the button, so it works whether or not
        // a binder exists.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("appId", info.app_id);
                MainActivity.showDetail(mContext, bundle);
            }
        });

        // Each bind starts by putting the recycled views back to a default state: marker and wave
        // views hidden, get button visible with no listener, progress bar hidden. This keeps
        // anything from the row's previous app from carrying over.
        viewHolder.iv_adapter_rank_view.setVisibility(View.GONE);

        BaseGlideModule.displayRoundImage(mContext, info.icon_path, viewHolder.iv_adapter_rank_img, 12);
        // The rank shown is one-based: position 0 displays 1, and position 9 displays 10.
        viewHolder.tv_adapter_rank_number.setText(position + 1 + "");
        viewHolder.tv_adapter_rank_name.setText(info.name);
        viewHolder.tvAdapterRankInfo.setText(info.description);
        viewHolder.tv_adapter_rank_size_count.setText(info.showSize);

        CommonViewMethodUtil.setScore(viewHolder.ivStar1, viewHolder.ivStar2, viewHolder.ivStar3, viewHolder.ivStar4, viewHolder.ivStar5, info.score_avg);
        viewHolder.wavePgViewQianz.setVisibility(View.GONE);
        viewHolder.wavePgViewHouz.setVisibility(View.GONE);
        viewHolder.btnAdapterRank.setVisibility(View.VISIBLE);
        viewHolder.btnAdapterRank.setText(mContext.getResources().getString(R.string.app_seat_get_string));
        viewHolder.btnAdapterRank.setOnClickListener(null);
        viewHolder.pbAdapterRank.setVisibility(View.GONE);
        //进度对象，不管下载与否都需要获取该对象，参作为button的借口监听所需参数
        final DownloadInfo downloadInfo;

        // Operator and seat start at 1 and are copied into final locals so the anonymous click
        // listeners below can capture them. Each listener writes them onto the DownloadInfo just
        // before calling startDownload.
        int operator = 1;
        int seat = 1;
        if (!"1".equals("1")) {
            operator = 2;
            seat = 2;
        }
        final int finalOperator = operator;
        final int finalSeat = seat;
        // The code treats a null PackageInfo as not installed. A non-null one supplies the
        // installed versionCode and packageName used below.
        final PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(info.package_name);
        if (packageInfo == null) {
            if (binder != null) {
                // Looks up an existing download record by package name and version number. A null
                // result falls through to building a fresh record.
                downloadInfo = binder.getDownloadInfo(info.package_name, info.version_no);
                if (downloadInfo != null) {
                    if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                        //安装
                        viewHolder.btnAdapterRank.setText("安装");
                        viewHolder.pbAdapterRank.setVisibility(View.GONE);
                        viewHolder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                binder.threadInstall(downloadInfo);
                            }
                        });
                    } else if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
                        //按钮影藏，进度条显示
                        viewHolder.btnAdapterRank.setVisibility(View.INVISIBLE);
                        viewHolder.pbAdapterRank.setVisibility(View.VISIBLE);
                    } else {
                        //可下载
                        viewHolder.btnAdapterRank.setText("下载");
                        viewHolder.pbAdapterRank.setVisibility(View.GONE);
                        // Any status other than completed or downloading reuses the existing
                        // record, stamping operator, seat and status "1" on it before
                        // startDownload.
                        viewHolder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadInfo.setOperator(finalOperator);
                                downloadInfo.setSeat(finalSeat);
                                downloadInfo.setStatus("1");
                                binder.startDownload(downloadInfo);
                            }
                        });
                    }
                } else {

                    // With no record yet, a new DownloadInfo is built at bind time from the search
                    // result's fields plus the current time from AppUtils. It is started only if
                    // the button is tapped.
                    final DownloadInfo downloadInfo1 = new DownloadInfo(info.app_id, info.app_v_id, info.icon_path, info.name, info.showSize, info.package_name, info.version_no, info.apk_path, info.md5, 0, 0, info.description, AppUtils.getCurTime());
                    viewHolder.btnAdapterRank.setText("下载");
                    viewHolder.pbAdapterRank.setVisibility(View.GONE);
                    viewHolder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadInfo1.setOperator(finalOperator);
                            downloadInfo1.setSeat(finalSeat);
                            downloadInfo1.setStatus("1");
                            binder.startDownload(downloadInfo1);
                        }
                    });
                }
            }
        } else {
            // Update is offered only when the installed versionCode is lower than the listed
            // version_no and a binder exists. For example, installed 3 with listed 5 shows update,
            // while installed 5 or 6 falls through to open.
            if (packageInfo.versionCode < info.version_no && binder != null) {
                // 更新处理
                downloadInfo = binder.getDownloadInfo(info.package_name, info.version_no);
                viewHolder.btnAdapterRank.setText("更新");
                viewHolder.pbAdapterRank.setVisibility(View.GONE);
                viewHolder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record was read at bind time. If none existed then, the tap builds a
                        // fresh one. Either way the status written is "11", not the "1" used for a
                        // first download.
                        if (downloadInfo == null) {
                            DownloadInfo dwInfo = new DownloadInfo(info.app_id, info.app_v_id, info.icon_path, info.name, info.showSize, info.package_name, info.version_no, info.apk_path, info.md5, 0, 0, info.description, AppUtils.getCurTime());
                            dwInfo.setOperator(finalOperator);
                            dwInfo.setSeat(finalSeat);
                            dwInfo.setStatus("11");
                            binder.startDownload(dwInfo);
                        } else {
                            downloadInfo.setOperator(finalOperator);
                            downloadInfo.setSeat(finalSeat);
                            downloadInfo.setStatus("11");
                            binder.startDownload(downloadInfo);
                        }
                    }
                });
                // This is checked after the update listener is set, so a finished update download
                // overrides it: the label becomes install and the listener is replaced. It
                // requires progress equal to max as well as completed status.
                if (downloadInfo != null && downloadInfo.getProgress() == downloadInfo.getMax() && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                    viewHolder.btnAdapterRank.setText("安装");
                    viewHolder.pbAdapterRank.setVisibility(View.GONE);
                    viewHolder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            binder.threadInstall(downloadInfo);
                        }
                    });
                }
            } else {
                // Reached when the installed version is not older than the listed one, or when it
                // is older but no binder is set. Tapping launches the installed package by its own
                // packageName.
                viewHolder.btnAdapterRank.setText("打开");
                viewHolder.pbAdapterRank.setVisibility(View.GONE);
                viewHolder.btnAdapterRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openApp(mContext, packageInfo.packageName);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the views of one adapter_rank_download row, looked up once per inflated view so each
     * bind avoids repeated findViewById calls.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_adapter_rank_view;
        ImageView iv_adapter_rank_img;
        TextView tv_adapter_rank_number;
        TextView tv_adapter_rank_name;
        TextView tv_adapter_rank_size_count;
        WaveView wavePgViewQianz;
        WaveView wavePgViewHouz;
        TextView tvAdapterRankInfo;
        TextView btnAdapterRank;
        ProgressBar pbAdapterRank;
        ImageView ivStar1;
        ImageView ivStar2;
        ImageView ivStar3;
        ImageView ivStar4;
        ImageView ivStar5;
        ConstraintLayout cl_manage;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_adapter_rank_view = itemView.findViewById(R.id.iv_item_view);
            iv_adapter_rank_img = itemView.findViewById(R.id.iv_adapter_rank_img);
            tv_adapter_rank_number = itemView.findViewById(R.id.tv_adapter_rank_number);
            tv_adapter_rank_name = itemView.findViewById(R.id.tv_adapter_rank_name);
            tv_adapter_rank_size_count = itemView.findViewById(R.id.tv_adapter_rank_size_count);
            wavePgViewQianz = itemView.findViewById(R.id.wavepg_qianz);
            wavePgViewHouz = itemView.findViewById(R.id.wavepg_houoz);
            tvAdapterRankInfo = itemView.findViewById(R.id.tv_adapter_rank_info);
            btnAdapterRank = itemView.findViewById(R.id.btn_adapter_rank);
            pbAdapterRank = (ProgressBar) itemView.findViewById(R.id.pb_adapter_rank);
            ivStar1 = itemView.findViewById(R.id.iv_adapter_rank_star1);
            ivStar2 = itemView.findViewById(R.id.iv_adapter_rank_star2);
            ivStar3 = itemView.findViewById(R.id.iv_adapter_rank_star3);
            ivStar4 = itemView.findViewById(R.id.iv_adapter_rank_star4);
            ivStar5 = itemView.findViewById(R.id.iv_adapter_rank_star5);
        }
    }
}
