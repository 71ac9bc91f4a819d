/*
 * Settings screen that binds four checkboxes to stored preference flags, shows the cache size and
 * app version, and offers cache clearing, a full data reset and self-update. initData binds
 * DownloadService and UpdateSelfService and creates the UpdateDialog. The update binder receives
 * downloadListener, whose callbacks post messages to handler, which turns them into dialog states
 * on the main thread. An update check sends a GET whose response, tagged "", reaches onResponse
 * and either offers the new version or closes the dialog. Cache clearing runs on a worker thread
 * and reports back through mHandler, which refreshes the size label; onDestroy unbinds both
 * services.
 */
package com.qualatra.appstore.fragments;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.qualatra.appstore.BuildConfig;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.SearchActivity;
import com.qualatra.appstore.bases.BaseFragment;
import com.qualatra.appstore.db.DownloadDB;
import com.qualatra.appstore.dialogs.UpdateDialog;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.UpdateVersionInfo;
import com.qualatra.appstore.services.DownloadService;
import com.qualatra.appstore.services.UpdateSelfService;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.DataCleanManager;
import com.qualatra.appstore.utils.PreferenceUtils;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 设置界面
 */
public class SettingsFragment extends BaseFragment {

    private boolean Checked;
    @BindView(R.id.cb_network)
    CheckBox cbNetwork;
    @BindView(R.id.cb_delete)
    CheckBox cbDelete;
    @BindView(R.id.cb_push_message)
    CheckBox cbPushMessage;
    @BindView(R.id.cb_update_alert)
    CheckBox cbUpdateAlert;
    @BindView(R.id.tv_cache_size)
    TextView tvCacheSize;
    @BindView(R.id.btn_check_update)
    Button btn_check_update;
    @BindView(R.id.fl_clear_cache)
    FrameLayout fl_clear_cache;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @BindView(R.id.fl_clear_all_data)
    FrameLayout flClearAllData;
    /**
     * Hold the stored values read in initView; the checkbox listeners write straight to
     * preferences and do not update these fields.
     */
    private boolean isNetwork;
    private boolean isDelete;
    private boolean isPush;
    private boolean isAlert;

