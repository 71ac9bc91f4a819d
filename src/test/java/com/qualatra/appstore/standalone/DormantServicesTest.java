package com.qualatra.appstore.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.BackgroundService;
import com.qualatra.appstore.services.DownloadFastService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.appstore.utils.StorageFileUtils;
import com.qualatra.stubs.AndroidHost;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** DownloadFastService and BackgroundService, hosted as the system would and reached by their startBindService. */
public class DormantServicesTest extends StandaloneTestBase {

    /**
     * Set by the connection once a bind completes; each test awaits it being non-null and casts it
     * to the binder type of the service it bound.
     */
    private IBinder bound;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Test
    public void downloadFastServiceRestartsUnfinishedCloudDownloadsWhenCreatedAndDownloadsThroughItsBinder() throws Exception {
        AppStoreStandIn.App music = catalogApp("org.example.music");
        // Three rows are seeded. Only unfinished has download source 1 and an incomplete count of
        // 40 out of 100. finished has source 1 but stands at 100 out of 100, and local keeps the
        // default source. The asserts below check that neither of the last two is downloaded.
        DownloadInfo unfinished = download(music), finished = download(catalogApp("org.example.radio")),
                local = download(catalogApp("org.example.weather"));
        unfinished.setDownloadSoure(1);
        unfinished.setOperator(2);
        unfinished.transformNumber(100, 40);
        finished.setDownloadSoure(1);
        finished.transformNumber(100, 100);
        local.transformNumber(100, 40);
        for (DownloadInfo info : new DownloadInfo[]{unfinished, finished, local}) {
            DownloadDB.getInstance().insert(info);
        }

        // Destroying the old host and hosting DownloadFastService anew makes the service's
        // creation run after the rows are in the database.
        host.destroy();
        host = new AndroidHost(app, DownloadFastService.class);
        awaitInstallerOf(music);
        // The resumed cloud download must end in a seat report for music with status "2" and
        // progress "100".
        await("the cloud download reported done", () -> {
            for (Map<String, String> r : store.seatReports()) {
                if (music.appId.equals(r.get("appId")) && "2".equals(r.get("status")) && "100".equals(r.get("progress"))) {
                    return true;
                }
            }
            return false;
        });
        // The resumed download is recorded with the store exactly once.
        await("its download recorded", () -> store.downloadCount(music.appId) == 1);

        DownloadFastService.startBindService(app, connection);
        await("the bind", () -> bound != null);
        AppStoreStandIn.App parking = catalogApp("org.example.parking");
        ((DownloadFastService.DownloadFastBinder) bound).startDownload(download(parking));
        awaitInstallerOf(parking);
        await("the download recorded", () -> store.downloadCount(parking.appId) == 1);
        assertEquals(0, store.downloadCount(finished.getAppId()));
        assertEquals(0, store.downloadCount(local.getAppId()));

        DownloadInfo ranged = download(catalogApp("org.example.news"));
        // Points the download at a URL that answers every GET with the whole body, so a resumed
        // range request cannot be honoured.
        ranged.setUrl(ignoringRange());
        ((DownloadFastService.DownloadFastBinder) bound).startDownload(ranged);
        // The test waits for download status 5, which its own message names as a failure.
        await("the download failed", () -> ranged.getDownloadStatus() == 5);
    }

