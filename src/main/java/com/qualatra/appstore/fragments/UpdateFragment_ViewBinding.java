/*
 * Connects UpdateFragment's fields to its layout. The constructor looks up five views by id,
 * assigns them, and attaches a debounced click listener to the update-all button that calls
 * target.onClick(). unbind clears those fields and the listener and may run only once.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class UpdateFragment_ViewBinding implements Unbinder {
  private UpdateFragment target;

  /**
   * Keeps the update-all button so unbind can detach its listener.
   */
  private View view2131296313;

  @UiThread
  public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
    this.target = target;

    View view;
    target.rv_recycler = Utils.findRequiredViewAsType(source, R.id.rv_recycler_update, "field 'rv_recycler'", RecyclerView.class);
    target.rv_recycler_fast = Utils.findRequiredViewAsType(source, R.id.rv_recycler_update_fast, "field 'rv_recycler_fast'", RecyclerView.class);
    target.tv_update_title = Utils.findRequiredViewAsType(source, R.id.tv_update_title, "field 'tv_update_title'", TextView.class);
    target.tv_updated_title = Utils.findRequiredViewAsType(source, R.id.tv_updated_title, "field 'tv_updated_title'", TextView.class);
    target.rv_recycler_updated = Utils.findRequiredViewAsType(source, R.id.rv_recycler_updated, "field 'rv_recycler_updated'", RecyclerView.class);
    // The required lookups fail when the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.btn_update_all, "method 'onClick'");
    view2131296313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateFragment target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_recycler = null;
    target.rv_recycler_fast = null;
    target.tv_update_title = null;
    target.tv_updated_title = null;
    target.rv_recycler_updated = null;

    view2131296313.setOnClickListener(null);
    view2131296313 = null;
  }
}
