/*
 * Lists the download service's tasks as rows and turns each row's two buttons into calls on the
 * service binder. setData copies the map's values, in the map's iteration order, into the list the
 * rows read. It then redraws and asks the host activity to show either an empty-state message or
 * the content. onBindViewHolder picks each row's label and action from the task's status and
 * progress: pause while downloading or waiting, start when paused or unfinished, and install once
 * progress reaches 100. Delete presses go to the registered listener with the row position, while
 * pause, start and install presses call the binder directly, so setBinder must be called before
 * any of them.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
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
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManagerDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows read this list by position. setData refills it in place rather than replacing it, so
     * anything holding the result of getData keeps the same object.
     */
    private List<DownloadInfo> mList = new ArrayList<>();
    private Context mContext;
    private LinkedHashMap<String, DownloadInfo> clearMap = new LinkedHashMap<>();

    DownloadService.DownloadBinder binder;//下载后台服务

    public void setBinder(DownloadService.DownloadBinder binder) {
        this.binder = binder;
    }

    /**
     * The context inflates rows and loads icons, and setData casts it to BaseActivity, so it must
     * be one.
     */
    public ManagerDownloadAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Synchronized together with getData so a refill and a read on the same adapter do not
     * interleave. Each call clears the list first, so the map must hold every task to show, not
     * just the changed ones.
     */
    public synchronized void setData(Map<String, DownloadInfo> map) {
        this.mList.clear();
        for (String key : map.keySet()) {
            Log.i("zzz", key + "--- status: " + map.get(key).getDownloadStatus());
            this.mList.add(map.get(key));
        }
        notifyDataSetChanged();
        // An empty map leaves zero rows and switches the host activity to its "no apps
        // downloading" message instead of the list.
        if (mList.size() == 0){
          ((BaseActivity)mContext).showNoDownload("没有应用正在下载");
        }else {
          ((BaseActivity)mContext).showContentView();
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after the adapter is
     * notified.
     */
    public synchronized List<DownloadInfo> getData() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_install, parent, false);
        MyViewHolder viewholder = new MyViewHolder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes mList directly, so it matches the list as of the last
        // notifyDataSetChanged.
        final DownloadInfo info = mList.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;

        Log.d("zzz", info.getPackageName() + "---" + info.getShowProgress());
        BaseGlideModule.displayRoundImage(mContext, info.getIconPath(), viewHolder.ivAdapterManagerImg, 12);
        viewHolder.tvAdapterManagerName.setText(info.getName());
        viewHolder.tvAdapterManagerSize.setText(info.getShowSize());

        if (info.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
            viewHolder.btnAdapterManagerUpdateOrPause.setText("安装");
        }

        // Status decides the row. Downloading or waiting shows progress with pause, paused shows
        // progress with start, and any other status hides the bar and offers install or start
        // depending on progress. Each branch sets both buttons' text and listener because recycled
        // rows would otherwise keep a previous task's actions.
        if (info.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING
                || info.getDownloadStatus() == DownloadInfo.STATUS_WAIT) {
            //正在下载 & 等待下载 状态
            viewHolder.pbAdapterManagerProgress.setVisibility(View.VISIBLE);
            viewHolder.pbAdapterManagerProgress.setProgress(info.getShowProgress());
            viewHolder.btnAdapterManagerUpdateOrPause.setText("暂停");
            viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.pause(info);
                }
            });
            viewHolder.btnAdapterManagerCancel.setText("删除");
            viewHolder.btnAdapterManagerCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter removes nothing itself; the listener receives the position
                    // captured at bind time and decides what to do with it.
                    if (mListener != null)
                        mListener.onItemDelete(position);
                }
            });
        } else {
            // Paused tasks keep their partial progress visible and resume through the same
            // startDownload call used for new downloads.
            if (info.getDownloadStatus() == DownloadInfo.STATUS_PAUSED) {
                //暂停 未设置网络 状态
                viewHolder.pbAdapterManagerProgress.setVisibility(View.VISIBLE);
                viewHolder.pbAdapterManagerProgress.setProgress(info.getShowProgress());
                viewHolder.btnAdapterManagerUpdateOrPause.setText("开始");
                viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        binder.startDownload(info);
                    }
                });
                viewHolder.btnAdapterManagerCancel.setText("删除");
                viewHolder.btnAdapterManagerCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onItemDelete(position);
                    }
                });
            } else {
                //下载完成 & 未开始下载状态
                viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
                viewHolder.btnAdapterManagerCancel.setText("删除");

                viewHolder.btnAdapterManagerCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onItemDelete(position);
                    }
                });

                // Only an exact progress of 100 counts as finished here. For example, a task at 99
                // gets start rather than install.
                if (info.getShowProgress() == 100) {
                    //开始安装
                    viewHolder.btnAdapterManagerUpdateOrPause.setText("安装");
                    viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // threadInstall is called with the same DownloadInfo object the row
                            // was bound with.
                            binder.threadInstall(info);
                        }
                    });
                } else {
                    viewHolder.btnAdapterManagerUpdateOrPause.setText("开始");
                    viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            binder.startDownload(info);
                        }
                    });
                }


            }
        }
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    /**
     * Null until setOnItemClickListener is called; until then delete presses do nothing.
     */
    private OnItemDeleteListener mListener;

    public void setOnItemClickListener(OnItemDeleteListener listener) {
        this.mListener = listener;
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    /**
     * Caches the row's views once per inflation so binding does not repeat findViewById. The
     * confirm id carries the pause, start or install action and the cancel id carries delete.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout download_item;
        ImageView ivAdapterManagerImg;
        TextView tvAdapterManagerName;
        TextView tvAdapterManagerSize;
        ProgressBar pbAdapterManagerProgress;
        TextView btnAdapterManagerUpdateOrPause;
        TextView btnAdapterManagerCancel;

        public MyViewHolder(View itemView) {
            super(itemView);
            download_item = (ConstraintLayout) itemView.findViewById(R.id.download_item);
            ivAdapterManagerImg = (ImageView) itemView.findViewById(R.id.iv_adapter_manager_img);
            tvAdapterManagerName = (TextView) itemView.findViewById(R.id.tv_adapter_manager_name);
            tvAdapterManagerSize = (TextView) itemView.findViewById(R.id.tv_adapter_manager_size);
            pbAdapterManagerProgress = (ProgressBar) itemView.findViewById(R.id.pb_adapter_manager);
            btnAdapterManagerUpdateOrPause = (TextView) itemView.findViewById(R.id.btn_adapter_confirm);
            btnAdapterManagerCancel = (TextView) itemView.findViewById(R.id.btn_adapter_cancel);
        }
    }
}
