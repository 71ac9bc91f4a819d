package com.qualatra.appstore.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.MainActivity;
import com.qualatra.appstore.utils.StorageFileUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The Help tab (index 6): the upload-log switch and the feedback. */
public class HelpTabTest extends TabTestBase {
    private static final int TAB = 6;

    @Test
    public void theUploadLogSwitchFlipsAndKeepsItsStateAcrossARestart() throws Exception {
        MainActivity main = launch();
        tapText(main, "使用帮助");
        // The switch starts on the btn_help_p drawable and turns to btn_help_n after one tap.
        assertEquals(R.drawable.btn_help_p, resId(logSwitch(main).getDrawable()));
        tapText(main, "上传日志文件");
        assertEquals(R.drawable.btn_help_n, resId(logSwitch(main).getDrawable()));

        // The new activity must read the stored state back as btn_help_n.
        main = restart();
        tapText(main, "使用帮助");
        assertEquals(R.drawable.btn_help_n, resId(logSwitch(main).getDrawable()));
    }

    @Test
    public void feedbackIsCheckedAndSentAfterTheConfirmDialogWithTheLogOnceStorageIsGranted() throws Exception {
        byte[] log = "E/crash: java.lang.IllegalStateException\n".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(StorageFileUtils.getRootDiskDir(), "crash_new.log"))) {
            out.write(log);
        }
        // Baselines, so that only this test's feedback and logs are counted.
        int sent0 = store.feedbackTexts().size(), logs0 = store.feedbackLogs().size();
        // While storage is denied, the first feedback goes out without the log.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);   // not granted yet
        MainActivity main = launch();
        tapText(main, "使用帮助");
        tapText(main, "提交");
        assertEquals("请输入意见反馈", latestToast());
        // A 51-character string, built by replacing the 51 NUL chars of a fresh array, is one over
        // the limit.
        feedback(main).setText(new String(new char[51]).replace('\0', '慢'));
        tapText(main, "提交");
        assertEquals("意见反馈不能超过50个字", latestToast());
        assertEquals(sent0, store.feedbackTexts().size());

        // The surrounding spaces are trimmed, as the stored feedbackContent shows.
        feedback(main).setText("  下载太慢  ");
        tapText(main, "提交");
        // The confirm message states the log size in whole KB.
        assertTrue(dialogTexts().get(0), dialogTexts().get(0).matches("本次上传的日志文件共\\d+KB,确定上传吗？"));
        tapInDialog("确定");
        await("the feedback stored", () -> store.feedbackTexts().size() == sent0 + 1);
        JSONObject sent = new JSONObject(store.feedbackTexts().get(sent0));
        assertEquals("下载太慢", sent.getString("feedbackContent"));
        assertEquals("userid", sent.getString("feedbackAccount"));
        assertEquals("userphone", sent.getString("feedbackPhone"));
        awaitToast("反馈成功！");

        // the user grants the storage request the tab made; the next feedback carries the log
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeds the activity the result of the request the tab made earlier, now that storage is
        // granted.
        grantRequestedPermissions(main);
        feedback(main).setText("希望有更多导航应用");
        tapText(main, "提交");
        tapInDialog("确定");
        await("the second feedback stored", () -> store.feedbackTexts().size() == sent0 + 2);
        // Two feedbacks but only one log: the one sent after the grant.
        assertEquals(logs0 + 1, store.feedbackLogs().size());
        assertArrayEquals(log, store.feedbackLogs().get(logs0));

        // storage granted before: the first feedback of a new process carries the log
        main = restart();
        tapText(main, "使用帮助");
        feedback(main).setText("界面很好");
        tapText(main, "提交");
        tapInDialog("确定");
        // The permission is already granted in the new process, so its first feedback carries the
        // log.
        await("the log of the third feedback", () -> store.feedbackLogs().size() == logs0 + 2);
    }

    @Test
    public void aFailedSendShowsTheUploadFailedDialogWhoseRetrySendsAgain() throws Exception {
        MainActivity main = launch();
        tapText(main, "使用帮助");
        tapText(main, "上传日志文件");
        feedback(main).setText("搜索不到应用");
        int sent0 = store.feedbackTexts().size();
        String server = System.getProperty("appstore.server");
        // Port 0 picks any free port on the loopback address.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", ex -> {
            // The 503 status with length -1 sends no body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        try {
            // Only the submit goes to the failing server; the property is read when the request is
            // built.
            System.setProperty("appstore.server", "http://127.0.0.1:" + down.getAddress().getPort());
            tapText(main, "提交");
            await("the upload-failed dialog", () -> dialogTexts().contains("重新上传"));
        } finally {
            System.setProperty("appstore.server", server);
            down.stop(0);
        }
        assertEquals("上传失败", dialogTexts().get(0));
        // The retry goes to the restored server and stores the same text.
        tapInDialog("重新上传");
        await("the feedback stored", () -> store.feedbackTexts().size() == sent0 + 1);
        assertEquals("搜索不到应用", new JSONObject(store.feedbackTexts().get(sent0)).getString("feedbackContent"));
        awaitToast("反馈成功！");
    }

    private static ImageView logSwitch(MainActivity main) {
        return tabView(main, TAB, R.id.cb_upload_log_file);
    }

    private static EditText feedback(MainActivity main) {
        return tabView(main, TAB, R.id.et_help_feedback);
    }

    private void awaitToast(String text) throws InterruptedException {
        await("toast " + text, () -> text.equals(latestToast()));
    }

    /** The user's part in a permission request: the result of the permissions already granted. */
    private void grantRequestedPermissions(MainActivity main) {
        // The shadow records the activity's last permission request.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue("no permission asked", request != null);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each result is read from the actual permission state and must already be granted.
            results[i] = main.checkSelfPermission(request.requestedPermissions[i]);
            assertEquals(PackageManager.PERMISSION_GRANTED, results[i]);
        }
        // Calls the activity's callback directly, as the system does after the user's answer.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        host.idle();
    }
}
