package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 4, rc_category_business.
 */
public class BusinessAppsAdapter extends RecommendAdapter {
    public BusinessAppsAdapter(Context context) {
        super(context, null);
    }
}
