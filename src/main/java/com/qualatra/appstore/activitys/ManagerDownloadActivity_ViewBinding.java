/*
 * Binds ManagerDownloadActivity's RecyclerView field to the view with the download-list id under a
 * root view, which is the window's decor view by default, and nulls the field again on unbind.
 */
package com.qualatra.appstore.activitys;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity_ViewBinding;

public class ManagerDownloadActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ManagerDownloadActivity target;

  @UiThread
  public ManagerDownloadActivity_ViewBinding(ManagerDownloadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManagerDownloadActivity_ViewBinding(ManagerDownloadActivity target, View source) {
    super(target, source);

    this.target = target;

    // The lookup throws if the id is missing or the view is not a RecyclerView.
    target.rv_recycler = Utils.findRequiredViewAsType(source, R.id.rv_recycler_download, "field 'rv_recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ManagerDownloadActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_recycler = null;

    super.unbind();
  }
}
