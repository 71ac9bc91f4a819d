/*
 * Configures Glide for the app and offers static helpers that load a resource id or an image path
 * into an ImageView. applyOptions sets RGB_565 decoding, a memory cache of one eighth of the
 * maximum heap, and a 100 MB disk cache in a directory obtained from StorageFileUtils. Each helper
 * builds a bitmap request with center crop and DiskCacheStrategy.ALL, so both the decoded source
 * and the transformed result are cached. The displayRoundImage variants pass a
 * BitmapImageViewTarget that redraws the loaded bitmap with rounded corners.
 */
package com.qualatra.appstore.bases;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.qualatra.appstore.R;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;

public class BaseGlideModule implements GlideModule {

    /**
     * Memory cache budget in bytes, one eighth of the heap limit; with a 256 MB limit, 268435456 /
     * 8 gives 33554432 bytes (32 MB).
     */
    int memorySize = (int) Runtime.getRuntime().maxMemory() / 8;

    /**
     * Disk cache budget in bytes: 1024 * 1024 * 100 = 104857600, that is 100 MB.
     */
    int diskSize = 1024 * 1024 * 100;


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置图片的显示格式RGB_565
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        //设置Glide的缓存大小
        builder.setMemoryCache(new LruResourceCache(memorySize));
        // build runs when Glide creates its disk cache, so the cache directory is looked up then
        // rather than when applyOptions runs.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                File cacheLocation = StorageFileUtils.getDiskDir("cache_gilde_new");
                return DiskLruCacheWrapper.get(cacheLocation, diskSize);
            }
        });

    }

    /**
     * Nothing is registered here, so Glide's default loaders handle the resource ids and path
     * strings the helpers pass in.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
        // nothing to do here
    }


    /**
     * 加载图片
     *
     * @param context   上下文
     * @param resId     应用图片
     * @param iv        ImageView
     */
    public static void displayImage(final Context context, int resId, ImageView iv) {
        // Loads a drawable resource as a bitmap, center-cropped to the view, with no placeholder
        // or error drawable.
        Glide.with(context).load(resId)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);
    }

    /**
     * 加载圆角图
     *
     * @param context   上下文
     * @param imagePath 图片地址
     * @param iv        ImageView
     * @param radius    角度
     */
    public static void displayRoundImage(final Context context, String imagePath, final ImageView iv, final float radius) {


        // ic_normal_preview is shown while loading and on failure; the rounding below applies only
        // to successfully loaded bitmaps, because setResource is the target's success path.
        Glide.with(context).load(imagePath)
                .asBitmap()
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_normal_preview)
                .error(R.drawable.ic_normal_preview).into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                // The superclass sets the plain bitmap first, and the next lines replace it with a
                // rounded drawable built from the same bitmap.
                super.setResource(resource);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                // radius is in pixels; a value of 20 rounds each corner with a 20 px radius at any
                // screen density.
                circularBitmapDrawable.setCornerRadius(radius);
                iv.setImageDrawable(circularBitmapDrawable);
            }
        });

    }

    /**
     * 加载圆角图
     *
     * @param context   上下文
     * @param imagePath 图片地址
     * @param iv        ImageView
     * @param radius    角度
     */
    public static void displayRoundImage(final Context context, String imagePath, final ImageView iv, final float radius, int w, int h) {


        // override(w, h) makes Glide decode at w by h pixels instead of the view's measured size;
        // otherwise this matches the previous overload.
        Glide.with(context).load(imagePath)
                .asBitmap()
                .centerCrop()
                .fitCenter()
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_normal_preview)
                .error(R.drawable.ic_normal_preview).into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCornerRadius(radius);
                iv.setImageDrawable(circularBitmapDrawable);
            }
        });

    }

    /**
     * 加载圆角图
     *
     * @param context   上下文
     * @param imagePath 图片地址
     * @param iv        ImageView
     * @param radius    角度
     */
    public static void displayRoundImage(final Context context, String imagePath, final ImageView iv, int imgId, final float radius) {


        // The caller supplies the placeholder and error drawable through imgId, and only
        // centerCrop is applied; NetworkFlyBanner uses this overload for its URL pages.
        Glide.with(context).load(imagePath)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(imgId)
                .error(imgId).into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCornerRadius(radius);
                iv.setImageDrawable(circularBitmapDrawable);
            }
        });

    }

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param imagePath 图片地址
     * @param iv        ImageView
     */
    public static void displayImage(final Context context, String imagePath, ImageView iv) {
        Glide.with(context).load(imagePath)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_normal_preview)
                .error(R.drawable.ic_normal_preview).into(iv);
    }

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param imagePath 图片地址
     * @param iv        ImageView
     */
    public static void displayImage(final Context context, String imagePath, ImageView iv, int imgId) {
        // Same as the previous overload, but with a caller-chosen placeholder and error drawable.
        Glide.with(context).load(imagePath)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(imgId)
                .error(imgId).into(iv);
    }

    /**
     * 加载图片
     *
     * @param fragment  上下文
     * @param imagePath 图片地址
     * @param iv        ImageView
     */
    public static void displayImage(Fragment fragment, String imagePath, ImageView iv) {
        // Tying the request to the fragment lets Glide pause and cancel it along with that
        // fragment's lifecycle.
        Glide.with(fragment).load(imagePath)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_normal_preview)
                .error(R.drawable.ic_normal_preview).into(iv);
    }

}
