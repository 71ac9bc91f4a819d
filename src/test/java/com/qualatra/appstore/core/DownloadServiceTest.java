/*
 * Reaches DownloadService through the binder MainActivity holds, read by reflection, and checks
 * how downloads end against the AppStoreStandIn backend. The cases are a resume from bytes already
 * on disk, an MD5 mismatch, a ranged request answered with 200, a package replaced by an update,
 * and deleting a package's records. Download records are built from the backend's appdetail JSON,
 * and stored state is carried over a simulated restart with endProcess and newProcess before
 * launch. Each test polls getDownloadStatus, waiting on 4 for complete, 5 for failed and 6 for
 * cancelled, and reads the backend's seat reports filtered by appId.
 */
package com.qualatra.appstore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.qualatra.appstore.AppTestBase;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bean.AppDetailBean;
import com.qualatra.appstore.bean.AppInfoBean;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.appstore.utils.StorageFileUtils;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** DownloadService through MainActivity's binder: resume, MD5 mismatch, no 206, a replaced package, deleting a package's downloads. */
public class DownloadServiceTest extends AppTestBase {

    @Test
    public void aPausedDownloadResumesFromTheBytesOnDisk() throws Exception {
        AppStoreStandIn.App cat = catalogApp("org.example.radio");
        // The whole APK is fetched first, so the test knows its length and can write exactly half
        // of it.
        byte[] bytes = fetch(cat.apkUrl);
        // what a pause half way leaves: the record with its progress, and the bytes read so far
        DownloadInfo paused = downloadInfo(cat.appId);
        paused.setStatus("1");
        DownloadDB.getInstance().insert(paused);
        // transformNumber gets the total and the half read; after the restart, the binder's record
        // is expected to show 50 from these numbers.
        paused.transformNumber(bytes.length, bytes.length / 2);
        paused.setDownloadStatus(3, DownloadDB.getInstance());
        // The half is written under file_apks_new with the record's file name, the same place the
        // finished APK is checked at later.
        try (FileOutputStream out = new FileOutputStream(
                new File(StorageFileUtils.getDiskDir("file_apks_new"), paused.getFileName()))) {
            out.write(bytes, 0, bytes.length / 2);
        }
        // endProcess and then newProcess drop the in-memory state, so launch has to rebuild the
        // record from the table.
        endProcess();
        newProcess();

        DownloadService.DownloadBinder binder = binderOf(launch());
        DownloadInfo info = binder.getDownloadInfo(cat.packageName, cat.versionCode);
        assertEquals(50, info.getShowProgress());
        info.setStatus("1");   // "开始" again
        binder.startDownload(info);

        await("the download complete", () -> info.getDownloadStatus() == 4);
        File apk = new File(StorageFileUtils.getDiskDir("file_apks_new"), info.getFileName());
        assertEquals(bytes.length, apk.length());
        assertEquals(cat.md5, MD5Utils.getMd5ByFile(apk));
        await("start, progress and complete reported", () -> reports(cat.appId).size() >= 3
                && has(reports(cat.appId), "1", "100"));
        // read on from half way: no report of the resumed download falls below 50%
        assertTrue(reports(cat.appId).toString(), reports(cat.appId).stream().allMatch(r -> between(r, 50, 100)));
    }

    @Test
    public void anMd5MismatchCancelsTheDownloadAndDeletesTheFile() throws Exception {
        AppStoreStandIn.App cat = catalogApp("org.example.news");
        DownloadService.DownloadBinder binder = binderOf(launch());
        DownloadInfo info = downloadInfo(cat.appId);
        // The MD5 of a different catalog app makes the downloaded bytes fail the check; afterwards
        // the file, the binder's record and the backend's download count must all be gone or zero.
        info.setMd5(catalogApp("org.example.weather").md5);
        info.setStatus("1");
        binder.startDownload(info);

        await("the download cancelled", () -> info.getDownloadStatus() == 6);
        assertFalse(new File(StorageFileUtils.getDiskDir("file_apks_new"), info.getFileName()).exists());
        assertNull(binder.getDownloadInfo(cat.packageName, cat.versionCode));
        assertEquals(0, store.downloadCount(cat.appId));
    }

    @Test
    public void aDownloadWhoseRangedRequestIsAnsweredWith200Fails() throws Exception {
        DownloadService.DownloadBinder binder = binderOf(launch());
        // The record is built for a real catalog app and only its URL is changed, so every other
        // field is valid.
        DownloadInfo info = downloadInfo(catalogApp("org.example.news").appId);
        // a server that ignores Range: each GET answers 200 with the whole body
        info.setUrl(System.getProperty("appstore.server") + "/appstorewsapi/searchinit");
        info.setStatus("1");
        binder.startDownload(info);

        await("the download failed", () -> info.getDownloadStatus() == 5);
    }

