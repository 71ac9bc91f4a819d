package com.qualatra.appstore.standalone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.HelperActivity;
import com.qualatra.appstore.activitys.ManagerDownloadActivity;
import com.qualatra.appstore.activitys.ManagerUnInstallActivity;
import com.qualatra.appstore.activitys.ManagerUpdateActivity;
import com.qualatra.appstore.activitys.SearchActivity;
import com.qualatra.appstore.activitys.SettingActivity;
import com.qualatra.appstore.activitys.TellUsActivity;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.PreferenceUtils;
import com.qualatra.appstore.utils.StorageFileUtils;
import com.qualatra.stubs.AndroidHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** SearchActivity's Manager tab and the screens its six tiles open. */
public class ManagerScreensTest extends StandaloneTestBase {

    @Test
    public void theManagerTabCountsUpdatesUnlessTheAlertIsOffAndItsTilesOpenTheirScreens() throws Exception {
        // Of these two installed packages, the badge below expects exactly one with an update:
        // "(1)".
        install("org.example.music", 1);
        install("org.example.weather", 7);
        SearchActivity search = openSearch();
        // The URLs requested while the manager tab opens must include an update check sent over
        // https to a "/checkexistlist/" path.
        List<String> asked = requestsDuring(() -> {
            search.findViewById(R.id.cl_manage).performClick();
            host.idle();
        });
        assertTrue("the installed packages go over TLS: " + asked,
                asked.stream().anyMatch(url -> url.startsWith("https://") && url.contains("/checkexistlist/")));
        awaitText(search, "(1)");

        // The tiles are tapped in this order, so opened[3] is the settings intent and opened[5] is
        // the tell-us intent.
        Object[][] tiles = {{"下载管理", ManagerDownloadActivity.class}, {"应用更新", ManagerUpdateActivity.class},
                {"卸载管理", ManagerUnInstallActivity.class}, {"应用设置", SettingActivity.class},
                {"使用帮助", HelperActivity.class}, {"联系我们", TellUsActivity.class}};
        Intent[] opened = new Intent[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            tapText(search, (String) tiles[i][0]);
            opened[i] = startedIntent();
            assertEquals(((Class<?>) tiles[i][1]).getName(), opened[i].getComponent().getClassName());
        }
        TellUsActivity tellUs = start(opened[5]);
        assertTrue(texts(tellUs).containsAll(asList("版本号:\n2.0.0", "前座")));
        SettingActivity settings = start(opened[3]);
        assertTrue(texts(settings).containsAll(asList("仅WiFi下载", "检查更新", "当前版本2.0.0")));
        // Turns the update alert off. The tab is then left and shown again, and the "(1)" badge
        // must be gone while the tile itself stays.
        tapText(settings, "更新提醒");

        search.findViewById(R.id.cl_recommend).performClick();
        host.idle();
        search.findViewById(R.id.cl_manage).performClick();
        host.idle();
        assertTrue(texts(search).contains("应用更新"));
        assertFalse(texts(search).contains("(1)"));
    }

    @Test
    public void theManagerTabBroughtBackHiddenByAConfigurationChangeUnbindsOnlyWhatItBoundAndOutlivesItsLateUpdateCheck() throws Exception {
        // The update check stays unanswered until this latch is counted down.
        store.checkHold = new CountDownLatch(1);
        SearchActivity search = openSearch();
        search.findViewById(R.id.cl_manage).performClick();
        host.idle();
        search.findViewById(R.id.cl_recommend).performClick();
        host.idle();
        // The tab switches before the re-creation leave the manager tab hidden in the re-created
        // screen.
        SearchActivity again = recreate(search);   // the Manager tab comes back hidden and is never shown
        AtomicBoolean answered = new AtomicBoolean();
        // Marks when the held update check has finished on the shared queue, so the late reply is
        // known to have reached the re-created screen.
        RequestQueue.RequestFinishedListener<Object> onFinished = request -> {
            if (request.getUrl().contains("/checkexistlist/")) {
                answered.set(true);
            }
        };
        AppUtils.getRequestQueue().addRequestFinishedListener(onFinished);
        try {
            store.checkHold.countDown();   // the update check sent before the change is answered after it
            // Waits up to 10 000 ms for that answer; the listener is removed afterwards whatever
            // the result.
            assertTrue(host.until(answered::get, 10000));
        } finally {
            AppUtils.getRequestQueue().removeRequestFinishedListener(onFinished);
        }
        assertRecreateUnbindsOnlyWhatIsBound(again);
    }

