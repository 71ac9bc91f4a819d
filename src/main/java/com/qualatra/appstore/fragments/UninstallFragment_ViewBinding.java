/*
 * Binds UninstallFragment's three annotated view fields to views looked up by id in the given root
 * view, and nulls them again on unbind.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class UninstallFragment_ViewBinding implements Unbinder {
  private UninstallFragment target;

  @UiThread
  public UninstallFragment_ViewBinding(UninstallFragment target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type makes the lookup throw, with the field
    // description in the message.
    target.rv_recycler_uninstall = Utils.findRequiredViewAsType(source, R.id.rv_recycler_uninstall, "field 'rv_recycler_uninstall'", RecyclerView.class);
    target.tv_uninstall_size = Utils.findRequiredViewAsType(source, R.id.tv_uninstall_size, "field 'tv_uninstall_size'", TextView.class);
    target.tv_uninstall_all_size = Utils.findRequiredViewAsType(source, R.id.tv_uninstall_all_size, "field 'tv_uninstall_all_size'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UninstallFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_recycler_uninstall = null;
    target.tv_uninstall_size = null;
    target.tv_uninstall_all_size = null;
  }
}
