/*
 * Shows a help-questions page. Its one handled click, on the back image, switches the host
 * MainActivity to the fragment at MainActivity.fragmentIndex.
 */
package com.qualatra.appstore.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bases.BaseFragment;

public class HelpQuestionFragment extends BaseFragment {
    @BindView(R.id.iv_app_help_question_back)
    ImageView iv_app_help_question_back;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_question;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected void onClick(int viewId) {
        switch (viewId){
            case R.id.iv_app_help_question_back:
                // The cast assumes the host is a MainActivity; in any other activity, the back
                // click throws ClassCastException.
                MainActivity activity = (MainActivity)getActivity();
                activity.showFragment(MainActivity.fragmentIndex);
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Registers the fragment itself as the listener, so the back image's clicks reach this
        // fragment's click handling.
        iv_app_help_question_back.setOnClickListener(this);
    }

}
