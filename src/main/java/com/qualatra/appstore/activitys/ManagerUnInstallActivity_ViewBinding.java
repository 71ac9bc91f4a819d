/*
 * Connects ManagerUnInstallActivity's three Butterknife fields to their views. The constructors
 * look each one up by id under the given root, which defaults to the window's decor view, and
 * assign it; unbind sets them back to null.
 */
package com.qualatra.appstore.activitys;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity_ViewBinding;

public class ManagerUnInstallActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ManagerUnInstallActivity target;

    @UiThread
    public ManagerUnInstallActivity_ViewBinding(ManagerUnInstallActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ManagerUnInstallActivity_ViewBinding(ManagerUnInstallActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails, naming the quoted field, if the layout lacks the id or the
        // view has another type.
        target.rv_recycler_uninstall = Utils.findRequiredViewAsType(source, R.id.rv_recycler_uninstall, "field 'rv_recycler_uninstall'", RecyclerView.class);
        target.tv_uninstall_size = Utils.findRequiredViewAsType(source, R.id.tv_uninstall_size, "field 'tv_uninstall_size'", TextView.class);
        target.tv_uninstall_all_size = Utils.findRequiredViewAsType(source, R.id.tv_uninstall_all_size, "field 'tv_uninstall_all_size'", TextView.class);
    }

    @Override
    public void unbind() {
        ManagerUnInstallActivity target = this.target;
        // A second unbind throws, because the first call drops the target reference.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.rv_recycler_uninstall = null;
        target.tv_uninstall_size = null;
        target.tv_uninstall_all_size = null;

        super.unbind();
    }
}
