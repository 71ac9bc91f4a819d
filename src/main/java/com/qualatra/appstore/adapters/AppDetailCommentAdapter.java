/*
 * Shows an app's comments in a RecyclerView. Each row shows the comment text, user name, time and
 * five star images chosen from the integer score. setData hands in the list and triggers a full
 * rebind. Until then the adapter reports no rows. MyViewHolder looks up the row's views once when
 * the row is inflated, and onBindViewHolder fills them each time the row is bound.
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
import com.qualatra.appstore.bean.AppCommentListBean;

import java.util.List;

public class AppDetailCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Stays null until setData is called. getItemCount guards against that, and onBindViewHolder
     * relies on RecyclerView binding only positions below getItemCount, so it never reads a null
     * list.
     */
    private List<AppCommentListBean.DataBean.CommentsDataBean> commentInfoList;

    public AppDetailCommentAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it are read here
     * too. Passing null makes getItemCount return 0, which empties the view.
     */
    public void setData(List<AppCommentListBean.DataBean.CommentsDataBean> commentInfoList) {
        this.commentInfoList = commentInfoList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        AppCommentListBean.DataBean.CommentsDataBean appCommentInfo = commentInfoList.get(position);
        viewHolder.tvCommentContent.setText(appCommentInfo.getComment_con());
        viewHolder.tvCommentUserName.setText(appCommentInfo.getUser_name());
        viewHolder.tvCommentTime.setText(appCommentInfo.getComment_time());
        // The score goes through setScore rather than straight to the views, because the five
        // images depend on the score together.
        setScore(viewHolder,appCommentInfo.getComment_score());
    }

    /**
     * Turns a score into five images: the first `score` stars get recommend_pic_star_2 and the
     * rest get recommend_pic_star_1. For example, score 3 sets stars 1 to 3 to star_2 and stars 4
     * and 5 to star_1.
     */
    private void setScore(MyViewHolder viewHolder ,int score){
        // Every branch sets all five images. Holders are recycled between rows, so an image left
        // unset would keep the previous row's star.
        switch (score){
            case 1:
                viewHolder.ivCommentStar1.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar2.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar3.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar4.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar5.setImageResource(R.mipmap.recommend_pic_star_1);
                break;
            case 2:
                viewHolder.ivCommentStar1.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar2.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar3.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar4.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar5.setImageResource(R.mipmap.recommend_pic_star_1);
                break;
            case 3:
                viewHolder.ivCommentStar1.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar2.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar3.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar4.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar5.setImageResource(R.mipmap.recommend_pic_star_1);
                break;
            case 4:
                viewHolder.ivCommentStar1.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar2.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar3.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar4.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar5.setImageResource(R.mipmap.recommend_pic_star_1);
                break;
            case 5:
                viewHolder.ivCommentStar1.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar2.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar3.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar4.setImageResource(R.mipmap.recommend_pic_star_2);
                viewHolder.ivCommentStar5.setImageResource(R.mipmap.recommend_pic_star_2);
                break;
            // Any score outside 1 to 5, such as 0, a negative value or 6, shows all five stars as
            // star_1.
            default:
                viewHolder.ivCommentStar1.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar2.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar3.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar4.setImageResource(R.mipmap.recommend_pic_star_1);
                viewHolder.ivCommentStar5.setImageResource(R.mipmap.recommend_pic_star_1);
                break;
        }
    }
    @Override
    public int getItemCount() {
        // Returns 0 before setData or after setData(null), so an empty or unset adapter shows no
        // rows instead of failing.
        if (commentInfoList != null){
            return  commentInfoList.size();
        }
        return 0;
    }

    /**
     * Holds the row views found once in the inflated adapter_comment layout, so binding does not
     * search the view tree again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCommentUserIcon;
        TextView tvCommentContent;
        TextView tvCommentUserName;
        ImageView ivCommentStar1;
        ImageView ivCommentStar2;
        ImageView ivCommentStar3;
        ImageView ivCommentStar4;
        ImageView ivCommentStar5;
        TextView tvCommentTime;
        MyViewHolder(View itemView) {
            super(itemView);
            ivCommentUserIcon = (ImageView) itemView.findViewById(R.id.iv_comment_user_ic);
            tvCommentContent = (TextView) itemView.findViewById(R.id.tv_comment_content);
            tvCommentUserName = (TextView) itemView.findViewById(R.id.tv_comment_user_name);
            ivCommentStar1 = (ImageView) itemView.findViewById(R.id.iv_adapter_comment_star1);
            ivCommentStar2 = (ImageView) itemView.findViewById(R.id.iv_adapter_comment_star2);
            ivCommentStar3 = (ImageView) itemView.findViewById(R.id.iv_adapter_comment_star3);
            ivCommentStar4 = (ImageView) itemView.findViewById(R.id.iv_adapter_comment_star4);
            ivCommentStar5 = (ImageView) itemView.findViewById(R.id.iv_adapter_comment_star5);
            tvCommentTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
        }
    }
}
