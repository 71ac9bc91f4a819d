package com.qualatra.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bases.BaseApplication;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start: the launcher brings up the main screen with the Recommend tab's data, and binds the device. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void theLauncherShowsRecommendWithBannersAndCategoryRowsAndBindsTheDevice() throws Exception {
        MainActivity main = launch();

        // Waits for one category title, and then the others from the same reply must already be
        // shown.
        awaitText(main, "影音娱乐");
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("新闻资讯", "停车服务", "随心听音乐", "今日快讯")));
        assertEquals(3, awaitBanners(main).getAdapter().getItemCount());
        await("the device bound", () -> store.boundDeviceIds().contains(PushApis.getDeviceGUID(app)));
    }

    @Test
    public void aFailedBindIsSentAgainAfterAPauseNotAtOnce() throws Exception {
        String down = System.getProperty("appstore.server");
        store.stop();
        System.setProperty("appstore.server", down);
        try {
            launch();
            // Counts bind URLs queued during two seconds of looper time, and two or more would
            // mean the failure led to an immediate resend.
            long binds = requestsDuring(() -> {
                try {
                    host.run(2000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }).stream().filter(url -> url.endsWith("/userDevice/bind")).count();
            assertTrue(binds + " binds", binds <= 1);
        } finally {
            store = AppStoreStandIn.start(BaseApplication.apiKey);
        }
    }

    @Test
    public void permissionsTheUserDeniedAreNotAskedForAgainWhenTheScreenComesBack() throws Exception {
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // Denied permissions make the activity ask for them when it starts.
        shadowOf(app).denyPermissions(asked);
        // Built directly instead of through launch, so the test drives pause and resume itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull(request);
        // the system's permission dialog covers the screen; the user denies and it goes
        controller.pause();
        int denied = PackageManager.PERMISSION_DENIED;
        controller.get().onRequestPermissionsResult(request.requestCode, asked, new int[]{denied, denied, denied});
        controller.resume();
        // assertSame: the last request is still the first one, so none was made after the resume.
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());
    }
}
