/*
 * Binds the view fields of MainActivity to views found by id under a root view, and clears them
 * again on unbind. The one-argument constructor uses the window's decor view as that root and
 * passes it on to the two-argument constructor. That constructor lets the base binding run first,
 * keeps the target, then assigns each field. The stored target doubles as the "still bound" flag,
 * so unbind works once per binding and a second call throws.
 */
package com.qualatra.appstore.activitys;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity_ViewBinding;
import com.qualatra.appstore.customviews.CircleProgressBar;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept only so unbind can reach the activity's fields; it is set to null inside unbind, which
   * marks this binding as cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the window's top-level view, so every id in the activity's content can be
    // found under it; the content must already be set when this runs, or the required lookups
    // below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // The base binding is built first from the same source, so fields the base class declares are
    // bound before this subclass's own fields.
    super(target, source);

    // Stored before any lookup, but a lookup failure throws out of the constructor, so no
    // half-built binding is ever returned to unbind.
    this.target = target;

    // Each required lookup throws if the id is missing under source or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.cl_recommend = Utils.findRequiredViewAsType(source, R.id.cl_recommend, "field 'cl_recommend'", ConstraintLayout.class);
    target.cl_rank = Utils.findRequiredViewAsType(source, R.id.cl_rank, "field 'cl_rank'", ConstraintLayout.class);
    target.cl_apps = Utils.findRequiredViewAsType(source, R.id.cl_apps, "field 'cl_apps'", ConstraintLayout.class);
    target.cl_update = Utils.findRequiredViewAsType(source, R.id.cl_update, "field 'cl_update'", ConstraintLayout.class);
    target.cl_uninstall = Utils.findRequiredViewAsType(source, R.id.cl_uninstall, "field 'cl_uninstall'", ConstraintLayout.class);
    target.cl_settings = Utils.findRequiredViewAsType(source, R.id.cl_settings, "field 'cl_settings'", ConstraintLayout.class);
    target.cl_help = Utils.findRequiredViewAsType(source, R.id.cl_help, "field 'cl_help'", ConstraintLayout.class);
    target.cl_tell = Utils.findRequiredViewAsType(source, R.id.cl_tell, "field 'cl_tell'", ConstraintLayout.class);
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_app_search, "field 'mSearchEditText'", EditText.class);
    target.iv_search_ic = Utils.findRequiredViewAsType(source, R.id.iv_search_ic, "field 'iv_search_ic'", TextView.class);
    target.ivRecommendIc = Utils.findRequiredViewAsType(source, R.id.iv_recommend_ic, "field 'ivRecommendIc'", TextView.class);
    target.fl_main_container = Utils.findRequiredViewAsType(source, R.id.fl_main_container, "field 'fl_main_container'", FrameLayout.class);
    target.ivRankIc = Utils.findRequiredViewAsType(source, R.id.iv_rank_ic, "field 'ivRankIc'", TextView.class);
    target.tvAppsIc = Utils.findRequiredViewAsType(source, R.id.tv_apps_ic, "field 'tvAppsIc'", TextView.class);
    target.iv_apps_ic = Utils.findRequiredViewAsType(source, R.id.iv_apps_ic, "field 'iv_apps_ic'", TextView.class);
    target.tv_update_ic = Utils.findRequiredViewAsType(source, R.id.tv_update_ic, "field 'tv_update_ic'", TextView.class);
    target.iv_update_ic = Utils.findRequiredViewAsType(source, R.id.iv_update_ic, "field 'iv_update_ic'", TextView.class);
    target.tv_uninstall_ic = Utils.findRequiredViewAsType(source, R.id.tv_uninstall_ic, "field 'tv_uninstall_ic'", TextView.class);
    target.iv_uninstall_ic = Utils.findRequiredViewAsType(source, R.id.iv_uninstall_ic, "field 'iv_uninstall_ic'", TextView.class);
    target.tv_settings_ic = Utils.findRequiredViewAsType(source, R.id.tv_settings_ic, "field 'tv_settings_ic'", TextView.class);
    target.iv_settings_ic = Utils.findRequiredViewAsType(source, R.id.iv_settings_ic, "field 'iv_settings_ic'", TextView.class);
    target.tv_help_ic = Utils.findRequiredViewAsType(source, R.id.tv_help_ic, "field 'tv_help_ic'", TextView.class);
    target.iv_help_ic = Utils.findRequiredViewAsType(source, R.id.iv_help_ic, "field 'iv_help_ic'", TextView.class);
    target.tv_tell_ic = Utils.findRequiredViewAsType(source, R.id.tv_tell_ic, "field 'tv_tell_ic'", TextView.class);
    target.iv_tell_ic = Utils.findRequiredViewAsType(source, R.id.iv_tell_ic, "field 'iv_tell_ic'", TextView.class);
    target.tvRecommendIc = Utils.findRequiredViewAsType(source, R.id.tv_recommend_ic, "field 'tvRecommendIc'", TextView.class);
    target.tvRankIc = Utils.findRequiredViewAsType(source, R.id.tv_rank_ic, "field 'tvRankIc'", TextView.class);
    // These two use the untyped lookup, so the view is not checked against any class here; it
    // still throws if the id is missing.
    target.tab_line = Utils.findRequiredView(source, R.id.tab_line, "field 'tab_line'");
    target.tab_line1 = Utils.findRequiredView(source, R.id.tab_line1, "field 'tab_line1'");
    target.cl_search = Utils.findRequiredViewAsType(source, R.id.cl_search, "field 'cl_search'", ConstraintLayout.class);
    target.ivUserMain = Utils.findRequiredViewAsType(source, R.id.ivUserMain, "field 'ivUserMain'", ImageView.class);
    target.ivUsermainIc = Utils.findRequiredViewAsType(source, R.id.iv_usermain_ic, "field 'ivUsermainIc'", TextView.class);
    // The drawer is found under the same root as the other views, so all views bound here must sit
    // inside one window's layout.
    target.mainDrawerLayout = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout, "field 'mainDrawerLayout'", DrawerLayout.class);
    // The view declared in the layout for this id must be the app's own CircleProgressBar class,
    // or the typed lookup throws.
    target.cpgQianz = Utils.findRequiredViewAsType(source, R.id.cpg_qianz, "field 'cpgQianz'", CircleProgressBar.class);
    target.tvQianz = Utils.findRequiredViewAsType(source, R.id.tv_qianz, "field 'tvQianz'", TextView.class);
    target.ivQianz = Utils.findRequiredViewAsType(source, R.id.iv_qianz, "field 'ivQianz'", ImageView.class);
    target.rlQianzLayout = Utils.findRequiredViewAsType(source, R.id.rl_qianz_layout, "field 'rlQianzLayout'", RelativeLayout.class);
    target.cpgHouz = Utils.findRequiredViewAsType(source, R.id.cpg_houz, "field 'cpgHouz'", CircleProgressBar.class);
    target.tvHouoz = Utils.findRequiredViewAsType(source, R.id.tv_houoz, "field 'tvHouoz'", TextView.class);
    target.rlHouzLayout = Utils.findRequiredViewAsType(source, R.id.rl_houz_layout, "field 'rlHouzLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local first because the field is nulled on the next lines while
    // the activity's fields still have to be cleared.
    MainActivity target = this.target;
    // A second unbind on the same binding finds the field already null and fails here instead of
    // clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is set back to null, so the activity no longer holds
    // these views after unbinding.
    target.cl_recommend = null;
    target.cl_rank = null;
    target.cl_apps = null;
    target.cl_update = null;
    target.cl_uninstall = null;
    target.cl_settings = null;
    target.cl_help = null;
    target.cl_tell = null;
    target.mSearchEditText = null;
    target.iv_search_ic = null;
    target.ivRecommendIc = null;
    target.fl_main_container = null;
    target.ivRankIc = null;
    target.tvAppsIc = null;
    target.iv_apps_ic = null;
    target.tv_update_ic = null;
    target.iv_update_ic = null;
    target.tv_uninstall_ic = null;
    target.iv_uninstall_ic = null;
    target.tv_settings_ic = null;
    target.iv_settings_ic = null;
    target.tv_help_ic = null;
    target.iv_help_ic = null;
    target.tv_tell_ic = null;
    target.iv_tell_ic = null;
    target.tvRecommendIc = null;
    target.tvRankIc = null;
    target.tab_line = null;
    target.tab_line1 = null;
    target.cl_search = null;
    target.ivUserMain = null;
    target.ivUsermainIc = null;
    target.mainDrawerLayout = null;
    target.cpgQianz = null;
    target.tvQianz = null;
    target.ivQianz = null;
    target.rlQianzLayout = null;
    target.cpgHouz = null;
    target.tvHouoz = null;
    target.rlHouzLayout = null;

    // The base class clears its own fields last, the reverse of the order in which the constructor
    // bound them.
    super.unbind();
  }
}