    @Test
    public void anUpdateKeepsItsDownloadThroughTheRemovalThatReplacesThePackage() throws Exception {
        AppStoreStandIn.App cat = catalogApp("org.example.weather");
        // One version below the catalog's makes this an update, not a new install.
        install(cat.packageName, cat.versionCode - 1);   // the version the head unit came with
        DownloadService.DownloadBinder binder = binderOf(launch());
        DownloadInfo info = downloadInfo(cat.appId);
        info.setStatus("1");
        binder.startDownload(info);
        await("the download complete", () -> info.getDownloadStatus() == 4);

        // the installer replaces the package: PACKAGE_REMOVED with EXTRA_REPLACING, then PACKAGE_ADDED
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + cat.packageName))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // PACKAGE_ADDED for the new version follows the removal; the record must still exist after
        // both, so the replacing removal must not delete it.
        install(cat.packageName, cat.versionCode);
        await("the install reported", () -> has(reports(cat.appId), "2", "100"));
        assertNotNull(binder.getDownloadInfo(cat.packageName, cat.versionCode));
    }

    @Test
    public void deleteDownloadInfoDropsThePackageFromTheCacheAsFromTheTable() throws Exception {
        AppStoreStandIn.App cat = catalogApp("org.example.music");
        DownloadInfo stored = downloadInfo(cat.appId);
        stored.setStatus("1");
        DownloadDB.getInstance().insert(stored);
        endProcess();
        newProcess();
        DownloadService.DownloadBinder binder = binderOf(launch());
        // The record inserted before the restart is expected in the binder's map once launch has
        // loaded it.
        assertTrue(binder.getDownloadMap().stream().anyMatch(d -> cat.packageName.equals(d.getPackageName())));

        binder.deleteDownloadInfo(cat.packageName);
        assertTrue(binder.getDownloadMap().stream().noneMatch(d -> cat.packageName.equals(d.getPackageName())));
        assertNull(binder.getDownloadInfo(cat.packageName, cat.versionCode));
    }

    /**
     * MainActivity keeps the bound binder in a private field named binder; if it is still null,
     * the test fails here with a clear message rather than later on a null call.
     */
    private static DownloadService.DownloadBinder binderOf(MainActivity main) {
        DownloadService.DownloadBinder binder = ReflectionHelpers.getField(main, "binder");
        assertNotNull("MainActivity bound DownloadService", binder);
        return binder;
    }

    /** The catalog app's detail, made into a download as MainActivity's seat button makes it. */
    private static DownloadInfo downloadInfo(String appId) throws Exception {
        // Fetches appdetail for the id and passes its fields to the DownloadInfo constructor in
        // order, with 0, 0 and the current time for the last three arguments.
        String json = new String(fetch(System.getProperty("appstore.server") + "/appstorewsapi/appdetail?id=" + appId),
                StandardCharsets.UTF_8);
        AppInfoBean a = new Gson().fromJson(json, AppDetailBean.class).getData();
        DownloadInfo info = new DownloadInfo(a.getApp_id(), a.getApp_v_id(), a.getIcon_path(), a.getName(), a.getSize(),
                a.getPackage_name(), a.getVersion_no(), a.getApk_path(), a.getMd5(), 0, 0, a.getDescription(),
                AppUtils.getCurTime());
        // Operator and seat are both set to 1 after construction.
        info.setOperator(1);
        info.setSeat(1);
        return info;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // try-with-resources closes the stream even when reading throws.
            return AppStoreStandIn.readAll(in);
        }
    }

    /**
     * The backend keeps seat reports for every app; only this app's are kept, in the backend's
     * order.
     */
    private static List<Map<String, String>> reports(String appId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : store.seatReports()) {
            if (appId.equals(r.get("appId"))) list.add(r);
        }
        return list;
    }

    /**
     * Status and progress are compared as strings, so a progress of "100" matches only that exact
     * text.
     */
    private static boolean has(List<Map<String, String>> reports, String status, String progress) {
        return reports.stream().anyMatch(r -> status.equals(r.get("status")) && progress.equals(r.get("progress")));
    }

    private static boolean between(Map<String, String> report, int min, int max) {
        // parseInt throws on a missing or non-integer progress, which makes the allMatch check
        // fail with an exception rather than false.
        int p = Integer.parseInt(report.get("progress"));
        // Both bounds are inclusive, so reports of exactly 50 and 100 pass.
        return p >= min && p <= max;
    }
}
