/*
 * Looks up the two RecyclerViews of the all-apps page under a root view and stores them in the
 * fragment's fields. Either id missing from the layout fails right away. unbind nulls both fields.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class AllAppsFragment_ViewBinding implements Unbinder {
  private AllAppsFragment target;

  @UiThread
  public AllAppsFragment_ViewBinding(AllAppsFragment target, View source) {
    this.target = target;

    target.rv_all_apps_typetitle = Utils.findRequiredViewAsType(source, R.id.rv_all_apps_typetitle, "field 'rv_all_apps_typetitle'", RecyclerView.class);
    target.rv_all_apps = Utils.findRequiredViewAsType(source, R.id.rv_all_apps, "field 'rv_all_apps'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllAppsFragment target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_all_apps_typetitle = null;
    target.rv_all_apps = null;
  }
}
