/*
 * Uses the Recommend page's banners and category cards. Each test waits for the first load, then
 * gets the banner list through awaitBanners. A banner's type picks its target: the detail on page
 * 11, the help page on page 9, or a browser intent that Robolectric's application shadow records
 * instead of running.
 */
package com.qualatra.appstore.browsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;

import org.junit.Test;

/** The Recommend tab (index 0): banners and category rows, and where their taps lead; the help page (index 9). */
public class RecommendTest extends BrowsingTestBase {

    @Test
    public void bannersOpenTheDetailTheHelpPageAndTheBrowserAndACardOpensItsDetail() throws Exception {
        MainActivity main = launch();
        awaitText(main, "车载电台");
        RecyclerView banners = awaitBanners(main);
        assertEquals(3, banners.getAdapter().getItemCount());

        tapItem(banners, 0);   // type 1: the detail of app 1001
        await("the banner app's detail", () -> shown(main, 11)
                && "随心听音乐".equals(text(page(main, 11), R.id.tv_app_detail_name)));

        // cl_recommend brings page 0 back, so the banner list is visible again before the third
        // banner is tapped.
        main.findViewById(R.id.cl_recommend).performClick();
        awaitShown(main, 0);
        tapItem(banners, 2);   // type 4: the browser
        // The browser is an activity, not a page, so it is taken from the started-activity queue;
        // the new-task flag is tested with a mask, so other flags may be set as well.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://help.example/appstore", browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        tapText(main, "今日快讯");   // a card of the 新闻资讯 row
        await("the card's detail", () -> shown(main, 11)
                && "今日快讯".equals(text(page(main, 11), R.id.tv_app_detail_name)));
        assertFalse(shown(main, 0));
    }

    @Test
    public void theHelpBannerOpensTheHelpPageWhoseBackIconReturnsToTheTab() throws Exception {
        MainActivity main = launch();
        awaitText(main, "车载电台");
        RecyclerView banners = awaitBanners(main);

        tapItem(banners, 1);   // type 2, click_url 0001
        awaitShown(main, 9);
        assertTrue(texts(main).contains("常见问题"));
        assertFalse(shown(main, 0));

        // The back icon is found in page 9's own view; after the tap, the static fragmentIndex
        // must be 0 again, as well as page 0 being shown.
        page(main, 9).findViewById(R.id.iv_app_help_question_back).performClick();
        awaitShown(main, 0);
        assertFalse(shown(main, 9));
        assertEquals(0, MainActivity.fragmentIndex);
    }
}
