/*
 * Drives MainActivity's Rank tab (page 1) and All apps tab (page 2) with the helpers of
 * BrowsingTestBase. Each test launches, waits for the Recommend page's text, then switches tab by
 * tapping its label. Lists come from the page's own view and are polled with await until their
 * adapter counts match. Row taps and get-button taps are checked for their two outcomes: the
 * detail on page 11 replacing the tab, or the seat drawer opening, which is closed and awaited
 * before the next step.
 */
package com.qualatra.appstore.browsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;

import org.junit.Test;

/** The Rank tab (index 1) and the All apps tab (index 2): their lists, rows and get buttons. */
public class ListsTest extends BrowsingTestBase {

    @Test
    public void rankShowsBothBillboardsARowOpensTheDetailAndGetOpensTheSeatDrawer() throws Exception {
        MainActivity main = launch();
        awaitText(main, "车载电台");
        tapText(main, "排行榜");
        View rank = page(main, 1);
        RecyclerView downloads = rank.findViewById(R.id.rv_rank_download), soared = rank.findViewById(R.id.rv_rank_soared);
        // Both adapters must reach 7 before any row is read, because item() asserts a laid-out
        // holder and fails on a row that is not there yet.
        await("both rankings", () -> downloads.getAdapter().getItemCount() == 7 && soared.getAdapter().getItemCount() == 7);
        assertEquals("天气预报", text(item(downloads, 0), R.id.tv_adapter_rank_name));   // most downloaded
        assertTrue(rank.findViewById(R.id.tv_rank_title).isShown());

        // item(list, text) scrolls row by row until one shows the name, so the row is found at any
        // rank; the click goes to the row's button, not to the row.
        item(downloads, "后排儿童乐园").findViewById(R.id.btn_adapter_rank).performClick();
        await("the seat drawer", main::isDrawerOpen);
        // The drawer belongs to the activity's window, not to the Rank fragment, so its labels are
        // read from the decor view.
        assertEquals("装到前座", text(main.getWindow().getDecorView(), R.id.tv_qianz));
        assertEquals("装到后座", text(main.getWindow().getDecorView(), R.id.tv_houoz));
        main.closeDrawerlayout();
        await("the drawer closed", () -> !main.isDrawerOpen());

        item(soared, "附近停车").performClick();
        // Page 11 is checked by name as well as by visibility, since a detail left showing another
        // app would pass on visibility alone.
        await("the row's detail", () -> shown(main, 11)
                && "附近停车".equals(text(page(main, 11), R.id.tv_app_detail_name)));
        assertFalse(shown(main, 1));
    }

    @Test
    public void allAppsListsTheFrontSeatThenTheBackSeatAndRowAndGetWorkAsInRank() throws Exception {
        MainActivity main = launch();
        awaitText(main, "车载电台");
        tapText(main, "所有应用");
        View all = page(main, 2);
        RecyclerView grid = all.findViewById(R.id.rv_all_apps);
        // Six items on the first list; the assertion after it confirms the back-seat app is not
        // among them.
        await("the front seat's apps", () -> grid.getAdapter().getItemCount() == 6);
        assertTrue(withText(grid, "后排儿童乐园").isEmpty());

        tapText(main, "后座应用");
        await("the back seat's apps", () -> grid.getAdapter().getItemCount() == 7);
        View kids = item(grid, "后排儿童乐园");
        kids.findViewById(R.id.btn_adapter_rank_download).performClick();
        await("the seat drawer", main::isDrawerOpen);
        // With the drawer opened from the back-seat list, rl_qianz_layout is expected at alpha
        // 0.3, give or take 0.01, not at the opaque 1.0.
        assertEquals(0.3f, main.findViewById(R.id.rl_qianz_layout).getAlpha(), 0.01f);
        main.closeDrawerlayout();
        await("the drawer closed", () -> !main.isDrawerOpen());

        // The row is looked up again by text, which re-scrolls the grid and takes the holder that
        // is bound now.
        item(grid, "后排儿童乐园").performClick();
        await("the row's detail", () -> shown(main, 11)
                && "后排儿童乐园".equals(text(page(main, 11), R.id.tv_app_detail_name)));
        assertFalse(shown(main, 2));
    }

    @Test
    public void rankAndAllAppsBroughtBackHiddenByAConfigurationChangeUnbindOnlyWhatTheyBound() throws Exception {
        MainActivity main = launch();
        awaitText(main, "车载电台");
        tapText(main, "排行榜");
        tapText(main, "所有应用");
        tapText(main, "推荐");
        // Visiting 排行榜 and 所有应用 before going back to 推荐 makes both pages exist when the activity
        // is recreated.
        MainActivity again = recreate(main);   // the two tabs come back hidden and are never shown
        assertRecreateUnbindsOnlyWhatIsBound(again);
    }
}
