package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 7, rc_category_gas.
 */
public class GasAppsAdapter extends RecommendAdapter {
    public GasAppsAdapter(Context context) {
        super(context, null);
    }
}
