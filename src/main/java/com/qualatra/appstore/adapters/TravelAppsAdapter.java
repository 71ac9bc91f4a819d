package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 6, rc_category_travel.
 */
public class TravelAppsAdapter extends RecommendAdapter {
    public TravelAppsAdapter(Context context) {
        super(context, null);
    }
}
