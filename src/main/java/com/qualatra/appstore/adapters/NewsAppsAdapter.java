package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 2, rc_category_news.
 */
public class NewsAppsAdapter extends RecommendAdapter {
    public NewsAppsAdapter(Context context) {
        super(context, null);
    }
}
