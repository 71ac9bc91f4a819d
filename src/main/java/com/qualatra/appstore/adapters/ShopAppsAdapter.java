package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 5, rc_category_shop.
 */
public class ShopAppsAdapter extends RecommendAdapter {
    public ShopAppsAdapter(Context context) {
        super(context, null);
    }
}
