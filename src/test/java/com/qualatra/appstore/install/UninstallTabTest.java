/*
 * Installs a catalog app through the detail's front-seat button and lets the system side finish
 * the install. It then checks the Uninstall tab's row, its storage figures and the removal path,
 * which ends in a reported status. Free space comes from ShadowStatFs and is registered again
 * after the deletion to stand for the freed storage.
 */
package com.qualatra.appstore.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.stubs.AndroidHost;
import com.qualatra.stubs.AppStoreStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The Uninstall tab: the apps installed from the store, the system uninstall, the removal. */
public class UninstallTabTest extends InstallTestBase {

    @Test
    public void anAppInstalledFromTheStoreIsListedAndItsUninstallRemovesRowRecordAndReportsIt() throws Exception {
        AppStoreStandIn.App news = catalogApp("org.example.news");
        // A package installed outside the store; the row texts asserted below hold only the store
        // app's entries.
        install("org.example.sideloaded", 1);
        // 500 MB free on the storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 122070, 122070);
        MainActivity main = launch();
        // Waits for the home content before moving on to the detail.
        awaitText(main, "影音娱乐");
        openDetail(main, news.name);
        tapText(main, "装到前座");
        File apk = new File(awaitStartedActivity("the installer").getData().getPath());
        // the system installer puts the APK where the package's sourceDir says
        Files.copy(apk.toPath(), new File(app.getFilesDir(), news.packageName + ".apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        installWithLauncher(news, news.versionCode);

        tapText(main, "卸载管理");
        RecyclerView list = main.findViewById(R.id.rv_recycler_uninstall);
        await("the installed app", () -> AndroidHost.texts(list).contains(news.name));
        // The row texts in order are the name, the size and the uninstall button, and there is no
        // entry for the sideloaded package.
        assertEquals("[" + news.name + ", 88.00KB, 卸载]", AndroidHost.texts(list).toString());
        assertEquals("/500MB", ((TextView) main.findViewById(R.id.tv_uninstall_size)).getText().toString());
        TextView total = main.findViewById(R.id.tv_uninstall_all_size);
        assertEquals("88.00KB", total.getText().toString());

        tapText(main, "卸载");
        Intent uninstall = awaitStartedActivity("the system uninstall");
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + news.packageName), uninstall.getData());

        // the system's part: the package goes (900 MB free then) and PACKAGE_REMOVED is sent
        shadowOf(app.getPackageManager()).deletePackage(news.packageName);
        // 219726 blocks times 4096 bytes come to 899,997,696 bytes, which the tab shows as 900MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 219726, 219726);
        // The tab updates after this broadcast, as the system would send it once the package is
        // gone.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + news.packageName)));
        awaitText(main, "尚未安装应用");
        assertEquals("/共900MB", ((TextView) main.findViewById(R.id.tv_uninstall_size)).getText().toString());
        assertEquals(".00B", total.getText().toString());
        // The store's download record of the removed app is deleted as well.
        assertTrue(new DownloadDB().selectAllData().isEmpty());
        // Status "22" for seat 1, operated from seat 1, is the reported removal.
        await("the removal reported", () -> sent(news, 1, 1).contains("22"));
    }
}
