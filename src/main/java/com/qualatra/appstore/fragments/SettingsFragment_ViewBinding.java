/*
 * Binds the settings fragment's view fields: the constructor looks up each required view by id in
 * the inflated layout and assigns it to the matching field, and unbind clears those fields again.
 * The fields set here are the same ones SettingsFragment reads in initView and mHandler.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.cbNetwork = Utils.findRequiredViewAsType(source, R.id.cb_network, "field 'cbNetwork'", CheckBox.class);
    target.cbDelete = Utils.findRequiredViewAsType(source, R.id.cb_delete, "field 'cbDelete'", CheckBox.class);
    target.cbUpdateAlert = Utils.findRequiredViewAsType(source, R.id.cb_update_alert, "field 'cbUpdateAlert'", CheckBox.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
    target.btn_check_update = Utils.findRequiredViewAsType(source, R.id.btn_check_update, "field 'btn_check_update'", Button.class);
    target.fl_clear_cache = Utils.findRequiredViewAsType(source, R.id.fl_clear_cache, "field 'fl_clear_cache'", FrameLayout.class);
    target.cbPushMessage = Utils.findRequiredViewAsType(source, R.id.cb_push_message, "field 'cbPushMessage'", CheckBox.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    target.flClearAllData = Utils.findRequiredViewAsType(source, R.id.fl_clear_all_data, "field 'flClearAllData'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind call throws, since the target was already released by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so the instance no longer points at the fragment
    // after unbinding.
    this.target = null;

    target.cbNetwork = null;
    target.cbDelete = null;
    target.cbUpdateAlert = null;
    target.tvCacheSize = null;
    target.btn_check_update = null;
    target.fl_clear_cache = null;
    target.cbPushMessage = null;
    target.tvCurrentVersion = null;
    target.flClearAllData = null;
  }
}
