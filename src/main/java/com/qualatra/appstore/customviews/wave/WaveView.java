package com.qualatra.appstore.customviews.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波进度：从底部按进度（0-100）升起一段波浪形的半透明填充，中间显示百分比。
 * 它代表哪个座位由布局里设置的背景色区分。
 */
public class WaveView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int progress = 0;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0x99FFFFFF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * 设置进度（0-100）
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float level = h - h * progress / 100f;
        float amplitude = progress == 0 || progress == 100 ? 0 : h / 20f;
        wavePath.reset();
        wavePath.moveTo(0, level);
        // 一个完整周期的波浪
        wavePath.quadTo(w / 4f, level - amplitude, w / 2f, level);
        wavePath.quadTo(w * 3 / 4f, level + amplitude, w, level);
        wavePath.lineTo(w, h);
        wavePath.lineTo(0, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        textPaint.setTextSize(h / 4f);
        canvas.drawText(progress + "%", w / 2f, (h - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
