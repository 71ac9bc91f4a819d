/*
 * Stands in for the Android system around the app, under Robolectric: it does what the system would do and
 * Robolectric does not. It creates the services the app starts or binds and hands their binders on, delivers
 * startService to them, grants the permissions the app asks for (the user's part), launches the launcher
 * activity, runs the main looper (Volley and MQTT replies arrive on it from other threads) and draws the shown
 * windows as the screen's frames would (what advances on draw, such as a drawer's slide, goes on).
 * It also reads the screen back: the texts shown and a PNG of it. Used by the start and by the tests.
 */
package com.qualatra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class AndroidHost {

    private final Application app;
    private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private Bitmap frame;

    /**
     * Hosts the given services of the app (created now, as the system would on the first bind) and grants
     * every permission the manifest asks for.
     */
    @SafeVarargs
    public AndroidHost(Application app, Class<? extends Service>... hosted) throws Exception {
        this.app = app;
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        for (Class<? extends Service> cls : hosted) {
            Intent intent = new Intent(app, cls);
            ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
            // matched by Intent.filterEquals: the component the app binds with
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.get().onBind(intent));
            services.put(intent.getComponent(), service);
        }
    }

    @SuppressWarnings("unchecked")
    public <S extends Service> S service(Class<S> cls) {
        return (S) services.get(new ComponentName(app, cls)).get();
    }

    /** Starts the launcher activity of the manifest, as the system does when the user taps the icon. */
    public Activity launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs what is due on the main looper, draws a frame and hands started services their start command. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : new ArrayList<>(windows)) {
            if (window.isShown() && window.getWidth() > 0 && window.getHeight() > 0) {
                if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
        }
        Intent started, last = null;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = services.get(started.getComponent());
            // Robolectric records each bindService among the started services too; the app's startBindService
            // starts and then binds one Intent, and that second record is the bind, no second start
            if (service != null && started != last) {
                service.withIntent(started).startCommand(0, ++startId);
            }
            last = started;
        }
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public boolean until(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for the given time. */
    public void run(long millis) throws InterruptedException {
        until(() -> false, millis);
    }

    public void destroy() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
