package com.qualatra.appstore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.activitys.SettingActivity;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.UpdateSelfService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.appstore.utils.StorageFileUtils;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The Settings tab (index 5), and its fragment on its own screen (SettingActivity). */
public class SettingsTabTest extends TabTestBase {
    private static final int TAB = 5;
    /**
     * The labels of the switches; each is tapped by its text and found as the CheckBox holding
     * that text.
     */
    private static final String[] SWITCHES = {"仅WiFi下载", "安装后自动删除安装包", "接收推送消息", "更新提醒"};

    @Test
    public void theFourSwitchesKeepTheirStateAcrossARestart() throws Exception {
        MainActivity main = launch();
        tapText(main, "应用设置");
        for (String s : SWITCHES) {
            // Each switch starts checked; after the restart all read unchecked, so every tap was
            // saved.
            assertTrue(s, switchNamed(main, s).isChecked());
            tapText(main, s);
        }

        main = restart();
        tapText(main, "应用设置");
        for (String s : SWITCHES) {
            assertFalse(s, switchNamed(main, s).isChecked());
        }
    }

    @Test
    public void clearCacheEmptiesTheCachesAndTheDownloadRecordsAndTheSizeReadsZero() throws Exception {
        storedDownload();
        MainActivity main = restart();
        // On the restart the stored record is loaded into the in-memory download map.
        assertEquals(1, DownloadInfo.downloadMap.size());
        tapText(main, "应用设置");
        TextView size = tabView(main, TAB, R.id.tv_cache_size);
        // Before clearing, the two 1024-byte files make the size read in KB.
        assertTrue(size.getText().toString(), size.getText().toString().matches("[\\d.]+KB"));

        tapText(main, "清除缓存");
        // The clearing runs off the click, so the size label is awaited until it reads "0K".
        await("the size at 0K", () -> "0K".equals(size.getText().toString()));
        assertEquals("缓存清理完成", latestToast());
        assertEquals(0, StorageFileUtils.getDiskDir("cache_gilde_new").list().length);
        assertEquals(0, StorageFileUtils.getDiskDir("file_apks_new").list().length);
        assertTrue(DownloadDB.getInstance().selectAllData().isEmpty());
        assertTrue(DownloadInfo.downloadMap.isEmpty());

        // A second clear with nothing left shows the already-cleared toast.
        tapText(main, "清除缓存");
        assertEquals("您已清理过了", latestToast());
    }

    @Test
    public void clearCacheThenLeavingAtOnceStillEndsWithItsToast() throws Exception {
        storedDownload();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        host.idle();
        settings.get().findViewById(R.id.fl_clear_cache).performClick();
        // The activity is destroyed before the clearing thread ends; the toast must still appear
        // and the APK directory must empty.
        settings.pause().stop().destroy();   // back before the clearing thread ends
        await("the clearing's toast", () -> "缓存清理完成".equals(latestToast()));
        assertEquals(0, StorageFileUtils.getDiskDir("file_apks_new").list().length);
    }

    @Test
    public void clearAllDataAlsoResetsTheSeatAtTheServerAndEmptiesTheDownloadTable() throws Exception {
        storedDownload();
        int resets0 = store.resets().size();
        MainActivity main = restart();
        tapText(main, "应用设置");
        tapText(main, "清除所有数据");

        await("deviceApp/reset", () -> store.resets().size() == resets0 + 1);
        Map<String, String> reset = store.resets().get(resets0);
        assertEquals("syTestId", reset.get("userId"));
        // The reset names seat "1", this front seat.
        assertEquals("1", reset.get("seat"));
        assertTrue(DownloadDB.getInstance().selectAllData().isEmpty());
        // The cache size also reads "0K" afterwards.
        awaitText(main, "0K");
        assertEquals(0, StorageFileUtils.getDiskDir("file_apks_new").list().length);
    }

