/*
 * Inflates the "mine" header layout, fills its MZBannerView with three pages and records the list
 * index each click on the current page reports. Page changes are queued on the main looper, so the
 * test idles it after each change before clicking. start and pause control the timed page turn,
 * which runs on Robolectric's virtual clock and advances through idleFor.
 */
package com.quateza.mzbanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.emv.net.BannerHolderCreator;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MZBannerViewTest {

    private final List<Integer> clicks = new ArrayList<>();

    /** As in the "mine" tab: BannerItemView pages, clicks reported with the page's list index. */
    @Test
    public void showsThePagesAndReportsClickedPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        activity.setContentView(R.layout.header_prsonal);
        MZBannerView bannerView = (MZBannerView) activity.findViewById(R.id.mMZBanner);
        // The click listener type c and its method a belong to MZBannerView; every click appends
        // its position to clicks.
        bannerView.setBannerPageClickListener(new MZBannerView.c() {
            @Override
            public void a(View view, int position) {
                clicks.add(position);
            }
        });
        List<PersonalViewinfo> pages = Arrays.asList(new PersonalViewinfo(), new PersonalViewinfo(), new PersonalViewinfo());
        bannerView.setPages(pages, new BannerHolderCreator<BannerItemView>() {
            @Override
            public BannerItemView createViewHolder() {
                return new BannerItemView();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // A click on the starting page reports 0, and after jumping to item 2 without animation a
        // click reports 2.
        bannerView.getCurrentView().performClick();
        bannerView.getViewPager().setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        bannerView.getCurrentView().performClick();

        // start() turns the page every three seconds and wraps past the last page to the first.
        bannerView.start();
        // Three seconds after start, the pager has moved from item 2 to item 3 and the click
        // reports index 0. The pager's item and the list index differ, the index wrapping after
        // the third page.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        bannerView.getCurrentView().performClick();
        // After pause, a further three seconds leave the page as it is, so the last click again
        // reports 0 and the item stays 3.
        bannerView.pause();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        bannerView.getCurrentView().performClick();

        assertEquals(Arrays.asList(0, 2, 0, 0), clicks);
        assertEquals(3, bannerView.getViewPager().getCurrentItem());
    }
}
