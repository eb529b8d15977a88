// Stand-in for the image watcher widget (ch.ielse.view.imagewatcher, not served): a full-screen
// pager over a group of pictures. a(...) opens it on the tapped picture, showing each thumbnail
// until the loader delivers the full image; swiping pages through the group, a tap closes it and
// a long press goes to the long-press listener.
package ch.ielse.view.imagewatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * This stub only shows and pages the pictures, with no gesture zoom, drag-down-to-close or opening
 * animation. The ImageWatcher library, by contrast, zooms pictures by pinch and closes on a
 * downward drag.
 */
public class ImageWatcher extends FrameLayout {

    /** Receives one picture's load: its start, its failure, or its bitmap (a). */
    public interface h {
        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);

        void a(Bitmap bitmap);
    }

    /** Long press on a shown picture: its view, its url and its index in the group. */
    public interface i {
        void a(ImageView view, String url, int index);
    }

    /** Loads url and reports to the given h. */
    public interface j {
        void a(Context context, String url, h callback);
    }

    private final ViewPager pager;
    private int errorImageRes;
    private i longPressListener;
    private j loader;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Keeps the pictures below a translucent status bar of the given height. */
    public void setTranslucentStatus(int statusBarHeight) {
        setPadding(0, statusBarHeight, 0, 0);
    }

    public void setErrorImageRes(int resId) {
        errorImageRes = resId;
    }

    public void setOnPictureLongPressListener(i listener) {
        longPressListener = listener;
    }

    public void setLoader(j loader) {
        this.loader = loader;
    }

    /**
     * Opens the watcher on clicked, one of group, whose pictures' urls are urls in the same order.
     * False, and nothing shown, when clicked is not in the group or it has no url.
     */
    public boolean a(ImageView clicked, List<ImageView> group, List<String> urls) {
        int index = group.indexOf(clicked);
        if (index < 0 || urls == null || index >= urls.size()) {
            return false;
        }
        pager.setAdapter(new PictureAdapter(group, urls));
        pager.setCurrentItem(index, false);
        setVisibility(VISIBLE);
        bringToFront();
        return true;
    }

    private class PictureAdapter extends PagerAdapter {

        private final List<ImageView> group;
        private final List<String> urls;

        PictureAdapter(List<ImageView> group, List<String> urls) {
            this.group = group;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView picture = new ImageView(container.getContext());
            picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (position < group.size()) {
                picture.setImageDrawable(group.get(position).getDrawable());
            }
            picture.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                }
            });
            picture.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longPressListener != null) {
                        longPressListener.a(picture, urls.get(position), position);
                    }
                    return true;
                }
            });
            container.addView(picture);
            if (loader != null) {
                loader.a(container.getContext(), urls.get(position), new h() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if (placeholder != null) {
                            picture.setImageDrawable(placeholder);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (errorImageRes != 0) {
                            picture.setImageResource(errorImageRes);
                        } else {
                            picture.setImageDrawable(errorDrawable);
                        }
                    }

                    @Override
                    public void a(Bitmap bitmap) {
                        picture.setImageBitmap(bitmap);
                    }
                });
            }
            return picture;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