    @Test
    public void checkUpdateDownloadsTheNewerStoreForTheInstallerAndThenFindsNoneNewer() throws Exception {
        MainActivity main = launch();
        tapText(main, "应用设置");
        awaitText(main, "当前版本2.0.0");

        tapText(main, "检查更新");
        await("the new-version dialog", () -> dialogTexts().contains("发现新版本: v2.1.0"));
        tapInDialog("确定");
        Intent[] installer = new Intent[1];
        // The array keeps the intent out of the lambda, because getNextStartedActivity removes
        // what it returns.
        await("the installer", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(installer[0].getData().getPath());
        assertEquals(160 * 1024, apk.length());
        await("the dialog at 安装中", () -> dialogTexts().contains("安装中"));
        ProgressBar bar = dialog().findViewById(R.id.pb_dialog_update_progress);
        // The dialog's bar stands at 100 once the download is done.
        assertEquals(100, bar.getProgress());

        // the installer puts the new version in place; the store starts again as 2.1.0
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Setting versionCode 3 and name 2.1.0 on the store's own package stands for the installed
        // update.
        self.versionCode = 3;
        self.versionName = "2.1.0";
        main = restart();
        tapText(main, "应用设置");
        awaitText(main, "当前版本2.1.0");
        // The dialog from before the check; the check must make a new one and close it, since
        // nothing newer is offered.
        Dialog first = dialog();
        tapText(main, "检查更新");
        await("the check shown and closed", () -> dialog() != first && !dialog().isShowing());
    }

    @Test
    public void aStaleUpdateFileFailsTheDownloadOnceAndTheRetryGetsTheInstaller() throws Exception {
        // The update always downloads to the MD5 of the store's package name plus ".apk" in the
        // root disk dir.
        File apk = new File(StorageFileUtils.getRootDiskDir(), MD5Utils.md5(AppUtils.getAppPackageName()) + ".apk");
        // left at the update's fixed name: a corrupt copy of full length, an older update longer than this one
        for (int size : new int[]{160 * 1024, 200 * 1024}) {
            // Zero bytes at 160 KB match the full length but not the content; 200 KB is longer
            // than the update.
            write(apk, size);
            MainActivity main = restart();
            tapText(main, "应用设置");
            tapText(main, "检查更新");
            await("the new-version dialog", () -> dialogTexts().contains("发现新版本: v2.1.0"));
            tapInDialog("确定");
            await("the download failed", () -> dialogTexts().contains("下载失败"));
            // The binder is read from the service's private field to follow the download's status.
            UpdateSelfService.DownloadBinder binder = ReflectionHelpers.getField(host.service(UpdateSelfService.class), "binder");
            // Waiting for status 0 lets the retry start a new download instead of meeting the
            // failed one.
            await("the download ended", () -> binder.getDownloadStatus() == 0);
            tapInDialog("重新下载");
            await("the installer", () -> shadowOf(app).getNextStartedActivity() != null);
            // The retry replaces the stale file with exactly the 160 KB update.
            assertEquals(160 * 1024, apk.length());
        }
    }

    @Test
    public void leavingWhileTheNewVersionDownloadsStillHandsItToTheInstaller() throws Exception {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        tapText(settings.get(), "检查更新");
        await("the new-version dialog", () -> dialogTexts().contains("发现新版本: v2.1.0"));
        // The held APK response keeps the download running past the activity's end.
        store.apkHold = new CountDownLatch(1);
        tapInDialog("确定");
        // The screen is left while the download is held; the installer must still be started once
        // it is released.
        settings.pause().stop().destroy();   // back while the download goes on
        store.apkHold.countDown();
        Intent[] installer = new Intent[1];
        await("the installer", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(160 * 1024, new File(installer[0].getData().getPath()).length());
    }

    private CheckBox switchNamed(MainActivity main, String text) {
        // Searches only the settings fragment's view, so a label elsewhere can't match.
        return (CheckBox) withText(main.fragments[TAB].getView(), text).get(0);
    }

    /** A download kept from an earlier run: its record, its APK and a cached image. */
    private void storedDownload() throws Exception {
        AppStoreStandIn.App a = store.apps().get(0);
        DownloadInfo info = new DownloadInfo(a.appId, a.appVersionId, "", a.name, "0.16MB", a.packageName,
                a.versionCode, a.apkUrl, a.md5, DownloadInfo.STATUS_PAUSED, 40, "", "2024-01-01 10:00:00");
        info.setStatus("1");
        DownloadDB.getInstance().insert(info);
        // The APK sits under the record's own file name in the APK directory.
        write(new File(StorageFileUtils.getDiskDir("file_apks_new"), info.getFileName()), 1024);
        // A cached image file, so that clearing the cache has something to remove besides the APK.
        write(new File(StorageFileUtils.getDiskDir("cache_gilde_new"), MD5Utils.md5("icon") + ".0"), 1024);
    }

    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero-filled content of the given size is enough, since only lengths and emptiness
            // are checked.
            out.write(new byte[size]);
        }
    }
}
