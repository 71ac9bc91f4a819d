package com.qualatra.appstore.bases;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

/**
 * Fills BaseActivity's two bound fields from the given source view. The bindings of the
 * subclasses extend this one and call unbind() of this class last.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.btn_search_cancel_header = Utils.findRequiredViewAsType(source, R.id.btn_search_cancel_header, "field 'btn_search_cancel_header'", TextView.class);
    target.btn_search_cancel = Utils.findRequiredViewAsType(source, R.id.btn_search_cancel, "field 'btn_search_cancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_search_cancel_header = null;
    target.btn_search_cancel = null;
  }
}
