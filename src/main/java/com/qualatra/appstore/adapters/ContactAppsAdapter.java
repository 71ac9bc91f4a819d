package com.qualatra.appstore.adapters;

import android.content.Context;

/**
 * AllAppsActivity's row of the apps with c_key 3, rc_category_contact.
 */
public class ContactAppsAdapter extends RecommendAdapter {
    public ContactAppsAdapter(Context context) {
        super(context, null);
    }
}
