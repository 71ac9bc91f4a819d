package com.qualatra.appstore.browsing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.bases.BaseApplication;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;

/** A tab without the backend shows its no-network view; tapping it once the backend is back loads the data (Rank: with its titles and divider). */
public class NetworkFailureTest extends BrowsingTestBase {

    @Test
    public void withTheBackendDownTheTabShowsNoNetworkAndATapAfterTheRestartLoadsIt() throws Exception {
        // the backend stops; the setting still names its address, where nothing answers now
        String down = System.getProperty("appstore.server");
        store.stop();
        System.setProperty("appstore.server", down);

        MainActivity main = launch();   // the device bind is re-sent on each failure, without end
        awaitText(main, "网络连接失败，点击重试");
        assertFalse(texts(main).contains("车载电台"));
        tapText(main, "排行榜");
        awaitText(main, "网络连接失败，点击重试");

        store = AppStoreStandIn.start(BaseApplication.apiKey);   // another port; the setting follows it
        tapText(main, "网络连接失败，点击重试");
        awaitText(main, "下载榜");
        assertTrue(page(main, 1).findViewById(R.id.center_line).isShown());
        tapText(main, "推荐");
        tapText(main, "网络连接失败，点击重试");
        awaitText(main, "车载电台");
        assertFalse(texts(main).contains("网络连接失败，点击重试"));
        assertTrue(page(main, 0).findViewById(R.id.fl_fragment_common_content).isShown());
        await("the re-sent bind reaching the new backend",
                () -> store.boundDeviceIds().contains(PushApis.getDeviceGUID(app)));
    }
}
