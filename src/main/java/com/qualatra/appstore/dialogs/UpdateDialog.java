/*
 * Uses the same four-panel layout as the feedback dialog: info, update progress, loading and
 * failure, with setType making one visible and hiding the rest. Info confirm, failure confirm and
 * update cancel all pass their click to the single listener set by setOnUpdateListener, which can
 * tell them apart by view id. Failure confirm goes through the @OnClick method instead of a
 * listener set in onCreate. Panel and progress methods touch bound views and must follow onCreate,
 * which runs on the first show.
 */
package com.qualatra.appstore.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qualatra.appstore.R;

public class UpdateDialog extends Dialog {

    public static final int TYPE_INFO = 0; //信息提示
    public static final int TYPE_DOWNLOAD_FAILED = 1; //下载失败
    public static final int TYPE_UPDATE = 2; //正在更新
    public static final int TYPE_LOADING = 3; //加载中
    public static final int TYPE_UPLOAD_FAILED = 4; //上传失败

    @BindView(R.id.ll_dialog_info)
    LinearLayout llDialogInfo;
    @BindView(R.id.tv_dialog_info_title)
    TextView tvDialogInfoTitle;
    @BindView(R.id.tv_dialog_info_cancel)
    TextView tvDialogInfoCancel;
    @BindView(R.id.tv_dialog_info_confirm)
    TextView tvDialogInfoConfirm;
    @BindView(R.id.ll_dialog_update)
    LinearLayout llDialogUpdate;
    @BindView(R.id.tv_dialog_update_progress)
    TextView tvDialogUpdateProgress;
    @BindView(R.id.pb_dialog_update_progress)
    ProgressBar pbDialogUpdateProgress;
    @BindView(R.id.tv_dialog_update_cancel)
    View tvDialogUpdateCancel;
    @BindView(R.id.ll_dialog_loading)
    LinearLayout llDialogLoading;
    @BindView(R.id.ll_dialog_failed)
    LinearLayout llDialogFailed;
    @BindView(R.id.tv_dialog_failed_confirm)
    TextView tvFailedConfirm;
    @BindView(R.id.tv_dialog_failed_cancel)
    TextView tvFailedCancel;
    @BindView(R.id.tv_dialog_failed_title)
    TextView tvFailedTitle;
    /**
     * Shared by three buttons. While it is null, only update cancel still does anything, which is
     * to close the dialog.
     */
    private View.OnClickListener listener;

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // Outside touches are ignored, but the back key still cancels.
        setCanceledOnTouchOutside(false);
        // Must follow setContentView, because the ids are looked up in the inflated layout.
        ButterKnife.bind(this);

        tvDialogInfoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Info cancel closes without telling the listener.
                cancel();
            }
        });

        tvDialogInfoConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(view);
            }
        });
    }

    public void setOnUpdateListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    /**
     * Only TYPE_INFO uses title; the failure types set fixed Chinese labels. An unknown type
     * changes nothing, so the previous panel stays visible.
     */
    public void setType(int updateType, String title) {
        if (updateType == TYPE_INFO) {
            llDialogInfo.setVisibility(View.VISIBLE);
            llDialogUpdate.setVisibility(View.GONE);
            llDialogLoading.setVisibility(View.GONE);
            llDialogFailed.setVisibility(View.GONE);
            tvDialogInfoTitle.setText(title);
            tvDialogInfoCancel.setText("取消");
            tvDialogInfoConfirm.setText("确定");
        } else if (updateType == TYPE_DOWNLOAD_FAILED) {
            llDialogFailed.setVisibility(View.VISIBLE);
            llDialogInfo.setVisibility(View.GONE);
            llDialogUpdate.setVisibility(View.GONE);
            llDialogLoading.setVisibility(View.GONE);
            tvFailedTitle.setText("下载失败");
            tvFailedCancel.setText("取消");
            tvFailedConfirm.setText("重新下载");
        } else if (updateType == TYPE_UPDATE) {
            llDialogInfo.setVisibility(View.GONE);
            llDialogUpdate.setVisibility(View.VISIBLE);
            llDialogLoading.setVisibility(View.GONE);
            llDialogFailed.setVisibility(View.GONE);
        } else if (updateType == TYPE_LOADING) {
            llDialogInfo.setVisibility(View.GONE);
            llDialogUpdate.setVisibility(View.GONE);
            llDialogLoading.setVisibility(View.VISIBLE);
            llDialogFailed.setVisibility(View.GONE);
        } else if (updateType == TYPE_UPLOAD_FAILED) {
            llDialogFailed.setVisibility(View.VISIBLE);
            llDialogInfo.setVisibility(View.GONE);
            llDialogUpdate.setVisibility(View.GONE);
            llDialogLoading.setVisibility(View.GONE);
            tvFailedTitle.setText("上传失败");
            tvFailedCancel.setText("取消");
            tvFailedConfirm.setText("重新上传");
        }

    }

    /**
     * The label becomes "正在更新" followed by title. With max 100, progress 30 fills 30% of the bar,
     * and values outside 0..100 are clamped by ProgressBar.
     */
    public void setProgress(String title, int progress) {
        tvDialogUpdateProgress.setText("正在更新" + title);
        pbDialogUpdateProgress.setMax(100);
        pbDialogUpdateProgress.setProgress(progress);
    }


    /**
     * Sets the bar to full and replaces the label with tips. It does not close the dialog.
     */
    public void setComplete(String tips) {
        tvDialogUpdateProgress.setText(tips);
        pbDialogUpdateProgress.setMax(100);
        pbDialogUpdateProgress.setProgress(100);
    }


    /**
     * ButterKnife attaches this method to all three ids when onCreate binds the views.
     */
    @OnClick({R.id.tv_dialog_update_cancel, R.id.tv_dialog_failed_cancel, R.id.tv_dialog_failed_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_update_cancel:
                // The listener runs before cancel and sees the dialog still open.
                if (listener != null) {
                    listener.onClick(view);
                }
                cancel();
                break;
            case R.id.tv_dialog_failed_cancel:
                cancel();
                break;
            // Failure confirm forwards the click but leaves the dialog open. Whether it closes is
            // up to the listener.
            case R.id.tv_dialog_failed_confirm:
                if (listener != null)
                    listener.onClick(view);
                break;
        }
    }
}
