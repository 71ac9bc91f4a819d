/*
 * Lets the user type a short feedback message and send it to the feedback service, with an
 * optional crash log file from storage. initView restores the saved upload-log choice, builds
 * three dialogs whose confirm buttons each call requestFeedback, and wires up the toggle row and
 * the send button. onHelpFeedback checks the text, then either asks for confirmation (when a log
 * is to go along) or sends at once. requestFeedback builds the JSON and file maps and calls
 * requestUploadData. The result comes back through onResponse or onError, and on failure the
 * failure dialog lets the user resend.
 */
package com.qualatra.appstore.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.qualatra.appstore.R;
import com.qualatra.appstore.activitys.SearchActivity;
import com.qualatra.appstore.bases.BaseFragment;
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

/**
 * 设置——帮助与反馈
 */

public class HelpFragment extends BaseFragment {
    @BindView(R.id.btn_help_feedback)
    TextView btnHelpFeedback;
    @BindView(R.id.et_help_feedback)
    EditText etFeedback;
    @BindView(R.id.cb_upload_log_file)
    ImageView cbUploadLog;
    /**
     * Set once storage permission is granted, by requestFeedback or onRequestPermissionsResult.
     * While it is null, requestFeedback attaches no log file.
     */
    private File file;
    /**
     * Whether a log file should go with the feedback. It mirrors the IS_UPLOAD_LOG_FILE preference
     * and the image in cbUploadLog: btn_help_p when true, btn_help_n when false.
     */
    private boolean isUploadLog;
    private FeedbackDialog feedbackDialog;
    private UpdateDialog failureUpdateDialog;
    /**
     * Tag passed with the upload request; onResponse and onError receive a tag but do not check
     * its value.
     */
    private final String TAG_UPLOAD_LOG = "upload_log";
    private UpdateDialog updateDialog;
    @BindView(R.id.ll_upload_log_file)
    LinearLayout tv_log_send;
    @BindView(R.id.tv_help_title)
    TextView tvHelpTitle;
    @BindView(R.id.tv_help_feedback)
    TextView tvHelpFeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        // Passing false leaves the inflated view unattached, and the caller attaches the returned
        // view to container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onClick(int viewId) {
        switch (viewId) {
            case R.id.btn_help_feedback:
                onHelpFeedback();
                break;
            // Flips the upload-log choice, saves it to preferences and swaps the check image, so
            // the next initView reads the same choice back.
            case R.id.tv_log_send:
                if (isUploadLog) {
                    PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_LOG_FILE, false);
                    cbUploadLog.setImageResource(R.drawable.btn_help_n);
                    isUploadLog = false;
                    Log.i("text","false");
                } else {
                    Log.i("text","isUploadLog:"+isUploadLog);
                    PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_LOG_FILE, true);
                    cbUploadLog.setImageResource(R.drawable.btn_help_p);
                    isUploadLog = true;
                }
                break;
            // The back header finishes the whole host activity, and the search header opens
            // SearchActivity on top of it.
            case R.id.ll_back_info_header:
                getActivity().finish();
                break;
            case R.id.et_app_search_header:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;

        }
    }

    public void getUserInfo(){
    }
    @Override
    public void initView() {
        super.initView();
        getUserInfo();
        // The default is true when nothing has been saved, so on a first visit log upload is
        // switched on.
        isUploadLog = PreferenceUtils.getInstance().getData(PreferenceUtils.IS_UPLOAD_LOG_FILE, true);
        if (isUploadLog) {
            cbUploadLog.setImageResource(R.drawable.btn_help_p);
        } else {
            cbUploadLog.setImageResource(R.drawable.btn_help_n);
        }
        // For each dialog, only the confirm button id is handled: it dismisses the dialog and then
        // calls requestFeedback. Other button ids do nothing here.
        updateDialog = new UpdateDialog(mContext, R.style.base_dialog);
        updateDialog.setOnUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_info_confirm:
                        updateDialog.dismiss();
                        requestFeedback();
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
                }
            }
        });
        // The failure dialog listens for a different button id, tv_dialog_failed_confirm. Its
        // confirm sends the current feedback text again, which works as a retry.
        failureUpdateDialog = new UpdateDialog(mContext, R.style.base_dialog);
        failureUpdateDialog.setOnUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_failed_confirm:
                        failureUpdateDialog.dismiss();
                        requestFeedback();
                        break;
                }
            }
        });

        // Makes the feedback box a multi-line field whose text starts at the top and wraps instead
        // of scrolling sideways.
        etFeedback.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etFeedback.setGravity(Gravity.TOP);
        etFeedback.setSingleLine(false);
        etFeedback.setHorizontallyScrolling(false);
        // The same toggle as in onClick, attached directly to the row view held in tv_log_send.
        tv_log_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUploadLog) {
                    PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_LOG_FILE, false);
                    cbUploadLog.setImageResource(R.drawable.btn_help_n);
                    isUploadLog = false;
                    Log.i("text","false");
                } else {
                    Log.i("text","isUploadLog:"+isUploadLog);
                    PreferenceUtils.getInstance().putData(PreferenceUtils.IS_UPLOAD_LOG_FILE, true);
                    cbUploadLog.setImageResource(R.drawable.btn_help_p);
                    isUploadLog = true;
                }

            }
        });
        btnHelpFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpFeedback();
            }
        });

    }

    private void onHelpFeedback() {

        // Checks the trimmed text. Empty text shows a prompt toast and nothing is sent. More than
        // 50 characters, for example 51, shows a length toast and stops. Text of 1 to 50
        // characters goes on to be sent.
        if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
            AppUtils.showToast(mContext, "请输入意见反馈");
        } else if (etFeedback.getText().toString().trim().length() > 50) {
            AppUtils.showToast(mContext, "意见反馈不能超过50个字");
            return;
        } else {
            if (isUploadLog) {
                // With log upload on, sending waits for the user to confirm in feedbackDialog. Its
                // message includes the value from getSDCardFreeSize as KB, and its confirm
                // listener then calls requestFeedback.
                long fileSize = StorageFileUtils.getSDCardFreeSize();
                feedbackDialog.show();
                feedbackDialog.setType(FeedbackDialog.TYPE_INFO, "本次上传的日志文件共" + fileSize + "KB,确定上传吗？");
            } else {
                // With log upload off, the feedback goes out at once, with no confirmation.
                requestFeedback();
            }
        }

    }

    private void requestFeedback() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        // The account and phone entries carry fixed strings. The content is the trimmed text read
        // at send time, so a retry sends whatever the box holds at that moment. If building the
        // JSON fails, the partly filled object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedbackAccount", "userid");
            jsonObject.put("feedbackPhone", "userphone");
            jsonObject.put("feedbackContent", etFeedback.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text travels as a single form parameter, feedBackJson. The optional log path
        // goes in the separate files map under logFile.
        params.put("feedBackJson", jsonObject.toString());
        if (isUploadLog) {
            // With storage already granted the log goes with this request. Otherwise the grant is
            // reported later in onRequestPermissionsResult, which sets file for the next request.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                file = new File(StorageFileUtils.getRootDiskDir(), "crash_new.log");
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
            }
            // The log path is added only if file has been set, either just above or by an earlier
            // permission grant. When isUploadLog is false, the files map stays empty even if file
            // is set.
            if (file != null && !file.equals("")) {
                files.put("logFile", file.getAbsolutePath());
            }
        }
        // The request is sent whether or not a log was attached, under TAG_UPLOAD_LOG.
        requestUploadData("http://api.example/appstoreapi/feedBack/addFeedBackInfo", TAG_UPLOAD_LOG, params, files);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which the platform passes when the request is cancelled,
        // counts as a denial and shows a toast. The request code is not compared against 10001.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            file = new File(StorageFileUtils.getRootDiskDir(), "crash_new.log");
        } else {
            Toast.makeText(mContext, "请开启权限", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponse(String tag, String json) {
        // status starts at -1, so a reply that cannot be parsed counts as a failure. optInt gives
        // 0 when "status" is missing, which is also a failure; only 200 counts as success.
        int status = -1;
        try {
            JSONObject object = new JSONObject(json);
            status = object.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status == 200) {
            AppUtils.showToast(mContext, "反馈成功！");
        } else {
            AppUtils.showToast(mContext, "反馈失败！");
            // On failure the user sees a toast and then the failure dialog, whose confirm sends
            // the feedback again.
            failureUpdateDialog.show();
            failureUpdateDialog.setType(UpdateDialog.TYPE_UPLOAD_FAILED, "");
        }
    }

    @Override
    public void onError(String tag, VolleyError volleyError) {
        // After the base handling, a transport error shows the same failure dialog as a non-200
        // status, so the user can retry.
        super.onError(tag, volleyError);
        failureUpdateDialog.show();
        failureUpdateDialog.setType(UpdateDialog.TYPE_UPLOAD_FAILED, "");
    }
}
