/*
 * Binds the six annotated view fields of HelpFragment to views found by id in the inflated layout,
 * and clears them again on unbind. Construction must come first. unbind works once and throws
 * IllegalStateException if called again.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class HelpFragment_ViewBinding implements Unbinder {
  private HelpFragment target;

  @UiThread
  public HelpFragment_ViewBinding(HelpFragment target, View source) {
    this.target = target;

    target.etFeedback = Utils.findRequiredViewAsType(source, R.id.et_help_feedback, "field 'etFeedback'", EditText.class);
    // The row held in tv_log_send is looked up by R.id.ll_upload_log_file and must be a
    // LinearLayout, or the lookup throws.
    target.tv_log_send = Utils.findRequiredViewAsType(source, R.id.ll_upload_log_file, "field 'tv_log_send'", LinearLayout.class);
    target.btnHelpFeedback = Utils.findRequiredViewAsType(source, R.id.btn_help_feedback, "field 'btnHelpFeedback'", TextView.class);
    target.cbUploadLog = Utils.findRequiredViewAsType(source, R.id.cb_upload_log_file, "field 'cbUploadLog'", ImageView.class);
    target.tvHelpTitle = Utils.findRequiredViewAsType(source, R.id.tv_help_title, "field 'tvHelpTitle'", TextView.class);
    target.tvHelpFeedback = Utils.findRequiredViewAsType(source, R.id.tv_help_feedback, "field 'tvHelpFeedback'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind throw. The view fields below are then nulled
    // so the fragment lets go of its views.
    this.target = null;

    target.etFeedback = null;
    target.tv_log_send = null;
    target.btnHelpFeedback = null;
    target.cbUploadLog = null;
    target.tvHelpTitle = null;
    target.tvHelpFeedback = null;
  }
}
