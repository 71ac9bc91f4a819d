package com.qualatra.appstore.browsing;

import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qualatra.appstore.AppTestBase;
import com.qualatra.appstore.activitys.MainActivity;

import me.yokeyword.fragmentation.SupportFragment;


/** What the browsing tests share: which page MainActivity shows, texts by id, and taps on list items. */
public abstract class BrowsingTestBase extends AppTestBase {

    protected static boolean shown(MainActivity main, int index) {
        return ((SupportFragment) main.fragments[index]).isSupportVisible();
    }

    protected void awaitShown(MainActivity main, int index) throws InterruptedException {
        await("page " + index + " shown", () -> shown(main, index));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page's own view (the fragment's), so that ids shared by pages are looked up in the right one. */
    protected static View page(MainActivity main, int index) {
        return main.fragments[index].getView();
    }

    /** The item's view, the list scrolled to it. */
    protected View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        host.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " not laid out", holder);
        return holder.itemView;
    }

    /** The view of the list's item that shows the text, the list scrolled to it. */
    protected View item(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = item(list, i);
            if (!withText(view, text).isEmpty()) {
                return view;
            }
        }
        throw new AssertionError("no item \"" + text + "\" in the list");
    }

    protected void tapItem(RecyclerView list, int position) {
        item(list, position).performClick();
        host.idle();
    }
}
