package com.qualatra.appstore.customviews.bannerlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseGlideModule;

import java.util.List;

/**
 * 轮播图适配器：每张图按地址加载成圆角图片，点击时把位置交给 OnBannerItemClickListener。
 */
public class WebBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<String> mUrlList;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public WebBannerAdapter(Context context, List<String> urlList) {
        this.mContext = context;
        this.mUrlList = urlList;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.dp_10);
        // 一屏约显示两张半
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(margin * 40, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BaseGlideModule.displayRoundImage(mContext, mUrlList.get(position), (ImageView) holder.itemView, 12);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerItemClickListener != null) {
                    onBannerItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUrlList.size();
    }
}
