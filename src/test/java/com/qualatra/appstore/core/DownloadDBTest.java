package com.qualatra.appstore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.sqlite.SQLiteOpenHelper;

import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** DownloadDB: what one process writes, the next one reads back from the database file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDBTest {

    @Test
    public void recordsAndSearchHistoryOutliveTheProcess() {
        newProcess();
        DownloadDB db = new DownloadDB();
        DownloadInfo info = new DownloadInfo("1002", "2002", "http://x/icon.png", "车载电台", "0.09MB", "org.example.radio", 5,
                "http://x/radio-5.apk", "0123456789abcdef0123456789abcdef", 0, 0, "电台", "2024-05-01 10:00:00");
        info.setStatus("11");
        info.setSeat(1);
        info.setOperator(2);
        info.setDownloadSoure(1);
        info.setUserId("syTestId");
        db.insert(info);
        DownloadInfo.downloadMap.add(info);
        assertSame("the live download first", info, db.select("org.example.radio", 5));
        info.transformNumber(100, 40);
        info.setDownloadStatus(3, db);
        db.insertData("音乐");
        db.insertData("停车");
        db.insertData("音乐");

        // a new process: no live downloads, the database opened anew from its file
        ReflectionHelpers.<SQLiteOpenHelper>getStaticField(DownloadDB.class, "helper").close();
        newProcess();

        List<DownloadInfo> rows = DownloadDB.getInstance().selectAllData();
        assertEquals(1, rows.size());
        DownloadInfo row = rows.get(0);
        assertEquals(Arrays.asList("1002", "2002", "http://x/icon.png", "车载电台", "0.09MB", "org.example.radio", 5,
                "http://x/radio-5.apk", "0123456789abcdef0123456789abcdef", -1, 40, "电台", "2024-05-01 10:00:00",
                "11", 1, 2, 1, "syTestId", info.getFileName()),
                Arrays.asList(row.getAppId(), row.getAppVersionId(), row.getIconPath(), row.getName(), row.getShowSize(),
                        row.getPackageName(), row.getVersionCode(), row.getUrl(), row.getMd5(), row.getDownloadStatus(),
                        row.getShowProgress(), row.getDescribe(), row.getDownloadTime(), row.getStatus(), row.getSeat(),
                        row.getOperator(), row.getDownloadSoure(), row.getUserId(), row.getFileName()));
        assertEquals(-1, new DownloadDB().select("org.example.radio", 5).getDownloadStatus());
        assertEquals(Arrays.asList("音乐", "停车"), new DownloadDB().selectSearchHistoryData(10));
    }

    /** What a new process has not: live downloads and an open database. */
    private static void newProcess() {
        DownloadInfo.downloadMap.clear();
        ReflectionHelpers.setStaticField(DownloadDB.class, "helper", null);
        ReflectionHelpers.setStaticField(DownloadDB.class, "instance", null);
    }
}
