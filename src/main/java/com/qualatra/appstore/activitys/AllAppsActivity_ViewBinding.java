/*
 * Binds AllAppsActivity's twenty annotated view fields using ButterKnife's internal Utils. The
 * constructor lets the base binding run first, then looks up each view by id in the source view
 * and assigns it to the activity. unbind reverses this: it clears its own fields before calling
 * the base unbind. Because unbind nulls the target, it can run only once.
 */
package com.qualatra.appstore.activitys;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity_ViewBinding;

public class AllAppsActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null while the bindings are live; unbind sets it to null to mark them as cleared.
   */
  private AllAppsActivity target;

  @UiThread
  public AllAppsActivity_ViewBinding(AllAppsActivity target) {
    // Uses the window's decor view as the root to search, so the activity's content view must
    // already be set, or the lookups below will not find their ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AllAppsActivity_ViewBinding(AllAppsActivity target, View source) {
    // Base class bindings are made before this class's own fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted text names the field in that error.
    target.rc_out_active = Utils.findRequiredViewAsType(source, R.id.rc_out_active, "field 'rc_out_active'", RecyclerView.class);
    target.rcCategoryAv = Utils.findRequiredViewAsType(source, R.id.rc_category_av, "field 'rcCategoryAv'", RecyclerView.class);
    target.rcCategoryNews = Utils.findRequiredViewAsType(source, R.id.rc_category_news, "field 'rcCategoryNews'", RecyclerView.class);
    target.rcCategoryContact = Utils.findRequiredViewAsType(source, R.id.rc_category_contact, "field 'rcCategoryContact'", RecyclerView.class);
    target.rc_category_business = Utils.findRequiredViewAsType(source, R.id.rc_category_business, "field 'rc_category_business'", RecyclerView.class);
    target.rcCategoryShop = Utils.findRequiredViewAsType(source, R.id.rc_category_shop, "field 'rcCategoryShop'", RecyclerView.class);
    target.rc_category_travel = Utils.findRequiredViewAsType(source, R.id.rc_category_travel, "field 'rc_category_travel'", RecyclerView.class);
    target.rc_category_gas = Utils.findRequiredViewAsType(source, R.id.rc_category_gas, "field 'rc_category_gas'", RecyclerView.class);
    target.rc_category_park = Utils.findRequiredViewAsType(source, R.id.rc_category_park, "field 'rc_category_park'", RecyclerView.class);
    target.rc_category_charge = Utils.findRequiredViewAsType(source, R.id.rc_category_charge, "field 'rc_category_charge'", RecyclerView.class);
    target.tv_out_active = Utils.findRequiredViewAsType(source, R.id.tv_out_active, "field 'tv_out_active'", TextView.class);
    target.tv_category_av = Utils.findRequiredViewAsType(source, R.id.tv_category_av, "field 'tv_category_av'", TextView.class);
    target.tv_category_news = Utils.findRequiredViewAsType(source, R.id.tv_category_news, "field 'tv_category_news'", TextView.class);
    target.tv_category_contrat = Utils.findRequiredViewAsType(source, R.id.tv_category_contrat, "field 'tv_category_contrat'", TextView.class);
    target.tv_category_business = Utils.findRequiredViewAsType(source, R.id.tv_category_business, "field 'tv_category_business'", TextView.class);
    target.tv_category_shop = Utils.findRequiredViewAsType(source, R.id.tv_category_shop, "field 'tv_category_shop'", TextView.class);
    target.tv_category_travel = Utils.findRequiredViewAsType(source, R.id.tv_category_travel, "field 'tv_category_travel'", TextView.class);
    target.tv_category_gas = Utils.findRequiredViewAsType(source, R.id.tv_category_gas, "field 'tv_category_gas'", TextView.class);
    target.tv_category_park = Utils.findRequiredViewAsType(source, R.id.tv_category_park, "field 'tv_category_park'", TextView.class);
    target.tv_category_charge = Utils.findRequiredViewAsType(source, R.id.tv_category_charge, "field 'tv_category_charge'", TextView.class);
  }

  @Override
  public void unbind() {
    AllAppsActivity target = this.target;
    // A second call to unbind throws, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All twenty fields are nulled so the activity no longer holds references to its views once
    // unbinding is done.
    target.rc_out_active = null;
    target.rcCategoryAv = null;
    target.rcCategoryNews = null;
    target.rcCategoryContact = null;
    target.rc_category_business = null;
    target.rcCategoryShop = null;
    target.rc_category_travel = null;
    target.rc_category_gas = null;
    target.rc_category_park = null;
    target.rc_category_charge = null;
    target.tv_out_active = null;
    target.tv_category_av = null;
    target.tv_category_news = null;
    target.tv_category_contrat = null;
    target.tv_category_business = null;
    target.tv_category_shop = null;
    target.tv_category_travel = null;
    target.tv_category_gas = null;
    target.tv_category_park = null;
    target.tv_category_charge = null;

    // The base unbind runs last, mirroring the constructor, where the base bindings ran first.
    super.unbind();
  }
}
