/*
 * Shared app helpers: a lazily built Volley queue whose HTTP stack passes every URL through
 * rewrite, a toast and a time-stamp helper, and PackageManager queries about installed packages.
 * The version and package lookups fall back to -1, null or an empty string when a package is not
 * installed, and checkAppInstalled and the getAppVersion methods rely on those fallbacks.
 * getInstallApks walks all installed packages, skips system ones and turns each of the rest into
 * an InstallAppInfo through getInstallAppInfo.
 */
package com.qualatra.appstore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.qualatra.appstore.bases.BaseApplication;
import com.qualatra.appstore.models.InstallAppInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 应用相关工具：请求队列、提示、已安装应用信息等
 */
public class AppUtils {

    /**
     * 设置项：不为空时（如 http://127.0.0.1:8080）所有请求的协议和主机都换成它
     */
    public static final String PROPERTY_SERVER = "appstore.server";

    /**
     * Built on the first getRequestQueue call and kept for the rest of the process.
     */
    private static RequestQueue requestQueue;

    /**
     * 全应用唯一的 Volley 请求队列
     */
    public static synchronized RequestQueue getRequestQueue() {
        // The class-level lock makes the null check and the creation one step, so concurrent first
        // callers share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BaseApplication.appContext, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // Runs for every request the queue sends, so a change to the property applies
                    // to the next request without rebuilding the queue.
                    return rewrite(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    /**
     * 按设置项 appstore.server（每次请求时读取）替换协议和主机，路径与参数不变
     */
    private static String rewrite(String originalUrl) {
        String server = System.getProperty(PROPERTY_SERVER);
        if (TextUtils.isEmpty(server)) {
            return originalUrl;
        }
        // If the URL has no :// or no / after the host, path stays empty and only the server part
        // is returned, dropping any query. With a server value ending in / and a URL whose host is
        // followed by /api/list?x=1, the result is the server value without the slash plus
        // /api/list?x=1.
        int hostStart = originalUrl.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : originalUrl.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : originalUrl.substring(pathStart);
        // Trailing slashes are stripped because path already starts with one, which would
        // otherwise give a double slash.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + path;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurTime() {
        // A fresh SimpleDateFormat on each call keeps calls from different threads apart, since
        // one shared instance is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 已安装应用的版本号，未安装返回 -1
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data. A missing package throws NameNotFoundException,
            // which maps to -1, the value checkAppInstalled tests against.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 已安装应用的包信息，未安装返回 null
     */
    public static PackageInfo getPackageInfoByPackageName(String packageName) {
        try {
            return BaseApplication.appContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 打开已安装的应用
     */
    public static void openApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when no launcher activity is found, and then
        // nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        // Relies on getVersionCode returning -1 only for a package that is not found.
        return getVersionCode(context, packageName) != -1;
    }

    /**
     * 已安装应用的版本名，未安装返回空串
     */
    public static String getAppVersionByPackageName(String packageName) {
        PackageInfo packageInfo = getPackageInfoByPackageName(packageName);
        // Only a missing package maps to the empty string; an installed package's versionName is
        // passed through as PackageInfo holds it.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static int getAppVersionCode() {
        return getVersionCode(BaseApplication.appContext, getAppPackageName());
    }

    public static String getAppVersionName() {
        return getAppVersionByPackageName(getAppPackageName());
    }

    public static String getAppPackageName() {
        return BaseApplication.appContext.getPackageName();
    }

    /**
     * 已安装的非系统应用，按包名索引
     */
    public static LinkedHashMap<String, InstallAppInfo> getInstallApks() {
        // A LinkedHashMap keeps entries in the order getInstalledPackages listed them.
        LinkedHashMap<String, InstallAppInfo> installMap = new LinkedHashMap<>();
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Leaves out packages without ApplicationInfo and those flagged FLAG_SYSTEM, including
            // updated system apps, which keep that flag.
            if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            InstallAppInfo info = getInstallAppInfo(pm, packageInfo);
            installMap.put(info.package_name, info);
        }
        return installMap;
    }

    /**
     * 已安装应用的信息，packageInfo 为 null 时返回 null
     */
    public static InstallAppInfo getInstallAppInfo(PackageManager pm, PackageInfo packageInfo) {
        if (packageInfo == null) {
            return null;
        }
        InstallAppInfo info = new InstallAppInfo();
        info.package_name = packageInfo.packageName;
        info.version_no = packageInfo.versionCode;
        info.version_name = packageInfo.versionName;
        // firstInstallTime is in epoch milliseconds and is formatted the same way as getCurTime.
        info.install_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(packageInfo.firstInstallTime));
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo != null) {
            info.name = applicationInfo.loadLabel(pm).toString();
            info.icon = applicationInfo.loadIcon(pm);
            if (applicationInfo.sourceDir != null) {
                // The size is the length of the base APK file only; File.length gives 0 when the
                // file does not exist.
                info.byteSize = new File(applicationInfo.sourceDir).length();
            }
        } else {
            // Without ApplicationInfo there is no label to load, so the package name becomes the
            // display name, and icon and byteSize keep their defaults.
            info.name = packageInfo.packageName;
        }
        return info;
    }
}
