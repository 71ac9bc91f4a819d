/*
 * RecyclerView adapter that shows a list of MessageInfoBean items, one row each with a rounded
 * icon loaded through BaseGlideModule and the name. setData replaces the list and redraws every
 * row. onCreateViewHolder only creates MyViewHolder, which onBindViewHolder relies on when it
 * casts.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.bean.MessageInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps a cloud install put on this seat, each with its icon and name.
 */
public class YunInstallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so getItemCount is 0 before setData is called.
     */
    private List<MessageInfoBean> list = new ArrayList<>();

    public YunInstallAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<MessageInfoBean> list) {
        // The list is kept by reference, not copied; it must not be null, since getItemCount calls
        // size on it.
        this.list = list;
        // Redraws every row, since no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_yun_install, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates no other holder type.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        MessageInfoBean info = list.get(position);
        BaseGlideModule.displayRoundImage(mContext, info.getIcon_path(), viewHolder.ivIcon, 12);
        viewHolder.tvName.setText(info.getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        MyViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding a recycled row does not search the
            // layout again.
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_adapter_yun_install_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_adapter_yun_install_name);
        }
    }
}
