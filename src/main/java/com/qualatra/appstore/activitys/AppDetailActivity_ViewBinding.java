/*
 * Binds each view field of AppDetailActivity to the view with the matching resource id, and clears
 * those fields again in unbind. The constructor runs every lookup through ButterKnife's
 * Utils.findRequiredViewAsType, which casts the found view to the given class and throws if the
 * view is missing, quoting the field description. unbind is the matching teardown and can run only
 * once per binding, since it clears target before touching any field.
 */
package com.qualatra.appstore.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.customviews.CircleProgressBar;

public class AppDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards, which is how a repeated unbind is
   * detected.
   */
  private AppDetailActivity target;

  /**
   * The decor view is the root of the whole window, so the activity's content view must already be
   * set when this runs, or the required lookups below throw.
   */
  @UiThread
  public AppDetailActivity_ViewBinding(AppDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppDetailActivity_ViewBinding(AppDetailActivity target, View source) {
    this.target = target;

    // The quoted string only feeds the exception message when this id cannot be found or has the
    // wrong type.
    target.ivAppDetailBack = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_back, "field 'ivAppDetailBack'", ImageView.class);
    target.btnApp = Utils.findRequiredViewAsType(source, R.id.btn_app_detail, "field 'btnApp'", TextView.class);
    target.rvDetailImages = Utils.findRequiredViewAsType(source, R.id.rv_app_detail_images, "field 'rvDetailImages'", RecyclerView.class);
    target.tvDetailIntroduction = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_introduction, "field 'tvDetailIntroduction'", TextView.class);
    target.rvDetailComments = Utils.findRequiredViewAsType(source, R.id.rv_app_detail_comments, "field 'rvDetailComments'", RecyclerView.class);
    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_icon, "field 'ivAppIcon'", ImageView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_name, "field 'tvAppName'", TextView.class);
    // The five rating stars are separate ImageViews with consecutive ids, each bound on its own
    // rather than as a list.
    target.ivStar1 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star1, "field 'ivStar1'", ImageView.class);
    target.ivStar2 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star2, "field 'ivStar2'", ImageView.class);
    target.ivStar3 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star3, "field 'ivStar3'", ImageView.class);
    target.ivStar4 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star4, "field 'ivStar4'", ImageView.class);
    target.ivStar5 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star5, "field 'ivStar5'", ImageView.class);
    target.tvDownloadAmounts = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_download_amounts, "field 'tvDownloadAmounts'", TextView.class);
    target.tvAppSize = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_size, "field 'tvAppSize'", TextView.class);
    // The view under pb_app_detail must be a CircleProgressBar; any other class fails the type
    // check.
    target.pbAppDetail = Utils.findRequiredViewAsType(source, R.id.pb_app_detail, "field 'pbAppDetail'", CircleProgressBar.class);
    target.svDetailInfoView = Utils.findRequiredViewAsType(source, R.id.sv_app_detail_info_view, "field 'svDetailInfoView'", NestedScrollView.class);
    target.tvDetailUpdateInfo = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_update_info, "field 'tvDetailUpdateInfo'", TextView.class);
    target.llDetailCommentView = Utils.findRequiredViewAsType(source, R.id.ll_app_detail_comment_view, "field 'llDetailCommentView'", LinearLayout.class);
    target.tvDetailScore = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_score, "field 'tvDetailScore'", TextView.class);
    target.tvDetailScorePersons = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_score_persons, "field 'tvDetailScorePersons'", TextView.class);
    // These three fields keep their underscore names, so the description strings quote them
    // exactly as declared.
    target.tv_version_num = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tv_version_num'", TextView.class);
    target.toolbar_app_detail = Utils.findRequiredViewAsType(source, R.id.toolbar_app_detail, "field 'toolbar_app_detail'", Toolbar.class);
    target.app_dettail_bar = Utils.findRequiredViewAsType(source, R.id.app_dettail_bar, "field 'app_dettail_bar'", AppBarLayout.class);
    // A second button and progress bar with their own ids; the layout needs both ids as well as
    // btn_app_detail and pb_app_detail.
    target.btnAppDetail2 = Utils.findRequiredViewAsType(source, R.id.btn_app_detail_2, "field 'btnAppDetail2'", TextView.class);
    target.pbAppDetail2 = Utils.findRequiredViewAsType(source, R.id.pb_app_detail_2, "field 'pbAppDetail2'", CircleProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppDetailActivity target = this.target;
    // A second call finds target already null and fails here instead of clearing a detached
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to views of its old layout; code that
    // reads these fields after unbind gets null.
    target.ivAppDetailBack = null;
    target.btnApp = null;
    target.rvDetailImages = null;
    target.tvDetailIntroduction = null;
    target.rvDetailComments = null;
    target.ivAppIcon = null;
    target.tvAppName = null;
    target.ivStar1 = null;
    target.ivStar2 = null;
    target.ivStar3 = null;
    target.ivStar4 = null;
    target.ivStar5 = null;
    target.tvDownloadAmounts = null;
    target.tvAppSize = null;
    target.pbAppDetail = null;
    target.svDetailInfoView = null;
    target.tvDetailUpdateInfo = null;
    target.llDetailCommentView = null;
    target.tvDetailScore = null;
    target.tvDetailScorePersons = null;
    target.tv_version_num = null;
    target.toolbar_app_detail = null;
    target.app_dettail_bar = null;
    target.btnAppDetail2 = null;
    target.pbAppDetail2 = null;
  }
}
