package com.qualatra.appstore.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.stubs.AndroidHost;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The Update tab: the apps updated from the store, the newer ones the server reports (also after an update in the same run), update all. */
public class UpdateTabTest extends InstallTestBase {

    @Test
    public void theUpdatedAppsAndTheNewerOnesAreListedAndUpdateAllDownloadsEach() throws Exception {
        AppStoreStandIn.App music = catalogApp("org.example.music");
        AppStoreStandIn.App news = catalogApp("org.example.news");
        installedEarlierFromTheStore(music);
        installedEarlierFromTheStore(news);
        MainActivity main = restart();
        tapText(main, "更新中心");

        RecyclerView updatable = main.findViewById(R.id.rv_recycler_update);
        RecyclerView updated = main.findViewById(R.id.rv_recycler_updated);
        await("the newer apps", () -> updatable.isShown()
                && AndroidHost.texts(updatable).containsAll(Arrays.asList(music.name, news.name, "更新")));
        assertTrue(AndroidHost.texts(updated).containsAll(Arrays.asList(music.name, news.name, "打开")));

        tapText(main, "全部更新");
        Set<String> md5s = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            md5s.add(MD5Utils.getMd5ByFile(new File(awaitStartedActivity("the installer").getData().getPath())));
        }
        assertEquals(new HashSet<>(Arrays.asList(music.md5, news.md5)), md5s);

        installWithLauncher(music, music.versionCode);
        installWithLauncher(news, news.versionCode);
        tapText(main, "更新中心");
        await("no newer apps left", () -> !updatable.isShown() && !texts(main).contains("可更新应用"));
        assertTrue(AndroidHost.texts(updated).containsAll(Arrays.asList(music.name, news.name)));

        // a newer version than the one the store installed in this run
        store.publishNextVersion(music.packageName);
        tapText(main, "推荐");
        tapText(main, "更新中心");
        await("the newer version offered", () -> updatable.isShown() && AndroidHost.texts(updatable).contains(music.name));
    }

    /** The store installed the version before the catalog's, as a run before this one did: the package and the store's record. */
    private void installedEarlierFromTheStore(AppStoreStandIn.App a) {
        installWithLauncher(a, a.versionCode - 1);
        DownloadInfo record = new DownloadInfo(a.appId, a.appVersionId, null, a.name, "0.10MB", a.packageName,
                a.versionCode - 1, a.apkUrl, a.md5, 0, 100, "", "2024-01-01 10:00:00");
        record.setStatus("1");
        new DownloadDB().insert(record);
    }
}
