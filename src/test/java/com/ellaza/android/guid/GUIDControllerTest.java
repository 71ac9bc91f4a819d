/*
 * Robolectric tests of the device GUID from PushApis.getDeviceGUID. It must keep one value across
 * calls and restarts, even after the preferences and settings copies are lost. A unique id set
 * with setUniqueId must give a different GUID, and that GUID must still come back when
 * GUIDController.isFirstUsed is the first call after a restart. Each test calls restart at the
 * start to reset the library's statics.
 */
package com.ellaza.android.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.qualatra.android.push.PushApis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GUIDControllerTest {

    @Test
    public void theDeviceGuidStaysTheSameAcrossCallsAndRestartsAndSurvivesALostCache() {
        Application app = RuntimeEnvironment.getApplication();
        restart();
        String guid = PushApis.getDeviceGUID(app);
        // Uppercase hex in 8-4-4-4-12 groups, the UUID layout.
        assertTrue(guid, guid.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
        assertEquals(guid, PushApis.getDeviceGUID(app));

        restart();
        assertEquals(guid, PushApis.getDeviceGUID(app));

        // app data and the settings copy lost: the copy on the SD card is left
        app.getSharedPreferences("ellaza_guid", 0).edit().clear().commit();
        Settings.System.putString(app.getContentResolver(), "ellaza_guid", null);
        restart();
        // Passing here means the GUID was recovered from a source other than the two just cleared.
        assertEquals(guid, PushApis.getDeviceGUID(app));
    }

    @Test
    public void aCallerCheckBeforeTheFirstGuidStillGivesTheGuidOfASetUniqueId() {
        Application app = RuntimeEnvironment.getApplication();
        restart();
        String stored = PushApis.getDeviceGUID(app);
        try {
            PushApis.setUniqueId("VIN-0001");
            String fromId = PushApis.getDeviceGUID(app);
            // Setting a unique id changes the result right away, within the same process.
            assertNotEquals(stored, fromId);

            restart();
            // isFirstUsed runs before any getDeviceGUID after the restart. The next assertion
            // checks that this does not bring back the stored GUID in place of the one derived
            // from the unique id.
            GUIDController.isFirstUsed(app, "appstore");
            assertEquals(fromId, PushApis.getDeviceGUID(app));
        } finally {
            // Cleared in finally, so later tests start without the unique id.
            PushApis.setUniqueId(null);
            restart();
        }
    }

    /** A new process: the library's statics (the cached GUID, the storage paths) start empty. */
    private static void restart() {
        // ReflectionHelpers looks fields up by name and throws if a field is missing, so these
        // names must match the classes.
        ReflectionHelpers.setStaticField(GUIDController.class, "guidInfo", null);
        for (String field : new String[] {"sdCardPath", "extSdCardPath", "guidPath", "extGuidPath", "originPath"}) {
            ReflectionHelpers.setStaticField(SDCardUtil.class, field, null);
        }
    }
}
