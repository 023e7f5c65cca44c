package de.miritec.library.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The page rules QuickRepActivity's provider relies on. */
@RunWith(RobolectricTestRunner.class)
public class CurlViewTest {
    private int count = 0;
    private final List<Integer> asked = new ArrayList<>();

    private CurlView show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CurlView view = new CurlView(activity, null);
        view.setPageProvider(new CurlView.PageProvider() {
            public int getPageCount() { return count; }
            public void updatePage(CurlPage page, int width, int height, int index) {
                assertTrue(width > 0 && height > 0 && index >= 0 && index < count);
                asked.add(index);
                page.setTexture(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), CurlPage.SIDE_BOTH);
            }
        });
        view.setCurrentIndex(0);                      // no size and no pages yet: nothing asked
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void tap(CurlView view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void indexStaysBelowThePageCountAndEveryCallAsksAgain() {
        CurlView view = show();
        assertTrue(asked.isEmpty());

        count = 3;
        view.setCurrentIndex(3);
        assertEquals(2, view.getCurrentIndex());
        tap(view, view.getWidth() * 0.9f);            // next on the last page
        assertEquals(2, view.getCurrentIndex());
        tap(view, view.getWidth() * 0.1f);
        assertEquals(1, view.getCurrentIndex());

        asked.clear();
        view.setCurrentIndex(1);                      // same index: the page is built again
        assertEquals(List.of(1), asked);
    }

    @Test
    public void twoPageModeShowsThePreviousPageOnTheLeft() {
        count = 3;
        CurlView view = show();
        view.setViewMode(CurlView.SHOW_TWO_PAGES);
        view.setMargins(.15f, .05f, .15f, .05f);
        asked.clear();
        view.setCurrentIndex(2);
        assertEquals(List.of(2, 1), asked);
    }
}
