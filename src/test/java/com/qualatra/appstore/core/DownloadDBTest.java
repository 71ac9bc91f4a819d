package com.qualatra.appstore.core;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteOpenHelper;

import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.models.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** DownloadDB: what one process writes, the next one reads back from the database file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDBTest {

    @Test
    public void recordsAndSearchHistoryOutliveTheProcess() {
        newProcess();
        DownloadDB db = new DownloadDB();
        DownloadInfo info = new DownloadInfo("1002", "2002", "", "车载电台", "0.09MB", "org.example.radio", 5,
                "http://x/radio-5.apk", "", 0, 0, "", "2024-05-01 10:00:00");
        db.insert(info);
        info.transformNumber(100, 40);
        info.setDownloadStatus(3, db);
        db.insertData("音乐");
        db.insertData("停车");
        db.insertData("音乐");

        // a new process: the database opened anew from its file
        ReflectionHelpers.<SQLiteOpenHelper>getStaticField(DownloadDB.class, "helper").close();
        newProcess();

        DownloadInfo row = new DownloadDB().select("org.example.radio", 5);
        assertEquals(Arrays.asList("车载电台", 40, -1), Arrays.asList(row.getName(), row.getShowProgress(), row.getDownloadStatus()));
        assertEquals(Arrays.asList("音乐", "停车"), new DownloadDB().selectSearchHistoryData(10));
    }

    /** What a new process has not: live downloads and an open database. */
    private static void newProcess() {
        DownloadInfo.downloadMap.clear();
        ReflectionHelpers.setStaticField(DownloadDB.class, "helper", null);
        ReflectionHelpers.setStaticField(DownloadDB.class, "instance", null);
    }
}
