package com.qualatra.appstore.browsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The app detail (index 11), as a ranking row opens it. */
public class AppDetailTest extends BrowsingTestBase {

    @Test
    public void theDetailShowsTheAppAndItsCommentsRecordsADownloadAndGoesBackToItsTab() throws Exception {
        MainActivity main = launch();
        RecyclerView ranking = ranking(main);

        // item finds the ranking row that shows this name, and clicking it opens the detail.
        item(ranking, "随心听音乐").performClick();
        awaitShown(main, 11);
        View detail = page(main, 11);
        // Waits for both the name and the comment block, so every field read below is filled.
        await("the detail and its comments", () -> "随心听音乐".equals(text(detail, R.id.tv_app_detail_name))
                && detail.findViewById(R.id.ll_app_detail_comment_view).isShown());
        assertEquals("0.12MB", text(detail, R.id.tv_app_detail_size));
        assertEquals("320 次下载", text(detail, R.id.tv_app_detail_download_amounts));
        // Comments scored 5, 3 and 4 average 4.0, and that shows as four star views with ic_star3,
        // matching the score and the three raters below.
        assertEquals(4, stars(detail));   // comments 5, 3, 4
        assertEquals("海量曲库，随心收听", text(detail, R.id.tv_app_detail_introduction));
        assertEquals("新增夜间模式", text(detail, R.id.tv_app_detail_update_info));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_app_detail_images)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_app_detail_comments)).getAdapter().getItemCount());
        assertEquals("4.0", text(detail, R.id.tv_app_detail_score));
        assertEquals("3人评分", text(detail, R.id.tv_app_detail_score_persons));

        // the install button records the download (recorddown), whose reply reloads the detail
        detail.findViewById(R.id.btn_app_detail).performClick();
        await("the detail reloaded", () -> !"320 次下载".equals(text(detail, R.id.tv_app_detail_download_amounts)));
        // At least one, because the download service may record a second download on its own.
        assertTrue(store.downloadCount("1001") >= 1);   // the download service records its own as well

        detail.findViewById(R.id.iv_app_detail_back).performClick();
        awaitShown(main, 1);
        // Back hides the detail page, not just the page behind it being shown.
        assertFalse(shown(main, 11));

        // The same detail view at index 11 is reused, so the test waits for its name to change
        // before reading it.
        item(ranking, "停车缴费").performClick();   // no update notes, no comments
        await("the other detail", () -> shown(main, 11) && "停车缴费".equals(text(detail, R.id.tv_app_detail_name)));
        // The placeholder stands in for empty update notes.
        assertEquals("暂无更新说明", text(detail, R.id.tv_app_detail_update_info));
    }

    @Test
    public void aPackageAddedBeforeTheReplyWaitsForItAndAConfigurationChangeLetsTheOldDetailGo() throws Exception {
        MainActivity main = launch();
        RecyclerView ranking = ranking(main);

        item(ranking, "随心听音乐").performClick();
        // Runs the transaction now, so the detail's request is out before the install below and
        // PACKAGE_ADDED arrives before the reply.
        main.getSupportFragmentManager().executePendingTransactions();   // the detail has asked for its reply
        // Version 1 of org.example.parking is installed and PACKAGE_ADDED is sent while the reply
        // is still pending.
        install("org.example.parking", 1);
        View detail = page(main, 11);
        await("the detail and its button", () -> "随心听音乐".equals(text(detail, R.id.tv_app_detail_name))
                && "装到前座".equals(text(detail, R.id.btn_app_detail)));

        // a configuration change (night mode, language) destroys the activity with its pages
        Fragment old = main.fragments[11];
        main.recreate();
        host.idle();
        // A fragment still registered after destroy would keep receiving events for a page that no
        // longer exists.
        assertFalse("the destroyed detail is still an EventBus subscriber", EventBus.getDefault().isRegistered(old));
    }

    /** The Rank tab's download ranking, once it is filled. */
    private RecyclerView ranking(MainActivity main) throws Exception {
        // Waits for the start screen to fill, then switches to the Rank tab at page index 1.
        awaitText(main, "车载电台");
        tapText(main, "排行榜");
        RecyclerView ranking = page(main, 1).findViewById(R.id.rv_rank_download);
        // The adapter exists before its data does, so the test waits for a row.
        await("the ranking", () -> ranking.getAdapter().getItemCount() > 0);
        return ranking;
    }

    /**
     * Counts how many of the five star views show the ic_star3 drawable, so a score of 4.0 gives
     * 4.
     */
    private static int stars(View detail) {
        int n = 0;
        for (int id : new int[]{R.id.iv_app_detail_star1, R.id.iv_app_detail_star2, R.id.iv_app_detail_star3,
                R.id.iv_app_detail_star4, R.id.iv_app_detail_star5}) {
            // Compares the resource the drawable was created from, because drawable objects cannot
            // be compared directly.
            if (shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_star3) {
                n++;
            }
        }
        return n;
    }
}
