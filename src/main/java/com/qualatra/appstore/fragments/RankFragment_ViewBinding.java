/*
 * Binds the rank fragment's view fields to views looked up by id in a given root view, and clears
 * those fields again on unbind. The constructor fills every field at once, and unbind may run only
 * once per binding.
 */
package com.qualatra.appstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualatra.appstore.R;

public class RankFragment_ViewBinding implements Unbinder {
    /**
     * Kept until unbind; null afterwards marks the bindings as cleared.
     */
    private RankFragment target;

    @UiThread
    public RankFragment_ViewBinding(RankFragment target, View source) {
        this.target = target;

        // Butter Knife throws if the id is absent or the view has another type; the quoted text
        // names the field in that error.
        target.rvRankSoared = Utils.findRequiredViewAsType(source, R.id.rv_rank_soared, "field 'rvRankSoared'", RecyclerView.class);
        target.rvRankDownload = Utils.findRequiredViewAsType(source, R.id.rv_rank_download, "field 'rvRankDownload'", RecyclerView.class);
        target.tv_rank_title = Utils.findRequiredViewAsType(source, R.id.tv_rank_title, "field 'tv_rank_title'", TextView.class);
        target.tv_rank_download_title = Utils.findRequiredViewAsType(source, R.id.tv_rank_download_title, "field 'tv_rank_download_title'", TextView.class);
        // Bound as a plain View, so no type check or cast is applied.
        target.center_line = Utils.findRequiredView(source, R.id.center_line, "field 'center_line'");
        target.rank_fragment = Utils.findRequiredViewAsType(source, R.id.rank_fragment, "field 'rank_fragment'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RankFragment target = this.target;
        // A second unbind on the same binding fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvRankSoared = null;
        target.rvRankDownload = null;
        target.tv_rank_title = null;
        target.tv_rank_download_title = null;
        target.center_line = null;
        target.rank_fragment = null;
    }
}
