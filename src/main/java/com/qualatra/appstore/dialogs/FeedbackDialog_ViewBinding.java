/*
 * Fills FeedbackDialog's thirteen view fields from the layout and attaches click handling for the
 * two views named in its @OnClick. Those two views are also kept in private fields, so unbind can
 * detach their listeners after the dialog's own fields have been cleared. ButterKnife.bind(this)
 * in the dialog's onCreate creates this object, and unbind reverses both steps.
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

public class FeedbackDialog_ViewBinding implements Unbinder {
  private FeedbackDialog target;

  /**
   * Holds the update-cancel view so its listener can still be removed after
   * target.tvDialogUpdateCancel is nulled.
   */
  private View view2131296690;

  /**
   * Holds the failure-cancel view for the same reason.
   */
  private View view2131296683;

  @UiThread
  public FeedbackDialog_ViewBinding(FeedbackDialog target) {
    // Searches the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackDialog_ViewBinding(final FeedbackDialog target, View source) {
    this.target = target;

    // Reused for the two views that need both a field assignment and a click listener.
    View view;
    target.llDialogInfo = Utils.findRequiredViewAsType(source, R.id.ll_dialog_info, "field 'llDialogInfo'", LinearLayout.class);
    target.tvDialogInfoTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_info_title, "field 'tvDialogInfoTitle'", TextView.class);
    target.tvDialogInfoCancel = Utils.findRequiredViewAsType(source, R.id.tv_dialog_info_cancel, "field 'tvDialogInfoCancel'", TextView.class);
    target.tvDialogInfoConfirm = Utils.findRequiredViewAsType(source, R.id.tv_dialog_info_confirm, "field 'tvDialogInfoConfirm'", TextView.class);
    target.llDialogUpdate = Utils.findRequiredViewAsType(source, R.id.ll_dialog_update, "field 'llDialogUpdate'", LinearLayout.class);
    target.tvDialogUpdateProgress = Utils.findRequiredViewAsType(source, R.id.tv_dialog_update_progress, "field 'tvDialogUpdateProgress'", TextView.class);
    target.pbDialogUpdateProgress = Utils.findRequiredViewAsType(source, R.id.pb_dialog_update_progress, "field 'pbDialogUpdateProgress'", ProgressBar.class);
    // Uses the untyped lookup because the field is declared as plain View. The message names both
    // the field and the method, so a missing id points at both.
    view = Utils.findRequiredView(source, R.id.tv_dialog_update_cancel, "field 'tvDialogUpdateCancel' and method 'onClick'");
    target.tvDialogUpdateCancel = view;
    view2131296690 = view;
    // DebouncingOnClickListener drops further clicks until a reset posted to the main thread runs,
    // so a quick double tap calls onClick once. The anonymous class holds target, which is why
    // unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llDialogLoading = Utils.findRequiredViewAsType(source, R.id.ll_dialog_loading, "field 'llDialogLoading'", LinearLayout.class);
    target.llDialogFailed = Utils.findRequiredViewAsType(source, R.id.ll_dialog_failed, "field 'llDialogFailed'", LinearLayout.class);
    target.tvFailedConfirm = Utils.findRequiredViewAsType(source, R.id.tv_dialog_failed_confirm, "field 'tvFailedConfirm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_dialog_failed_cancel, "field 'tvFailedCancel' and method 'onClick'");
    // The view is cast to TextView for the field but stored untyped for later listener removal, so
    // the type is checked separately here.
    target.tvFailedCancel = Utils.castView(view, R.id.tv_dialog_failed_cancel, "field 'tvFailedCancel'", TextView.class);
    view2131296683 = view;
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
    FeedbackDialog target = this.target;
    // Rejects a second unbind. Nulling target first means only one call clears anything.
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

    // Removing the listeners drops the anonymous classes that still hold the dialog, so the views
    // no longer keep it reachable.
    view2131296690.setOnClickListener(null);
    view2131296690 = null;
    view2131296683.setOnClickListener(null);
    view2131296683 = null;
  }
}
