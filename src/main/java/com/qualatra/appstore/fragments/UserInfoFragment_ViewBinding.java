package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.customviews.CircleImageView;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  @UiThread
  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    target.tvMyLogout = Utils.findRequiredViewAsType(source, R.id.tv_my_logout, "field 'tvMyLogout'", TextView.class);
    target.tvMyName = Utils.findRequiredViewAsType(source, R.id.tv_my_name, "field 'tvMyName'", TextView.class);
    target.tvMySex = Utils.findRequiredViewAsType(source, R.id.tv_my_sex, "field 'tvMySex'", TextView.class);
    target.tvMyBirthday = Utils.findRequiredViewAsType(source, R.id.tv_my_birthday, "field 'tvMyBirthday'", TextView.class);
    target.ivMyPicture = Utils.findRequiredViewAsType(source, R.id.iv_my_picture, "field 'ivMyPicture'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMyLogout = null;
    target.tvMyName = null;
    target.tvMySex = null;
    target.tvMyBirthday = null;
    target.ivMyPicture = null;
  }
}
