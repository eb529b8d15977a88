/*
 * CoordinatorLayout behavior that moves a floating view vertically as the header with id
 * scrolling_header collapses, interpolating between the initial and collapsed offsets.
 */
package com.quateza.mainutils;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.quateza.dsmobleps.R;

import java.lang.ref.WeakReference;

public class HeaderFloatBehavior extends CoordinatorLayout.Behavior<View> {

    private WeakReference<View> headerRef;

    private ArgbEvaluator colorEvaluator ;

    public HeaderFloatBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorEvaluator = new ArgbEvaluator();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only that header counts as a dependency. It is kept weakly for getHeader, so
        // onDependentViewChanged relies on this having run first.
        if (dependency !=null && dependency.getId() == R.id.scrolling_header){
            this.headerRef = new WeakReference<View>(dependency);
            return true;
        }
        return false;
    }

    private View getHeader(){
        return headerRef.get();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        //获取资源
        Resources resources = getHeader().getResources();
        //计算变化率
        //变化范围是（0-1）的float类型数值
        float progress = 1 - Math.abs(dependency.getTranslationY() / (dependency.getHeight() - resources.getDimension(R.dimen.collapsed_header_height)));
        //浮层尺寸也在变化
        float collapsedTranslationY = resources.getDimension(R.dimen.collapsed_float_offset_y);
        float initTranslationY = resources.getDimension(R.dimen.init_float_offset_y);
        // progress is 1 when the header is untranslated and 0 when it has moved up by its height
        // minus the collapsed height. With a collapsed offset of 20, an initial offset of 100 and
        // progress 0.5, the view sits at 60.
        float floatTranslationY = collapsedTranslationY + (initTranslationY - collapsedTranslationY) * progress;
        child.setTranslationY(floatTranslationY);

        return true;
    }

}
