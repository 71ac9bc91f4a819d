/*
 * Binds ManagerUpdateActivity's RecyclerView field and attaches the update-all button's click
 * handler, which calls the activity's no-argument onClick. unbind undoes both steps and throws if
 * it is called a second time.
 */
package com.qualatra.appstore.activitys;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity_ViewBinding;

public class ManagerUpdateActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ManagerUpdateActivity target;

    private View btnUpdateAllView;

    @UiThread
    public ManagerUpdateActivity_ViewBinding(ManagerUpdateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ManagerUpdateActivity_ViewBinding(final ManagerUpdateActivity target, View source) {
        super(target, source);

        this.target = target;

        target.rv_recycler = Utils.findRequiredViewAsType(source, R.id.rv_recycler_update, "field 'rv_recycler'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_update_all, "method 'onClick'");
        btnUpdateAllView = view;
        // Butterknife's DebouncingOnClickListener ignores clicks that come before the previous one
        // has been handled, so a quick double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ManagerUpdateActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.rv_recycler = null;

        // The button is kept in a field only so its listener can be detached here, which leaves
        // the view with no callback into the activity.
        btnUpdateAllView.setOnClickListener(null);
        btnUpdateAllView = null;

        super.unbind();
    }
}