    private UpdateVersionInfo updateVersionInfo;
    private UpdateDialog updateDialog;
    /**
     * Set only once UpdateSelfService connects, so update clicks before that do nothing because of
     * the null checks on it.
     */
    private UpdateSelfService.DownloadBinder updateBinder;
    /**
     * Stays null until DownloadService connects; clearCacheData then clears only the app cache and
     * returns without refreshing the size label.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private ServiceConnection updateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateBinder = (UpdateSelfService.DownloadBinder) service;
            // The listener is attached here rather than in initData because the binder exists only
            // after the connection callback.
            updateBinder.setOnDownloadListener(downloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Receives the download listener's callbacks, which may arrive off the main thread, and
     * applies them to the dialog on the main thread: what 0 carries the speed text in obj and the
     * progress in arg1, 1 means complete, 2 means failed and 3 means installing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped when the host activity is gone or finishing, or the dialog is
            // not on screen; a reopened dialog is brought up to date by the click handlers
            // instead.
            if (getActivity() == null || getActivity().isFinishing() || updateDialog == null || !updateDialog.isShowing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    downloading(msg.obj.toString(), msg.arg1);
                    break;
                case 1:
                    complete("完成下载");
                    break;
                case 2:
                    downloadFailed();
                    break;
                case 3:
                    complete("安装中");
                    break;
            }
        }
    };
    private UpdateSelfService.OnDownloadListener downloadListener = new UpdateSelfService.OnDownloadListener() {
        @Override
        public void onProgress(int progress, String speed) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = speed;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete() {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }

        @Override
        public void onInstalling() {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    };
    /**
     * Receives the worker thread's signal from clearCacheData and, on what 0, shows a toast and
     * recomputes the cache size for the label.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                AppUtils.showToast(mContext, "缓存清理完成");
                String cacheSize = "";
                try {
                    cacheSize = DataCleanManager.getTotalCacheSize(mContext.getApplicationContext());
                } catch (Exception e) {
                    Log.d("SettingActivity", e.getCause().toString());
                }
                // The view may already be unbound by onDestroyView while the worker thread was
                // running, which leaves this field null.
                if (tvCacheSize != null) {
                    tvCacheSize.setText(cacheSize);
                }
            }
        }
    };
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        super.onError(tag, volleyError);
        // Any failed request closes the update dialog, including the reset request, which never
        // opened it.
        updateDialog.cancel();
        Toast.makeText(mContext, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatch from BaseFragment by view id; the update branch matches the click listener set on
     * btn_check_update in initView.
     */
    @Override
    protected void onClick(int viewId) {

        switch (viewId) {
            case R.id.fl_clear_cache:
                clearCacheData();
                break;
            case R.id.btn_check_update:
                if (updateBinder != null) {
                    // Status 0 starts a fresh check; any other status reopens the dialog, and
                    // statuses 2, 3 and 1 replay the complete, installing and progress states so
                    // the reopened dialog matches the service.
                    if (updateBinder.getDownloadStatus() == 0) {
                        checkVersion();
                    } else {
                        if (updateDialog != null && !updateDialog.isShowing()) {
                            updateDialog.show();
                            if (updateBinder.getDownloadStatus() == 2) {
                                downloadListener.onComplete();
                            } else if (updateBinder.getDownloadStatus() == 3) {
                                downloadListener.onInstalling();
                            } else if (updateBinder.getDownloadStatus() == 1) {
                                downloading("", 0);
                            }
                        }
                    }
                }
                break;
            case R.id.et_app_search_header:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These calls pair with the bindings made in initData.
        mContext.unbindService(downloadConnection);
        mContext.unbindService(updateConnection);
    }

    @Override
    public void initData() {
        super.initData();
        // Binding starts here and the binders arrive later through the connection callbacks.
        DownloadService.startBindService(mContext, downloadConnection);
        updateDialog = new UpdateDialog(mContext, R.style.base_dialog);
        UpdateSelfService.startBindService(mContext, updateConnection);
    }

    @Override
    public void initView() {
        super.initView();

        // Each flag defaults to true when nothing is stored yet.
        isNetwork = PreferenceUtils.getInstance().getData(PreferenceUtils.IS_OPEN_NETWORK, true);
        cbNetwork.setChecked(isNetwork);
        isDelete = PreferenceUtils.getInstance().getData(PreferenceUtils.IS_AUTO_DELETE, true);
        cbDelete.setChecked(isDelete);
        isPush = PreferenceUtils.getInstance().getData(PreferenceUtils.IS_PUSH_MESSAGE, true);
        cbPushMessage.setChecked(isPush);
        isAlert = PreferenceUtils.getInstance().getData(PreferenceUtils.IS_UPLOAD_ALERT, true);
        cbUpdateAlert.setChecked(isAlert);

        // Each checkbox writes its new state straight to preferences on every change.
        cbNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.getInstance().putData(PreferenceUtils.IS_OPEN_NETWORK, isChecked);
            }
        });

        cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.getInstance().putData(PreferenceUtils.IS_AUTO_DELETE, isChecked);
            }
        });
        cbPushMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.getInstance().putData(PreferenceUtils.IS_PUSH_MESSAGE, isChecked);
            }
        });

        cbUpdateAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_ALERT, isChecked);
            }
        });

        // If the size lookup throws, the label falls back to the empty string.
        String cacheSize = "";
        try {
            cacheSize = DataCleanManager.getTotalCacheSize(mContext.getApplicationContext());
        } catch (Exception e) {
            Log.d("SettingActivity", e.getCause().toString());
        }
        tvCacheSize.setText(cacheSize);
        tvCurrentVersion.setText("当前版本" + AppUtils.getAppVersionName());

        fl_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label reading "0K" is taken to mean there is nothing left to clear, so only a
                // toast is shown.
                if (tvCacheSize.getText().equals("0K")) {
                    AppUtils.showToast(mContext, "您已清理过了");
                } else {
                    clearCacheData();
                }
            }
        });

        btn_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateBinder != null) {
                    if (updateBinder.getDownloadStatus() == 0) {
                        checkVersion();
                    } else {
                        if (updateDialog != null && !updateDialog.isShowing()) {
                            updateDialog.show();
                            if (updateBinder.getDownloadStatus() == 2) {
                                downloadListener.onComplete();
                            } else if (updateBinder.getDownloadStatus() == 3) {
                                downloadListener.onInstalling();
                            } else if (updateBinder.getDownloadStatus() == 1) {
                                downloading("", 0);
                            }
                        }
                    }
                }
            }
        });
        // Sends the reset request, clears the cache, then deletes the image cache and APK folders
        // again on the main thread. This repeat also covers the case where downloadBinder is null
        // and clearCacheData returns before its thread starts. Finally it wipes the stored
        // download tasks.
        flClearAllData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空所有数据
                //清除用户数据
                reset();
                //清除缓存
                clearCacheData();

                //清理图片文件
                StorageFileUtils.deleteDir(StorageFileUtils.getDiskDir("cache_gilde_new"));

                //清理apk文件
                File dir = StorageFileUtils.getDiskDir("file_apks_new");
                // listFiles can return null even for a directory, so both checks guard the loop.
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                }
                //清理下载任务
                DownloadDB downloadDB = new DownloadDB();
                downloadDB.clearDownLoadData();
            }
        });
    }

    /**
     * 请求重置用户数据
     */
    private void reset() {
        // The reset request uses the tag "flag_reset". onResponse acts only on the tag "", so this
        // reply is not handled there.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userId", BuildConfig.USER_ID);
        paramMap.put("seat", "1");
        requestJsonPostData("http://demo-service.example/appstorewsapi/deviceApp/reset", "flag_reset", paramMap);

    }


    /**
     * 检查更新接口
     */
    private void checkVersion() {
        // The parameters are sent as strings; for example, SDK_INT 28 with version code 15 becomes
        // os_version "28" and version_no "15".
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("os_version", Build.VERSION.SDK_INT + "");
        paramMap.put("version_no", AppUtils.getAppVersionCode() + "");
        paramMap.put("package_name", AppUtils.getAppPackageName());
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
        // The dialog switches to its loading state until onResponse or onError replaces or closes
        // it.
        updateDialog.setType(UpdateDialog.TYPE_LOADING, "");
        // The empty tag is what onResponse uses to recognise the reply to this check.
        requestGetData("http://service.example/appstorewsapi/checksys", "", paramMap);
    }

    /**
     * 清除缓存
     */
    public void clearCacheData() {
        //清除应用缓存
        DataCleanManager.clearAllCache(mContext.getApplicationContext());
        if (downloadBinder == null) {
            return;
        }
        // Copies the live collection first, because the thread deletes status per record from this
        // snapshot while clearing the live map at the end.
        final List<DownloadInfo> clearMap = new ArrayList<>(downloadBinder.getDownloadMap());

        new Thread() {
            public void run() {
                // Locking on the shared context makes two clear runs happen one after the other
                // instead of deleting files at the same time.
                synchronized (mContext) {
                    //清理图片文件
                    StorageFileUtils.deleteDir(StorageFileUtils.getDiskDir("cache_gilde_new"));

                    //清理apk文件
                    File dir = StorageFileUtils.getDiskDir("file_apks_new");
                    if (dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            // Download records are reset before the files are deleted, and only
                            // when the APK folder can be listed; otherwise the records keep their
                            // status and only the live map is cleared.
                            for (DownloadInfo downloadInfo : clearMap) {
                                downloadInfo.deleteDownStatus(0, DownloadDB.getInstance());
                            }
                            for (File file : files) {
                                file.delete();
                            }
                        }
                    }
                    downloadBinder.getDownloadMap().clear();
                }
                // Hands control back to the main thread, where mHandler shows the toast and
                // refreshes the label.
                mHandler.sendEmptyMessage(0);
                Message msg = new Message();
                msg.obj = "缓存清理完成。";
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * 显示下载失败
     */
    private void downloadFailed() {
        // Reopens the dialog if it was dismissed, so a failure is still shown even after the user
        // closed it.
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
        updateDialog.setType(UpdateDialog.TYPE_DOWNLOAD_FAILED, "");
    }


    /**
     * 显示下载进度界面
     */
    private void downloading(String value, int progress) {
        // The type is set before the progress; for example, downloading("", 0) puts the dialog
        // into update mode with an empty speed and zero progress.
        updateDialog.setType(UpdateDialog.TYPE_UPDATE, "");
        updateDialog.setProgress(value, progress);
    }

    /**
     * 显示完成界面
     */
    private void complete(String title) {
        // The same update layout shows the completion text, such as the finished or installing
        // title passed from handler.
        updateDialog.setType(UpdateDialog.TYPE_UPDATE, "");
        updateDialog.setComplete(title);
    }


    @Override
    public void onResponse(String tag, String response) {
        super.onResponse(tag, response);
        // checksys（tag ""）：有新版本（带 apk_path）时提示更新，否则关闭加载框
        if ("".equals(tag)) {
            updateVersionInfo = UpdateVersionInfo.parser(response);
            if (updateVersionInfo.status == 200 && !TextUtils.isEmpty(updateVersionInfo.apk_path)) {
                findNewVersion();
            } else {
                updateDialog.cancel();
            }
        }
    }

    /**
     * 显示更新提示界面
     */
    private void findNewVersion() {
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
        // The version name is appended after "v"; for example, version_name "2.1" gives a title
        // ending in v2.1.
        updateDialog.setType(UpdateDialog.TYPE_INFO, "发现新版本: v" + updateVersionInfo.version_name);
        updateDialog.setOnUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The confirm buttons of the failed and info views both start the download of
                    // the APK at apk_path with its md5 checksum, so a failed download can be
                    // started again with the same file.
                    case R.id.tv_dialog_failed_confirm:
                    case R.id.tv_dialog_info_confirm:
                        String urlApk = updateVersionInfo.apk_path;
                        String md5 = updateVersionInfo.md5;
                        updateBinder.onDownload(urlApk, md5);
                        downloading("", 0);
                        break;
                    case R.id.tv_dialog_update_cancel:
                        // Cancelling sets the service status to -1, which is not 0, so the next
                        // update click takes the reopen branch instead of starting a new check.
                        updateBinder.setDownloadStatus(-1);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view field, which is why mHandler checks tvCacheSize before
        // using it.
        unbinder.unbind();
    }
}
