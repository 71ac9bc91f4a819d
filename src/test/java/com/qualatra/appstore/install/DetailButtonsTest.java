/*
 * Takes the detail page's front-seat button through each label it shows: 装到前座, then 暂停 and 开始,
 * then 打开 once the app is installed, and 更新前座 for an older installed version. store.apkHold holds
 * the APK transfer, so pause and resume can be tapped mid-download. After installWithLauncher, the
 * button label and the statuses sent for the pair 1, 1 are checked.
 */
package com.qualatra.appstore.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.customviews.CircleProgressBar;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The detail's front-seat button: install with pause and resume, the installer, open; update of an older version. */
public class DetailButtonsTest extends InstallTestBase {

    @Test
    public void installPausesAndResumesHandsTheApkToTheInstallerThenOpensTheApp() throws Exception {
        AppStoreStandIn.App music = catalogApp("org.example.music");
        MainActivity main = launch();
        openDetail(main, music.name);

        store.apkHold = new CountDownLatch(1);
        tapText(main, "装到前座");
        awaitText(main, "暂停");
        CircleProgressBar ring = main.findViewById(R.id.pb_app_detail);
        // the tap's recorddown reloads the detail, whose button restarts the download until the next progress
        await("the detail reloaded", () -> !texts(main).contains("320 次下载"));
        int reloaded = ring.getProgress();
        // Staying below 100 proves the latch is still holding the transfer when 暂停 is tapped.
        await("the ring moving on below 100", () -> ring.isShown() && ring.getProgress() > reloaded && ring.getProgress() < 100);
        tapText(main, "暂停");
        assertTrue(texts(main).contains("开始"));
        // The latch is released between pause and resume, so 开始 can carry the download to its end.
        store.apkHold.countDown();
        tapText(main, "开始");

        Intent installer = awaitStartedActivity("the installer");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(music.md5, MD5Utils.getMd5ByFile(new File(installer.getData().getPath())));
        assertTrue(store.downloadCount(music.appId) > 0);

        installWithLauncher(music, music.versionCode);
        awaitText(main, "打开");
        tapText(main, "打开");
        assertEquals(music.packageName, awaitStartedActivity("the app").getComponent().getPackageName());
        // Status "2" for the pair 1, 1 is the installed report this seat sends.
        await("installed reported", () -> sent(music, 1, 1).contains("2"));
    }

    @Test
    public void anOlderInstalledVersionShowsUpdateAndDownloadsTheNewOne() throws Exception {
        AppStoreStandIn.App radio = catalogApp("org.example.radio");
        // One version below the catalog's makes the detail show 更新前座 instead of 装到前座.
        installWithLauncher(radio, radio.versionCode - 1);
        MainActivity main = launch();
        openDetail(main, radio.name);

        tapText(main, "更新前座");
        Intent installer = awaitStartedActivity("the installer");
        assertEquals(radio.md5, MD5Utils.getMd5ByFile(new File(installer.getData().getPath())));
        // An update sends 11 once the APK is handed to the installer, and 12 after the newer
        // version is installed.
        await("the update reported", () -> sent(radio, 1, 1).contains("11"));

        installWithLauncher(radio, radio.versionCode);
        await("update reported", () -> sent(radio, 1, 1).contains("12"));
        awaitText(main, "打开");
    }
}
