/*
 * Robolectric tests of the guide screen's paging and exit. drag feeds the ViewPager a full swipe
 * and lets it settle. The tests expect two drags to turn the pages, a third to store
 * "originSlideState1.0" in the "user" preferences and open WebActivity, and a direct touch on the
 * activity to open it too. assertOpensWebScreen is shared by both paths.
 */
package com.lanribex.baobaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** A finger dragged from right to left across the pager, then the page left to settle. */
    private static void drag(ViewPager pager) {
        // All events share down time t; the moves come 10 ms apart, so the swipe spans 90 ms.
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        // Steps 1 to 8 move x from 0.8w down to 0.1w: 80% of the width in 90 ms, far enough and
        // fast enough for the pager to change page.
        for (int step = 1; step <= 8; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, w * (0.9f - step * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Runs the main looper's queued work for up to a second before the scroll frames are
        // forced.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll(); // the frames that run the settling scroll to its end
        pager.computeScroll();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the null on the third check proves
     * that only one start was queued.
     */
    private static void assertOpensWebScreen(HomeActivity home) {
        assertEquals(WebActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity()); // opened once
    }

    @Test
    public void draggingOnPastTheLastPageStoresTheGuideAsSeenAndOpensTheWebScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // Two drags move page 0 to 1 and then 1 to 2, and neither may finish the activity.
        for (int page = 1; page < 3; page++) {
            drag(pager);
            assertEquals(page, pager.getCurrentItem());
            assertFalse(home.isFinishing());
        }
        // The key must be absent before the third drag, so the next check proves that this drag
        // writes it.
        assertFalse(home.getSharedPreferences("user", Context.MODE_PRIVATE).contains("originSlideState1.0"));
        drag(pager);
        assertTrue(home.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("originSlideState1.0", false));
        assertOpensWebScreen(home);

        // a guide opened again in the same process starts over from its first page
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // If the last-page position carried over from the first instance, this single drag would
        // finish the activity.
        drag(again.findViewById(R.id.pager));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aTouchThatReachesTheScreenOpensTheWebScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // onTouchEvent must report the DOWN event as consumed and start the web screen.
        assertTrue(home.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertOpensWebScreen(home);
    }
}
