/*
 * Drives the first-run tour with Robolectric: it builds NavigationActivity, checks that its pager
 * holds five pages, moves to the last one and clicks that page's skip view. It then reads the
 * intent the activity started to confirm that it targets MainActivity.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ws.WinCam.Navigation.Page5Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the five-page tour; a page's skip opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    @Test
    public void fivePagesSwipeAndSkipOpensMain() throws Exception {
        NavigationActivity tour = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ViewPager pages = tour.findViewById(R.id.vp);
        assertEquals(5, pages.getAdapter().getCount());

        // Index 4 is the fifth page; moving there makes the pager create that page's fragment, so
        // the loop below finds a view to click.
        pages.setCurrentItem(4);
        Host.run(100);
        for (Fragment page : tour.getSupportFragmentManager().getFragments()) {
            if (page instanceof Page5Fragment) page.getView().findViewById(R.id.tv_skip).performClick();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
    }
}
