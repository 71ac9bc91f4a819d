/*
 * Looks up the update dialog's views under a root view and stores them in the dialog's fields. It
 * wires the three cancel and confirm views so their clicks go to the dialog's single onClick
 * method. unbind reverses this: it nulls every field and detaches the three listeners. Each lookup
 * is required, so a layout missing any of these ids fails during construction instead of leaving a
 * null field.
 */
package com.qualatra.appstore.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class UpdateDialog_ViewBinding implements Unbinder {
  private UpdateDialog target;

  /**
   * Kept here as well as on the target so unbind can still detach the listener after the target's
   * field has been nulled.
   */
  private View tvDialogUpdateCancelView;

  private View tvFailedConfirmView;

  private View tvFailedCancelView;

  @UiThread
  public UpdateDialog_ViewBinding(UpdateDialog target) {
    // Uses the window's decor view as the search root, so the dialog's content must already be set
    // when this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateDialog_ViewBinding(final UpdateDialog target, View source) {
    this.target = target;

    target.llDialogInfo = Utils.findRequiredViewAsType(source, R.id.ll_dialog_info, "field 'llDialogInfo'", LinearLayout.class);
    target.tvDialogInfoTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_info_title, "field 'tvDialogInfoTitle'", TextView.class);
    target.tvDialogInfoCancel = Utils.findRequiredViewAsType(source, R.id.tv_dialog_info_cancel, "field 'tvDialogInfoCancel'", TextView.class);
    target.tvDialogInfoConfirm = Utils.findRequiredViewAsType(source, R.id.tv_dialog_info_confirm, "field 'tvDialogInfoConfirm'", TextView.class);
    target.llDialogUpdate = Utils.findRequiredViewAsType(source, R.id.ll_dialog_update, "field 'llDialogUpdate'", LinearLayout.class);
    target.tvDialogUpdateProgress = Utils.findRequiredViewAsType(source, R.id.tv_dialog_update_progress, "field 'tvDialogUpdateProgress'", TextView.class);
    target.pbDialogUpdateProgress = Utils.findRequiredViewAsType(source, R.id.pb_dialog_update_progress, "field 'pbDialogUpdateProgress'", ProgressBar.class);
    View view;
    // This view stays a plain View with no cast, unlike the two failed-state buttons, which are
    // checked to be TextViews.
    view = Utils.findRequiredView(source, R.id.tv_dialog_update_cancel, "field 'tvDialogUpdateCancel' and method 'onClick'");
    target.tvDialogUpdateCancel = view;
    tvDialogUpdateCancelView = view;
    // All three listeners forward to the same target.onClick, so that method has to tell the
    // buttons apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llDialogLoading = Utils.findRequiredViewAsType(source, R.id.ll_dialog_loading, "field 'llDialogLoading'", LinearLayout.class);
    target.llDialogFailed = Utils.findRequiredViewAsType(source, R.id.ll_dialog_failed, "field 'llDialogFailed'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_dialog_failed_confirm, "field 'tvFailedConfirm' and method 'onClick'");
    target.tvFailedConfirm = Utils.castView(view, R.id.tv_dialog_failed_confirm, "field 'tvFailedConfirm'", TextView.class);
    tvFailedConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dialog_failed_cancel, "field 'tvFailedCancel' and method 'onClick'");
    target.tvFailedCancel = Utils.castView(view, R.id.tv_dialog_failed_cancel, "field 'tvFailedCancel'", TextView.class);
    tvFailedCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvFailedTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_failed_title, "field 'tvFailedTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateDialog target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llDialogInfo = null;
    target.tvDialogInfoTitle = null;
    target.tvDialogInfoCancel = null;
    target.tvDialogInfoConfirm = null;
    target.llDialogUpdate = null;
    target.tvDialogUpdateProgress = null;
    target.pbDialogUpdateProgress = null;
    target.tvDialogUpdateCancel = null;
    target.llDialogLoading = null;
    target.llDialogFailed = null;
    target.tvFailedConfirm = null;
    target.tvFailedCancel = null;
    target.tvFailedTitle = null;

    // Removing the listeners stops the views from holding anonymous classes that capture the
    // dialog.
    tvDialogUpdateCancelView.setOnClickListener(null);
    tvDialogUpdateCancelView = null;
    tvFailedConfirmView.setOnClickListener(null);
    tvFailedConfirmView = null;
    tvFailedCancelView.setOnClickListener(null);
    tvFailedCancelView = null;
  }
}
