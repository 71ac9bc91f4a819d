package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 0, rc_out_active.
 */
public class ActiveAppsAdapter extends RecommendAdapter {
    public ActiveAppsAdapter(Context context) {
        super(context, null);
    }
}
