/*
 * Lists apps with an update available and drives each row's download through the service binder.
 * setData keeps an entry when the package is not installed on the device or its installed
 * versionCode differs from the entry's version_no, and it keeps nothing while no binder has been
 * set. On each bind, the row asks the binder for an existing task matching the package name and
 * version. With none, it builds a new task from the app info and offers update; otherwise the
 * task's status picks pause and cancel, start and cancel, install, or update again. Every start
 * goes through startDownLoad, which stamps operator, seat and status on the task before handing it
 * to the binder.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.InstallAppInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ManagerUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cleared and refilled in place by setData, so the object returned by getData stays the same
     * across refreshes.
     */
    private List<InstallAppInfo> mList = new ArrayList<>();
    private Context mContext;
    /**
     * Used both while filtering in setData and on every bind, so it must be set before rows are
     * drawn.
     */
    DownloadService.DownloadBinder binder;

    public ManagerUpdateAdapter(Context context) {
        this.mContext = context;
    }

    public synchronized void setBinder(DownloadService.DownloadBinder binder) {
        this.binder = binder;
    }

    /**
     * Example: an entry with version_no 12 and an installed versionCode of 12 is skipped as
     * current, while 13, or a package that is not installed, is kept. Keys are used as package
     * names for the installed-package lookup, and rows follow the LinkedHashMap's insertion order.
     */
    public void setData(LinkedHashMap<String, InstallAppInfo> map) {
        mList.clear();
        // With no binder yet, the list stays empty and no rows show until setData is called again
        // after setBinder.
        if (binder != null) {
            for (String key : map.keySet()) {
                InstallAppInfo info = map.get(key);
                PackageInfo packageInfo = AppUtils.getPackageInfoByPackageName(key);
                if (packageInfo == null) {
                    mList.add(info);
                } else {

                    if (info.version_no == packageInfo.versionCode) {
                        continue;
                    } else {
                        mList.add(info);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public synchronized List<InstallAppInfo> getData() {
        return this.mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_install1, parent, false);
        MyViewHolder viewholder = new MyViewHolder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final InstallAppInfo item = mList.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        BaseGlideModule.displayRoundImage(mContext, item.icon_path, viewHolder.ivAdapterManagerImg, 12);
        viewHolder.tvAdapterManagerName.setText(item.name);
        viewHolder.tvAdapterManagerSize.setText(item.showSize);

        // The lookup is by package name and version number, so a task for another version of the
        // same app is not reused for this row.
        DownloadInfo downloadInfo = binder.getDownloadInfo(item.package_name, item.version_no);
        if (downloadInfo == null) {
            // This new task is held only by the click listener and reaches the service only when
            // update is pressed.
            downloadInfo = new DownloadInfo(item.app_id, item.version_id, item.icon_path,
                    item.name, item.showSize, item.package_name,item.version_no,item.apk_path,item.md5,0,0, item.description, AppUtils.getCurTime());
            viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
            viewHolder.btnAdapterManagerUpdateOrPause.setText("更新");

            // Each branch copies downloadInfo into its own final local because the anonymous
            // listener cannot capture a variable that is reassigned above.
            DownloadInfo finalDownloadInfo = downloadInfo;
            viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownLoad(finalDownloadInfo);
                }
            });
            // The cancel button and progress bar visibility is set per branch because recycled
            // rows keep whatever the previous task left.
            viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);

        } else {
            // Downloading or waiting tasks show progress and offer pause and cancel; both go
            // straight to the binder.
            if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING
                    || downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_WAIT) {
                //正在下载 & 等待下载 状态
                viewHolder.pbAdapterManagerProgress.setVisibility(View.VISIBLE);
                viewHolder.pbAdapterManagerProgress.setProgress(downloadInfo.getShowProgress());
                viewHolder.btnAdapterManagerUpdateOrPause.setText("暂停");

                DownloadInfo finalDownloadInfo1 = downloadInfo;
                viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        binder.pause(finalDownloadInfo1);
                    }
                });

                viewHolder.btnAdapterManagerCancel.setVisibility(View.VISIBLE);
                viewHolder.btnAdapterManagerCancel.setText("取消");

                DownloadInfo finalDownloadInfo2 = downloadInfo;
                viewHolder.btnAdapterManagerCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        binder.cancel(finalDownloadInfo2);
                    }
                });

            } else {
                // Paused tasks resume through startDownLoad, so operator, seat and status are
                // stamped again before the binder restarts them.
                if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_PAUSED) {
                    //暂停 未设置网络 状态
                    viewHolder.pbAdapterManagerProgress.setVisibility(View.VISIBLE);
                    viewHolder.pbAdapterManagerProgress.setProgress(downloadInfo.getShowProgress());
                    viewHolder.btnAdapterManagerUpdateOrPause.setText("开始");

                    DownloadInfo finalDownloadInfo3 = downloadInfo;
                    viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownLoad(finalDownloadInfo3);
                        }
                    });

                    viewHolder.btnAdapterManagerCancel.setVisibility(View.VISIBLE);
                    viewHolder.btnAdapterManagerCancel.setText("取消");

                    DownloadInfo finalDownloadInfo4 = downloadInfo;
                    viewHolder.btnAdapterManagerCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            binder.cancel(finalDownloadInfo4);
                        }
                    });

                } else {
                    //下载完成 & 未开始下载状态
                    if (downloadInfo.getDownloadStatus() != DownloadInfo.STATUS_UPDATE && downloadInfo.getProgress() == downloadInfo.getMax()) {
                        // This branch is reached only when the status is not STATUS_UPDATE and
                        // progress equals max. A completed task gets install and loses its cancel
                        // button and bar, while any other full-progress status offers update
                        // again.
                        if(downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED){
                            viewHolder.btnAdapterManagerUpdateOrPause.setVisibility(View.VISIBLE);
                            viewHolder.btnAdapterManagerUpdateOrPause.setText("安装");
                            viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
                            viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);

                            DownloadInfo finalDownloadInfo5 = downloadInfo;
                            viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Install uses the task the binder returned, not a new one
                                    // built from the app info.
                                    binder.threadInstall(finalDownloadInfo5);
                                }
                            });
                        }else {
                            viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
                            viewHolder.btnAdapterManagerUpdateOrPause.setText("更新");

                            DownloadInfo finalDownloadInfo6 = downloadInfo;
                            viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownLoad(finalDownloadInfo6);
                                }
                            });

                            viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
                        }

                    } else {
                        // Reached when the status is STATUS_UPDATE or progress differs from max,
                        // so a partial or reset task is offered as a fresh update.
                        viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
                        viewHolder.btnAdapterManagerUpdateOrPause.setText("更新");

                        DownloadInfo finalDownloadInfo7 = downloadInfo;
                        viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownLoad(finalDownloadInfo7);
                            }
                        });

                        viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    /**
     * Every start press passes through here, whether for a new, paused or reset task. It sets
     * operator and seat to 1 and status to the string "11" on the given task object, then calls
     * startDownload with that same object.
     */
    private void startDownLoad(DownloadInfo downloadInfo) {
        if ("1".equals("1")) {
            downloadInfo.setOperator(1);
            downloadInfo.setSeat(1);
        } else {
            downloadInfo.setOperator(2);
            downloadInfo.setSeat(2);
        }
        downloadInfo.setStatus("11");
        binder.startDownload(downloadInfo);
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    /**
     * Unlike the other manager rows, the progress view here is a CircleProgressBar, so the
     * layout's pb_adapter_manager must be that type or the cast fails.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout update_item;
        ImageView ivAdapterManagerImg;
        TextView tvAdapterManagerName;
        TextView tvAdapterManagerSize;
        CircleProgressBar pbAdapterManagerProgress;
        TextView btnAdapterManagerUpdateOrPause;
        TextView btnAdapterManagerCancel;

        public MyViewHolder(View itemView) {
            super(itemView);
            update_item = (ConstraintLayout) itemView.findViewById(R.id.update_item);
            ivAdapterManagerImg = (ImageView) itemView.findViewById(R.id.iv_adapter_manager_img);
            tvAdapterManagerName = (TextView) itemView.findViewById(R.id.tv_adapter_manager_name);
            tvAdapterManagerSize = (TextView) itemView.findViewById(R.id.tv_adapter_manager_size);
            pbAdapterManagerProgress = (CircleProgressBar) itemView.findViewById(R.id.pb_adapter_manager);
            btnAdapterManagerUpdateOrPause = (TextView) itemView.findViewById(R.id.btn_adapter_confirm);
            btnAdapterManagerCancel = (TextView) itemView.findViewById(R.id.btn_adapter_cancel);
        }
    }
}
