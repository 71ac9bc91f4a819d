/*
 * One layout holds four panels (info, update progress, loading and failure), and setType shows one
 * of them by setting the other three to GONE. The info confirm, failure confirm and update cancel
 * views pass their click to the single listener from setOnUpdateListener, which can tell them
 * apart by view id. Info cancel and failure cancel only close the dialog. setType, setProgress and
 * setComplete use bound views, so they must follow onCreate, which runs when the dialog is first
 * shown.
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

public class FeedbackDialog extends Dialog {
  /**
   * setType compares against these values.
   */
  public static final int TYPE_INFO = 0;
  public static final int TYPE_DOWNLOAD_FAILED = 1;
  public static final int TYPE_UPDATE = 2;
  public static final int TYPE_LOADING = 3;
  public static final int TYPE_UPLOAD_FAILED = 4;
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
   * The one callback shared by three buttons. While it is null those taps do nothing, except that
   * update cancel still closes the dialog.
   */
  private View.OnClickListener listener;

  public FeedbackDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_update);
    // Outside touches no longer close the dialog, but the back key still cancels it because the
    // dialog stays cancelable.
    setCanceledOnTouchOutside(false);
    // Must follow setContentView, because binding looks the ids up in the view tree that was just
    // inflated.
    ButterKnife.bind(this);
    tvDialogInfoCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Info cancel only closes. The listener is not told.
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
    tvFailedConfirm.setOnClickListener(new View.OnClickListener() {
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
   * Only TYPE_INFO uses content; the other types show fixed text. A type outside 0..4 matches no
   * branch and leaves whatever panel was showing before.
   */
  public void setType(int type, String content) {

    if (type == TYPE_INFO) {
      llDialogInfo.setVisibility(View.VISIBLE);
      llDialogUpdate.setVisibility(View.GONE);
      llDialogLoading.setVisibility(View.GONE);
      llDialogFailed.setVisibility(View.GONE);
      tvDialogInfoTitle.setText(content);
      tvDialogInfoCancel.setText("取消");
      tvDialogInfoConfirm.setText("确定");
    } else if (type == TYPE_DOWNLOAD_FAILED) {
      llDialogFailed.setVisibility(View.VISIBLE);
      llDialogInfo.setVisibility(View.GONE);
      llDialogUpdate.setVisibility(View.GONE);
      llDialogLoading.setVisibility(View.GONE);
      // Download and upload failure share one panel and differ only in the title and confirm
      // label, so a confirm tap reaches the listener the same way in both cases.
      tvFailedTitle.setText("下载失败");
      tvFailedCancel.setText("取消");
      tvFailedConfirm.setText("重新下载");
    } else if (type == TYPE_UPDATE) {
      llDialogInfo.setVisibility(View.GONE);
      llDialogUpdate.setVisibility(View.VISIBLE);
      llDialogLoading.setVisibility(View.GONE);
      llDialogFailed.setVisibility(View.GONE);
    } else if (type == TYPE_LOADING) {
      llDialogInfo.setVisibility(View.GONE);
      llDialogUpdate.setVisibility(View.GONE);
      llDialogLoading.setVisibility(View.VISIBLE);
      llDialogFailed.setVisibility(View.GONE);
    } else if (type == TYPE_UPLOAD_FAILED) {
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
   * With max fixed at 100, progress reads as a percentage: 45 fills the bar to 45%, and values
   * outside 0..100 are clamped by ProgressBar. This does not switch panels, so
   * setType(TYPE_UPDATE) is needed for the bar to be visible.
   */
  public void setProgress(String name, int progress) {
    tvDialogUpdateProgress.setText("正在更新" + name);
    pbDialogUpdateProgress.setMax(100);
    pbDialogUpdateProgress.setProgress(progress);
  }

  /**
   * Fills the bar completely and replaces the label with the given text. The dialog stays open.
   */
  public void setComplete(String content) {
    tvDialogUpdateProgress.setText(content);
    pbDialogUpdateProgress.setMax(100);
    pbDialogUpdateProgress.setProgress(100);
  }

  /**
   * The binding attaches this method to both views through a debouncing listener.
   */
  @OnClick({R.id.tv_dialog_update_cancel, R.id.tv_dialog_failed_cancel})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_dialog_update_cancel:
        // The listener runs before cancel, so it still sees the dialog showing.
        if (listener != null)
          listener.onClick(view);
        cancel();
        break;
      case R.id.tv_dialog_failed_cancel:
        cancel();
        break;
    }
  }
}
