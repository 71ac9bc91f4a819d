package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Stands in for SupportFragment of the Fragmentation library (me.yokeyword.fragmentation), which is
 * not served. It holds only the members this app uses.
 * <p>
 * Visibility: the fragment is visible to the user while it is resumed and not hidden.
 * onSupportVisible is called when that starts (on resume when not hidden, or on being shown while
 * resumed), onSupportInvisible when it ends (on pause, or on being hidden), each only on a change.
 * onLazyInitView is called once, right after the first onSupportVisible. A direct onResume() call on
 * a hidden fragment therefore dispatches nothing.
 */
public class SupportFragment extends Fragment implements View.OnClickListener {
    protected Context mContext;
    protected View mView;
    private boolean mSupportVisible = false;
    private boolean mLazyInitDone = false;

    /**
     * 页面布局，子类返回自己的layout
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * 点击事件，参数为被点击控件的id
     */
    protected void onClick(int viewId) {
    }

    @Override
    public void onClick(View v) {
        onClick(v.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden);
        }
    }

    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible == visible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            onSupportVisible();
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(null);
            }
        } else {
            onSupportInvisible();
        }
    }

    /**
     * 页面对用户可见时调用
     */
    public void onSupportVisible() {
    }

    /**
     * 页面对用户不可见时调用
     */
    public void onSupportInvisible() {
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /**
     * 第一次可见时调用一次（懒加载）
     */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }
}
