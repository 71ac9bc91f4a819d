/*
 * Builds a vertical list of app categories in which each row holds the category name and its own
 * horizontal RecyclerView of apps. The outer adapter binds one CategoryLiistBean.DataBean per row
 * and gives that row's nested list a ChildAdapter holding the category's apps. ChildAdapter then
 * binds each app with a rounded Glide icon, its name and its description, and opens its detail
 * view on tap. A recycled row keeps its ChildAdapter, which is refilled rather than created again.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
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
import com.qualatra.appstore.bean.CategoryLiistBean;
import com.qualatra.appstore.fragments.RecommendFragment;
import com.qualatra.appstore.utils.CornerTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 对推荐的部分，全部分类显示
 */
public class RecommendAllTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Replaced as a whole by setData. getItemCount calls size on it, so it must not be null.
     */
    private List<CategoryLiistBean.DataBean> list = new ArrayList<>();
    private RecommendFragment recommendFragment;

    public RecommendAllTypeAdapter(Context context, RecommendFragment recommendFragment) {
        this.mContext = context;
        this.recommendFragment = recommendFragment;
    }

    public void setData(List<CategoryLiistBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(com.qualatra.appstore.R.layout.adapter_recommend_title, viewGroup, false);
        return new MyTitleViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyTitleViewHolder viewHolder = (MyTitleViewHolder) holder;
        CategoryLiistBean.DataBean dataBean = list.get(position);
        viewHolder.tvAdapterRecommendTitle.setText(dataBean.getName());
        //初始化孩子列表
        ChildAdapter childAdapter = (ChildAdapter) ((MyTitleViewHolder) holder).rvAdapterRecommondContent.getAdapter();
        if (childAdapter == null) {
            // A horizontal layout with auto measure lets the nested list size itself to its
            // content inside the outer row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            ((MyTitleViewHolder) holder).rvAdapterRecommondContent.setLayoutManager(layoutManager);
            ((MyTitleViewHolder) holder).rvAdapterRecommondContent.setAdapter(new ChildAdapter(dataBean.getApps(), position));
        } else {
            // ChildAdapter.setData does not notify by itself, so the notify call that follows is
            // what makes a recycled row show the new category's apps.
            childAdapter.setData(dataBean.getApps());
            childAdapter.notifyDataSetChanged();
        }
    }

    private class MyTitleViewHolder extends RecyclerView.ViewHolder {

        TextView tvAdapterRecommendTitle;//分类名字
        RecyclerView rvAdapterRecommondContent; //每一行里面的内容Rv

        public MyTitleViewHolder(View itemView) {
            super(itemView);
            tvAdapterRecommendTitle = (TextView) itemView.findViewById(com.qualatra.appstore.R.id.adapter_recommend_title_tv);
            rvAdapterRecommondContent = itemView.findViewById(com.qualatra.appstore.R.id.adapter_recommend_content_rv);
        }
    }


    /**
     * 初始化第二个RecyclerView
     * parentIndex为大的Recycler的position位置
     */
    public class ChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CategoryLiistBean.DataBean.AppsBean> childList;
        /**
         * Assigned only in the constructor. The refill path in the outer onBindViewHolder changes
         * the list but not this value.
         */
        public int parentIndex;

        public ChildAdapter(List<CategoryLiistBean.DataBean.AppsBean> childList, int parentIndex) {
            this.childList = childList;
            this.parentIndex = parentIndex;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommend, viewGroup, false);
            return new MyViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CategoryLiistBean.DataBean.AppsBean dataBean = childList.get(position);
            MyViewHolder viewHolder = (MyViewHolder) holder;
            // The listener captures the bean bound here, so it opens the app shown at bind time:
            // MainActivity's detail tab, or AppDetailActivity when hosted by SearchActivity.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("appId", dataBean.getApp_id());
                    bundle.putString("app_v_id", dataBean.getApp_v_id());
                    MainActivity.showDetail(mContext, bundle);

                }
            });
            // Uses the same 12 dp radius, uncached Glide load and adapter_recommend layout as the
            // top-level recommend rows.
            CornerTransform transformation = new CornerTransform(mContext, dip2px(mContext, 12));
            transformation.setExceptCorner(false, false, true, true);
            Glide.with(mContext)
                    .load(dataBean.getIcon_path())
                    .asBitmap().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).transform(transformation)
                    .into(viewHolder.ivAdapterRecommend);
            viewHolder.tvAdapterRecommendName.setText(dataBean.getApp_name());
            viewHolder.tvAdapterRecommendInfo.setText(dataBean.getDescription());

        }

        @Override
        public int getItemCount() {
            // A category whose app list is null shows no items instead of failing.
            return childList == null ? 0 : childList.size();
        }

        /**
         * Only swaps the list, so the caller must call notifyDataSetChanged afterwards.
         */
        public void setData(List<CategoryLiistBean.DataBean.AppsBean> list) {
            this.childList = list;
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

    //dp转换为像素
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as RecommendAdapter.dip2px: 12 dp at density 3.0 gives 36.0, and adding
        // 0.5 then truncating still gives 36.
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
