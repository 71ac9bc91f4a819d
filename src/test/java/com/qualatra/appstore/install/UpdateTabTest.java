package com.qualatra.appstore.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.stubs.AndroidHost;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The Update tab: the apps updated from the store, the newer ones the server reports (also after an update in the same run), update all, each download's progress on its own row. */
public class UpdateTabTest extends InstallTestBase {

    @Test
    public void theUpdatedAppsAndTheNewerOnesAreListedAndUpdateAllDownloadsEach() throws Exception {
        AppStoreStandIn.App music = catalogApp("org.example.music");
        AppStoreStandIn.App news = catalogApp("org.example.news");
        installedEarlierFromTheStore(music);
        installedEarlierFromTheStore(news);
        MainActivity main = restart();
        tapText(main, "更新中心");

        RecyclerView updatable = main.findViewById(R.id.rv_recycler_update);
        RecyclerView updated = main.findViewById(R.id.rv_recycler_updated);
        await("the newer apps", () -> updatable.isShown()
                && AndroidHost.texts(updatable).containsAll(Arrays.asList(music.name, news.name, "更新")));
        assertTrue(AndroidHost.texts(updated).containsAll(Arrays.asList(music.name, news.name, "打开")));

        tapText(main, "全部更新");
        Set<String> md5s = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            md5s.add(MD5Utils.getMd5ByFile(new File(awaitStartedActivity("the installer").getData().getPath())));
        }
        assertEquals(new HashSet<>(Arrays.asList(music.md5, news.md5)), md5s);

        installWithLauncher(music, music.versionCode);
        List<String> asked = requestsDuring(() -> {
            installWithLauncher(news, news.versionCode);
            host.idle();
        });
        assertTrue("the installed packages go over TLS: " + asked,
                asked.stream().anyMatch(url -> url.startsWith("https://") && url.contains("/checkexistlist/")));
        tapText(main, "更新中心");
        await("no newer apps left", () -> !updatable.isShown() && !texts(main).contains("可更新应用"));
        assertTrue(AndroidHost.texts(updated).containsAll(Arrays.asList(music.name, news.name)));

        // a newer version than the one the store installed in this run
        store.publishNextVersion(music.packageName);
        tapText(main, "推荐");
        tapText(main, "更新中心");
        await("the newer version offered", () -> updatable.isShown() && AndroidHost.texts(updatable).contains(music.name));
    }

    @Test
    public void eachDownloadsProgressMovesOnlyItsOwnRow() throws Exception {
        AppStoreStandIn.App parkpay = catalogApp("org.example.parkpay");
        AppStoreStandIn.App radio = catalogApp("org.example.radio");
        installedEarlierFromTheStore(catalogApp("org.example.music"));
        installedEarlierFromTheStore(catalogApp("org.example.news"));
        MainActivity main = restart();
        tapText(main, "更新中心");
        RecyclerView cloud = main.findViewById(R.id.rv_recycler_update_fast);
        RecyclerView updatable = main.findViewById(R.id.rv_recycler_update);
        await("the two newer apps", () -> updatable.isShown() && AndroidHost.texts(updatable).size() == 6);
        String first = AndroidHost.texts(updatable).get(0), second = AndroidHost.texts(updatable).get(3);

        // a cloud download, to its end
        store.apkHold = new CountDownLatch(1);
        cloudDownload(main, parkpay);
        await("the cloud download's ring", () -> ring(cloud, parkpay.name).getProgress() > 0);
        store.apkHold.countDown();
        awaitStartedActivity("the installer of the cloud download");
        tapText(main, "推荐");
        tapText(main, "更新中心");
        await("the cloud download finished", () -> AndroidHost.texts(cloud).contains("等待中"));

        // the first update's progress is not the finished cloud download's
        store.apkHold = new CountDownLatch(1);
        tapInRow(main, first, "更新");
        await("the update's ring", () -> ring(updatable, first).isShown() && ring(updatable, first).getProgress() > 0);
        host.run(1500);   // its next progress too
        assertFalse(AndroidHost.texts(cloud).contains("下载中"));
        store.apkHold.countDown();
        awaitStartedActivity("the installer of the update");

        // nor is a second cloud download's the other update's
        store.apkHold = new CountDownLatch(1);
        cloudDownload(main, radio);
        await("the second cloud download's ring", () -> ring(cloud, radio.name).getProgress() > 0);
        int progress = ring(cloud, radio.name).getProgress();
        await("its next progress", () -> ring(cloud, radio.name).getProgress() > progress);
        assertFalse(ring(updatable, second).isShown());
    }

    @Test
    public void updateAllTappedBeforeTheDownloadServiceAnswersDoesNothingUntilItHas() throws Exception {
        AppStoreStandIn.App music = catalogApp("org.example.music");
        installedEarlierFromTheStore(music);
        MainActivity main = restart();
        tapText(main, "更新中心");
        RecyclerView updatable = main.findViewById(R.id.rv_recycler_update);
        await("the newer music", () -> updatable.isShown() && AndroidHost.texts(updatable).contains(music.name));

        // the store opened again in the same process; its update tab, and update all at once
        MainActivity again = launch();
        View tab = withText(again.getWindow().getDecorView(), "更新中心").get(0);
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // the tab comes up; the service's answer is still on its way
        for (int i = 0; i < 100 && again.findViewById(R.id.btn_update_all) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View updateAll = again.findViewById(R.id.btn_update_all);
        assertTrue(updateAll.isShown());
        updateAll.performClick();

        tapText(again, "全部更新");
        assertEquals(music.md5, MD5Utils.getMd5ByFile(new File(awaitStartedActivity("the installer").getData().getPath())));
    }

    /**
     * A download that the other seat's install command starts on this seat, as the main screen starts it on
     * the push (the push itself is the Cloud tests'), and the update tab shown again.
     */
    private void cloudDownload(MainActivity main, AppStoreStandIn.App a) throws InterruptedException {
        DownloadInfo info = new DownloadInfo(a.appId, a.appVersionId, "", a.name, "0.10MB", a.packageName,
                a.versionCode, a.apkUrl, a.md5, 0, 0, "", "2024-01-01 10:00:00");
        info.setDownloadSoure(1);
        info.setSeat(1);
        info.setOperator(2);
        info.setStatus("1");
        ((DownloadService.DownloadBinder) host.service(DownloadService.class)
                .onBind(new Intent(app, DownloadService.class))).startDownload(info);
        tapText(main, "推荐");
        tapText(main, "更新中心");
    }

    /** The progress ring in the row of the list that shows the name. */
    private static CircleProgressBar ring(RecyclerView list, String name) {
        View row = withText(list, name).get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.pb_adapter_manager);
    }

    /** The store installed the version before the catalog's, as a run before this one did: the package and the store's record. */
    private void installedEarlierFromTheStore(AppStoreStandIn.App a) {
        installWithLauncher(a, a.versionCode - 1);
        DownloadInfo record = new DownloadInfo(a.appId, a.appVersionId, null, a.name, "0.10MB", a.packageName,
                a.versionCode - 1, a.apkUrl, a.md5, 0, 100, "", "2024-01-01 10:00:00");
        record.setStatus("1");
        new DownloadDB().insert(record);
    }
}
