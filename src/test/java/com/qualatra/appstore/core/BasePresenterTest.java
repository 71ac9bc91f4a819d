package com.qualatra.appstore.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.AppTestBase;
import com.qualatra.appstore.bean.AppDetailBean;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.mvp.BasePresenter;
import com.qualatra.appstore.mvp.IBaseView;
import com.qualatra.appstore.utils.AppUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** BasePresenter's request kinds through the app's one Volley queue to the backend stand-in. */
public class BasePresenterTest extends AppTestBase {

    /** A view that keeps the replies by tag, and whether all came on the main thread. */
    private static class Replies implements IBaseView {
        final Map<String, String> bodies = Collections.synchronizedMap(new HashMap<>());
        final Map<String, VolleyError> errors = Collections.synchronizedMap(new HashMap<>());
        volatile boolean offMainThread;

        @Override public void initView() { }

        @Override public void initData() { }

        @Override public void onResponse(String tag, String response) {
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            bodies.put(tag, response);
        }

        @Override public void onError(String tag, VolleyError error) {
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            errors.put(tag, error);
        }
    }

    private final Replies view = new Replies();

    @Test
    public void eachRequestKindReachesTheBackendAndItsReplyTheView() throws Exception {
        BasePresenter presenter = new BasePresenter(AppUtils.getRequestQueue(), view);
        int counted = store.downloadCount("1005");
        presenter.requestGetData("http://appstore.example/appstorewsapi/recorddown", "get_ck", params("app_id", "1005", "app_v_id", "2005"));
        presenter.requestGetNoCKData("http://demo-api.example/appstorewsapi/appdetail", "get_no_ck", params("os_version", "35", "id", "1004"));
        presenter.requestJsonGetData("http://api.example/appstorewsapi/search", "get_json",
                params("os_version", "35", "s_key", URLEncoder.encode("停车", "UTF-8")));
        presenter.requestJsonGetData("http://api.example/appstorewsapi/checkexistlist/35?package_name=org.example.news", "get_json_null", null);
        presenter.requestPostData("http://api.example/appstorewsapi/checkexistlist/351/", "post_form", params("package_name", "org.example.radio,"));
        presenter.requestJsonPostData("https://device-service.example/appstorewsapi/deviceApp/reset", "post_json", params("userId", "syTestId", "seat", "1"));
        File log = new File(app.getFilesDir(), "feedback.log");
        byte[] logBytes = "log line 日志\n".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write(logBytes);
        }
        Map<String, String> text = new HashMap<>();
        text.put("feedBackJson", "{\"content\":\"下载太慢\"}");
        presenter.requestUploadData("http://feedback-service.example/appstoreapi/feedBack/addFeedBackInfo", "upload",
                text, Collections.singletonMap("logFile", log.getAbsolutePath()));
        DownloadInfo info = new DownloadInfo("1006", "2006", null, "停车缴费", null, "org.example.parkpay", 1, null, null, 0, 0, null, null);
        info.setSeat(1);
        info.setOperator(1);
        presenter.upAppDetailInfo(info, "2", "100");

        await("seven replies", () -> view.bodies.size() == 7);
        await("the seat report", () -> store.seatReports().stream().anyMatch(r -> "1006".equals(r.get("appId"))));
        assertFalse("replies on the main thread", view.offMainThread);
        assertTrue(view.errors.isEmpty());
        assertEquals(counted + 1, store.downloadCount("1005"));
        assertEquals("天气预报", new Gson().fromJson(view.bodies.get("get_no_ck"), AppDetailBean.class).getData().getName());
        assertTrue(view.bodies.get("get_json").contains("附近停车") && view.bodies.get("get_json").contains("停车缴费"));
        assertTrue(view.bodies.get("get_json_null").contains("org.example.news"));
        assertTrue(view.bodies.get("post_form").contains("org.example.radio"));
        assertTrue(store.resets().contains(params("userId", "syTestId", "seat", "1")));
        assertTrue(store.feedbackTexts().contains("{\"content\":\"下载太慢\"}"));
        assertArrayEquals(logBytes, store.feedbackLogs().get(store.feedbackLogs().size() - 1));
        Map<String, String> report = store.seatReports().stream().filter(r -> "1006".equals(r.get("appId"))).findFirst().get();
        assertEquals(params("userId", "syTestId", "deviceId", PushApis.getDeviceGUID(app), "appId", "1006",
                "appVersionId", "2006", "versionNo", "1", "packageName", "org.example.parkpay", "seat", "1",
                "operator", "1", "status", "2", "progress", "100"), report);
    }

    @Test
    public void aRefusedConnectionReachesOnError() throws Exception {
        BasePresenter presenter = new BasePresenter(AppUtils.getRequestQueue(), view);
        String server = System.getProperty("appstore.server");
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        System.setProperty("appstore.server", "http://127.0.0.1:" + port);
        try {
            presenter.requestJsonGetData("http://api.example/appstorewsapi/searchinit", "refused", params("os_version", "35"));
            await("the error", () -> view.errors.containsKey("refused"));
        } finally {
            System.setProperty("appstore.server", server);
        }
        assertTrue(view.errors.get("refused") instanceof NoConnectionError);
        assertTrue(view.bodies.isEmpty());
        assertFalse(view.offMainThread);
    }

    private static LinkedHashMap<String, String> params(String... keyValues) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