    @Test
    public void theDownloadCentreListsDownloadsOnDiskAndPausesStartsInstallsAndDeletesThem() throws Exception {
        // Radio is downloaded to completion first. The apkHold latch is then set so that music's
        // download stays under way, which lets the centre show it mid-download with a pause
        // button.
        DownloadService.DownloadBinder binder = downloadBinder();
        binder.startDownload(download(catalogApp("org.example.radio")));
        awaitInstallerOf(catalogApp("org.example.radio"));
        store.apkHold = new CountDownLatch(1);
        DownloadInfo music = download(catalogApp("org.example.music"));
        binder.startDownload(music);
        await("the music download under way", () -> music.getShowProgress() > 0);

        ManagerDownloadActivity centre = start(new Intent(app, ManagerDownloadActivity.class));
        awaitText(centre, "随心听音乐");
        assertTrue(texts(centre).contains("车载电台"));
        // Radio is installed at version 5, the version its download is expected to carry, which
        // takes its row off the list.
        install("org.example.radio", 5);
        host.idle();
        assertFalse("an APK installed at its version leaves the list", texts(centre).contains("车载电台"));

        tapInRow(centre, "随心听音乐", "暂停");
        awaitText(centre, "开始");
        // The row's button and the shared DownloadInfo must both show the paused state.
        assertEquals(DownloadInfo.STATUS_PAUSED, music.getDownloadStatus());
        // The hold is released before the restart, so the resumed download can run to the
        // installer.
        store.apkHold.countDown();
        tapInRow(centre, "随心听音乐", "开始");
        awaitInstallerOf(catalogApp("org.example.music"));
        awaitText(centre, "安装");
        tapInRow(centre, "随心听音乐", "安装");
        awaitInstallerOf(catalogApp("org.example.music"));

        // Deleting opens a confirm dialog. Confirming must remove the row, make the binder forget
        // the download and delete the APK from the "file_apks_new" directory.
        tapInRow(centre, "随心听音乐", "删除");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AndroidHost.texts(dialog.getWindow().getDecorView()).contains("您确定要删除此应用吗?"));
        dialog.findViewById(R.id.tv_dialog_info_confirm).performClick();
        host.idle();
        assertFalse(texts(centre).contains("随心听音乐"));
        assertNull(binder.getDownloadInfo(music.getPackageName(), music.getVersionCode()));
        assertFalse(new File(StorageFileUtils.getDiskDir("file_apks_new"), music.getFileName()).exists());

