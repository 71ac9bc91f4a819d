package com.qualatra.appstore.standalone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.AllAppsActivity;
import com.qualatra.appstore.activitys.AppDetailActivity;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** AllAppsActivity and AppDetailActivity, started by explicit intents with the extras they read. */
public class AllAppsAndDetailTest extends StandaloneTestBase {

    @Test
    public void allAppsSortsTheCatalogIntoCategoryRowsHidesEmptyOnesAndACardOpensTheDetail() throws Exception {
        AllAppsActivity all = start(new Intent(app, AllAppsActivity.class));
        // The rows fill only after the catalog request is answered, so the parking app's card
        // title is awaited before anything is read.
        awaitText(all, "附近停车");
        List<String> shown = texts(all);
        assertTrue(shown.containsAll(asList("影音娱乐", "新闻资讯", "停车")));
        for (String empty : asList("户外活动", "社交通讯", "商务办公", "购物", "旅游出行", "加油", "充电")) {
            assertFalse(empty, shown.contains(empty));
        }
        // Item counts come from each row's adapter, so they do not depend on how many cards the
        // RecyclerView has laid out.
        assertEquals(3, count(all.findViewById(R.id.rc_category_av)));
        assertEquals(2, count(all.findViewById(R.id.rc_category_news)));
        assertEquals(2, count(all.findViewById(R.id.rc_category_park)));

        tapText(all, "附近停车");
        // startedIntent returns the intent the card tap launched; it is checked for the target
        // class and both extras.
        Intent detail = startedIntent();
        AppStoreStandIn.App parking = catalogApp("org.example.parking");
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(parking.appId, detail.getStringExtra("appId"));
        assertEquals(parking.appVersionId, detail.getStringExtra("app_v_id"));
    }

    @Test
    public void aRefreshOfAllAppsShowsEachAppOnce() throws Exception {
        AllAppsActivity all = start(new Intent(app, AllAppsActivity.class));
        awaitText(all, "附近停车");
        // Puts the screen into the same no-network state a failed request leaves, so that the
        // retry text below exists to be tapped.
        all.showNoNetwork();   // as a failed request leaves the screen
        tapText(all, "网络连接失败，点击重试");
        awaitText(all, "附近停车");
        // The counts must equal the first load's 3, 2 and 2; a refresh that added to the rows
        // instead of replacing them would give 6, 4 and 4.
        assertEquals(3, count(all.findViewById(R.id.rc_category_av)));
        assertEquals(2, count(all.findViewById(R.id.rc_category_news)));
        assertEquals(2, count(all.findViewById(R.id.rc_category_park)));
    }

    @Test
    public void appDetailShowsTheAppAndCommentsDownloadsInstallsAndSendsItToTheBackSeat() throws Exception {
        AppStoreStandIn.App parking = catalogApp("org.example.parking");
        AppDetailActivity detail = start(new Intent(app, AppDetailActivity.class)
                .putExtra("appId", parking.appId).putExtra("app_v_id", parking.appVersionId));
        // Polls until every listed text is shown at once: the app's name, download count, size,
        // version and description, plus the rating and one comment's text.
        await("the detail and its comments", () -> texts(detail).containsAll(asList("附近停车", "260 次下载", "0.10MB",
                "版本:1.3.2", "查找附近空余车位", "车位信息更准确", "3.5", "2人评分", "价格有时不准", "下载", "下载到后座")));

        tapText(detail, "下载到后座");
        await("the back-seat install command", () -> {
            for (Map<String, String> r : store.seatReports()) {
                if (parking.appId.equals(r.get("appId")) && "2".equals(r.get("seat")) && "1".equals(r.get("operator"))) {
                    return true;
                }
            }
            return false;
        });

        tapText(detail, "下载");
        awaitInstallerOf(parking);
        // the screen records the download and shows the count again (the service records it once more when done)
        await("the recorded download shown", () -> texts(detail).stream().anyMatch(t -> t.matches("26[12] 次下载")));
        // the reloaded detail shows the back seat installing: its button offers nothing, and a tap sends nothing
        awaitText(detail, "安装中到后座");
        // requestsDuring returns the URLs requested while the click ran, so an empty list means
        // the tap sent nothing.
        assertTrue(requestsDuring(() -> withText(detail.getWindow().getDecorView(), "安装中到后座").get(0).performClick()).isEmpty());
        awaitText(detail, "安装");
        // A second tap on the install button starts the installer again; the button changes to
        // "打开" only after install marks the package installed at the catalog's version code.
        tapText(detail, "安装");
        awaitInstallerOf(parking);
        install(parking.packageName, parking.versionCode);
        awaitText(detail, "打开");
    }

    @Test
    public void aDetailReplyBeforeDownloadServiceIsConnectedStillGetsItsButtons() throws Exception {
        AppStoreStandIn.App parking = catalogApp("org.example.parking");
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(app, AppDetailActivity.class).putExtra("appId", parking.appId).putExtra("app_v_id", parking.appVersionId));
        // Only onCreate runs here, so the detail reply is awaited before the activity is started,
        // resumed or made visible. Its download button must still appear once those later steps
        // run.
        AppDetailActivity detail = controller.create().get();
        TextView name = detail.findViewById(R.id.tv_app_detail_name);
        await("the detail", () -> parking.name.equals(name.getText().toString()));
        controller.start().resume().visible();
        awaitText(detail, "下载");
    }

    @Test
    public void aSecondDetailScreenLeavesTheFirstItsOwnReplies() throws Exception {
        AppStoreStandIn.App news = catalogApp("org.example.news"), weather = catalogApp("org.example.weather");
        AppDetailActivity first = start(new Intent(app, AppDetailActivity.class)
                .putExtra("appId", news.appId).putExtra("app_v_id", news.appVersionId));
        await("the first detail", () -> texts(first).containsAll(asList(news.name, "下载")));
        TextView count = first.findViewById(R.id.tv_app_detail_download_amounts);
        // The first screen's download count is captured before the second screen opens, so a
        // change can only come from the first screen's own tap.
        String before = count.getText().toString();
        AppDetailActivity second = start(new Intent(app, AppDetailActivity.class)
                .putExtra("appId", weather.appId).putExtra("app_v_id", weather.appVersionId));
        awaitText(second, weather.name);

        tapText(first, "下载");
        // If the first screen's reply went to the second screen, this text would never change and
        // the wait would time out.
        await("the first screen's recorded download", () -> !before.equals(count.getText().toString()));
    }

    @Test
    public void aDetailTheStoreLacksOutlivesADownloadAndAnInstallOfAnotherApp() throws Exception {
        // "999" is not an app in the catalog; the store's error reply is expected as the toast
        // "应用不存在".
        start(new Intent(app, AppDetailActivity.class).putExtra("appId", "999").putExtra("app_v_id", "999"));
        await("the store's answer", () -> "应用不存在".equals(latestToast()));
        AppStoreStandIn.App radio = catalogApp("org.example.radio");
        // With that screen still alive, a download and install of another app run through the
        // download binder. The test only requires that this and the final idle finish without an
        // exception.
        downloadBinder().startDownload(download(radio));
        awaitInstallerOf(radio);
        install(radio.packageName, radio.versionCode);
        host.idle();
    }

    /**
     * The number of apps in one category row, taken from its adapter.
     */
    private static int count(RecyclerView row) {
        return row.getAdapter().getItemCount();
    }
}
