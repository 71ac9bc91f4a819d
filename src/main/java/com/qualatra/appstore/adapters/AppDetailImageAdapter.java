/*
 * Shows a horizontal or vertical run of images in a RecyclerView, one row per URL string. setData
 * replaces the URL list and rebinds everything, and each bind passes that row's URL to
 * BaseGlideModule.displayImage.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseGlideModule;

import java.util.ArrayList;
import java.util.List;

public class AppDetailImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Starts as an empty list so getItemCount returns 0 before setData. setData must not be given
     * null, because getItemCount calls size() on this field without a check.
     */
    private List<String> urlList = new ArrayList<>();

    public AppDetailImageAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<String> urlList) {
        // Stores the caller's list itself, not a copy.
        this.urlList = urlList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_detail_image, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Loads the URL at this position into the row's image using the adapter's context. A
        // recycled holder gets its new image here on each bind.
        BaseGlideModule.displayImage(mContext, urlList.get(position), viewHolder.ivAdapterDetail);
    }

    @Override
    public int getItemCount() {
        return urlList.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAdapterDetail;
        FrameLayout app_detail_image;

        MyViewHolder(View itemView) {
            super(itemView);
            ivAdapterDetail = (ImageView) itemView.findViewById(R.id.iv_adapter_detail);
            app_detail_image = (FrameLayout) itemView.findViewById(R.id.app_detail_image);
        }
    }
}
