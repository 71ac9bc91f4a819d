/*
 * Looks up the fragment's bound views in an inflated layout and assigns them to its fields, then
 * clears those fields again on unbind.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class ManagerFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private ManagerFragment target;

  @UiThread
  public ManagerFragment_ViewBinding(ManagerFragment target, View source) {
    this.target = target;

    target.download_center = Utils.findRequiredView(source, R.id.download_center, "field 'download_center'");
    target.app_update = Utils.findRequiredView(source, R.id.app_update, "field 'app_update'");
    target.app_uninstall = Utils.findRequiredView(source, R.id.app_uninstall, "field 'app_uninstall'");
    target.setting = Utils.findRequiredView(source, R.id.setting, "field 'setting'");
    target.help = Utils.findRequiredView(source, R.id.help, "field 'help'");
    target.tell_us = Utils.findRequiredView(source, R.id.tell_us, "field 'tell_us'");
    // The AsType variants also cast the found view, failing if it is not a ConstraintLayout or a
    // TextView.
    target.manage_fragment = Utils.findRequiredViewAsType(source, R.id.manage_fragment, "field 'manage_fragment'", ConstraintLayout.class);
    target.tvUpdateNum = Utils.findRequiredViewAsType(source, R.id.tv_update_num, "field 'tvUpdateNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagerFragment target = this.target;
    // A second unbind throws, because the first call nulls target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the references to the old views; the fragment must not use them
    // after this.
    target.download_center = null;
    target.app_update = null;
    target.app_uninstall = null;
    target.setting = null;
    target.help = null;
    target.tell_us = null;
    target.manage_fragment = null;
    target.tvUpdateNum = null;
  }
}
