/*
 * An item decoration that gives every RecyclerView item the same top and bottom offsets, read from
 * a map; a missing key leaves that side unchanged.
 */
package com.qualatra.appstore.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * RecyclerView 条目间距：键 "top_decoration"、"bottom_decoration"（像素）
 */
public class RecycleViewItem extends RecyclerView.ItemDecoration {

    private final HashMap<String, Integer> decorations;

    public RecycleViewItem(HashMap<String, Integer> decorations) {
        this.decorations = decorations;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (decorations.get("top_decoration") != null) {
            // Every item gets the same offsets, so the gap between two neighbours is bottom plus
            // top. For example, 10 and 10 give 20 pixels.
            outRect.top = decorations.get("top_decoration");
        }
        if (decorations.get("bottom_decoration") != null) {
            outRect.bottom = decorations.get("bottom_decoration");
        }
    }
}
