/*
 * Shows a two-button dialog in which the OK view runs the callback given to the constructor and
 * then closes, while the cancel view only closes. Views are found with findViewById after
 * setContentView, so both ids must exist in dialog_network.
 */
package com.qualatra.appstore.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.qualatra.appstore.R;

public class NetworkDialog extends Dialog {
    private View.OnClickListener sure, cancel;
    private TextView tv_dialog_cancel, tv_dialog_ok;

    public NetworkDialog(@NonNull Context context, int theme, View.OnClickListener sure) {
        super(context, theme);
        this.sure = sure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_network);
        // findViewById returns null if the layout lacks this id, and the setOnClickListener call
        // below would then throw.
        tv_dialog_cancel = findViewById(R.id.tv_dialog_info_cancel);
        tv_dialog_ok = findViewById(R.id.tv_dialog_ok);
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before cancel, so it sees the dialog still showing. A null
                // callback makes this tap throw.
                sure.onClick(view);
                cancel();
            }
        });

    }
}
