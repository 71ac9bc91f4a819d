package com.qualatra.appstore.customviews.roundview;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 给控件设置圆角（API 21 及以上，按轮廓裁剪）。
 */
public class ViewStyleSetter {
    private final View mView;

    public ViewStyleSetter(View view) {
        this.mView = view;
    }

    /**
     * 圆角半径，单位像素
     */
    @TargetApi(21)
    public void setRound(final float radius) {
        mView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        mView.setClipToOutline(true);
    }
}
