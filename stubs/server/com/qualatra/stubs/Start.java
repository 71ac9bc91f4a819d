/*
 * The program's start under Robolectric (README: Start): it starts the stand-ins, points the app at them,
 * plays Android's part (AndroidHost), launches the launcher activity, runs the main looper until the first
 * screen's data has come, then prints the texts on screen and saves a screenshot to target/start.png.
 * Run as a JUnit class because Robolectric's Android runs inside its test runner; `mvn test` does not pick it.
 */
package com.qualatra.stubs;

import android.app.Activity;
import android.app.Application;

import com.qualatra.android.push.service.PushService;
import com.qualatra.appstore.bases.BaseApplication;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.services.UpdateSelfService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PushStandIn push = PushStandIn.start();
        AppStoreStandIn store = AppStoreStandIn.start(BaseApplication.apiKey);
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app, DownloadService.class, UpdateSelfService.class, PushService.class);
        try {
            Activity activity = host.launch();
            // the first screen's data: the catalog's apps are shown
            String firstApp = store.apps().get(0).name;
            host.until(() -> AndroidHost.texts(activity.getWindow().getDecorView()).contains(firstApp), 30000);
            host.run(1000);
            File png = new File("target/start.png");
            AndroidHost.screenshot(activity, png);
            List<String> texts = AndroidHost.texts(activity.getWindow().getDecorView());
            System.out.println("== " + activity.getClass().getSimpleName() + ", texts on screen:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            host.destroy();
            store.stop();
            push.stop();
        }
    }
}
