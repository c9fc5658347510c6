// Stand-in for the youth Banner library's view (com.youth.banner.Banner): a FrameLayout that pages through
// images, shown through the app's ImageLoader, turns to the next one every delay, shows dots for the
// position and reports taps with the image's position. Written from the app's caller
// (ui/list/AlbumSquareListFragment: setDelayTime, setImageLoader, setOnBannerListener, setImages, update, start).
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images with a ViewPager and tints one dot per image. It posts a turn every
 * delayTime while started, attached, holding two or more images and not being touched. Unlike the
 * library, this stub reads no XML attributes, so indicator, title and auto-play settings in a
 * layout have no effect.
 */
public class Banner extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<Object> images = new ArrayList<>();
    private int delayTime = 2000;
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private boolean started;
    private boolean touching;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1 && !touching) {
                // From the last image this jumps back to the first by scrolling across every page,
                // where the library keeps turning forward through extra wrap-around pages; swiping
                // back from the first image also stops there.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            schedule();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(dots, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /** Time each image stays, in milliseconds. */
    public Banner setDelayTime(int delayTime) {
        // Delays under 500 ms are raised to 500 in this stub; the library keeps the value as
        // given.
        this.delayTime = Math.max(500, delayTime);
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** The images (sources handed to the ImageLoader, e.g. URLs). Shown after start(). */
    public Banner setImages(List<?> images) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        return this;
    }

    /** Replaces the images and shows them at once. */
    public void update(List<?> images) {
        setImages(images);
        start();
    }

    /** Shows the images and starts turning them. */
    public Banner start() {
        pager.setAdapter(new ImagesAdapter());
        buildDots();
        pager.setCurrentItem(0, false);
        showDot(0);
        started = true;
        schedule();
        return this;
    }

    private void schedule() {
        removeCallbacks(turn);
        if (started && images.size() > 1 && isAttachedToWindow()) {
            postDelayed(turn, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void buildDots() {
        dots.removeAllViews();
        if (images.size() < 2) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            dots.addView(dot, lp);
        }
    }

    private void showDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) dots.getChildAt(i).getBackground();
            shape.setColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private final class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(container.getContext(), images.get(position), image);
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
