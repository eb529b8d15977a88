/*
 * CoordinatorLayout behavior that tracks the collapse of the header with id scrolling_header. As
 * the header collapses, it slides a floating view between two vertical offsets, blends its
 * background between two colors and narrows or widens its side margins. Each change uses one
 * progress value: 1 when the header is untranslated and 0 when it has moved up by its height minus
 * collapsed_header_height1.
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

public class HeaderFloatBehavior_1 extends CoordinatorLayout.Behavior<View> {
    private WeakReference<View> headerRef;

    private ArgbEvaluator colorEvaluator ;

    public HeaderFloatBehavior_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorEvaluator = new ArgbEvaluator();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The header is held weakly for getHeader, which onDependentViewChanged calls, so this
        // match must happen first.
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
        float progress = 1 - Math.abs(dependency.getTranslationY() / (dependency.getHeight() - resources.getDimension(R.dimen.collapsed_header_height1)));
        //浮层尺寸也在变化
        float collapsedTranslationY = resources.getDimension(R.dimen.collapsed_float_offset_y);
        float initTranslationY = resources.getDimension(R.dimen.init_float_offset_y1);
        float floatTranslationY = collapsedTranslationY + (initTranslationY - collapsedTranslationY) * progress;
        // At progress 0.25, with a collapsed offset of 20 and an initial offset of 100, the view
        // moves to 40. The background then uses the same progress: 0 gives the collapsed color and
        // 1 the initial one.
        child.setTranslationY(floatTranslationY);

        //浮层背景颜色随变化率渐变
        child.setBackgroundColor((Integer) colorEvaluator.evaluate(progress, resources.getColor(R.color.colorCollapsedFloatBackground1), resources.getColor(R.color.colorInitFloatBackground1)));
        //子项变形
        float collapsedMargin = resources.getDimension(R.dimen.collapsed_float_margin);
        float initMargin = resources.getDimension(R.dimen.init_float_margin);
        float floatMargin = collapsedMargin + (initMargin - collapsedMargin) * progress;
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Left and right margins follow the same interpolation and are truncated to whole pixels;
        // top and bottom are set to 0.
        layoutParams.setMargins((int) floatMargin, 0, (int) floatMargin, 0);
        child.setLayoutParams(layoutParams);

        return true;
    }

}
