/*
 * Shows a centred dialog that sorts a list of messages into new installs (status 2) and updates
 * (status 12). Each group goes in its own horizontal list under a header that gives the count, and
 * a group with no entries is hidden. The dialog is 4/5 of the display width and stays open when
 * the user touches outside it. Its bottom button calls the listener passed to the constructor.
 */
package com.qualatra.appstore.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.adapters.YunInstallAdapter;
import com.qualatra.appstore.bean.MessageInfoBean;

import java.util.ArrayList;
import java.util.List;

public class YunInstallDialog extends Dialog {
    private RecyclerView rvDialogYunInstallNewApps;
    private TextView tvDialogYunInstallNewApps;
    private RecyclerView rvDialogYunInstallUpdateApps;
    private TextView tvDialogYunInstallUpdateApps;
    private TextView tvDialogYunInstallBottom;
    /**
     * Starts empty, so the first render in initialView hides both sections until refreshData
     * supplies entries.
     */
    private List<MessageInfoBean> yunInstallMap=new ArrayList<>();
    private Context mContext;
    private YunInstallAdapter newYunInStallAdapter,updateYunInStallAdapter;
    public interface OnClickListener {
        void onClick();
    }

    private View.OnClickListener sure;
    private View.OnClickListener cancel;
    private OnClickListener onClickListener;

    public YunInstallDialog(@NonNull Context context, int themeResId, YunInstallDialog.OnClickListener onClickListener) {
        super(context, themeResId);
        this.sure = sure;
        mContext=context;
        this.onClickListener=onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_yun_install);

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        WindowManager manager = ((Activity) mContext).getWindowManager();
        Display display = manager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a 1280 px wide display gives a 1024 px wide dialog, because the multiply
        // runs before the integer divide.
        lp.width = display.getWidth() * 4/5;
        this.getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
        initialView();

    }

    private void initialView(){

        tvDialogYunInstallBottom=(TextView) findViewById(R.id.tv_dialog_yun_install_bottom);
        tvDialogYunInstallNewApps= findViewById(R.id.tv_dialog_yun_install_new_apps);
        tvDialogYunInstallUpdateApps= findViewById(R.id.tv_dialog_yun_install_update_apps);

        rvDialogYunInstallNewApps=findViewById(R.id.rv_dialog_yun_install_new_apps);
        rvDialogYunInstallUpdateApps=findViewById(R.id.rv_dialog_yun_install_update_apps);

        rvDialogYunInstallNewApps.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        rvDialogYunInstallUpdateApps.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));

        newYunInStallAdapter=new YunInstallAdapter(mContext);
        updateYunInStallAdapter=new YunInstallAdapter(mContext);

        rvDialogYunInstallNewApps.setAdapter(newYunInStallAdapter);
        rvDialogYunInstallUpdateApps.setAdapter(updateYunInStallAdapter);
        tvDialogYunInstallBottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks go straight to the constructor's listener, so a null listener throws when
                // the bottom button is tapped.
                onClickListener.onClick();
            }
        });
        refrashView();
    }

    /**
     * 设置对话框数据
     * @param yunInstallMap
     */
    public void refreshData(List<MessageInfoBean> yunInstallMap) {
        // The caller's list is kept as is, not copied. This must only be called after the dialog
        // has been created, because refrashView uses views that initialView assigns.
        this.yunInstallMap = yunInstallMap;
        refrashView();
    }
    /**
     * Rebuilds both groups from scratch on each call, so repeated calls never pile up entries.
     */
    private void refrashView(){
        List<MessageInfoBean> newApps=new ArrayList<>();
        List<MessageInfoBean> updateApps=new ArrayList<>();
        // Entries whose status is neither 12 nor 2 are left out of both groups; a null list would
        // throw here.
        for (MessageInfoBean installAppInfo:yunInstallMap){
            if (installAppInfo.getStatus()==12){
                updateApps.add(installAppInfo);
            }else if (installAppInfo.getStatus()==2){
                newApps.add(installAppInfo);
            }
        }
        // With three new apps, the header reads 安装的新应用3个 and the list gets those three entries.
        // With none, the header and list are hidden and the adapter keeps its old data.
        if (newApps.size()>0){
            rvDialogYunInstallNewApps.setVisibility(View.VISIBLE);
            newYunInStallAdapter.setData(newApps);
            tvDialogYunInstallNewApps.setVisibility(View.VISIBLE);
            tvDialogYunInstallNewApps.setText("安装的新应用"+newApps.size()+"个");
        }else {
            tvDialogYunInstallNewApps.setVisibility(View.GONE);
            rvDialogYunInstallNewApps.setVisibility(View.GONE);
        }
        // Mirrors the new-apps block: two updates give 更新的应用2个, and zero hides the header and
        // list.
        if (updateApps.size()>0){
            rvDialogYunInstallUpdateApps.setVisibility(View.VISIBLE);
                updateYunInStallAdapter.setData(updateApps);
            tvDialogYunInstallUpdateApps.setVisibility(View.VISIBLE);
            tvDialogYunInstallUpdateApps.setText("更新的应用"+updateApps.size()+"个");
        }else {
            rvDialogYunInstallUpdateApps.setVisibility(View.GONE);
            tvDialogYunInstallUpdateApps.setVisibility(View.GONE);
        }


    }


}
