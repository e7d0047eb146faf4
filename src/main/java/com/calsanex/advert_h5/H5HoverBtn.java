/*
 * An image button that can be dragged around inside its parent and snaps to the nearer left or
 * right edge when released. A touch that never moves far enough is left to ImageButton's normal
 * press and click handling. onTouchEvent stores the last raw pointer position and the parent's
 * size in fields. The isDrag flag, set during moves, decides at ACTION_UP whether to animate the
 * snap and whether the event is consumed.
 */
package com.calsanex.advert_h5;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

public class H5HoverBtn extends ImageButton {

    /**
     * Parent size, read again on each ACTION_DOWN; a non-positive height or zero width turns moves
     * in that gesture into no-ops.
     */
    private int parentHeight;
    private int parentWidth;
    /**
     * Raw pointer position of the last accepted step. It is not updated on moves below the
     * threshold, so small jitters add up until together they pass it.
     */
    private int lastX;
    private int lastY;
    /**
     * Reset on every ACTION_DOWN. It stays true after a dragged ACTION_UP, so that final event is
     * consumed too.
     */
    private boolean isDrag;

    public H5HoverBtn(Context context) {
        super(context);
    }

    public H5HoverBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5HoverBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 拖动时跟随手指移动，松手后吸附到左右边缘；未拖动时按普通点击处理。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view itself moves during the drag, which
        // would shift coordinates relative to the view.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                isDrag = false;
                //通过调用getParent的requestDisallowInterceptTouchEvent方法设置是否允许拦截。
                getParent().requestDisallowInterceptTouchEvent(true);

                lastX = x;
                lastY = y;
                if(null!=getParent()){
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(parentHeight<=0 || parentWidth==0) {
                    isDrag = false;
                    break;
                }

                int dx = x - lastX;
                int dy = y - lastY;
                // Truncated Euclidean distance, e.g. dx=2, dy=2 gives sqrt(8)=2.83, so 2, which is
                // not a drag, while dx=3, dy=0 gives 3, which is.
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // 移动距离过小不算拖动
                if (distance < 3) {
                    break;
                }
                isDrag = true;

                float xpos = getX() +  dx;
                float ypos = getY() +  dy;
                // 上下左右不超出父布局
                xpos = xpos < 0 ? 0 : xpos > (parentWidth - getWidth()) ? (parentWidth - getWidth()) : xpos;
                ypos = ypos < 0 ? 0 : ypos > (parentHeight - getHeight()) ? (parentHeight - getHeight()) : ypos;
                setX(xpos);
                setY(ypos);

                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // For a tap, pressed state and click are left to super.onTouchEvent at the end.
                if (isNotDrag()) {
                    break;
                }
                setPressed(false);
                // The side is chosen by the finger's raw X, not by the view's position, e.g. with
                // a parent width of 1080, releasing at x=540 snaps right.
                if (x >= parentWidth / 2) { // 靠右吸附
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), parentWidth - getWidth());
                    animator.setInterpolator(new DecelerateInterpolator()); // interpolator 动画插速器
                    animator.setDuration(500);
                    animator.start();
                } else { // 靠左吸附
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setDuration(500);
                    animator.start();
                }
                break;
        }
        // 如果是拖动，消耗事件，否则正常传递即可。
        return isNotDrag() ? super.onTouchEvent(event) : true;
    }

    /**
     * 未拖动时返回true。
     */
    private boolean isNotDrag() {
        return !isDrag;
    }
}
