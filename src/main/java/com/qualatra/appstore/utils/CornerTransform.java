/*
 * A Glide transformation that scales a bitmap until it covers the output size, centres it, and
 * paints it through a shader into a rounded rectangle. Corners marked with setExceptCorner are
 * painted over with a square of the same shader, which restores a square corner. getId folds the
 * radius and all four flags into the cache key, so results with different settings are cached
 * separately.
 */
package com.qualatra.appstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角变换（居中裁剪），setExceptCorner 中为 true 的角保持直角
 */
public class CornerTransform extends BitmapTransformation {

    /**
     * Corner radius in output pixels; it is also the side of each square drawn over a marked
     * corner.
     */
    private final float radius;
    private boolean exceptLeftTop;
    private boolean exceptRightTop;
    private boolean exceptLeftBottom;
    private boolean exceptRightBottom;

    public CornerTransform(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    /**
     * 设置不做圆角的角
     */
    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        // Read by both transform and getId, so set these before the transformation is handed to
        // Glide.
        this.exceptLeftTop = leftTop;
        this.exceptRightTop = rightTop;
        this.exceptLeftBottom = leftBottom;
        this.exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Reuses a pooled bitmap of the exact size and config when one is available, and otherwise
        // allocates a new one.
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        // Takes the larger ratio so the image covers the output and the overflow is cropped. For
        // example, 200x100 into 100x100 gives scale 1.0, a scaled width of 200 and an x offset of
        // -50.
        float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((outWidth - toTransform.getWidth() * scale) / 2, (outHeight - toTransform.getHeight() * scale) / 2);
        // CLAMP repeats the edge pixels wherever float rounding leaves the scaled image just short
        // of an edge.
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(result);
        // The round rectangle spans the whole output; the cut-off corner areas outside it are not
        // drawn.
        canvas.drawRoundRect(new RectF(0, 0, outWidth, outHeight), radius, radius, paint);
        // Each marked corner gets a radius-by-radius square filled through the same shader, so the
        // image shows there instead of the rounded cut.
        if (exceptLeftTop) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (exceptRightTop) {
            canvas.drawRect(outWidth - radius, 0, outWidth, radius, paint);
        }
        if (exceptLeftBottom) {
            canvas.drawRect(0, outHeight - radius, radius, outHeight, paint);
        }
        if (exceptRightBottom) {
            canvas.drawRect(outWidth - radius, outHeight - radius, outWidth, outHeight, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // Every field that changes the output is part of the id. For example, radius 8 with only
        // the top-left corner marked gives CornerTransform8.0truefalsefalsefalse.
        return "CornerTransform" + radius + exceptLeftTop + exceptRightTop + exceptLeftBottom + exceptRightBottom;
    }
}
