/*
 * Two view helpers used by several screens: a five-star rating row and a lookup of an app's
 * position in a list by package name.
 */
package com.qualatra.appstore.utils;

import android.widget.ImageView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bean.AppInfoBean;

import java.util.List;

/**
 * 多个界面共用的视图方法
 */
public class CommonViewMethodUtil {

    /**
     * 评分星级：前 score 颗为实心（ic_star3），其余为空心（ic_star4）
     */
    public static void setScore(ImageView ivStar1, ImageView ivStar2, ImageView ivStar3, ImageView ivStar4,
                                ImageView ivStar5, int score) {
        ImageView[] stars = {ivStar1, ivStar2, ivStar3, ivStar4, ivStar5};
        for (int i = 0; i < stars.length; i++) {
            // Star i is filled when i < score. For example, score 3 fills stars 0 to 2 and empties
            // 3 and 4; a score of 0 or less leaves all five empty, and 5 or more fills all five.
            stars[i].setImageResource(i < score ? R.drawable.ic_star3 : R.drawable.ic_star4);
        }
    }

    /**
     * 列表中包名为 packageName 的位置，没有时返回 -1
     */
    public static int getItemIndex(List<AppInfoBean> list, String packageName) {
        for (int i = 0; i < list.size(); i++) {
            // Uses equals, so the first exact, case-sensitive match is returned.
            if (list.get(i).getPackage_name().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }
}
