package com.qualatra.appstore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;

import org.junit.Test;

import java.util.Arrays;

/** The Tell-us tab (index 7) and the user info page behind the avatar (index 8). */
public class AboutAndProfileTest extends TabTestBase {

    @Test
    public void tellUsShowsTheVersionAndTheFrontSeat() throws Exception {
        MainActivity main = launch();
        tapText(main, "联系我们");
        assertTrue(texts(main).containsAll(Arrays.asList("版本号:\n2.0.0", "前座")));
        // The seat icon at tab index 7 carries the front-seat background drawable.
        assertEquals(R.drawable.ic_qianz_bg, resId(tabView(main, 7, R.id.ic_seat).getBackground()));
    }

    @Test
    public void theProfileShowsItsTextsAndLogoutUnbindsTheDevice() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.ivUserMain).performClick();
        host.idle();
        assertTrue(texts(main).containsAll(Arrays.asList("棒棒", "女", "2019-01-01", "退出账号")));

        // Counting first lets the test check only the entry that this logout adds.
        int unbound0 = store.unboundDeviceIds().size();
        tapText(main, "退出账号");
        await("the device unbound", () -> store.unboundDeviceIds().size() == unbound0 + 1);
        assertEquals(PushApis.getDeviceGUID(app), store.unboundDeviceIds().get(unbound0));
    }
}
