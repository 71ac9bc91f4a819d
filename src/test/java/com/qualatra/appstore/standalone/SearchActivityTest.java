/*
 * Drives SearchActivity, reached by tapping MainActivity's header search box, and checks it only
 * through the texts it shows and the intents it starts. Each test opens the screen with openSearch
 * and waits for the server's asynchronous replies with awaitText or await, which run the host's
 * main looper. It types keywords into et_app_search1 and submits them with the keyboard's done
 * action or the search icon. startedIntent takes the next start from Robolectric's record, so each
 * call consumes one activity start. assertDetailOf checks that intent against a catalog app.
 */
package com.qualatra.appstore.standalone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.AppDetailActivity;
import com.qualatra.appstore.activitys.ManagerDownloadActivity;
import com.qualatra.appstore.activitys.SearchActivity;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SearchActivity, opened by the header search box: search, history, hot apps and its three tabs. */
public class SearchActivityTest extends StandaloneTestBase {

    @Test
    public void searchesByKeywordKeepsAndClearsTheHistoryAndCancels() throws Exception {
        // Before any search, the start view lists the hot apps from searchinit and shows no
        // history, so the clear-history button is absent.
        SearchActivity search = openSearch();
        awaitText(search, "天气预报");
        assertTrue(texts(search).containsAll(asList("随心听音乐", "附近停车", "车载电台")));
        assertFalse(texts(search).contains("清除历史"));

        EditText box = search.findViewById(R.id.et_app_search1);
        box.setText("停车");
        // Submitting through the editor action goes the same way as pressing the keyboard's done
        // key.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two catalog names contain the keyword, so the count reads 2个结果 and both parking apps are
        // listed.
        awaitText(search, "2个结果");
        awaitText(search, "停车缴费");
        assertTrue(texts(search).contains("附近停车"));

        // Cancel leaves the results and goes back to the start view, where the keyword just
        // searched now appears under search history.
        search.findViewById(R.id.iv_search_cancel1).performClick();
        host.idle();
        assertTrue(texts(search).containsAll(asList("热门应用", "搜索历史", "停车", "清除历史")));

        box.setText("导航");
        search.findViewById(R.id.iv_search_icon1).performClick();
        // No name contains 导航, so the server answers with its not-found message and an empty list,
        // which the screen shows as 0个结果.
        awaitText(search, "没有找到相关应用");
        assertTrue(texts(search).contains("0个结果"));
        search.findViewById(R.id.iv_search_cancel1).performClick();
        host.idle();

        // Tapping a history entry runs that search again.
        tapText(search, "停车");
        awaitText(search, "2个结果");
        search.findViewById(R.id.iv_search_cancel1).performClick();
        host.idle();
        // The search that found nothing is also kept in the history.
        assertTrue(texts(search).containsAll(asList("导航", "停车")));

        // Clearing removes the entries and hides the clear button itself.
        tapText(search, "清除历史");
        assertFalse(texts(search).contains("停车"));
        assertFalse(texts(search).contains("清除历史"));

        // the server's error reply to the hot apps, with no data, is read without a crash
        search.onResponse("searchinit", "{\"status\":500,\"msg\":\"服务器繁忙\",\"data\":null}");

        // The text button 取消 closes the activity.
        tapText(search, "取消");
        assertTrue(search.isFinishing());
    }

    @Test
    public void aHotAppOrAResultOpensAppDetailActivity() throws Exception {
        SearchActivity search = openSearch();
        awaitText(search, "天气预报");
        tapText(search, "天气预报");
        Intent hot = startedIntent();
        assertDetailOf(hot, catalogApp("org.example.weather"));
        // The detail intent is started for real, to check that it shows the app's name and the
        // back-seat download button.
        AppDetailActivity detail = start(hot);
        await("the detail", () -> texts(detail).containsAll(asList("天气预报", "下载到后座")));

        EditText box = search.findViewById(R.id.et_app_search1);
        box.setText("停车");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitText(search, "附近停车");
        tapText(search, "附近停车");
        Intent result = startedIntent();
        // For a result row, only the target class and appId are compared.
        assertEquals(AppDetailActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(catalogApp("org.example.parking").appId, result.getStringExtra("appId"));
    }

    @Test
    public void aResultsButtonDownloadsItAlsoAfterAScreenOpenedFromHereIsClosed() throws Exception {
        SearchActivity search = openSearch();
        // Switches to the manage tab so that its 下载管理 entry is shown.
        search.findViewById(R.id.cl_manage).performClick();
        tapText(search, "下载管理");
        // ManagerDownloadActivity is built and destroyed at once, so the download that follows
        // runs after a screen opened from here has closed.
        Robolectric.buildActivity(ManagerDownloadActivity.class, startedIntent()).setup().destroy();

        EditText box = search.findViewById(R.id.et_app_search1);
        box.setText("停车");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitText(search, "附近停车");
        tapInRow(search, "附近停车", "下载");
        // Waits for an ACTION_VIEW start whose file is named from the md5 of package name plus
        // version code, which means the download finished.
        awaitInstallerOf(catalogApp("org.example.parking"));
    }

    @Test
    public void itsRecommendAndRankTabsOpenAppDetailActivityAndFollowADownload() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.cl_recommend).performClick();
        awaitText(search, "影音娱乐");
        tapText(search, "车载电台");
        assertDetailOf(startedIntent(), catalogApp("org.example.radio"));

        RecyclerView banners = awaitBanners(search);
        // Position 1 has a child view only once at least two banners are laid out.
        await("the banners laid out", () -> banner(banners, 1) != null);
        banner(banners, 0).performClick();
        host.idle();
        Intent fromBanner = startedIntent();
        assertEquals(AppDetailActivity.class.getName(), fromBanner.getComponent().getClassName());
        assertEquals(catalogApp("org.example.music").appId, fromBanner.getStringExtra("appId"));
        // the help banner leads to MainActivity's help tab, which this screen has not
        banner(banners, 1).performClick();
        host.idle();
        // The help banner starts nothing here, so no start is recorded.
        assertNull(shadowOf(app).getNextStartedActivity());

        search.findViewById(R.id.cl_rank).performClick();
        awaitText(search, "下载榜");
        tapInRow(search, "天气预报", "获取");
        assertNull("the get button opens MainActivity's drawer only", shadowOf(app).getNextStartedActivity());
        tapText(search, "天气预报");
        assertDetailOf(startedIntent(), catalogApp("org.example.weather"));

        // a download started elsewhere (e.g. by a push command) reports its progress to the shown Rank tab
        downloadBinder().startDownload(download(catalogApp("org.example.weather")));
        // awaitStarted skips any other recorded starts until it finds an ACTION_VIEW intent.
        Intent installer = awaitStarted(Intent.ACTION_VIEW);
        assertTrue(installer.getData().getPath().endsWith(".apk"));
    }

    private static void assertDetailOf(Intent intent, AppStoreStandIn.App app) {
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.appId, intent.getStringExtra("appId"));
        assertEquals(app.appVersionId, intent.getStringExtra("app_v_id"));
    }

    /**
     * Scans only the attached children, so it returns null for a position that is not laid out.
     */
    private static View banner(RecyclerView banners, int position) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            View child = banners.getChildAt(i);
            if (banners.getChildAdapterPosition(child) == position) {
                return child;
            }
        }
        return null;
    }
}
