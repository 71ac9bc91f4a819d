/*
 * Shows a list of search suggestion strings, one per adapter_search row. Tapping a row passes its
 * string to the callback set through setGetHint and also posts it on EventBus as a MessageEvent.
 * Rows appear only after setData is called; until then the list is empty.
 */
package com.qualatra.appstore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.utils.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<String> stringList = new ArrayList<>();
    /**
     * Receives the tapped suggestion. onClick calls it directly, so it must be set through
     * setGetHint before any row can be tapped.
     */
    private getHint getHint;

    public SearchAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * Keeps the given list itself rather than a copy, so a later change the caller makes to it
     * appears on the next bind.
     */
    public void setData(List<String> appsstringList) {
        this.stringList = appsstringList;
        notifyDataSetChanged();
    }

    public void setGetHint(SearchAdapter.getHint getHint) {
        this.getHint = getHint;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_search, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvAdapter.setText(stringList.get(position));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHint.getKeyword(stringList.get(position));
                // Posted after the callback, on the default EventBus, so every registered
                // MessageEvent subscriber also receives the keyword.
                EventBus.getDefault().post(new MessageEvent(stringList.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return stringList.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAdapter;

        MyViewHolder(View itemView) {
            super(itemView);
            tvAdapter = itemView.findViewById(R.id.tv_search);

        }

    }

    public interface getHint {
        void getKeyword(String keyword);
    }

}
