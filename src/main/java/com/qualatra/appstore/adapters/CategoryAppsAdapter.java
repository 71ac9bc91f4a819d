package com.qualatra.appstore.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.AppDetailActivity;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.models.QualityAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One category row of AllAppsActivity: a card per app with icon, name and description. Tapping a
 * card opens AppDetailActivity with the app's appId and app_v_id. The ten category adapters
 * differ only in their name.
 */
public class CategoryAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<QualityAppInfo> list = new ArrayList<>();

    public CategoryAppsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<QualityAppInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommend, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final QualityAppInfo info = list.get(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AppDetailActivity.class);
                intent.putExtra("appId", info.app_id);
                intent.putExtra("app_v_id", info.app_v_id);
                mContext.startActivity(intent);
            }
        });
        BaseGlideModule.displayRoundImage(mContext, info.icon_path, viewHolder.ivIcon, 12);
        viewHolder.tvName.setText(info.app_name);
        viewHolder.tvInfo.setText(info.description);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvInfo;

        MyViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_adapter_recommend);
            tvName = (TextView) itemView.findViewById(R.id.tv_adapter_recommend_name);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_adapter_recommend_info);
        }
    }
}
