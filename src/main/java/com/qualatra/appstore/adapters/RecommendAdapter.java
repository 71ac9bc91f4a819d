/*
 * Shows a list of QualityAppInfo entries, each row with a rounded icon, a name and a description,
 * and opens the app's detail view through MainActivity.showDetail when a row is tapped. setData
 * replaces the list and asks the RecyclerView to rebind every row. onBindViewHolder reads the
 * row's entry by position and loads its icon with Glide.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.fragments.RecommendFragment;
import com.qualatra.appstore.models.QualityAppInfo;
import com.qualatra.appstore.utils.CornerTransform;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<QualityAppInfo> list = new ArrayList<>();
    private RecommendFragment recommendFragment;

    public RecommendAdapter(Context context,RecommendFragment recommendFragment) {
        this.mContext = context;
        this.recommendFragment = recommendFragment;
    }

    /**
     * Takes the caller's list without copying it. It must not be null, since getItemCount calls
     * size on it.
     */
    public void setData(List<QualityAppInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommend,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        // The listener reads the list field when tapped, using the position from bind time, so it
        // depends on rows being rebound after setData, which notifyDataSetChanged triggers.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("appId", list.get(position).app_id);
                bundle.putString("app_v_id", list.get(position).app_v_id);
                MainActivity.showDetail(mContext, bundle);
            }
        });
        // The corner radius is 12 dp converted to pixels for this device's density.
        CornerTransform transformation = new CornerTransform(mContext, dip2px(mContext,12));
        transformation.setExceptCorner(false, false, true, true);
        // The memory cache is skipped and disk caching is off, so every bind loads the icon from
        // its source again.
        Glide.with(mContext)
                .load(list.get(position).icon_path)
                .asBitmap().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).transform(transformation)
                .into(holder.ivAdapterRecommend);
        holder.tvAdapterRecommendName.setText(list.get(position).app_name);
        holder.tvAdapterRecommendInfo.setText(list.get(position).description);

    }

    //dp转换为像素
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 12 dp at
        // density 2.625 gives 31.5, plus 0.5 is 32.0, which becomes 32.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout recommend_item;
        ImageView ivAdapterRecommend;
        TextView tvAdapterRecommendName;
        TextView tvAdapterRecommendInfo;

        public MyViewHolder(View itemView) {
            super(itemView);

            recommend_item = itemView.findViewById(R.id.recommend_item);
            ivAdapterRecommend = itemView.findViewById(R.id.iv_adapter_recommend);
            tvAdapterRecommendName = itemView.findViewById(R.id.tv_adapter_recommend_name);
            tvAdapterRecommendInfo = itemView.findViewById(R.id.tv_adapter_recommend_info);
        }
    }

}