    @Test
    public void backgroundServiceDownloadChecksTheMd5AndHandsTheApkToTheInstaller() throws Exception {
        BackgroundService.DownloadBinder binder = bindBackgroundService();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        binder.setOnDownloadListener(new BackgroundService.OnDownloadListener() {
            public void onInstalling() {
                events.add("installing");
            }

            public void onProgress(int progress, String message) {
            }

            public void onComplete() {
                events.add("complete");
            }

            public void onFailed() {
                events.add("failed");
            }
        });
        AppStoreStandIn.App music = catalogApp("org.example.music");
        // The path where BackgroundService is expected to save the APK: the root disk directory,
        // with a name made from the md5 of the app's own package name plus ".apk".
        File apk = new File(StorageFileUtils.getRootDiskDir(), MD5Utils.md5(AppUtils.getAppPackageName()) + ".apk");

        // A matching checksum must start an ACTION_VIEW intent for that file. The listener must
        // get "complete" and then "installing", and the binder's status must come back to 0.
        binder.onDownload(music.apkUrl, music.md5);
        Intent installer = awaitStarted(Intent.ACTION_VIEW);
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        assertEquals(music.md5, MD5Utils.getMd5ByFile(apk));
        await("the download ended", () -> binder.getDownloadStatus() == 0);
        assertEquals("[complete, installing]", events.toString());

        events.clear();
        // A checksum the downloaded file cannot match. The result must be "failed" only, with no
        // installer started and the file deleted, so the next download cannot resume from it.
        binder.onDownload(music.apkUrl, "00000000000000000000000000000000");
        await("the check failed", () -> events.contains("failed"));
        await("the download ended", () -> binder.getDownloadStatus() == 0);
        assertEquals("[failed]", events.toString());
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
        assertFalse("the failed file is not resumed from", apk.exists());

        events.clear();
        // The ignoring-range URL must also end in "failed" and leave the status at 0.
        binder.onDownload(ignoringRange(), music.md5);
        await("the download failed", () -> events.contains("failed"));
        await("the download ended", () -> binder.getDownloadStatus() == 0);

        // every startBindService starts the service again; its sync thread stays the one
        Thread sync = ReflectionHelpers.getField(service(), "messageThread");
        BackgroundService.startBindService(app, connection);
        host.idle();
        // Thread classes are compared with the sync thread's class, so exactly one live thread of
        // that class may remain after the extra startBindService.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass() == sync.getClass()).count());
        stopSyncThread();
    }

    /**
     * The sync thread sleeps 60 s before each post, and nothing shortens that sleep (an interrupt skips the post),
     * so this waits for the first post once: about a minute.
     */
    @Test
    public void backgroundServicePostsRecorddownEverySixtySeconds() throws Exception {
        List<Long> posted = Collections.synchronizedList(new ArrayList<>());
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // Records the time and body of each POST to "/appstorewsapi/recorddown" that the shared
        // Volley queue finishes. A body that cannot be read is recorded as the exception's text
        // instead.
        RequestQueue.RequestFinishedListener<Object> onFinished = request -> {
            if (request.getMethod() == Request.Method.POST && request.getUrl().endsWith("/appstorewsapi/recorddown")) {
                posted.add(System.currentTimeMillis());
                try {
                    bodies.add(new String(request.getBody(), "UTF-8"));
                } catch (Exception e) {
                    bodies.add(e.toString());
                }
            }
        };
        AppUtils.getRequestQueue().addRequestFinishedListener(onFinished);
        try {
            // The start time is taken before binding, so the first post must arrive between 60 000
            // and 66 000 ms after it.
            long start = System.currentTimeMillis();
            bindBackgroundService();
            // host.until waits up to 70 000 ms for the first post.
            assertTrue("no post within 70 s", host.until(() -> !posted.isEmpty(), 70000));
            long after = posted.get(0) - start;
            assertTrue("posted after " + after + " ms", after >= 60000 && after < 66000);
            assertEquals("[user_id=user_id&]", bodies.toString());
            Thread sync = ReflectionHelpers.getField(service(), "messageThread");
            // After posting, the thread must return to a timed sleep, which shows it loops rather
            // than ending.
            await("the next sleep", () -> sync.getState() == Thread.State.TIMED_WAITING);
        } finally {
            // The listener is removed in finally so that later tests' requests on the same queue
            // are not recorded.
            AppUtils.getRequestQueue().removeRequestFinishedListener(onFinished);
            stopSyncThread();
        }
    }

    /** A URL whose server ignores Range: each GET answers 200 with the whole body. */
    private static String ignoringRange() {
        // Built from the "appstore.server" system property.
        return System.getProperty("appstore.server") + "/appstorewsapi/searchinit";
    }

    private BackgroundService.DownloadBinder bindBackgroundService() throws Exception {
        // Replaces the current host with one running BackgroundService, then binds and waits for
        // the binder.
        host.destroy();
        host = new AndroidHost(app, BackgroundService.class);
        BackgroundService.startBindService(app, connection);
        await("the bind", () -> bound != null);
        return (BackgroundService.DownloadBinder) bound;
    }

    private BackgroundService service() {
        return host.service(BackgroundService.class);
    }

    /** The sync thread outlives the service (nothing stops it); ended here so it posts into no later test. */
    private void stopSyncThread() throws InterruptedException {
        Thread sync = ReflectionHelpers.getField(service(), "messageThread");
        // Clearing isRunning stops the loop, the interrupt ends the current 60-second sleep, and
        // join waits up to 5 s for the thread to finish.
        ReflectionHelpers.setField(sync, "isRunning", false);
        sync.interrupt();
        sync.join(5000);
    }
}
