/*
 * Sets up process-wide services at app start. It stores the application Context in a static field,
 * turns on debug logging, and configures log4j to write a daily file on external storage. It also
 * forwards diagnostic library messages to logcat and log4j, installs a new VM StrictMode policy on
 * Android N and later, and initialises push messaging. onCreate runs these steps in order, and the
 * diagnostic listener relies on the log4j setup done just before it is added.
 */
package com.qualatra.appstore.bases;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.qualatra.android.push.PushApis;
import com.qualatra.appstore.utils.LogUtils;
import com.qualatra.diagnostic.DiagnosticLibrary;
import com.qualatra.diagnostic.DiagnosticListener;
import com.qualatra.diagnostic.L;
import com.qualatra.diagnostic.LogMessage;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BaseApplication extends Application {
    /**
     * 项目全局上下文
     */
    public static Context appContext = null;
    /**
     * Key passed to PushApis.init in onCreate.
     */
    public static String apiKey = "YOUR_PUSH_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so everything later in onCreate, and anything run afterwards, can read
        // appContext; it is null before Application.onCreate.
        appContext = getApplicationContext();
        L.DEBUG_MODE = true;
        // Log4j is configured before the diagnostic listener is added, because that listener
        // writes to a log4j Logger.
        setupLogConfigurator();
        DiagnosticLibrary.getInstance().getDiagnosticFacility().addDiagnosticListener(new CustomDiagnosticListener());
        LogUtils.setDebug(true);
        //判断当前API版本是否不低于N
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A builder with no detect calls yields an empty policy, and setVmPolicy replaces any
            // VM policy set before.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        PushApis.init(this, apiKey);
        PushApis.enableDebug(true);//发布程序前记得关闭
    }

    /**
     * Mirrors each diagnostic message to logcat under tag BasePresenter, at a level picked by
     * number, and then to log4j at TRACE.
     */
    private static class CustomDiagnosticListener implements DiagnosticListener {

        private static final String TAG = "BasePresenter";
        private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(TAG);

        @Override
        public void log(LogMessage logMessage) {
            Throwable t;
            String message;
            t = logMessage.getThrowable();
            message = logMessage.getFullMessage();
            // Levels 1 to 5 map to verbose, debug, info, warn and error. Any other level writes
            // nothing to logcat but still reaches log4j below.
            switch (logMessage.getLevel()) {
                case 2:
                    if (t != null) {
                        Log.d(TAG, message, t);
                    } else {
                        Log.d(TAG, message);
                    }
                    break;
                case 1:
                    if (t != null) {
                        Log.v(TAG, message, t);
                    } else {
                        Log.v(TAG, message);
                    }
                    break;
                case 3:
                    if (t != null) {
                        Log.i(TAG, message, t);
                    } else {
                        Log.i(TAG, message);
                    }
                    break;
                case 4:
                    if (t != null) {
                        Log.w(TAG, message, t);
                    } else {
                        Log.w(TAG, message);
                    }
                    break;
                case 5:
                    if (t != null) {
                        Log.e(TAG, message, t);
                    } else {
                        Log.e(TAG, message);
                    }
                    break;
            }
            // Log4j gets the short message rather than the full one. With no throwable, a null or
            // empty short message is skipped.
            if (logMessage.getThrowable() != null) {
                LOGGER.trace(logMessage.getShortMessage(), logMessage.getThrowable());
            } else {

                String shortMessage = logMessage.getShortMessage();
                if (!TextUtils.isEmpty(shortMessage)) {
                    LOGGER.trace(shortMessage);
                }
            }
        }
    }

    /**
     * 配置日志工具
     */
    private void setupLogConfigurator() {
        final LogConfigurator logConfigurator = new LogConfigurator();
        // The logcat appender is off in both branches, so log4j output only ever goes to the file;
        // logcat lines come from the listener's own Log calls.
        logConfigurator.setUseLogCatAppender(false);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            logConfigurator.setFilePattern("%d - [%p::%c] - %m%n");
            // Keeps up to 10 rolled backups, each at most 1024 * 1024 = 1,048,576 bytes.
            logConfigurator.setMaxBackupSize(10);
            logConfigurator.setMaxFileSize(1024 * 1024);
            logConfigurator.setFileName(getLogFileName());
            logConfigurator.setRootLevel(Level.TRACE);
        } else {
            // Without mounted external storage there is no file and the root level is OFF, so
            // log4j discards everything.
            logConfigurator.setUseFileAppender(false);
            logConfigurator.setRootLevel(org.apache.log4j.Level.OFF);
        }
        logConfigurator.configure();
    }

    /**
     * 设置日志文件名
     */
    private String getLogFileName() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String curTime = formatter.format(date);
        // Index 0 of getExternalFilesDirs is the primary external files directory. The name
        // follows Android_yyyy-MM-dd.log and is computed once at startup, so a run that crosses
        // midnight keeps writing to the first day's file.
        return ContextCompat.getExternalFilesDirs(getApplicationContext(), null)[0] + File.separator + "Android_" + curTime + ".log";
    }
}
