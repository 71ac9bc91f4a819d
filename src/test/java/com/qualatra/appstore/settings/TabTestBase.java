package com.qualatra.appstore.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qualatra.appstore.AppTestBase;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.stubs.AndroidHost;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** What the tests of the Settings, Help, Tell-us and User-info tabs share. */
public abstract class TabTestBase extends AppTestBase {

    /** The view of the given id in the tab's own fragment. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V tabView(MainActivity main, int tab, int id) {
        return (V) main.fragments[tab].getView().findViewById(id);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null || !dialog.isShowing() ? Collections.<String>emptyList()
                : AndroidHost.texts(dialog.getWindow().getDecorView());
    }

    protected void tapInDialog(String text) {
        List<View> views = withText(dialog().getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog: " + dialogTexts(), !views.isEmpty());
        views.get(0).performClick();
        host.idle();
    }

    /** The resource a drawable was made from. */
    protected static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
