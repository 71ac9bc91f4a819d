/*
 * Binds HelperActivity's six view fields on top of the bindings done by BaseActivity_ViewBinding
 * and clears them in reverse order on unbind. The superclass constructor runs first, so base
 * fields are bound before these. In unbind this class clears its own fields and then calls
 * super.unbind to release the base ones.
 */
package com.qualatra.appstore.activitys;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity_ViewBinding;

public class HelperActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HelperActivity target;

  @UiThread
  public HelperActivity_ViewBinding(HelperActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelperActivity_ViewBinding(HelperActivity target, View source) {
    super(target, source);

    this.target = target;

    target.etFeedback = Utils.findRequiredViewAsType(source, R.id.et_help_feedback, "field 'etFeedback'", EditText.class);
    // tv_log_send is bound to the ll_upload_log_file id as a LinearLayout; the layout must hold a
    // LinearLayout there.
    target.tv_log_send = Utils.findRequiredViewAsType(source, R.id.ll_upload_log_file, "field 'tv_log_send'", LinearLayout.class);
    target.btnHelpFeedback = Utils.findRequiredViewAsType(source, R.id.btn_help_feedback, "field 'btnHelpFeedback'", TextView.class);
    target.cbUploadLog = Utils.findRequiredViewAsType(source, R.id.cb_upload_log_file, "field 'cbUploadLog'", ImageView.class);
    target.tvHelpTitle = Utils.findRequiredViewAsType(source, R.id.tv_help_title, "field 'tvHelpTitle'", TextView.class);
    target.tvHelpFeedback = Utils.findRequiredViewAsType(source, R.id.tv_help_feedback, "field 'tvHelpFeedback'", TextView.class);
  }

  @Override
  public void unbind() {
    HelperActivity target = this.target;
    // Clearing target first makes a second unbind throw here, before super.unbind runs again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFeedback = null;
    target.tv_log_send = null;
    target.btnHelpFeedback = null;
    target.cbUploadLog = null;
    target.tvHelpTitle = null;
    target.tvHelpFeedback = null;

    super.unbind();
  }
}
