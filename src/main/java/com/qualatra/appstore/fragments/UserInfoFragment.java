/*
 * Shows a fixed profile, with text values for name, sex and birthday and an avatar loaded from a
 * drawable, plus a logout label. Tapping logout posts a device-unbind request tagged
 * DEVICE_BIND_FLAG. The request carries a fixed user id and this device's push GUID. Replies are
 * only logged, and any request error switches to the no-network state.
 */
package com.qualatra.appstore.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.customviews.CircleImageView;
import com.qualatra.diagnostic.L;

import java.util.LinkedHashMap;

public class UserInfoFragment extends BaseFragment {

    @BindView(R.id.tv_my_logout)
    TextView tvMyLogout;
    @BindView(R.id.tv_my_name)
    TextView tvMyName;
    @BindView(R.id.tv_my_sex)
    TextView tvMySex;
    @BindView(R.id.tv_my_birthday)
    TextView tvMyBirthday;
    @BindView(R.id.iv_my_picture)
    CircleImageView ivMyPicture;
    /**
     * Looked up by hand in onCreateView and hidden there; nothing shown makes it visible again.
     */
    private ProgressBar progressBar;
    private final String DEVICE_BIND_FLAG="DEVICE_BIND";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        View view = inflater.inflate(getLayoutId(), container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_userinfo);
        progressBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo;
    }

    @Override
    protected void onClick(int viewId) {
        // Clicks arrive through the base class's onClick(int) because initView registers this
        // fragment as the logout label's listener.
        if (viewId == R.id.tv_my_logout) {
            unBindDevice();
        }
    }

    @Override
    public void initView() {
        super.initView();
        tvMyLogout.setVisibility(View.VISIBLE);
        // The label must be made visible and wired here; its text is set in code rather than taken
        // from the layout.
        tvMyLogout.setOnClickListener(this);
        tvMyLogout.setText("退出账号");

        tvMyBirthday.setVisibility(View.VISIBLE);

        BaseGlideModule.displayImage(getContext(),R.drawable.ic_tu,ivMyPicture);

        tvMyName.setText("棒棒");
        tvMySex.setText("女");
        tvMyBirthday.setText("2019-01-01");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void unBindDevice(){
        // A LinkedHashMap keeps the parameters in insertion order, user id first.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userId", "syTestId");
        paramMap.put("deviceId", PushApis.getDeviceGUID(mContext));

        requestJsonPostData("http://appstore-dev.example/userDevice/unbind",DEVICE_BIND_FLAG, paramMap);
    }

    @Override
    public void onResponse(String tag, String response) {
        super.onResponse(tag, response);
        // Replies for every tag, including the unbind reply, are only logged here; no state
        // changes.
        L.d("userinfofragment ", "onResponse is " + tag);
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        super.onError(tag, volleyError);
        // Any failed request, whatever its tag, replaces the screen with the no-network state.
        showNoNetwork();
    }
}
