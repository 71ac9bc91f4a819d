package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 9, rc_category_charge.
 */
public class ChargeAppsAdapter extends RecommendAdapter {
    public ChargeAppsAdapter(Context context) {
        super(context, null);
    }
}
