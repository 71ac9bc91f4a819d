/*
 * Acts as the other seat sending seat-state messages to this seat (1), then checks what this seat
 * shows and sends back. Each test waits for awaitPush before its first report(app, ...) call, and
 * reads sent(app, ...) for the status values this seat returned. store.apkHold, a CountDownLatch,
 * keeps the APK download from finishing, so the list, the ring or the progress report can be seen
 * mid-download; counting it down lets the download finish and start the installer intent.
 */
package com.qualatra.appstore.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bean.AppDetailBean;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.stubs.AndroidHost;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Seat-state push messages for this seat (1) from the other seat: cloud downloads and the cloud-install dialog. */
public class CloudInstallTest extends InstallTestBase {

    @Test
    public void anInstallCommandFromTheOtherSeatDownloadsIntoTheUpdateTabsCloudList() throws Exception {
        AppStoreStandIn.App parkpay = catalogApp("org.example.parkpay");
        MainActivity main = launch();
        tapText(main, "更新中心");
        awaitText(main, "应用都是最新版本");
        awaitPush();

        // A fresh latch for each test, so a latch left from an earlier test cannot release this
        // download.
        store.apkHold = new CountDownLatch(1);
        // Status 0 with progress 0 is the install command here; the same 1, 2 pair is used both
        // for report and for sent.
        report(parkpay, 1, 2, 0, 0, parkpay.versionCode);
        RecyclerView cloud = main.findViewById(R.id.rv_recycler_update_fast);
        await("the cloud download listed", () -> cloud.isShown() && AndroidHost.texts(cloud).contains(parkpay.name));
        // Status "1" is what this seat sends while the download runs, and it must arrive before
        // the latch is released.
        await("the progress sent to the other seat", () -> sent(parkpay, 1, 2).contains("1"));
        store.apkHold.countDown();

        // The installer intent's data path is the downloaded file, so its MD5 is compared with the
        // catalog's.
        File apk = new File(awaitStartedActivity("the installer").getData().getPath());
        assertEquals(parkpay.md5, MD5Utils.getMd5ByFile(apk));
        installWithLauncher(parkpay, parkpay.versionCode);
        await("the install sent to the other seat", () -> sent(parkpay, 1, 2).contains("2"));
        tapText(main, "更新中心");
        // Once installed, the cloud list is hidden and the app shows in the updated list with an
        // 打开 button.
        assertFalse(cloud.isShown());
        RecyclerView updated = main.findViewById(R.id.rv_recycler_updated);
        assertTrue(AndroidHost.texts(updated).containsAll(java.util.Arrays.asList(parkpay.name, "打开")));
    }

    @Test
    public void finishedCloudInstallsCollectInTheDialogWhoseButtonClosesItAndClearsTheList() throws Exception {
        AppStoreStandIn.App music = catalogApp("org.example.music");
        AppStoreStandIn.App weather = catalogApp("org.example.weather");
        MainActivity main = launch();
        awaitPush();

        // Status 2 at 100 for a new app and status 12 at 100 for an update each add a line with
        // its own count to the same dialog.
        report(music, 1, 2, 2, 100, music.versionCode);
        await("the dialog", () -> dialogTexts().contains("安装的新应用1个"));
        assertTrue(dialogTexts().contains(music.name));
        report(weather, 1, 2, 12, 100, weather.versionCode);
        await("the update in the dialog", () -> dialogTexts().contains("更新的应用1个"));
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("安装的新应用1个", music.name, weather.name)));

        // ShadowDialog gives the latest dialog shown, which is the cloud-install dialog awaited
        // above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_yun_install_bottom).performClick();
        host.idle();
        assertFalse(dialog.isShowing());
        // The static MainActivity.yunInstallMap must be empty once the button is tapped.
        assertTrue(MainActivity.yunInstallMap.isEmpty());
    }

    @Test
    public void aCloudDownloadOfTheDrawersAppMovesItsRingWhileTheMainScreenListens() throws Exception {
        AppStoreStandIn.App radio = catalogApp("org.example.radio");
        MainActivity main = launch();
        awaitPush();
        // on the Recommend tab the main screen's listener gets the download's progress; the drawer shows the
        // app as a list's get button opens it
        main.openDrawerlayout(appInfo(radio));
        await("the drawer", main::isDrawerOpen);

        store.apkHold = new CountDownLatch(1);
        report(radio, 1, 2, 0, 0, radio.versionCode);
        CircleProgressBar ring = main.findViewById(R.id.cpg_qianz);
        // Any progress above 0 while the latch still holds shows the download's progress reached
        // the drawer's cpg_qianz ring.
        await("the front ring", () -> ring.isShown() && ring.getProgress() > 0);
        store.apkHold.countDown();
        assertEquals(radio.md5, MD5Utils.getMd5ByFile(new File(awaitStartedActivity("the installer").getData().getPath())));
        // A "0" among the values sent for 1, 2 would be a failure report, which this asserts is
        // absent.
        assertFalse("a failure (0) reported", sent(radio, 1, 2).contains("0"));
    }

    /** The app's detail as the backend gives it to the lists. */
    private static AppInfoBean appInfo(AppStoreStandIn.App a) throws Exception {
        // The JSON is read straight from the stream as UTF-8, so the names parse without a
        // default-charset detour.
        URL url = new URL(System.getProperty("appstore.server") + "/appstorewsapi/appdetail?id=" + a.appId);
        try (InputStream in = url.openStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), AppDetailBean.class).getData();
        }
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog gives an empty list, so await keeps polling instead of
        // throwing on null.
        return dialog == null || !dialog.isShowing() ? java.util.Collections.<String>emptyList()
                : AndroidHost.texts(dialog.getWindow().getDecorView());
    }
}
