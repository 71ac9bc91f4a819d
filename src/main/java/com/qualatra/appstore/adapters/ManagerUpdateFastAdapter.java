/*
 * Shows DownloadInfo records as update rows, each with icon, name, size and one action label whose
 * text and tap handler depend on the download status and progress. setData copies the given
 * records into the adapter's own list and redraws every row. getData hands back that same internal
 * list, so edits made through it appear only after a notify call. setBinder supplies the
 * DownloadService binder that a completed row's install tap calls, so it has to be set before such
 * a tap. Rows use the adapter_install1 layout, which ManagerUpdatedAdapter also inflates.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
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
import com.qualatra.appstore.services.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class ManagerUpdateFastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Owned by the adapter: setData empties and refills it instead of keeping the caller's list,
     * so later changes to the caller's list do not reach the rows.
     */
    private List<DownloadInfo> mList = new ArrayList<>();
    /**
     * Read only when an install tap fires, not at bind time, so a binder set after the rows were
     * bound still reaches them.
     */
    DownloadService.DownloadBinder binder;


    public ManagerUpdateFastAdapter(Context context) {
        mContext = context;
    }

    public synchronized void setBinder(DownloadService.DownloadBinder binder) {
        this.binder = binder;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so every call re-runs the status logic in
     * onBindViewHolder for each visible item; an empty list clears the screen.
     */
    public void setData(List<DownloadInfo> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public synchronized List<DownloadInfo> getData() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_install1, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DownloadInfo downloadInfo = mList.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        BaseGlideModule.displayRoundImage(mContext,mList.get(position).getIconPath(),viewHolder.ivAdapterManagerImg,12);
        viewHolder.tvAdapterManagerName.setText(mList.get(position).getName());
        viewHolder.tvAdapterManagerSize.setText(mList.get(position).getShowSize());
        // Holders are recycled, so cancel and progress are hidden and the install handler is
        // cleared on every bind before the status branches decide what to show.
        viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
        viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
        viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(null);
        // status 2: downloading, status 4: finished
        if (downloadInfo != null && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
            viewHolder.pbAdapterManagerProgress.setVisibility(View.VISIBLE);
            viewHolder.btnAdapterManagerUpdateOrPause.setText("下载中");
            // The ring takes getShowProgress, while the raw getProgress and getMax values are
            // compared only in the non-downloading branch.
            viewHolder.pbAdapterManagerProgress.setProgress(downloadInfo.getShowProgress());
        } else {
            // Outside the downloading state, a row counts as finished only if progress has reached
            // max and the status is STATUS_COMPLETED. For example, progress 500 of max 500 with
            // STATUS_COMPLETED gets 安装 and the install handler. Progress 500 of 500 with another
            // status, or 200 of 500 with any status, gets 等待中 and no handler.
            if (downloadInfo.getProgress() == downloadInfo.getMax()) {
                if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_COMPLETED) {
                    viewHolder.btnAdapterManagerUpdateOrPause.setText("安装");
                    viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
                    viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
                    // The listener captures this row's record, so a tap installs the item bound
                    // here; a rebind first clears the listener and then sets one only for a new
                    // completed record.
                    viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            binder.threadInstall(downloadInfo);
                        }
                    });
                } else {
                    viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
                    viewHolder.btnAdapterManagerUpdateOrPause.setText("等待中");
                    viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
                }
            } else {
                viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
                viewHolder.btnAdapterManagerUpdateOrPause.setText("等待中");
                viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up each child view once, when the holder is created, so a bind only assigns values;
     * findViewById returns null for an id the inflated layout lacks.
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
