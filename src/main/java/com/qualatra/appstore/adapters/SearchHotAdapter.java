/*
 * Lists hot search apps by name, using the same adapter_search row layout as the suggestion list.
 * Tapping a row packs that app's app_id and app_v_id into a Bundle and passes it to
 * MainActivity.showDetail to open the app's detail view. Data arrives only through setData, which
 * replaces the list and redraws every row.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.fragments.SearchFragment;
import com.qualatra.appstore.models.SearchHotAppInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private SearchFragment mSearchFragment;
    private List<SearchHotAppInfo> hotAppList = new ArrayList<>();

    public SearchHotAdapter(Context context, SearchFragment searchFragment) {
        this.mContext = context;
        this.mSearchFragment = searchFragment;
    }


    /**
     * Stores the caller's list directly rather than copying it, so a later change to that list is
     * seen on the next bind.
     */
    public void setData(List<SearchHotAppInfo> hotAppList) {
        this.hotAppList = hotAppList;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_search, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // The listener reads hotAppList at the position captured when the row was bound. It
        // therefore sends the ids of whichever app was at that index at the last bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen receives both appId and app_v_id from this list, while the
                // search result list sends only appId.
                bundle.putString("appId", hotAppList.get(position).app_id);
                bundle.putString("app_v_id", hotAppList.get(position).app_v_id);
                MainActivity.showDetail(mContext, bundle);
            }
        });
        viewHolder.tvAdapter.setText(hotAppList.get(position).app_name);
    }

    @Override
    public int getItemCount() {
        return hotAppList.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAdapter;

        MyViewHolder(View itemView) {
            super(itemView);
            tvAdapter = itemView.findViewById(R.id.tv_search);

        }

    }

}
