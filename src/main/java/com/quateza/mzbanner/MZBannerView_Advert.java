/*
 * MZBannerView with looping switched off, so the adapter count is the item count and start never
 * schedules a turn.
 */
package com.quateza.mzbanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The start-up adverts' banner: the pages do not loop, the user turns them, and the indicator
 * dots can be given their own drawables.
 */
public class MZBannerView_Advert extends MZBannerView {

    public MZBannerView_Advert(Context context) {
        super(context);
    }

    public MZBannerView_Advert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canLoop() {
        return false;
    }

    /**
     * Only changes the fields; the dots are repainted at the next showIndicator, so set them
     * before setPages or before a page change.
     */
    public void setIndicatorRes(int normalRes, int selectedRes) {
        normalIndicatorRes = normalRes;
        selectedIndicatorRes = selectedRes;
    }

    /**
     * Adds nothing, so either listener type can be passed to setBannerPageClickListener.
     */
    public interface BannerPageClickListener extends MZBannerView.BannerPageClickListener {
    }
}
