/*
 * Info screen showing the app version name and a seat label with a matching background image, plus
 * header actions that open search or close the host activity. Views are bound in onCreateView,
 * filled in initView and released in onDestroyView.
 */
package com.qualatra.appstore.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.SearchActivity;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.utils.AppUtils;

/**
 * 显示版本号与座位信息的界面
 */

public class TellUsFragment extends BaseFragment {

    @BindView(R.id.ivxing)
    ImageView ivxing;
    @BindView(R.id.tv_version_no)
    TextView tvVersionNo;

    @BindView(R.id.tv_seat)
    TextView tvSeat;
    @BindView(R.id.ic_seat)
    ImageView icSeat;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tell_us;
    }

    @Override
    protected void onClick(int viewId) {
        switch (viewId) {
            case R.id.et_app_search_header:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.ll_back_info_header:
                getActivity().finish();
                break;
        }

    }

    @Override
    public void initView() {
        super.initView();
        // The line break puts the version name on its own line under the label.
        tvVersionNo.setText("版本号:\n" + AppUtils.getAppVersionName());
        // The seat is a local constant "1", the same seat value the settings reset request sends;
        // the comparison chooses both the label text and the icon background.
        String clientSeat = "1";
        if ("1".equals(clientSeat)) {
            tvSeat.setText("前座");
            icSeat.setBackgroundResource(R.drawable.ic_qianz_bg);
        } else {
            tvSeat.setText("后座");
            icSeat.setBackgroundResource(R.drawable.ic_houz_bg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; calling this twice would throw from the binding class.
        unbinder.unbind();
    }
}
