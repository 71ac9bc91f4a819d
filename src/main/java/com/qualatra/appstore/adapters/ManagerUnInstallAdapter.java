/*
 * Shows installed apps as rows, each with a formatted size and a single uninstall button. setData
 * replaces the list wholesale and redraws. Each bind hides the progress bar and the second button,
 * so every row looks the same whatever state its recycled view was in. The uninstall press passes
 * the bound InstallAppInfo, not its position, to the registered listener, which decides how to
 * uninstall. The constructor also starts binding to the download service and stores the binder
 * when the connection arrives.
 */
package com.qualatra.appstore.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseGlideModule;
import com.qualatra.appstore.models.DownloadInfo;
import com.qualatra.appstore.models.InstallAppInfo;
import com.qualatra.appstore.services.DownloadService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ManagerUnInstallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setData stores the caller's list object itself, so later changes to that list appear after
     * the next notify.
     */
    private List<InstallAppInfo> mList = new ArrayList<>();
    private Context mContext;
    private LinkedHashMap<String, DownloadInfo> clearMap = new LinkedHashMap<>();

    private DownloadService.DownloadBinder downloadBinder;

    /**
     * The binder field stays null until the system reports the connection, which happens after the
     * constructor has returned.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public ManagerUnInstallAdapter(Context mContext) {
        this.mContext = mContext;
        // Binding starts as soon as the adapter is created, using the given context.
        DownloadService.startBindService(mContext, downloadConnection);
    }

    public void setData(List<InstallAppInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_uninstall_new, parent, false);
        MyViewHolder viewholder = new MyViewHolder(view);
        return viewholder;
    }

    /**
     * Renders a drawable at its intrinsic size onto a new bitmap. Non-opaque drawables get
     * ARGB_8888 to keep transparency, and opaque ones get RGB_565, which uses half the memory per
     * pixel. The drawable needs a positive intrinsic width and height for createBitmap to accept
     * them.
     */
    private Bitmap drawableToBitamp(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final InstallAppInfo info = mList.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        BaseGlideModule.displayRoundImage(mContext, info.icon_path, viewHolder.ivAdapterManagerImg, 12);
        viewHolder.tvAdapterManagerName.setText(info.name);
        // Picks the largest unit the size stays under. For example, 1536 bytes is at least 1024
        // but under 1024*1024, so it shows 1536/1024.0 = 1.5 as "1.50KB". The pattern keeps two
        // decimals and has no required integer digit, so a zero size prints ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (info.byteSize < 1024) {
            viewHolder.tvAdapterManagerSize.setText(df.format(info.byteSize) + "B");
        } else if (info.byteSize < 1024 * 1024) {
            viewHolder.tvAdapterManagerSize.setText(df.format(info.byteSize / 1024.0) + "KB");
        } else if (info.byteSize < 1024 * 1024 * 1024) {
            viewHolder.tvAdapterManagerSize.setText(df.format(info.byteSize / (1024.0 * 1024.0)) + "MB");
        } else {
            viewHolder.tvAdapterManagerSize.setText(df.format(info.byteSize / (1024.0 * 1024.0 * 1024.0)) + "GB");
        }

        // Both views are hidden on every bind because this screen uses neither the layout's
        // progress bar nor its cancel button.
        viewHolder.pbAdapterManagerProgress.setVisibility(View.GONE);
        viewHolder.btnAdapterManagerCancel.setVisibility(View.GONE);
        viewHolder.btnAdapterManagerUpdateOrPause.setText("卸载");
        viewHolder.btnAdapterManagerUpdateOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the uninstall press is ignored.
                if (mListener != null)
                    mListener.onItemClick(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    private OnItemClickListener mListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(InstallAppInfo info);
    }

    /**
     * Uses the same view ids as the other manager rows, looked up once per inflated row.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout uninstall_item;
        ImageView ivAdapterManagerImg;
        TextView tvAdapterManagerName;
        TextView tvAdapterManagerSize;
        ProgressBar pbAdapterManagerProgress;
        TextView btnAdapterManagerUpdateOrPause;
        TextView btnAdapterManagerCancel;

        public MyViewHolder(View itemView) {
            super(itemView);
            uninstall_item = (ConstraintLayout) itemView.findViewById(R.id.uninstall_item);
            ivAdapterManagerImg = (ImageView) itemView.findViewById(R.id.iv_adapter_manager_img);
            tvAdapterManagerName = (TextView) itemView.findViewById(R.id.tv_adapter_manager_name);
            tvAdapterManagerSize = (TextView) itemView.findViewById(R.id.tv_adapter_manager_size);
            pbAdapterManagerProgress = (ProgressBar) itemView.findViewById(R.id.pb_adapter_manager);
            btnAdapterManagerUpdateOrPause = (TextView) itemView.findViewById(R.id.btn_adapter_confirm);
            btnAdapterManagerCancel = (TextView) itemView.findViewById(R.id.btn_adapter_cancel);
        }
    }
}
