package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.customviews.bannerlayout.BannerLayout;

public class RecommendFragment_ViewBinding implements Unbinder {
  private RecommendFragment target;

  @UiThread
  public RecommendFragment_ViewBinding(RecommendFragment target, View source) {
    this.target = target;

    target.rvCategorylist = Utils.findRequiredViewAsType(source, R.id.rv_categorylist, "field 'rvCategorylist'", RecyclerView.class);
    target.flyBanner = Utils.findRequiredViewAsType(source, R.id.fly_banner, "field 'flyBanner'", BannerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvCategorylist = null;
    target.flyBanner = null;
  }
}
