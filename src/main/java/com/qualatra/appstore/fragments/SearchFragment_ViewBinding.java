/*
 * Binds a SearchFragment's views, found in an inflated layout, to the fragment's fields and sends
 * clicks on seven of them to the fragment's single onClick method. The constructor does the
 * lookups and listener wiring, and unbind reverses both by nulling the fragment's view fields and
 * detaching the listeners. Between the two calls this object holds the fragment and the clickable
 * views, so unbind has to come after construction and can run only once.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

/**
 * Implementing Unbinder lets the holder release every binding through one call, without knowing
 * which fields were set.
 */
public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are written. unbind sets it to null, and a second unbind call detects
   * that.
   */
  private SearchFragment target;

  /**
   * Each of these fields keeps a view that got a click listener, so that unbind can remove the
   * listener. unbind nulls the fragment's fields first, which leaves these as the only remaining
   * handle.
   */
  private View view2131296460;

  private View view2131296310;

  private View view2131296312;

  private View view2131296335;

  private View view2131296334;

  private View view2131296331;

  private View view2131296456;

  /**
   * Must run on the main thread. source is the root searched for each id. findRequiredView throws
   * IllegalStateException with the quoted description if an id is missing, and castView throws if
   * the view's type does not match, so a layout lacking any of these views fails here.
   */
  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    // Reused for each clickable view. It holds the current one from lookup until its listener is
    // set.
    View view;
    target.et_app_search1 = Utils.findRequiredViewAsType(source, R.id.et_app_search1, "field 'et_app_search1'", EditText.class);
    // Clickable views are looked up without a type first, because the same View is both cast into
    // the fragment's field and stored in a field of this class for later listener removal.
    view = Utils.findRequiredView(source, R.id.iv_search_icon1, "field 'ivSearchIcon1' and method 'onClick'");
    target.ivSearchIcon1 = Utils.castView(view, R.id.iv_search_icon1, "field 'ivSearchIcon1'", ImageView.class);
    view2131296460 = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still pending, so a quick double tap reaches onClick once. The listener captures the final
    // constructor parameter, not this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the fragment's one onClick must tell the seven views
        // apart, for example by id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search_cancel1, "field 'btnSearchCancel1' and method 'onClick'");
    target.btnSearchCancel1 = Utils.castView(view, R.id.btn_search_cancel1, "field 'btnSearchCancel1'", TextView.class);
    view2131296310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler use findRequiredViewAsType, which finds and casts in one step
    // and keeps no reference in this class.
    target.rvSearchPopular = Utils.findRequiredViewAsType(source, R.id.rv_search_popular_apps, "field 'rvSearchPopular'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_search_clear_history, "field 'btnClearHistory' and method 'onClick'");
    target.btnClearHistory = Utils.castView(view, R.id.btn_search_clear_history, "field 'btnClearHistory'", TextView.class);
    view2131296312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvSearchHistory = Utils.findRequiredViewAsType(source, R.id.rv_search_history, "field 'rvSearchHistory'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cl_recommend, "field 'cl_recommend' and method 'onClick'");
    target.cl_recommend = Utils.castView(view, R.id.cl_recommend, "field 'cl_recommend'", ConstraintLayout.class);
    view2131296335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_rank, "field 'cl_rank' and method 'onClick'");
    target.cl_rank = Utils.castView(view, R.id.cl_rank, "field 'cl_rank'", ConstraintLayout.class);
    view2131296334 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_manage, "field 'cl_manage' and method 'onClick'");
    target.cl_manage = Utils.castView(view, R.id.cl_manage, "field 'cl_manage'", ConstraintLayout.class);
    view2131296331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvSearchResult = Utils.findRequiredViewAsType(source, R.id.rv_search_result, "field 'rvSearchResult'", RecyclerView.class);
    target.tvResultAccounts1 = Utils.findRequiredViewAsType(source, R.id.tv_search_result_accounts1, "field 'tvResultAccounts1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_search_cancel1, "field 'ivSearchCancel1' and method 'onClick'");
    target.ivSearchCancel1 = Utils.castView(view, R.id.iv_search_cancel1, "field 'ivSearchCancel1'", ImageView.class);
    view2131296456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.clSearchResultView = Utils.findRequiredViewAsType(source, R.id.cl_search_result_view, "field 'clSearchResultView'", ConstraintLayout.class);
    target.cl_search_default_view = Utils.findRequiredViewAsType(source, R.id.cl_search_default_view, "field 'cl_search_default_view'", ConstraintLayout.class);
    target.cl_search_header_view = Utils.findRequiredViewAsType(source, R.id.cl_search_header_view, "field 'cl_search_header_view'", ConstraintLayout.class);
    target.tv_search_no_result = Utils.findRequiredViewAsType(source, R.id.tv_search_no_result, "field 'tv_search_no_result'", TextView.class);
    target.ivRecommendIc = Utils.findRequiredViewAsType(source, R.id.iv_recommend_ic, "field 'ivRecommendIc'", ImageView.class);
    target.ivRankIc = Utils.findRequiredViewAsType(source, R.id.iv_rank_ic, "field 'ivRankIc'", ImageView.class);
    target.ivManageIc = Utils.findRequiredViewAsType(source, R.id.iv_manage_ic, "field 'ivManageIc'", ImageView.class);
    target.tvRecommendIc = Utils.findRequiredViewAsType(source, R.id.tv_recommend_ic, "field 'tvRecommendIc'", TextView.class);
    target.tvRankIc = Utils.findRequiredViewAsType(source, R.id.tv_rank_ic, "field 'tvRankIc'", TextView.class);
    target.tvManageIc = Utils.findRequiredViewAsType(source, R.id.tv_manage_ic, "field 'tvManageIc'", TextView.class);
    target.fl_main_container = Utils.findRequiredViewAsType(source, R.id.fl_main_container, "field 'fl_main_container'", FrameLayout.class);
    // tab_line and tab_line1 are plain View fields, so no cast is needed.
    target.tab_line = Utils.findRequiredView(source, R.id.tab_line, "field 'tab_line'");
    target.tab_line1 = Utils.findRequiredView(source, R.id.tab_line1, "field 'tab_line1'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fragment's fields be cleared after this.target is nulled. Nulling it
    // first makes a repeated call throw IllegalStateException instead of working on released
    // views.
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields means the fragment no longer keeps the old views reachable.
    target.et_app_search1 = null;
    target.ivSearchIcon1 = null;
    target.btnSearchCancel1 = null;
    target.rvSearchPopular = null;
    target.btnClearHistory = null;
    target.rvSearchHistory = null;
    target.cl_recommend = null;
    target.cl_rank = null;
    target.cl_manage = null;
    target.rvSearchResult = null;
    target.tvResultAccounts1 = null;
    target.ivSearchCancel1 = null;
    target.clSearchResultView = null;
    target.cl_search_default_view = null;
    target.cl_search_header_view = null;
    target.tv_search_no_result = null;
    target.ivRecommendIc = null;
    target.ivRankIc = null;
    target.ivManageIc = null;
    target.tvRecommendIc = null;
    target.tvRankIc = null;
    target.tvManageIc = null;
    target.fl_main_container = null;
    target.tab_line = null;
    target.tab_line1 = null;

    // Removing each listener drops the anonymous listener, which references the fragment, from the
    // view. Clearing the field afterward leaves this object holding no views.
    view2131296460.setOnClickListener(null);
    view2131296460 = null;
    view2131296310.setOnClickListener(null);
    view2131296310 = null;
    view2131296312.setOnClickListener(null);
    view2131296312 = null;
    view2131296335.setOnClickListener(null);
    view2131296335 = null;
    view2131296334.setOnClickListener(null);
    view2131296334 = null;
    view2131296331.setOnClickListener(null);
    view2131296331 = null;
    view2131296456.setOnClickListener(null);
    view2131296456 = null;
  }
}
