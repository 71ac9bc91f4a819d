/*
 * Binds the search screen's views into fields of SearchActivity and sends clicks on seven of them
 * to the activity's single onClick(View) handler through debouncing listeners. The two-argument
 * constructor lets the base binding bind its views first. It then looks up each id under the given
 * root view and casts it to the field's type. The views that carry listeners are also kept in this
 * object so that unbind() can detach those listeners. unbind() clears the activity fields, removes
 * the listeners and then defers to the base class; a second call throws.
 */
package com.qualatra.appstore.activitys;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity_ViewBinding;

public class SearchActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the bound activity until unbind(). Null means the bindings are already cleared, and
   * unbind() checks it for that reason.
   */
  private SearchActivity target;

  /**
   * The clickable views are kept here as well as in the activity. unbind() nulls the activity
   * fields first and still needs these references afterwards to remove the listeners.
   */
  private View ivSearchIcon1View;
  private View btnSearchCancel1View;
  private View btnClearHistoryView;
  private View clRecommendView;
  private View clRankView;
  private View clManageView;
  private View ivSearchCancel1View;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole window.
    // The activity's content view must therefore already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    // Calling the base binding first binds its views before this class binds its own, and unbind()
    // releases them in the reverse order.
    super(target, source);

    this.target = target;

    // This one local is reused for each clickable view. The view is fetched untyped so the same
    // reference can be cast into the activity field and also stored here for listener removal.
    View view;
    target.et_app_search = Utils.findRequiredViewAsType(source, R.id.et_app_search, "field 'et_app_search'", EditText.class);
    target.et_app_search1 = Utils.findRequiredViewAsType(source, R.id.et_app_search1, "field 'et_app_search1'", EditText.class);
    target.ivSearchIcon = Utils.findRequiredViewAsType(source, R.id.iv_search_icon, "field 'ivSearchIcon'", ImageView.class);
    // The description names both the field and the handler method, so the exception thrown for a
    // missing id reports both.
    view = Utils.findRequiredView(source, R.id.iv_search_icon1, "field 'ivSearchIcon1' and method 'onClick'");
    target.ivSearchIcon1 = Utils.castView(view, R.id.iv_search_icon1, "field 'ivSearchIcon1'", ImageView.class);
    ivSearchIcon1View = view;
    // ButterKnife's debouncing listener ignores further clicks that arrive in quick succession
    // after one has been handled. Every listener here forwards to the same target.onClick, so the
    // activity must tell the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Only the field is bound for this view, with no listener. Unlike btnSearchCancel1, clicks on
    // it do not reach onClick through this binding.
    target.btnSearchCancel = Utils.findRequiredViewAsType(source, R.id.btn_search_cancel, "field 'btnSearchCancel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_search_cancel1, "field 'btnSearchCancel1' and method 'onClick'");
    target.btnSearchCancel1 = Utils.castView(view, R.id.btn_search_cancel1, "field 'btnSearchCancel1'", TextView.class);
    btnSearchCancel1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // A RecyclerView found by id; the binding sets no adapter or layout manager, so the activity
    // must attach them after binding.
    target.rvSearchPopular = Utils.findRequiredViewAsType(source, R.id.rv_search_popular_apps, "field 'rvSearchPopular'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_search_clear_history, "field 'btnClearHistory' and method 'onClick'");
    target.btnClearHistory = Utils.castView(view, R.id.btn_search_clear_history, "field 'btnClearHistory'", TextView.class);
    btnClearHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvSearchHistory = Utils.findRequiredViewAsType(source, R.id.rv_search_history, "field 'rvSearchHistory'", RecyclerView.class);
    target.ivBackMain = Utils.findRequiredViewAsType(source, R.id.ivBackMain, "field 'ivBackMain'", ImageView.class);
    // The three ConstraintLayouts from here on are each bound as a field and also get a click
    // listener, following the same steps as the views above.
    view = Utils.findRequiredView(source, R.id.cl_recommend, "field 'cl_recommend' and method 'onClick'");
    target.cl_recommend = Utils.castView(view, R.id.cl_recommend, "field 'cl_recommend'", ConstraintLayout.class);
    clRecommendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_rank, "field 'cl_rank' and method 'onClick'");
    target.cl_rank = Utils.castView(view, R.id.cl_rank, "field 'cl_rank'", ConstraintLayout.class);
    clRankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_manage, "field 'cl_manage' and method 'onClick'");
    target.cl_manage = Utils.castView(view, R.id.cl_manage, "field 'cl_manage'", ConstraintLayout.class);
    clManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvSearchResult = Utils.findRequiredViewAsType(source, R.id.rv_search_result, "field 'rvSearchResult'", RecyclerView.class);
    target.tvResultAccounts = Utils.findRequiredViewAsType(source, R.id.tv_search_result_accounts, "field 'tvResultAccounts'", TextView.class);
    target.tvResultAccounts1 = Utils.findRequiredViewAsType(source, R.id.tv_search_result_accounts1, "field 'tvResultAccounts1'", TextView.class);
    target.ivSearchCancel = Utils.findRequiredViewAsType(source, R.id.iv_search_cancel, "field 'ivSearchCancel'", ImageView.class);
    // ivSearchCancel1 is clickable while ivSearchCancel, bound just above, is not. This matches
    // the split between the other paired fields with and without a trailing 1.
    view = Utils.findRequiredView(source, R.id.iv_search_cancel1, "field 'ivSearchCancel1' and method 'onClick'");
    target.ivSearchCancel1 = Utils.castView(view, R.id.iv_search_cancel1, "field 'ivSearchCancel1'", ImageView.class);
    ivSearchCancel1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.clSearchResultView = Utils.findRequiredViewAsType(source, R.id.cl_search_result_view, "field 'clSearchResultView'", ConstraintLayout.class);
    target.cl_search_default_view = Utils.findRequiredViewAsType(source, R.id.cl_search_default_view, "field 'cl_search_default_view'", ConstraintLayout.class);
    target.cl_search_header = Utils.findRequiredViewAsType(source, R.id.cl_search_header, "field 'cl_search_header'", ConstraintLayout.class);
    target.cl_search_header_view = Utils.findRequiredViewAsType(source, R.id.cl_search_header_view, "field 'cl_search_header_view'", ConstraintLayout.class);
    target.tv_search_no_result = Utils.findRequiredViewAsType(source, R.id.tv_search_no_result, "field 'tv_search_no_result'", TextView.class);
    target.ivRecommendIc = Utils.findRequiredViewAsType(source, R.id.iv_recommend_ic, "field 'ivRecommendIc'", ImageView.class);
    target.ivRankIc = Utils.findRequiredViewAsType(source, R.id.iv_rank_ic, "field 'ivRankIc'", ImageView.class);
    target.ivManageIc = Utils.findRequiredViewAsType(source, R.id.iv_manage_ic, "field 'ivManageIc'", ImageView.class);
    target.tvRecommendIc = Utils.findRequiredViewAsType(source, R.id.tv_recommend_ic, "field 'tvRecommendIc'", TextView.class);
    target.tvRankIc = Utils.findRequiredViewAsType(source, R.id.tv_rank_ic, "field 'tvRankIc'", TextView.class);
    target.tvManageIc = Utils.findRequiredViewAsType(source, R.id.tv_manage_ic, "field 'tvManageIc'", TextView.class);
    target.fl_main_container = Utils.findRequiredViewAsType(source, R.id.fl_main_container, "field 'fl_main_container'", FrameLayout.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.tab_line = Utils.findRequiredView(source, R.id.tab_line, "field 'tab_line'");
    target.tab_line1 = Utils.findRequiredView(source, R.id.tab_line1, "field 'tab_line1'");
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before any other work. A repeated
    // call then fails the check and throws, instead of calling setOnClickListener on the view
    // references that an earlier call already nulled.
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled in the same order they were bound, so after this the activity no
    // longer holds these views.
    target.et_app_search = null;
    target.et_app_search1 = null;
    target.ivSearchIcon = null;
    target.ivSearchIcon1 = null;
    target.btnSearchCancel = null;
    target.btnSearchCancel1 = null;
    target.rvSearchPopular = null;
    target.btnClearHistory = null;
    target.rvSearchHistory = null;
    target.ivBackMain = null;
    target.cl_recommend = null;
    target.cl_rank = null;
    target.cl_manage = null;
    target.rvSearchResult = null;
    target.tvResultAccounts = null;
    target.tvResultAccounts1 = null;
    target.ivSearchCancel = null;
    target.ivSearchCancel1 = null;
    target.clSearchResultView = null;
    target.cl_search_default_view = null;
    target.cl_search_header = null;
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

    // Each anonymous listener captures the final target parameter. Detaching it drops the link
    // from view to listener to activity, and the stored view reference is cleared after it.
    ivSearchIcon1View.setOnClickListener(null);
    ivSearchIcon1View = null;
    btnSearchCancel1View.setOnClickListener(null);
    btnSearchCancel1View = null;
    btnClearHistoryView.setOnClickListener(null);
    btnClearHistoryView = null;
    clRecommendView.setOnClickListener(null);
    clRecommendView = null;
    clRankView.setOnClickListener(null);
    clRankView = null;
    clManageView.setOnClickListener(null);
    clManageView = null;
    ivSearchCancel1View.setOnClickListener(null);
    ivSearchCancel1View = null;

    // The base binding is released last, after this class's own fields and listeners, which
    // mirrors the order in the constructor.
    super.unbind();
  }
}
