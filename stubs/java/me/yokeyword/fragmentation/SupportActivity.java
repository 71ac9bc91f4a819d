package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Stands in for SupportActivity of the Fragmentation library (me.yokeyword.fragmentation), which is
 * not served. It holds only the members this app uses: the layout of getLayoutId() becomes the
 * content in onCreate (ManagerUpdateActivity sets it once more itself), and a click handed to
 * this activity as a View.OnClickListener goes on to onClick(int) with the view's id.
 */
public class SupportActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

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
}
