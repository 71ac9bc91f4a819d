package com.qualatra.appstore.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆形进度条：进度0-100，从顶部顺时针画一段渐变色的圆弧。
 * 它是一个 ProgressBar，所以可以在任何线程调用 setProgress，把它当普通 ProgressBar 用的代码也照常工作。
 */
public class CircleProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colorArray = new int[]{Color.parseColor("#04a2ff"), Color.parseColor("#03e0fa")};

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 设置圆弧的渐变颜色（至少两个颜色）
     */
    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        oval.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
                (getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
        // 底环
        paint.setShader(null);
        paint.setColor(0x40FFFFFF);
        canvas.drawOval(oval, paint);
        // 进度弧，旋转画布让0度在顶部
        canvas.save();
        canvas.rotate(-90, oval.centerX(), oval.centerY());
        paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), colorArray, null));
        canvas.drawArc(oval, 0, 360f * getProgress() / getMax(), false, paint);
        canvas.restore();
    }
}
