/*
 * Tests the draggable H5HoverBtn that H5Advert sets up. A touch that barely moves counts as a
 * click and opens H5Advert.HoverUrl. A longer drag moves the button, keeps it inside its parent
 * and, on release, snaps it to the nearer side edge. Touches are fed straight into onTouchEvent on
 * a 100 px button inside a full-screen FrameLayout.
 */
package com.calsanex.advert_h5;

import static com.zaldetec.puzzle.AppRun.Idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaldetec.puzzle.AppRun;
import com.zaldetec.puzzle.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5AdvertTest {
    private static final int SIZE = 100;

    private MainActivity act;
    private FrameLayout parent;
    private H5HoverBtn btn;

    @Before
    public void SetUp() {
        act = AppRun.Start().get();
        parent = new FrameLayout(act);
        btn = new H5HoverBtn(act);
        parent.addView(btn, new FrameLayout.LayoutParams(SIZE, SIZE));
        // The parent is added to the activity so it takes the screen's size, which the clamping
        // and snapping use.
        act.addContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new H5Advert().OnCreate(act, btn);
        // Runs pending main-thread work, such as layout, so the parent's width and height are
        // known.
        Idle(100);
    }

    private void Touch(int action, int x, int y) {
        // Down and event times are both zero, and x and y are given relative to the button.
        btn.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void ATouchThatBarelyMovesIsAClickThatOpensTheH5Page() {
        Touch(MotionEvent.ACTION_DOWN, 50, 50);
        Touch(MotionEvent.ACTION_MOVE, 51, 51);
        Touch(MotionEvent.ACTION_UP, 51, 51);
        Idle(100);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(H5Advert.HoverUrl, intent.getData().toString());
        // A 1 px move is under the click threshold, so the button keeps x 0.
        assertEquals(0f, btn.getX(), 0f);
    }

    @Test
    public void ATapAwayFromTheEdgesIsAClickAndADragEndingInATinyMoveIsNot() {
        // At x 50 the button sits away from both edges, so a plain tap leaves it there.
        btn.setX(SIZE / 2);
        Touch(MotionEvent.ACTION_DOWN, 60, 50);
        Touch(MotionEvent.ACTION_UP, 60, 50);
        Idle(600);
        assertEquals(H5Advert.HoverUrl, shadowOf(act).getNextStartedActivity().getData().toString());
        assertEquals(SIZE / 2, btn.getX(), 0f);

        Touch(MotionEvent.ACTION_DOWN, 60, 50);
        // A 30 px move, then a final 1 px move: the drag as a whole counts, so there is no click
        // and the button snaps left to x 0.
        Touch(MotionEvent.ACTION_MOVE, 90, 50);
        Touch(MotionEvent.ACTION_MOVE, 91, 50);
        Touch(MotionEvent.ACTION_UP, 91, 50);
        Idle(600);
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(0f, btn.getX(), 0f);
    }

    @Test
    public void DragStaysInsideTheParentAndSnapsToTheNearerEdge() {
        int w = parent.getWidth();
        int h = parent.getHeight();
        Touch(MotionEvent.ACTION_DOWN, 50, 50);
        // A y of -1000 would put the button above the parent, so y is clamped to 0; large moves
        // clamp to h - SIZE and w - SIZE.
        Touch(MotionEvent.ACTION_MOVE, 50, -1000);
        assertEquals(0f, btn.getY(), 0f);
        Touch(MotionEvent.ACTION_MOVE, 50, 5000);
        assertEquals(h - SIZE, btn.getY(), 0f);
        Touch(MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(w - SIZE, btn.getX(), 0f);

        // Released in the left half, it snaps to the left edge; in the right half, to the right edge.
        Touch(MotionEvent.ACTION_MOVE, w / 4 + 50, 5000);
        // w/4 + 50 lies left of the middle and w/2 + 50 right of it; 600 ms of Idle lets each snap
        // finish.
        Touch(MotionEvent.ACTION_UP, w / 4 + 50, 5000);
        Idle(600);
        assertEquals(0f, btn.getX(), 0f);

        Touch(MotionEvent.ACTION_DOWN, 50, 100);
        Touch(MotionEvent.ACTION_MOVE, w / 2 + 50, 100);
        Touch(MotionEvent.ACTION_UP, w / 2 + 50, 100);
        Idle(600);
        assertEquals(w - SIZE, btn.getX(), 0f);
        // Neither drag opened the page.
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
