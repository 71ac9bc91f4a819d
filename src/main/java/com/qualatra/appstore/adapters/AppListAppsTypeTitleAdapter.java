/*
 * Shows a row of app type titles with one selected title marked by an indicator image.
 * selectPosition holds the selection index. Each bind shows the indicator only at that index. A
 * title click moves the selection, reports the index to the registered OnAppTypeItemClick if there
 * is one, and rebinds every row.
 */
package com.qualatra.appstore.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatra.appstore.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAppsTypeTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<String> list = new ArrayList<>();
    /**
     * Index of the marked title, starting at the first one. setData does not reset it, so after
     * new data the mark stays at the same index, or appears nowhere if the new list is shorter.
     */
    private int selectPosition = 0;

    public AppListAppsTypeTitleAdapter(Context context) {
        mContext = context;
    }

    public OnAppTypeItemClick getOnAppTypeItemClick() {
        return onAppTypeItemClick;
    }

    public void setOnAppTypeItemClick(OnAppTypeItemClick onAppTypeItemClick) {
        this.onAppTypeItemClick = onAppTypeItemClick;
    }

    private OnAppTypeItemClick onAppTypeItemClick;

    public void setData(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_app_type_title_item, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;

        // Both branches set the visibility, because a recycled holder may still show the indicator
        // from another position.
        if (selectPosition == position) {
            viewHolder.ivAdapterAppTypeTitle.setVisibility(View.VISIBLE);

        } else {
            viewHolder.ivAdapterAppTypeTitle.setVisibility(View.INVISIBLE);
        }
        viewHolder.tvAdapterAppTypeTitle.setText(list.get(position));
        // Only the title text is clickable, not the whole row.
        viewHolder.tvAdapterAppTypeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition = position;
                if (onAppTypeItemClick != null) {
                    onAppTypeItemClick.onAppTypeClick(position);
                }
                // A full rebind is needed so the previously marked row hides its indicator, not
                // only the newly clicked one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Called when an app type title is clicked
    public interface OnAppTypeItemClick {
        /**
         * position is the index captured when the clicked row was last bound, the same value
         * stored in selectPosition.
         */
        void onAppTypeClick(int position);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAdapterAppTypeTitle;
        ImageView ivAdapterAppTypeTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvAdapterAppTypeTitle = (TextView) itemView.findViewById(R.id.tv_adapter_app_type_title);
            ivAdapterAppTypeTitle = (ImageView) itemView.findViewById(R.id.iv_adapter_app_type_title);
        }
    }
}
