package com.qualatra.appstore.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The seat drawer of the Rank and All apps lists, and the back-seat button of the detail. */
public class SeatDrawerTest extends InstallTestBase {

    @Test
    public void theFrontSeatButtonInstallsWithItsRingAndThenOpensTheApp() throws Exception {
        AppStoreStandIn.App weather = catalogApp("org.example.weather");
        MainActivity main = launch();
        tapText(main, "排行榜");
        awaitText(main, weather.name);
        openDrawer(main, weather.name);

        store.apkHold = new CountDownLatch(1);
        tapText(main, "装到前座");
        CircleProgressBar ring = main.findViewById(R.id.cpg_qianz);
        await("the front ring", ring::isShown);
        assertTrue(ring.getProgress() > 0 && ring.getProgress() < 100);
        // Releasing the latch lets the download finish, and then the installer intent is started.
        store.apkHold.countDown();
        assertEquals("application/vnd.android.package-archive", awaitStartedActivity("the installer").getType());

        // The drawer is opened again after the simulated install so that its button shows the open
        // label for the now-known package.
        installWithLauncher(weather, weather.versionCode);
        openDrawer(main, weather.name);
        tapText(main, "打开");
        assertEquals(weather.packageName, awaitStartedActivity("the app").getComponent().getPackageName());
    }

    @Test
    public void anOlderInstalledVersionIsUpdatedFromTheFrontSeatButton() throws Exception {
        AppStoreStandIn.App music = catalogApp("org.example.music");
        // Installing one below the catalog's versionCode makes the catalog version newer, so the
        // drawer offers the front-seat update instead of the install.
        installWithLauncher(music, music.versionCode - 1);
        MainActivity main = launch();
        tapText(main, "排行榜");
        awaitText(main, music.name);
        openDrawer(main, music.name);

        tapText(main, "更新前座");
        Intent installer = awaitStartedActivity("the installer");
        // The file handed to the installer must hash to the catalog MD5, which shows the whole APK
        // was downloaded.
        assertEquals(music.md5, MD5Utils.getMd5ByFile(new File(installer.getData().getPath())));
        // Status "11" for seat 1, operated from seat 1, is what this update reports; sent() keeps
        // only reports carrying this device's push GUID.
        await("the update reported", () -> sent(music, 1, 1).contains("11"));
    }

    @Test
    public void anAppNotForTheFrontSeatIsDimmedThereAndOnlyToastsButGoesToTheBackSeat() throws Exception {
        AppStoreStandIn.App kids = catalogApp("org.example.kids");
        MainActivity main = launch();
        tapText(main, "排行榜");
        awaitText(main, kids.name);
        openDrawer(main, kids.name);

        // An alpha of 0.3 is the dimmed front-seat entry of an app not offered on that seat.
        assertEquals(0.3f, main.findViewById(R.id.rl_qianz_layout).getAlpha(), 0.001f);
        tapText(main, "装到前座");
        assertEquals("该应用不支持前座安装", latestToast());
        // The refused tap must not create any download entry.
        assertTrue(DownloadInfo.downloadMap.isEmpty());
        tapText(main, "装到后座");
        // The back-seat install command shows up as status "0" for seat 2, operated from seat 1.
        await("the install command", () -> sent(kids, 2, 1).contains("0"));
    }

    @Test
    public void theBackSeatStateComesBackByPushToDrawerAndListAndOnlyInstallOrUpdateIsSent() throws Exception {
        AppStoreStandIn.App parking = catalogApp("org.example.parking");
        MainActivity main = launch();
        // The push subscription must be in place before report() posts, so that the pushed state
        // reaches this seat.
        awaitPush();
        tapText(main, "所有应用");
        awaitText(main, parking.name);
        openDrawer(main, parking.name);

        // the back seat installs (commanded there): its progress, then its installed state come back by push
        report(parking, 2, 2, 1, 40, parking.versionCode);
        // cpg_houz is the back-seat ring; the wait needs both visibility and the exact 40 that the
        // report carried.
        CircleProgressBar ring = main.findViewById(R.id.cpg_houz);
        await("the back-seat ring", () -> ring.isShown() && ring.getProgress() == 40);
        // The list row shows the same back-seat progress in its own wave view.
        assertTrue(shownInRow(main, parking.name, R.id.wavepg_houoz));
        report(parking, 2, 2, 2, 100, parking.versionCode);
        awaitText(main, "后座已安装");
        // Once the back seat is installed, tapping its entry must send no HTTP request at all.
        assertTrue(requestsDuring(() -> tapDrawer(main, R.id.rl_houz_layout)).isEmpty());

        // an older version installed there is offered the update
        report(parking, 2, 2, 2, 100, parking.versionCode - 1);
        // A pushed installed version below the catalog's turns the entry into the back-seat
        // update.
        awaitText(main, "更新后座");
        tapText(main, "更新后座");
        await("the update command", () -> sent(parking, 2, 1).contains("10"));
        // Exactly one "10" shows that neither the installed-state tap nor a repeat sent any other
        // command.
        assertEquals("[10]", sent(parking, 2, 1).toString());
    }

    @Test
    public void theDetailsBackSeatButtonFollowsThePushAndSendsOnlyInstallOrUpdate() throws Exception {
        AppStoreStandIn.App news = catalogApp("org.example.news");
        MainActivity main = launch();
        awaitPush();
        openDetail(main, news.name);
        // Before any push arrives, the detail's back-seat button offers the install.
        assertTrue(texts(main).contains("装到后座"));

        report(news, 2, 2, 2, 100, news.versionCode);
        awaitText(main, "后座已安装");
        // btn_app_detail_2 is the back-seat button; in the installed state its click must issue no
        // request.
        assertTrue(requestsDuring(() -> main.findViewById(R.id.btn_app_detail_2).performClick()).isEmpty());

        report(news, 2, 2, 2, 100, news.versionCode - 1);
        awaitText(main, "更新后座");
        tapText(main, "更新后座");
        await("the update command", () -> sent(news, 2, 1).contains("10"));
        assertEquals("[10]", sent(news, 2, 1).toString());
    }

    /** The get button of the app's row opens the drawer. */
    private void openDrawer(MainActivity main, String name) throws InterruptedException {
        // The get button of the row opens the drawer instead of starting a download.
        tapInRow(main, name, "获取");
        await("the drawer", main::isDrawerOpen);
    }

    private void tapDrawer(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling runs the click's queued work, so requestsDuring catches any request it triggers.
        host.idle();
    }

    private static boolean shownInRow(MainActivity main, String name, int id) {
        View row = withText(main.getWindow().getDecorView(), name).get(0);
        // Climbs from the matching text view to the direct child of the RecyclerView, so the id
        // lookup stays inside that one row.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(id).isShown();
    }
}