        Activity again = start(new Intent(app, ManagerDownloadActivity.class));
        // A freshly started centre shows the empty-list text once nothing is left.
        awaitText(again, "没有应用正在下载");
    }

    @Test
    public void theUpdateCentreUpdatesARowOrAllTheAppsTheBadgeFound() throws Exception {
        // With nothing installed, the update centre shows its all-current text.
        Activity none = start(new Intent(app, ManagerUpdateActivity.class));
        awaitText(none, "应用都是新版本");

        install("org.example.music", 1);
        install("org.example.radio", 1);
        // Music and radio at version 1 are expected to have updates and weather at 7 is not, so
        // the badge reads "(2)" and the list omits weather.
        install("org.example.weather", 7);
        SearchActivity search = openSearch();
        search.findViewById(R.id.cl_manage).performClick();
        awaitText(search, "(2)");
        tapText(search, "应用更新");
        ManagerUpdateActivity updates = started();
        awaitText(updates, "随心听音乐");
        assertTrue(texts(updates).contains("车载电台"));
        assertFalse(texts(updates).contains("天气预报"));

        tapInRow(updates, "随心听音乐", "更新");
        awaitInstallerOf(catalogApp("org.example.music"));
        // After music's row update, "全部更新" must start the installer for radio too.
        tapText(updates, "全部更新");
        awaitInstallerOf(catalogApp("org.example.radio"));
    }

    @Test
    public void theUninstallScreenListsInstalledAppsWithSizesAndDropsRemovedOnesFromTheTotal() throws Exception {
        // With Robolectric's 4096-byte blocks, 3 000 000 available blocks are 12 288 000 000
        // bytes, which is 12.29 when divided by 10^9: the "/12.29GB" shown.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 3000000, 3000000);
        // A 2048-byte file named after music's package. The screen is expected to show it as
        // music's size, "2.00KB" (2048 / 1024).
        try (FileOutputStream apk = new FileOutputStream(new File(app.getFilesDir(), "org.example.music.apk"))) {
            apk.write(new byte[2048]);
        }
        install("org.example.music", 3);
        install("org.example.radio", 5);
        ManagerUnInstallActivity screen = start(new Intent(app, ManagerUnInstallActivity.class));
        assertTrue(texts(screen).containsAll(asList("/12.29GB", "org.example.music", "2.00KB", "org.example.radio")));
        // The expected total is the app's own APK length plus those 2048 bytes, in KB with two
        // decimals.
        long all = new File(app.getApplicationInfo().sourceDir).length() + 2048;
        assertTrue(texts(screen).contains(new DecimalFormat("#.00").format(all / 1024d) + "KB"));

        tapInRow(screen, "org.example.music", "卸载");
        // The uninstall tap only starts an ACTION_DELETE intent for "package:org.example.music";
        // the lines below do what the system would do next.
        Intent uninstall = awaitStarted(Intent.ACTION_DELETE);
        assertEquals("package:org.example.music", uninstall.getDataString());
        // the system's part: the package goes and PACKAGE_REMOVED is sent
        shadowOf(app.getPackageManager()).deletePackage("org.example.music");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.music")));
        host.idle();
        assertFalse(texts(screen).contains("org.example.music"));
        assertTrue(texts(screen).contains("org.example.radio"));

        // less than a gigabyte free is shown in megabytes; the total keeps the first removal off too
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 100000, 100000);
        tapInRow(screen, "org.example.radio", "卸载");
        awaitStarted(Intent.ACTION_DELETE);
        shadowOf(app.getPackageManager()).deletePackage("org.example.radio");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.radio")));
        host.idle();
        // 100 000 blocks × 4096 bytes are 409 600 000 bytes, shown as 410MB.
        assertTrue(texts(screen).contains("/共410MB"));
        long own = new File(app.getApplicationInfo().sourceDir).length();
        // With both packages removed, the total is only the app's own APK; a total that still
        // counted music's 2048 bytes would differ.
        assertEquals(new DecimalFormat("#.00").format(own / 1024d) + "KB",
                ((TextView) screen.findViewById(R.id.tv_uninstall_all_size)).getText().toString());
        // A newly started screen shows the same 410MB free.
        assertTrue(texts(start(new Intent(app, ManagerUnInstallActivity.class))).contains("/410MB"));
    }

    @Test
    public void theHelpScreenSwitchesLogUploadAndSendsFeedbackToTheLogin() throws Exception {
        HelperActivity help = start(new Intent(app, HelperActivity.class));
        ImageView box = help.findViewById(R.id.cb_upload_log_file);
        // The check-box image is read back by the resource id its drawable was made from:
        // help_gouxuan when on, help_nor when off.
        assertEquals(R.mipmap.help_gouxuan, shadowOf(box.getDrawable()).getCreatedFromResId());
        tapText(help, "上传日志文件");
        // Each tap flips the IS_UPLOAD_LOG_FILE preference. The opposite default in each read
        // makes sure the stored value is the one being checked.
        assertFalse(PreferenceUtils.getInstance().getData(PreferenceUtils.IS_UPLOAD_LOG_FILE, true));
        assertEquals(R.mipmap.help_nor, shadowOf(box.getDrawable()).getCreatedFromResId());
        tapText(help, "上传日志文件");
        assertTrue(PreferenceUtils.getInstance().getData(PreferenceUtils.IS_UPLOAD_LOG_FILE, false));

        ((EditText) help.findViewById(R.id.et_help_feedback)).setText("下载很快");
        tapText(help, "提交");
        assertEquals("请登录后反馈", latestToast());
        Intent login = startedIntent();
        assertEquals("intent.action.login", login.getAction());
        assertEquals("net_music", login.getStringExtra("start_from"));
        assertTrue(store.feedbackTexts().isEmpty());
    }
}
