/*
 * Shows a looping strip of banner images, taken from drawable ids or from URLs, in a MyViewPager
 * placed inside this RelativeLayout. The adapter reports 5000 virtual pages and maps each one to
 * an image with a modulo, and the pager starts at page 2500 so the user can swipe far in both
 * directions; one or two images get exactly that many pages instead. A Handler message chain
 * advances the page every 5 seconds until stopAutoPlay removes it, while onPageSelected keeps the
 * shared current position in step with manual swipes. Call setImages or setImagesUrl before
 * startAutoPlay, because the adapter and the handler read the lists and flags those setters fill
 * in.
 */
package com.qualatra.appstore.customviews.bannerviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualatra.appstore.R;
import com.qualatra.appstore.bases.BaseGlideModule;

import java.util.List;

/**
 * @Description 广告轮播控件
 */
public class NetworkFlyBanner extends RelativeLayout {

    private static final int RWP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int LWC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int RMP = ViewGroup.LayoutParams.MATCH_PARENT;
    private MyViewPager mViewPager;//轮播图控件
    private List<String> mImageUrls;//图片地址
    private List<Integer> mImages;//图片资源

    /**
     * Selects which list the adapter and toRealPosition read: mImageUrls when true, mImages when
     * false.
     */
    private boolean mIsImageUrl = false;
    private boolean mIsOneImg = false;
    private boolean mAutoPlayAble = true;
    private boolean mIsAutoPlaying = false;
    private int mAutoPalyTime = 5000; //自动播放间隔时间
    private boolean isMulPage = true;

    private int pageMargin = 0;//相邻页面之间的间距（左右间距）
    private int vpMargin = 0;//vp到父控件之间的间距（左右间距）

    /**
     * Number of virtual pages. Starting in the middle at page 2500 with three images, the first
     * page shown is 2500 % 3 = 1, the second image.
     */
    private int maxCount = 5000;//最大条数（自己定义的数）
    private int mCurrentPositon = maxCount / 2;//当前显示的图片位置
    private OnItemClickListener mOnItemClickListener;
    private boolean mScrolling;

    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent and compared on ACTION_UP in onTouchEvent to
     * measure the swipe distance.
     */
    private float touchDownX;
    private boolean mIsTwoImg = false;
    private setOnSlideListener mSetOnSlideListener;
    float x1 = 0;
    float x2 = 0;

    public NetworkFlyBanner(Context context) {
        this(context, null);
    }

