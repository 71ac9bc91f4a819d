/*
 * Tests L, the logging front end. With listeners added to the diagnostic facility, each call
 * reaches them as a LogMessage carrying level, tag, formatted short text, full text and throwable.
 * DEBUG_MODE decides whether levels below error pass. With no listener, the text goes to logcat,
 * which is read back through Robolectric's ShadowLog. The listener and DEBUG_MODE outlive a test,
 * so tearDown removes the one and resets the other.
 */
package com.qualatra.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LTest {

    private final List<LogMessage> received = new ArrayList<>();
    /**
     * One fixed listener instance, so tearDown removes the same object that the tests added.
     */
    private final DiagnosticListener listener = received::add;

    @After
    public void tearDown() {
        DiagnosticLibrary.getInstance().getDiagnosticFacility().removeDiagnosticListener(listener);
        L.DEBUG_MODE = false;
    }

    @Test
    public void everyLevelReachesTheListenersWithItsMessageAndThrowable() {
        L.DEBUG_MODE = true;
        DiagnosticLibrary.getInstance().getDiagnosticFacility().addDiagnosticListener(listener);
        Throwable t = new IllegalStateException("boom");
        L.d("tag", "d %d", 1);
        L.i("tag", t, "i %s", "x");
        L.w("tag", "w");
        L.e("tag", t);

        // All four levels pass because DEBUG_MODE was set above.
        assertEquals(4, received.size());
        int[] levels = {LogMessage.DEBUG, LogMessage.INFO, LogMessage.WARN, LogMessage.ERROR};
        for (int i = 0; i < 4; i++) {
            assertEquals(levels[i], received.get(i).getLevel());
            assertEquals("tag", received.get(i).getTag());
        }
        assertEquals("d 1", received.get(0).getShortMessage());
        // the full text is "Class:line/method(): " + the short text (the frame index is Android's)
        assertTrue(received.get(0).getFullMessage(), received.get(0).getFullMessage().matches("\\w+:-?\\d+/\\w+\\(\\): d 1"));
        assertEquals("i x", received.get(1).getShortMessage());
        assertSame(t, received.get(1).getThrowable());
        assertNull(received.get(2).getThrowable());
        assertEquals("", received.get(3).getShortMessage());
        assertSame(t, received.get(3).getThrowable());
    }

    @Test
    public void belowErrorNothingPassesWithoutDebugMode() {
        DiagnosticLibrary.getInstance().getDiagnosticFacility().addDiagnosticListener(listener);
        // DEBUG_MODE is not set in this test, so the debug and warn calls are dropped and only the
        // error call arrives.
        L.d("tag", "dropped");
        L.w("tag", "dropped");
        L.e("tag", "kept %s", "e");
        assertEquals(1, received.size());
        assertEquals("kept e", received.get(0).getShortMessage());
    }

    @Test
    public void withoutListenersTheMessageGoesToLogcat() {
        // Cleared so that only this test's entry is counted under the tag.
        ShadowLog.clear();
        L.e("logcat-tag", "to %s", "logcat");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("logcat-tag");
        assertEquals(1, items.size());
        assertEquals(Log.ERROR, items.get(0).type);
        // The logcat text carries the same "...(): " location prefix as the full message.
        assertTrue(items.get(0).msg.endsWith("(): to logcat"));
    }
}
