package com.qualatra.appstore.customviews.bannerlayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 轮播图：横向滑动的图片列表，滑动后停在一张图上。图片和点击由 WebBannerAdapter 提供。
 */
public class BannerLayout extends FrameLayout {
    private final RecyclerView mRecyclerView;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(WebBannerAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 轮播图点击，position 为图片在列表中的位置
     */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
