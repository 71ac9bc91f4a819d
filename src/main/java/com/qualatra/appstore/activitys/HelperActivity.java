/*
 * Help and feedback screen: the user types feedback text and toggles whether a crash log is
 * attached. The toggle is stored in PreferenceUtils under IS_UPLOAD_LOG_FILE, mirrored in
 * isUploadLog, and shown through the cbUploadLog icon. The feedback button only asks the user to
 * log in and opens a login screen. Submission happens in requestFeedback, which the confirm
 * buttons of the three dialogs call. It hands JSON and an optional log path to requestUploadData,
 * and the outcome comes back through onResponse or onError. The log file path is shared state: set
 * in requestFeedback or onRequestPermissionsResult and read on the next submission.
 */
package com.qualatra.appstore.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseActivity;
import com.qualatra.appstore.dialogs.FeedbackDialog;
import com.qualatra.appstore.dialogs.UpdateDialog;
import com.qualatra.appstore.utils.AppUtils;
import com.qualatra.appstore.utils.PreferenceUtils;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperActivity extends BaseActivity{
    @BindView(R.id.et_help_feedback)
    EditText etFeedback;
    @BindView(R.id.ll_upload_log_file)
    LinearLayout tv_log_send;
    @BindView(R.id.btn_help_feedback)
    TextView btnHelpFeedback;
    @BindView(R.id.cb_upload_log_file)
    ImageView cbUploadLog;
    @BindView(R.id.tv_help_title)
    TextView tvHelpTitle;
    @BindView(R.id.tv_help_feedback)
    TextView tvHelpFeedback;
    // 是否需要上传日志文件标识
    private boolean isUploadLog;
    private File file;
    // 反馈结果对话框
    private UpdateDialog updateDialog;
    private FeedbackDialog feedbackDialog;
    private UpdateDialog failureUpdateDialog;

    /**
     * Tag passed with the upload request; onResponse and onError receive it but do not branch on
     * it.
     */
    private final String TAG_UPLOAD_LOG = "upload_log";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding resolves the @BindView ids against the activity's views, so it must come after
        // super.onCreate.
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onClick(int id) {
        // Dispatches by view id; ids with no case fall through to default and do nothing.
        switch (id) {
            case R.id.ll_back_info_header:
                finish();
                break;
            case R.id.btn_help_feedback:
                feedBack();
                break;
            // Same toggle as the tv_log_send click listener in initView: flip isUploadLog, persist
            // the new value, then swap the icon to match.
            case R.id.tv_log_send:
                //判断是否需要上传
                if (isUploadLog) {
                    PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_LOG_FILE,false);
                    cbUploadLog.setImageResource(R.mipmap.help_nor);
                    isUploadLog = false;
                    Log.i("text","false");
                } else {
                    Log.i("text","isUploadLog:"+isUploadLog);
                    PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_LOG_FILE,true);
                    cbUploadLog.setImageResource(R.mipmap.help_gouxuan);
                    isUploadLog = true;
                }
                break;
            case R.id.et_app_search_header:
                startActivity(new Intent(HelperActivity.this, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Defaults to true, so on a first run with nothing stored the box shows as ticked and a
        // log is attached.
        isUploadLog = PreferenceUtils.getInstance().getData(PreferenceUtils.IS_UPLOAD_LOG_FILE,true);
        //获取日志文件是否上传的设置
        if (isUploadLog) {
            cbUploadLog.setImageResource(R.mipmap.help_gouxuan);

        } else {
            cbUploadLog.setImageResource(R.mipmap.help_nor);
        }
        // Both this dialog and feedbackDialog react only to tv_dialog_info_confirm. Each is
        // dismissed before the request is sent.
        updateDialog = new UpdateDialog(mContext, R.style.base_dialog);
        updateDialog.setOnUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_info_confirm:
                        updateDialog.dismiss();
                        requestFeedback();
                        break;
                    default:
                        break;
                }
            }
        });

        feedbackDialog = new FeedbackDialog(mContext, R.style.base_dialog);
        feedbackDialog.setOnUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_info_confirm:
                        feedbackDialog.dismiss();
                        requestFeedback();
                        break;
                    default:
                        break;
                }
            }
        });

        // Shown after a failed upload; its tv_dialog_failed_confirm button retries by calling
        // requestFeedback again with the current text and toggle.
        failureUpdateDialog = new UpdateDialog(mContext, R.style.base_dialog);
        failureUpdateDialog.setOnUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_failed_confirm:
                        failureUpdateDialog.dismiss();
                        requestFeedback();
                        break;
                    default:
                        break;
                }
            }
        });

        // Multi-line input type, top gravity and no horizontal scrolling make long feedback wrap
        // and start at the top of the box instead of staying on one scrolling line.
        etFeedback.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etFeedback.setGravity(Gravity.TOP);
        etFeedback.setSingleLine(false);
        etFeedback.setHorizontallyScrolling(false);
        tv_log_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否需要上传
                if (isUploadLog) {
                    PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_LOG_FILE,false);
                    cbUploadLog.setImageResource(R.mipmap.help_nor);
                    isUploadLog = false;
                    Log.i("text","false");
                } else {
                    Log.i("text","isUploadLog:"+isUploadLog);
                    PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_LOG_FILE,true);
                    cbUploadLog.setImageResource(R.mipmap.help_gouxuan);
                    isUploadLog = true;
                }
            }
        });
        btnHelpFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedBack();

            }
        });
    }

    /**
     * Does not send anything: it shows a toast asking the user to log in and fires an implicit
     * intent for the login action, tagging the caller via start_from.
     */
    private void feedBack() {
        AppUtils.showToast(mContext, "请登录后反馈");
        Intent intent = new Intent("intent.action.login");
        intent.putExtra("start_from", "net_music");
        // startActivity throws when no installed activity handles the action, so the failure is
        // logged instead of crashing the screen.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.d("tag", "无法进入登录界面");
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        finish();
    }

    /**
     * Builds the upload. params carries feedBackJson, a JSON string with the fixed account and
     * phone values and the trimmed text; for example "  slow download \n" is sent as "slow
     * download".
     */
    private void requestFeedback() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> fileParams = new HashMap<>();
        JSONObject object = new JSONObject();
        // 请求参数
        try {
            object.put("feedbackAccount", "userid");
            object.put("feedbackPhone", "userphone");
            object.put("feedbackContent", etFeedback.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("feedBackJson", object.toString());
        // Only attaches a log when the toggle is on. With permission, file points to crash_new.log
        // under StorageFileUtils.getRootDiskDir(). Without it, the request dialog opens and this
        // call continues at once, using whatever file was set earlier.
        if (isUploadLog) {
            /** 获取日志文件：已有权限时直接取，否则先申请权限 */
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                file = new File(StorageFileUtils.getRootDiskDir(), "crash_new.log");
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},10001);
            }
            if (file != null && !file.equals("") ) {
                // The map carries the absolute path of the log, not its contents.
                fileParams.put("logFile", file.getAbsolutePath());
            }
        }
        /** 网络请求 */
        requestUploadData("http://feedback-service.example/appstoreapi/feedBack/addFeedBackInfo", TAG_UPLOAD_LOG, params, fileParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is handled here. An empty grantResults, as when the dialog is
        // dismissed, counts as a denial and only shows the toast. A grant sets file but does not
        // resend, so the log goes with the next submission.
        if(grantResults.length!= 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            file = new File(StorageFileUtils.getRootDiskDir(), "crash_new.log");
        }else {
            Toast.makeText(HelperActivity.this,"请开启权限",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponse(String tag, String result) {
        super.onResponse(tag, result);
        // Starts at -1 so an unparsable body lands in the failure branch; optInt yields 0 when
        // "status" is absent, which also fails. Only a body such as {"status":200} counts as
        // success.
        int status = -1;
        try {
            status = new JSONObject(result).optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status == 200) {
            AppUtils.showToast(mContext, "反馈成功！");
            finish();
        } else {
            AppUtils.showToast(mContext, "反馈失败！");
            failureUpdateDialog.show();
            failureUpdateDialog.setType(UpdateDialog.TYPE_UPLOAD_FAILED, "");
        }
    }

    @Override
    public void onError(String tag, VolleyError error) {
        super.onError(tag, error);
        // Network errors skip the toast that onResponse shows and go straight to the retry dialog.
        failureUpdateDialog.show();
        failureUpdateDialog.setType(UpdateDialog.TYPE_UPLOAD_FAILED, "");
    }
}
