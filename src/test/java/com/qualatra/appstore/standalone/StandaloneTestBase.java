package com.qualatra.appstore.standalone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qualatra.appstore.AppTestBase;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.SearchActivity;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.stubs.AppStoreStandIn;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The screens and services reached besides MainActivity's tabs, brought up as the system would. */
abstract class StandaloneTestBase extends AppTestBase {

    /** Creates and shows the activity an explicit intent names. */
    protected <A extends Activity> A start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        A activity = (A) Robolectric.buildActivity(cls, intent).setup().get();
        host.idle();
        return activity;
    }

    /** The intent of the activity the app started last. */
    protected Intent startedIntent() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Shows the activity the app started last. */
    protected <A extends Activity> A started() throws Exception {
        return start(startedIntent());
    }

    /** The start, then the header search box of MainActivity. */
    protected SearchActivity openSearch() throws Exception {
        launch().findViewById(R.id.et_app_search_header).performClick();
        return started();
    }

    /** Waits for the activity the app starts with this action (other starts are passed over). */
    protected Intent awaitStarted(String action) throws InterruptedException {
        List<Intent> found = new ArrayList<>();
        await("an activity for " + action, () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found.add(intent);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** Waits for the system installer to be handed the downloaded APK of the catalog app. */
    protected Intent awaitInstallerOf(AppStoreStandIn.App a) throws InterruptedException {
        String file = MD5Utils.md5(a.packageName + a.versionCode) + ".apk";
        List<Intent> found = new ArrayList<>();
        await("the installer for " + a.packageName, () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData().getPath().endsWith("/" + file)) {
                    found.add(intent);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    protected DownloadService.DownloadBinder downloadBinder() {
        return (DownloadService.DownloadBinder) host.service(DownloadService.class)
                .onBind(new Intent(app, DownloadService.class));
    }

    /** A download of the catalog app for this seat, as the app's own screens build it. */
    protected static DownloadInfo download(AppStoreStandIn.App a) {
        DownloadInfo info = new DownloadInfo(a.appId, a.appVersionId, "", a.name, "", a.packageName,
                a.versionCode, a.apkUrl, a.md5, 0, 0, "", "");
        info.setSeat(1);
        info.setOperator(1);
        info.setStatus("1");
        return info;
    }
}
