package com.qualatra.appstore.install;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;
import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.AppTestBase;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bases.BaseApplication;
import com.qualatra.stubs.AppStoreStandIn;


import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** What the install tests share: catalog apps by package, the way to an app's detail, the system's part after an install. */
abstract class InstallTestBase extends AppTestBase {

    /** From the Rank tab, as the user goes: the row of the app opens its detail. */
    void openDetail(MainActivity main, String name) throws InterruptedException {
        tapText(main, "排行榜");
        awaitText(main, name);
        tapText(main, name);
        await("the detail of " + name, () -> texts(main).contains("评分与评论") && texts(main).contains(name)
                && texts(main).stream().anyMatch(t -> t.endsWith("后座")));
    }

    /** The system installer's part, with the app's label and launcher activity that the system then knows. */
    void installWithLauncher(AppStoreStandIn.App a, int versionCode) {
        install(a.packageName, versionCode);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(a.packageName).applicationInfo.nonLocalizedLabel = a.name;
        ComponentName launcher = new ComponentName(a.packageName, a.packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** The next activity the app starts (the installer, a launched app), waiting for it. */
    Intent awaitStartedActivity(String what) throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        await(what, () -> started.updateAndGet(i -> i != null ? i : shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(started.get());
        return started.get();
    }

    /** Waits until this seat's push client has subscribed to the store's topic on the broker. */
    void awaitPush() throws InterruptedException {
        String topic = "/MGT/Obox/" + BaseApplication.apiKey + "/pub";
        await("the push subscription", () -> push.subscriptions(PushApis.getDeviceGUID(app)).contains(topic));
    }

    /**
     * A seat-state report as the other seat's store sends it to the backend, which pushes it to the seats
     * (a plain HTTP POST, as the store's presenter makes it).
     */
    static void report(AppStoreStandIn.App a, int seat, int operator, int status, int progress, int versionNo)
            throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("userId", "syTestId");
        body.addProperty("deviceId", "back-seat-head-unit");
        body.addProperty("appId", a.appId);
        body.addProperty("appVersionId", a.appVersionId);
        body.addProperty("versionNo", String.valueOf(versionNo));
        body.addProperty("packageName", a.packageName);
        body.addProperty("seat", String.valueOf(seat));
        body.addProperty("operator", String.valueOf(operator));
        body.addProperty("status", String.valueOf(status));
        body.addProperty("progress", String.valueOf(progress));
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("appstore.server")
                + "/appstorewsapi/deviceApp/upAppDetailInfo").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("report answered " + conn.getResponseCode());
        }
        conn.disconnect();
    }

    /** The statuses this store reported to the backend for the app on a seat, operated from a seat, in order. */
    List<String> sent(AppStoreStandIn.App a, int seat, int operator) {
        List<String> list = new ArrayList<>();
        for (Map<String, String> r : store.seatReports()) {
            if (a.appId.equals(r.get("appId")) && PushApis.getDeviceGUID(app).equals(r.get("deviceId"))
                    && String.valueOf(seat).equals(r.get("seat")) && String.valueOf(operator).equals(r.get("operator"))) {
                list.add(r.get("status"));
            }
        }
        return list;
    }
}
