/*
 * Collects a star rating and a trimmed text comment in a dialog and passes both to an
 * OnConfirmClickListener when the confirm view is tapped. onCreate inflates the layout, binds the
 * views through ButterKnife, and then installs the rating listener and the button handlers, so
 * score always holds the latest rating as an int. Cancelling closes the dialog and clears both
 * inputs. dialogConfirm, cancelContents and dialogCancel give callers the same steps, but they
 * touch bound views, so they only work once onCreate has run.
 */
package com.qualatra.appstore.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualatra.appstore.R;

public class CommentDialog extends Dialog {
    private View view = null;
    @BindView(R.id.rb_rating)
    RatingBar ratingBar;
    @BindView(R.id.edit_content)
    EditText editContent;
    @BindView(R.id.tv_cancel)
    TextView btn_canale;
    @BindView(R.id.tv_confirm)
    TextView btn_confirm;
    @BindView(R.id.linear_comment)
    LinearLayout linear_starts;
    /**
     * Whole-number rating, set only by the rating bar listener. It stays 0 if the user never
     * touches the stars.
     */
    private int score;
    private String content;
    @BindView(R.id.main_dialog)
    LinearLayout main_dialog;
    private OnConfirmClickListener onClickListener;
    private ClickListenerInterface clickListenerInterface;

    public CommentDialog(@NonNull Context context) {
        super(context);
    }

    protected CommentDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor stores a confirm listener. Dialogs built with the other two
     * constructors report nothing on confirm.
     */
    public CommentDialog(@NonNull Context context, int themeResId, OnConfirmClickListener onClickListener) {
        super(context, themeResId);
        this.onClickListener = onClickListener;
    }

    public interface OnConfirmClickListener {
        public void onConfirmClick(int score, String content);
    }


    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_write_comment);
        // Binding must come after setContentView, because the lookups search the view tree that
        // the layout has just filled.
        ButterKnife.bind(this);

        this.setCanceledOnTouchOutside(false);
        btn_confirm.setOnClickListener(new clickListener());
        btn_canale.setOnClickListener(new clickListener());
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, so a rating of 3.5 gives a score of 3.
                score = (int) rating;
            }
        });

        // The multi-line flag, top gravity and disabled horizontal scrolling make long comments
        // wrap and start at the top of the box instead of scrolling sideways on one line.
        editContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editContent.setGravity(Gravity.TOP);
        editContent.setSingleLine(false);
        editContent.setHorizontallyScrolling(false);

        //确认评论
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim removes surrounding whitespace, so input of only spaces arrives as an empty
                // string. The dialog stays open here, and closing it is left to the listener.
                content = editContent.getText().toString().trim();
                if (onClickListener != null) {
                    onClickListener.onConfirmClick(score, content);
                }
            }
        });
        //取消评论
        btn_canale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then clears the inputs so a reopened dialog starts empty.
                // setRating(0) also fires the rating listener, which resets score to 0.
                cancel();
                editContent.setText("");
                ratingBar.setRating(0);
            }
        });
    }


    public View getView() {
        return view;
    }

    /**
     * Does the same as a confirm tap. Before onCreate, editContent is still null and this call
     * throws.
     */
    public void dialogConfirm() {
        content = editContent.getText().toString().trim();
        if (onClickListener != null) {
            onClickListener.onConfirmClick(score, content);
        }
    }

    /**
     * Resets both inputs without closing. The rating listener brings score back to 0 as well.
     */
    public void cancelContents() {
        editContent.setText("");
        ratingBar.setRating(0);
    }


    /**
     * Closes the dialog and clears the text, while the rating bar and score keep their values.
     */
    public void dialogCancel() {
        cancel();
        editContent.setText("");

    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.tv_cancel:
                    clickListenerInterface.doCancel();
                    break;

            }
        }
    }
}
