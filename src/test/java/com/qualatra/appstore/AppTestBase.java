package com.qualatra.appstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.qualatra.android.push.PushApis;
import com.qualatra.android.push.service.PushService;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bases.BaseApplication;
import com.qualatra.appstore.customviews.bannerlayout.BannerLayout;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.fragments.ManagerFragment;
import com.qualatra.appstore.fragments.UpdateFragment;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.services.UpdateSelfService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.stubs.AndroidHost;
import com.qualatra.stubs.AppStoreStandIn;
import com.qualatra.stubs.PushStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The app as a user runs it: the stand-ins (app-store backend, push API and broker) for the test class, and
 * per test a new process whose services the host creates, launched from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class AppTestBase {
    protected static PushStandIn push;
    protected static AppStoreStandIn store;
    protected Application app;
    protected AndroidHost host;

    @BeforeClass
    public static void startStandIns() throws Exception {
        push = PushStandIn.start();
        store = AppStoreStandIn.start(BaseApplication.apiKey);
    }

    @AfterClass
    public static void stopStandIns() {
        store.stop();
        push.stop();
    }

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the classes of the last test loaded: clear what a new process would not have
        ReflectionHelpers.setStaticField(PushApis.class, "pushClient", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PushApis.init(app, BaseApplication.apiKey);
        MainActivity.fragmentIndex = 0;
        MainActivity.yunInstallMap.clear();
        DownloadInfo.downloadMap.clear();
        ReflectionHelpers.setStaticField(DownloadDB.class, "helper", null);
        UpdateFragment.updateMap.clear();
        ManagerFragment.updateMap.clear();
        host = new AndroidHost(app, DownloadService.class, UpdateSelfService.class, PushService.class);
    }

    @After
    public void endProcess() {
        host.destroy();
        // APK bodies and update checks a test held are let go
        for (CountDownLatch hold : new CountDownLatch[] {store.apkHold, store.checkHold}) {
            if (hold != null) {
                hold.countDown();
            }
        }
        store.apkHold = null;
        store.checkHold = null;
    }

    protected MainActivity launch() throws Exception {
        return (MainActivity) host.launch();
    }

    /** The app started again in a new process: a new activity reads what the last one stored. */
    protected MainActivity restart() throws Exception {
        endProcess();
        newProcess();
        return launch();
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out waiting for " + what, host.until(condition, 20000));
    }

    protected static List<String> texts(Activity activity) {
        return AndroidHost.texts(activity.getWindow().getDecorView());
    }

    protected void awaitText(Activity activity, String text) throws InterruptedException {
        await("\"" + text + "\" on screen", () -> texts(activity).contains(text));
    }

    /** The Recommend tab's banner list once its reply has filled it (banners and category rows are two requests). */
    protected RecyclerView awaitBanners(Activity activity) throws InterruptedException {
        RecyclerView banners = (RecyclerView) ((BannerLayout) activity.findViewById(R.id.fly_banner)).getChildAt(0);
        await("the banners", () -> banners.getAdapter() != null);
        return banners;
    }

    /** The shown views whose text is the given one. */
    protected static List<View> withText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    /** Taps the first shown view with the text, or the nearest clickable view around it. */
    protected void tapText(Activity activity, String text) throws InterruptedException {
        host.idle();   // what reached the main thread before the tap runs first, as on a device
        List<View> views = withText(activity.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" on screen: " + texts(activity), !views.isEmpty());
        View view = views.get(0);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.idle();
    }

    protected static AppStoreStandIn.App catalogApp(String packageName) {
        for (AppStoreStandIn.App a : store.apps()) {
            if (a.packageName.equals(packageName)) {
                return a;
            }
        }
        throw new AssertionError("no " + packageName + " in the catalog");
    }

    /** Taps the view with the text in the list row that shows the row text (its get button, ...). */
    protected void tapInRow(Activity activity, String rowText, String text) {
        List<View> names = withText(activity.getWindow().getDecorView(), rowText);
        assertTrue("no row of " + rowText + ": " + texts(activity), !names.isEmpty());
        View row = names.get(0);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        List<View> views = withText(row, text);
        assertTrue("no \"" + text + "\" in the row of " + rowText, !views.isEmpty());
        View view = views.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.idle();
    }

    /** A configuration change (night mode, language): the activity is made anew from its saved state. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        activity.recreate();
        host.idle();
        return (T) ReflectionHelpers.<ActivityController<?>>getField(shadowOf(activity), "controller").get();
    }

    /** Recreates the activity once more: Android throws IllegalArgumentException for an unbind of a connection that is not bound. */
    protected void assertRecreateUnbindsOnlyWhatIsBound(Activity activity) {
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        int unbound0 = shadowOf(app).getUnboundServiceConnections().size();
        recreate(activity);
        List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
        for (ServiceConnection connection : unbound.subList(unbound0, unbound.size())) {
            assertTrue("unbound but never bound: " + connection, bound.contains(connection));
        }
    }

    /** The URLs of the requests the app queues while the action runs (it queues them on the main thread). */
    protected static List<String> requestsDuring(Runnable action) {
        List<String> urls = new ArrayList<>();
        RequestQueue.RequestEventListener listener = (Request<?> request, int event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        };
        AppUtils.getRequestQueue().addRequestEventListener(listener);
        try {
            action.run();
        } finally {
            AppUtils.getRequestQueue().removeRequestEventListener(listener);
        }
        return urls;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The system installer's part: the package is installed and PACKAGE_ADDED is sent. */
    protected void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = app.getFilesDir() + "/" + packageName + ".apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }
}