    public NetworkFlyBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkFlyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The margins must be read before setLayout runs, because setLayout applies them when it
        // creates the pager.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkFlyBanner);
        pageMargin = a.getDimensionPixelOffset(R.styleable.NetworkFlyBanner_pageMargin, 0);
        vpMargin = a.getDimensionPixelOffset(R.styleable.NetworkFlyBanner_vpMargin, 0);
        a.recycle();
        setLayout(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Below the system touch slop the move is left to the child; once the finger has
                // travelled that far, the decision passes to the superclass.
                if (Math.abs(touchDownX - ev.getX()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mScrolling = true;
                    return super.onInterceptTouchEvent(ev);
                } else {
                    mScrolling = false;
                    return false;
                }
            case MotionEvent.ACTION_UP:
                mScrolling = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                x2 = ev.getX();
                // The threshold is 40 dp in pixels. At density 2 that is 80 px, so lifting the
                // finger more than 80 px left of where it went down counts as a right-to-left
                // swipe.
                if (touchDownX - x2 > dip2px(getContext(), 40) && mSetOnSlideListener != null) {//表示从右向左滑
                    mSetOnSlideListener.onRightToLeftSlide();
                }
                if (touchDownX - x2 < -dip2px(getContext(), 40) && mSetOnSlideListener != null) {//表示从左向右滑
                    mSetOnSlideListener.onLeftToRightSlide();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN makes this view receive the following MOVE and UP
                // events, which the swipe check needs.
                return true;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the view restarts auto-play when it is enabled; startAutoPlay ignores
        // the call if auto-play is already running.
        if (mAutoPlayAble && ev.getAction() == MotionEvent.ACTION_OUTSIDE)
            startAutoPlay();
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Converts dp to pixels with the display density and truncates the result; 40 dp at density
     * 2.625 gives 105 px.
     */
    public static int dip2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }


    public setOnSlideListener getmSetOnSlideListener() {
        return mSetOnSlideListener;
    }

    public void setmSetOnSlideListener(setOnSlideListener mSetOnSlideListener) {
        this.mSetOnSlideListener = mSetOnSlideListener;
    }

    /**
     * 滑动监听
     */
    public interface setOnSlideListener {
        void onLeftToRightSlide();

        void onRightToLeftSlide();
    }

    private void setLayout(Context context) {
        setOverScrollMode(OVER_SCROLL_NEVER);

        mViewPager = new MyViewPager(context);
        LayoutParams vpParams = new LayoutParams(RMP, RMP);
        vpParams.setMargins(vpMargin, 0, vpMargin, 0);//设置轮播图距离母控件的位置
        addView(mViewPager, vpParams);

        // With clipping off, neighbouring pages can be drawn outside the pager's own bounds. An
        // offscreen limit of 2 keeps two pages on each side of the current one built.
        if (isMulPage) {
            setClipChildren(false);
            mViewPager.setClipChildren(false);
            mViewPager.setPageMargin(pageMargin);//设置轮播图之间的间距
            mViewPager.setOffscreenPageLimit(2);
        }
    }

    /**
     * 设置图片资源
     *
     * @param images
     */
    public void setImages(List<Integer> images) {
        mIsImageUrl = false;
        mImages = images;
        // A list of size 0 or 1 sets mIsOneImg, which stops startAutoPlay and gives the adapter a
        // count of 1.
        mIsOneImg = images.size() <= 1;
        initViewPager();
    }

    /**
     * 设置图片地址
     *
     * @param imagesUrl
     */
    public void setImagesUrl(List<String> imagesUrl) {
        mIsImageUrl = true;
        mImageUrls = imagesUrl;
        mIsOneImg = imagesUrl.size() <= 1;
        // Exactly two URLs get a two-page adapter, and the handler then alternates between pages 0
        // and 1.
        mIsTwoImg = imagesUrl.size() == 2;
        initViewPager();
    }

    private void initViewPager() {
        FlyPageAdapter adapter = new FlyPageAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Jumps without animation. ViewPager clamps the item to the adapter's last page, so with
        // one or two images page 2500 becomes page 0 or 1.
        mViewPager.setCurrentItem(mCurrentPositon, false);
        // Manual scrolling is allowed only when the list holds more than two images.
        mViewPager.setCanScroll((mIsImageUrl ? mImageUrls.size() : mImages.size()) > 2);
    }

    /**
     * 得到真实的位置
     *
     * @param position
     * @return
     */
    private int toRealPosition(int position) {
        // Maps a virtual page to a list index; with 3 images, page 2501 gives 2501 % 3 = 2.
        int realPosition;
        if (mIsImageUrl) {
            realPosition = position % mImageUrls.size();
        } else {
            realPosition = position % mImages.size();
        }
        return realPosition;
    }

    /**
     * 开始轮播
     */
    public void startAutoPlay() {
        if (mIsOneImg) return;
        // The mIsAutoPlaying flag keeps repeated calls from posting several messages, which would
        // advance pages more often than mAutoPalyTime.
        if (mAutoPlayAble && !mIsAutoPlaying) {
            mIsAutoPlaying = true;
            mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPalyTime);
        }
    }

    /**
     * 停止轮播
     */
    public void stopAutoPlay() {
        if (mAutoPlayAble && mIsAutoPlaying) {
            mIsAutoPlaying = false;
            // Removing the pending message ends the chain, because only handleMessage posts the
            // next message.
            mAutoPlayHandler.removeMessages(WHAT_AUTO_PLAY);
        }
    }

    private class FlyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One image gives one page and two images give two pages; otherwise there are maxCount
            // pages, so the strip appears endless.
            if (mIsOneImg)
                return 1;
            if (mIsTwoImg)
                return 2;
            return maxCount;
        }

        /**
         * Each page takes a third of the pager width, so the current page and its neighbours are
         * visible at once.
         */
        @Override
        public float getPageWidth(int position) {
            //设置ViewPager可见部分
            return 0.33f;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the image's list index, not the virtual page number.
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(toRealPosition(position));
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(380, 140);
            imageView.setLayoutParams(lp);
            if (mIsImageUrl) {
                // The corner radius comes from the dp_10 dimension, in pixels; banner5 is shown
                // while the URL loads and if the load fails.
                float radius = getContext().getResources().getDimension(R.dimen.dp_10);
                BaseGlideModule.displayRoundImage(getContext(), mImageUrls.get(toRealPosition(position)), imageView, R.mipmap.banner5, radius);
            } else {
                imageView.setImageResource(mImages.get(toRealPosition(position)));
            }
            container.addView(imageView, new LinearLayout.LayoutParams(380, 140));


            return imageView;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private static final int WHAT_AUTO_PLAY = 1000;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the banner.
     */
    private Handler mAutoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mCurrentPositon++;
            // Wraps back to the middle at the end: after page 4999, the next step goes to page
            // 2500 rather than 5000. Two images have two pages, so after the second comes the first.
            if (mIsTwoImg) {
                mCurrentPositon %= 2;
            } else if (mCurrentPositon >= maxCount) {
                mCurrentPositon = maxCount / 2;
            }
            // Moves to the new page with animation, then posts the next message, so the chain
            // continues until stopAutoPlay removes it; with three images, page 2500 is followed by
            // 2501, image index 2.
            mViewPager.setCurrentItem(mCurrentPositon);
            mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPalyTime);
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int positon);
    }


    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the shared position in step with manual swipes, so auto-play resumes from the
            // page the user left.
            mCurrentPositon = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
