package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 8, rc_category_park.
 */
public class ParkAppsAdapter extends RecommendAdapter {
    public ParkAppsAdapter(Context context) {
        super(context, null);
    }
}
