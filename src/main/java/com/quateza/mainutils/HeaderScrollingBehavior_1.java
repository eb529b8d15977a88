/*
 * CoordinatorLayout behavior for a RecyclerView placed directly under the header with id
 * scrolling_header; it collapses and restores that header. Positive-dy nested scrolls push the
 * header up toward collapsed_header_height2 before the list scrolls, and leftover negative scrolls
 * bring it back down. When a drag ends or flings, a Scroller stepped through a Handler settles the
 * header fully collapsed or fully open. layoutDependsOn must record the header before the
 * callbacks that fetch it via getHeader.
 */
package com.quateza.mainutils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quateza.dsmobleps.R;

import java.lang.ref.WeakReference;

public class HeaderScrollingBehavior_1 extends CoordinatorLayout.Behavior<RecyclerView> {
    private WeakReference<View> headerRef;

    public HeaderScrollingBehavior_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
        handler = new Handler();
    }

    /**
       *判断是纵向滚动
       */
      @Override
      public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View directTargetChild, View target, int nestedScrollAxes) {
          return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
      }

      //滚动释放以及惯性滚动效果
      @Override
      public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View target) {
    /*
    我们采用滑动释放停止方式监听滑动停顿
    先定义滑动速率为800
   */
          if(!isScrolling)
              fling(800);
      }


      /*
    惯性滚动逻辑
    监听头部的完全折叠和未折叠状态
    表示当前头部的隐藏与显示
   */
          private boolean isHidden = false;


          /**
           * Changes only when a settle animation finishes. It is true whenever the header ended at
           * a nonzero translation, so a plain drag does not update it.
           */
          public boolean isHidden(){
              return this.isHidden;
          }
    /*
      当列表中的内容滚动时：
          1.RecyclerView是在滚动，头部不滚动
          2.RecyclerView是在以为滚动带动头部滚动
      */

      @Override
      public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child, View dependency) {

          Resources resources = getHeader().getResources();
          //计算变化率
          //变化范围是（0-1）的float类型数值
          float progress = 1 - Math.abs(dependency.getTranslationY() / (dependency.getHeight() - resources.getDimension(R.dimen.collapsed_header_height1)));
          // The list's top sits exactly at the header's bottom edge, with no gap. For example, a
          // 500 px header translated by -200 puts the list at 300 px.
          child.setTranslationY(dependency.getHeight() + dependency.getTranslationY());

          return true;
      }

    private float getCollapsedHeight(){
          return getHeader().getResources().getDimension(R.dimen.collapsed_header_height2);
      }

      @Override
      public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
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
    public boolean onLayoutChild(CoordinatorLayout parent, RecyclerView child, int layoutDirection) {

        // MATCH_PARENT时列表高度为父布局高度减去头部折叠后的高度
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // A MATCH_PARENT list gets the parent's height minus collapsed_header_height2. When the
        // header is collapsed, the list is pushed down by exactly that height, so its bottom meets
        // the parent's bottom. Returning true skips the default layout.
        if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT){
            child.layout(0,0,parent.getWidth(),
                    (int)(parent.getHeight() -getCollapsedHeight()));
            return true;
        }

        return super.onLayoutChild(parent, child, layoutDirection);
    }


    private Scroller scroller;
    private boolean isScrolling = false;//判断CoordinatorLayout内是否正在滚动.
       @Override
       public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, RecyclerView child, View directTargetChild, View target, int nestedScrollAxes) {
          //在滚动发生前保证惯性滚动被终止
          scroller.abortAnimation();
          // Resetting isScrolling allows the next onStopNestedScroll to snap. A scrollRunnable
          // still in the queue sees computeScrollOffset return false after abortAnimation and
          // finishes.
          isScrolling = false;
           super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
       }

       @Override
       public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View target, int dx, int dy, int[] consumed) {
        //处理滚动事件
        //向下滚动时不处理
           if (dy < 0)  return;

          View header = getHeader();
          // Positive dy raises the header, and the header takes the whole dy only if the new
          // translation stays above the collapse limit. With height 500, collapsed height 100 and
          // translation -390, dy 15 would give -405, past -400, so the header holds and the list
          // scrolls.
          float translationY = header.getTranslationY() - dy;

          //头部未完全折叠时由头部消费滚动
          if (translationY > -(header.getHeight() - getCollapsedHeight())){
              header.setTranslationY(translationY);
              consumed[1] = dy;
          }
       }

       //处理滚动的数据消费问题
       @Override
       public void onNestedScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
           //如果dyUnconsumed大于0则表明非滚动事件
          if(dyUnconsumed > 0)  return;
          //处理PaddingHeader滚动事件
          View header = getHeader();
          // Only negative leftover scroll, which arrives once the list is at its top, lowers the
          // header, and only if the result stays below 0. From -20, a leftover of -40 would give
          // 20, so it is ignored.
          float translationY = header.getTranslationY() - dyUnconsumed;
          if (translationY < 0){
              header.setTranslationY(translationY);
          }
       }

       //用户停止拖拽，手指抬起惯性滚动的时候:velocityY表示滚动速率
       @Override
       public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, RecyclerView child, View target, float velocityX, float velocityY) {

       // A true result means a settle started and the fling is claimed, so the list does not fling
       // too.
       return fling(velocityY);
       }

       //惯性滚动
       private boolean fling(float velocityY){
          //获取header
        View header = getHeader();
          ///如果滚动的位置在完全闭合或完全打开的偏移上，则不响应顶部fling事件
         float translationY = header.getTranslationY();
         float toTranslationY = -(header.getHeight() - getCollapsedHeight());
         // Nothing happens when the header is already at 0 or at the collapse limit.
         // onStopNestedScroll passes 800 when no settle is running, and velocities beyond 800
         // collapse the header if positive and open it if negative.
         if (translationY != 0 && translationY != toTranslationY ){
             //速率不足时根据当前偏移位置决定结束方向
             if (Math.abs(velocityY) <= 800) {
                 // Slow releases go to the nearer end at speed 800. With a limit of -400,
                 // translation -250 is 250 from 0 but 150 from the limit, so the header collapses.
                 velocityY = 800;
                 //离完全折叠位置更近时折叠，否则展开
                 toTranslationY = Math.abs(translationY) < Math.abs(translationY - toTranslationY) ? 0 : -(header.getHeight() - getCollapsedHeight());
             }
             //根据滚动速率进行滚动
             else if (velocityY > 0)
                 toTranslationY = -(header.getHeight() - getCollapsedHeight());
             else
                 toTranslationY = 0;
         //调用Scroller，Scroller相当于一个插值计算器
         scroller.startScroll(0,(int)translationY,0,(int)(toTranslationY - translationY),(int)(1000 * 1000 / Math.abs(velocityY)));
         //然后需要在Runnable中调用
         handler.post(scrollRunnable);
         // The Scroller covers the gap in 1000*1000/|velocity| ms, which is 500 ms at 2000. While
         // it runs, isScrolling keeps onStopNestedScroll from starting a second snap.
         this.isScrolling = true;
            return true;
         }

      return  false;

       }

       private Handler handler;
       private Runnable scrollRunnable = new Runnable() {
           @Override
           public void run() {
               // Each pass moves the header to the Scroller's current value and queues itself
               // again until the animation is done.
               if(scroller.computeScrollOffset()){
                   //滚动偏移量
                   getHeader().setTranslationY(scroller.getCurrY());
                   //下一帧开始
                   handler.post(this);
               }else{
                   //监听是否为完全收缩或完全展开
                   isHidden = getHeader().getTranslationY() == 0 ? false : true;
                   isScrolling = false;
               }
           }
       };

}
