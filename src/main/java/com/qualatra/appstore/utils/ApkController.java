/*
 * Installs and uninstalls packages in two ways: install and uninstall run the pm command through
 * exec, but only when the app holds the INSTALL_PACKAGES permission. normalInstall and
 * normalUninstall instead start the system installer or the uninstall screen from the application
 * context. The pm path returns whether the command reported success. The intent path returns
 * nothing and leaves the outcome to the user.
 */
package com.qualatra.appstore.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.qualatra.appstore.bases.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 安装/卸载：有系统权限时用 pm 静默执行，否则交给系统安装器/卸载界面
 */
public class ApkController {

    /**
     * 是否可以静默安装（持有 INSTALL_PACKAGES 权限）
     */
    public static boolean isPM() {
        // Checked again on every call, so install and uninstall return false without the
        // permission before any process is started.
        return BaseApplication.appContext.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 静默安装
     */
    public static boolean install(String apkPath) {
        // Short-circuit: without the permission exec is never reached and the result is false.
        return isPM() && exec("pm", "install", "-r", apkPath);
    }

    /**
     * 静默卸载
     */
    public static boolean uninstall(String packageName) {
        return isPM() && exec("pm", "uninstall", packageName);
    }

    /**
     * 系统安装器安装
     */
    public static void normalInstall(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // The application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.appContext.startActivity(intent);
    }

    /**
     * 系统卸载界面卸载
     */
    public static void normalUninstall(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.appContext.startActivity(intent);
    }

    /**
     * 执行 pm 命令，输出含 Success 即成功
     */
    private static boolean exec(String... command) {
        Process process = null;
        try {
            // Merging stderr into stdout lets the single reader below drain both streams, so a
            // Success line is found on whichever stream pm writes it.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            boolean success = false;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("Success")) {
                    success = true;
                }
            }
            reader.close();
            // Both conditions must hold: exit code 0 and some line containing Success. For
            // example, exit code 0 with only a Failure line gives false.
            return process.waitFor() == 0 && success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // destroy runs on every path, including after an exception, so the pm process is not
            // left running.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
