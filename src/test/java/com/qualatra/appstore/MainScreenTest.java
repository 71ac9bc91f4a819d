package com.qualatra.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.activitys.MainActivity;

import org.junit.Test;

/** The start: the launcher brings up the main screen with the Recommend tab's data, and binds the device. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void theLauncherShowsRecommendWithBannersAndCategoryRowsAndBindsTheDevice() throws Exception {
        MainActivity main = launch();

        awaitText(main, "影音娱乐");
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("新闻资讯", "停车服务", "随心听音乐", "今日快讯")));
        assertEquals(3, awaitBanners(main).getAdapter().getItemCount());
        await("the device bound", () -> store.boundDeviceIds().contains(PushApis.getDeviceGUID(app)));
    }
}
