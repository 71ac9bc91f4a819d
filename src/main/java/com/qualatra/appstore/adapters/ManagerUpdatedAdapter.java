/*
 * Lists apps whose download has finished. Each row shows the icon, name and description, how many
 * days ago the app was downloaded, and an action that launches the installed app by package name.
 * It inflates the same adapter_install1 row as the update list, but every bind hides the progress
 * ring and the cancel label. setData copies records into the adapter's own list and redraws all
 * rows, and getData returns that internal list. daysBetween turns each record's download time into
 * a whole number of days before today.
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
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.diagnostic.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ManagerUpdatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<DownloadInfo> mList = new ArrayList<>();
    DownloadService.DownloadBinder binder;

    public ManagerUpdatedAdapter(Context context) {
        mContext = context;
    }



    public synchronized void setBinder(DownloadService.DownloadBinder binder) {
        this.binder = binder;
    }

    /**
     * The incoming records are copied into mList rather than kept by reference;
     * notifyDataSetChanged then rebinds every row, so each day count is recomputed against the
     * current date.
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
        viewHolder.tvAdapterManagerDescribe.setText(mList.get(position).getDescribe());
        // Starts as 今天 so the size slot still gets a label when the download time fails to parse;
        // the catch only logs the message.
        String date = "今天";
        try {
            int days = daysBetween(downloadInfo.getDownloadTime());
            // Zero days maps to 今天, and any other count maps to that count followed by 天前, so a
            // record downloaded three calendar days ago reads 3天前; a date after today gives a
            // negative count.
            date = days == 0?"今天":days+"天前";
        } catch (ParseException e) {
            L.d("ManagerUpdateAdapter",e.getMessage());
        }
        viewHolder.tvAdapterManagerSize.setText(date);
        viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
        viewHolder.btnAdapterManagerUpdateOrPause.setText("打开");
        // Each bind sets a fresh listener that captures this row's record, so a recycled holder
        // opens the package of the item it currently shows.
        viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openApp(mContext,downloadInfo.getPackageName());
            }
        });
        viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
    }

    //计算日期差
    public static int daysBetween(String bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(sdf.format(new Date())));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        long between_days = (time1-time2)/(1000*3600*24);
        // The long day count is turned into int through its decimal string; any count within int
        // range comes out unchanged.
        return Integer.parseInt(String.valueOf(between_days));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Makes the same child lookups as the update list, plus the description text that this adapter
     * fills on every bind.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout update_item;
        ImageView ivAdapterManagerImg;
        TextView tvAdapterManagerName;
        TextView tvAdapterManagerSize;
        CircleProgressBar pbAdapterManagerProgress;
        TextView btnAdapterManagerUpdateOrPause;
        TextView btnAdapterManagerCancel;
        TextView tvAdapterManagerDescribe;
        public MyViewHolder(View itemView) {
            super(itemView);
            update_item = (ConstraintLayout) itemView.findViewById(R.id.update_item);
            ivAdapterManagerImg = (ImageView) itemView.findViewById(R.id.iv_adapter_manager_img);
            tvAdapterManagerName = (TextView) itemView.findViewById(R.id.tv_adapter_manager_name);
            tvAdapterManagerSize = (TextView) itemView.findViewById(R.id.tv_adapter_manager_size);
            pbAdapterManagerProgress = (CircleProgressBar) itemView.findViewById(R.id.pb_adapter_manager);
            btnAdapterManagerUpdateOrPause = (TextView) itemView.findViewById(R.id.btn_adapter_confirm);
            btnAdapterManagerCancel = (TextView) itemView.findViewById(R.id.btn_adapter_cancel);
            tvAdapterManagerDescribe = (TextView)itemView.findViewById(R.id.tv_adapter_manager_describe);
        }
    }
}
