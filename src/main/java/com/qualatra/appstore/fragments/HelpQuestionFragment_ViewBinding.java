/*
 * Binds the one back image of HelpQuestionFragment to the view with the same id in the given root,
 * and nulls it on unbind. The constructor throws if that id is absent or is not an ImageView. A
 * second unbind throws IllegalStateException.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class HelpQuestionFragment_ViewBinding implements Unbinder {
  private HelpQuestionFragment target;

  @UiThread
  public HelpQuestionFragment_ViewBinding(HelpQuestionFragment target, View source) {
    this.target = target;

    target.iv_app_help_question_back = Utils.findRequiredViewAsType(source, R.id.iv_app_help_question_back, "field 'iv_app_help_question_back'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpQuestionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_app_help_question_back = null;
  }
}
