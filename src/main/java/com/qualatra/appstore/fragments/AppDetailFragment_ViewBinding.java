/*
 * Connects an AppDetailFragment to the views of its inflated layout and later disconnects it. The
 * constructor finds each view the fragment uses by resource id inside the given root view, checks
 * its class and stores it in the matching fragment field. unbind reverses this by clearing those
 * same fields. The calls must come in that order, once each per binding: a second unbind throws
 * instead of doing nothing. Both calls are meant to run on the UI thread.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.customviews.CircleProgressBar;

public class AppDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. It stays set from construction until unbind, and unbind
   * treats a null value here as a sign it was already called.
   */
  private AppDetailFragment target;

  @UiThread
  public AppDetailFragment_ViewBinding(AppDetailFragment target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the given class. If the id is
    // absent or the view has another type, the lookup throws, and the message names the field
    // through a string such as "field 'ivAppDetailBack'". So a layout that lacks any one of these
    // ids fails here rather than leaving a null field behind.
    target.ivAppDetailBack = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_back, "field 'ivAppDetailBack'", ImageView.class);
    target.btnApp = Utils.findRequiredViewAsType(source, R.id.btn_app_detail, "field 'btnApp'", TextView.class);
    target.rvDetailImages = Utils.findRequiredViewAsType(source, R.id.rv_app_detail_images, "field 'rvDetailImages'", RecyclerView.class);
    target.tvDetailIntroduction = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_introduction, "field 'tvDetailIntroduction'", TextView.class);
    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_icon, "field 'ivAppIcon'", ImageView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_name, "field 'tvAppName'", TextView.class);
    // Each of the five rating star images has its own field, one per id from star1 to star5, so
    // the layout must provide all five.
    target.ivStar1 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star1, "field 'ivStar1'", ImageView.class);
    target.ivStar2 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star2, "field 'ivStar2'", ImageView.class);
    target.ivStar3 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star3, "field 'ivStar3'", ImageView.class);
    target.ivStar4 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star4, "field 'ivStar4'", ImageView.class);
    target.ivStar5 = Utils.findRequiredViewAsType(source, R.id.iv_app_detail_star5, "field 'ivStar5'", ImageView.class);
    target.tvDownloadAmounts = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_download_amounts, "field 'tvDownloadAmounts'", TextView.class);
    target.tvAppSize = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_size, "field 'tvAppSize'", TextView.class);
    // pbAppDetail is checked against CircleProgressBar, the app's own view class, so the layout
    // element with this id must be that class or a subclass of it.
    target.pbAppDetail = Utils.findRequiredViewAsType(source, R.id.pb_app_detail, "field 'pbAppDetail'", CircleProgressBar.class);
    target.svDetailInfoView = Utils.findRequiredViewAsType(source, R.id.sv_app_detail_info_view, "field 'svDetailInfoView'", NestedScrollView.class);
    target.tvDetailUpdateInfo = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_update_info, "field 'tvDetailUpdateInfo'", TextView.class);
    target.tv_version_num = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tv_version_num'", TextView.class);
    target.toolbar_app_detail = Utils.findRequiredViewAsType(source, R.id.toolbar_app_detail, "field 'toolbar_app_detail'", Toolbar.class);
    target.app_dettail_bar = Utils.findRequiredViewAsType(source, R.id.app_dettail_bar, "field 'app_dettail_bar'", AppBarLayout.class);
    target.rvDetailComments = Utils.findRequiredViewAsType(source, R.id.rv_app_detail_comments, "field 'rvDetailComments'", RecyclerView.class);
    target.llDetailCommentView = Utils.findRequiredViewAsType(source, R.id.ll_app_detail_comment_view, "field 'llDetailCommentView'", LinearLayout.class);
    target.tvDetailScore = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_score, "field 'tvDetailScore'", TextView.class);
    target.tvDetailScorePersons = Utils.findRequiredViewAsType(source, R.id.tv_app_detail_score_persons, "field 'tvDetailScorePersons'", TextView.class);
    // A second button, progress bar and container (the fields ending in 2) are bound alongside
    // btnApp, pbAppDetail and rlAppDetail, and both sets must exist in the layout.
    target.btnAppDetail2 = Utils.findRequiredViewAsType(source, R.id.btn_app_detail_2, "field 'btnAppDetail2'", TextView.class);
    target.pbAppDetail2 = Utils.findRequiredViewAsType(source, R.id.pb_app_detail_2, "field 'pbAppDetail2'", CircleProgressBar.class);
    target.rlAppDetail = Utils.findRequiredViewAsType(source, R.id.rl_app_detail, "field 'rlAppDetail'", RelativeLayout.class);
    target.rlAppDetail2 = Utils.findRequiredViewAsType(source, R.id.rl_app_detail_2, "field 'rlAppDetail2'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied into a local first, so the null check and the clearing below act on the
    // same reference.
    AppDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored fragment is cleared before the view fields, so any later unbind hits the
    // exception above.
    this.target = null;

    // Setting every bound field to null drops the fragment's references to the old views after
    // unbind. The list matches the fields assigned in the constructor one for one.
    target.ivAppDetailBack = null;
    target.btnApp = null;
    target.rvDetailImages = null;
    target.tvDetailIntroduction = null;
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
    target.tv_version_num = null;
    target.toolbar_app_detail = null;
    target.app_dettail_bar = null;
    target.rvDetailComments = null;
    target.llDetailCommentView = null;
    target.tvDetailScore = null;
    target.tvDetailScorePersons = null;
    target.btnAppDetail2 = null;
    target.pbAppDetail2 = null;
    target.rlAppDetail = null;
    target.rlAppDetail2 = null;
  }
}
