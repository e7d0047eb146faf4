/*
 * Makes a floating badge that the user can drag inside its parent and that snaps to the left or
 * right edge when released. It inflates a layout holding a number label, which setNum updates.
 * onInterceptTouchEvent records the down point and takes over the gesture only once the finger
 * passes the touch slop, so taps still reach the children. onTouchEvent then moves the view by the
 * finger's offset from that down point, clamped to the parent size captured on the first down.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrono.sdk.R;

public class ManagerFloatLayout extends FrameLayout {
    public float downX = 0;
    public float downY = 0;
    public int parentTop = 0;
    public int parentWidth = 0;
    public int parentHeight = 0;
    public int touchSlop = 0;
    /**
     * Parent size and top are read once, on the first down, and reused for every later drag.
     */
    public boolean parentMeasured = false;
    public long lastDownTime;
    public TextView numberView;
    public float lastX = 0;
    public float maxX = 0;


    public void setNum(String num) {
        this.numberView.setText(num);
    }

    public ManagerFloatLayout(Context context) {
        super(context);
        initView();
    }

    public ManagerFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ManagerFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public final void initView(){
        // The platform's scaled distance a finger may move before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        inflate(getContext(), R.layout.download_float_layout,this);
        numberView = findViewById(R.id.number);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean handleEvent = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (!parentMeasured) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getMeasuredHeight();
                    parentWidth = parent.getMeasuredWidth();
                    parentTop = parent.getTop();
                    parentMeasured = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // Either axis past the slop starts the drag; from then on, events go to this
                // view's onTouchEvent instead of its children.
                if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    handleEvent = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;

        }
        return handleEvent ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Maps the stored down point into parent coordinates; a down point outside the
                // recorded parent bounds makes this move do nothing.
                float downParentX = getX() + downX;
                float downParentY = parentTop + getY() + downY;
                if (downParentX < 0 || downParentY < parentTop || downParentX > parentWidth || downParentY > parentHeight + parentTop) {
                    break;
                }
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float activeViewLeft = this.getX();
                float activeViewTop = this.getY();
                // The view moves by the finger's offset from its down point, so that point stays
                // under the finger: at x 100 with downX 20, a finger at 35 gives delta 15 and a
                // new x of 115.
                float activeViewEndX = activeViewLeft + deltaX;
                float activeViewEndY = activeViewTop + deltaY;
                // The largest left edge that keeps the view inside; a 1080 wide parent and a 200
                // wide view give 880.
                maxX = parentWidth - getWidth();
                float maxY = parentHeight - getHeight();
                if (activeViewEndX < 0) {
                    activeViewEndX = 0;
                } else if (activeViewEndX > maxX) {
                    activeViewEndX = maxX;
                }
                if (activeViewEndY < 0) {
                    activeViewEndY = 0;
                } else if (activeViewEndY > maxY) {
                    activeViewEndY = maxY;
                }
                this.setX(activeViewEndX);
                this.setY(activeViewEndY);
                lastX = activeViewEndX;
                break;
            // On release, snapping uses lastX and maxX from the latest drag: with maxX 880, a
            // lastX of 400 goes to 0 and a lastX of 500 goes to 880.
            case MotionEvent.ACTION_UP:
                // Snap to the nearer horizontal edge
                if(lastX <= maxX / 2) {
                    setX(0);
                } else {
                    setX(maxX);
                }
                long currentTime = System.currentTimeMillis();
                // A press held longer than 500 ms returns here without calling super.onTouchEvent,
                // so the default up handling, such as a click, is skipped.
                if(currentTime - lastDownTime > 500) {
                    return true;
                }
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

}
