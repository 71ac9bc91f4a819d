/*
 * Hosts SettingsFragment in the shared fragment-host layout, adding it after the base class's
 * initData has run, and closes the page on back.
 */
package com.qualatra.appstore.activitys;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.fragments.SettingsFragment;

/**
 * 应用设置：在基础标题栏下的独立页面中显示设置（SettingsFragment）。
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    public void initData() {
        super.initData();
        // commitAllowingStateLoss lets the add proceed even after state was saved, at the cost of
        // the change being lost on restore.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_fragment_host, new SettingsFragment()).commitAllowingStateLoss();
    }

    //返回
    @Override
    public void onBack() {
        super.onBack();
        // finish runs after the base back handling, so that handling still sees a live activity.
        finish();
    }
}
