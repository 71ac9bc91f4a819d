/*
 * Fills CommentDialog's six view fields from a view tree and clears them again on unbind.
 * ButterKnife.bind(this) in the dialog's onCreate creates this object.
 */
package com.qualatra.appstore.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class CommentDialog_ViewBinding implements Unbinder {
  private CommentDialog target;

  @UiThread
  public CommentDialog_ViewBinding(CommentDialog target) {
    // Searches the dialog's decor view, so the content view must already be set or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentDialog_ViewBinding(CommentDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has the wrong type, and the quoted
    // field name appears in that message.
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rb_rating, "field 'ratingBar'", RatingBar.class);
    target.editContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'editContent'", EditText.class);
    target.btn_canale = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'btn_canale'", TextView.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'btn_confirm'", TextView.class);
    target.linear_starts = Utils.findRequiredViewAsType(source, R.id.linear_comment, "field 'linear_starts'", LinearLayout.class);
    target.main_dialog = Utils.findRequiredViewAsType(source, R.id.main_dialog, "field 'main_dialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentDialog target = this.target;
    // A second unbind throws. Nulling target before clearing the fields makes sure only the first
    // call does the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ratingBar = null;
    target.editContent = null;
    target.btn_canale = null;
    target.btn_confirm = null;
    target.linear_starts = null;
    target.main_dialog = null;
  }
}
