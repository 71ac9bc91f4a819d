package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 1, rc_category_av.
 */
public class AvAppsAdapter extends RecommendAdapter {
    public AvAppsAdapter(Context context) {
        super(context, null);
    }
}
