/*
 * Binds TellUsFragment's four view fields from the inflated layout by id in the constructor, and
 * unbind sets them to null again so the fragment no longer holds the views.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class TellUsFragment_ViewBinding implements Unbinder {
  private TellUsFragment target;

  @UiThread
  public TellUsFragment_ViewBinding(TellUsFragment target, View source) {
    this.target = target;

    target.ivxing = Utils.findRequiredViewAsType(source, R.id.ivxing, "field 'ivxing'", ImageView.class);
    target.tvVersionNo = Utils.findRequiredViewAsType(source, R.id.tv_version_no, "field 'tvVersionNo'", TextView.class);
    target.tvSeat = Utils.findRequiredViewAsType(source, R.id.tv_seat, "field 'tvSeat'", TextView.class);
    target.icSeat = Utils.findRequiredViewAsType(source, R.id.ic_seat, "field 'icSeat'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TellUsFragment target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fragment reference is dropped before the fields are cleared, so this instance cannot
    // unbind it twice.
    this.target = null;

    target.ivxing = null;
    target.tvVersionNo = null;
    target.tvSeat = null;
    target.icSeat = null;
  }
}
