/*
 * Checks two pages that UserActivity opens in WWSActivity after sign-in as rvv3. The disclaimer
 * must show the text of the _rvv chapter1 resource. The licence page must have no chapter1 view at
 * all. Each page is built from the intent UserActivity has just started, so each call must
 * directly precede its build.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence and disclaimer pages of the user screen. */
@RunWith(RobolectricTestRunner.class)
public class WWSActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void disclaimerShowsTheMarketersChaptersAndTheLicencesOpenToo() throws Exception {
        TestServer.startSignedIn(context, "rvv3", "Kälber3");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();

        user.activityWWS_disclaim(null);
        WWSActivity page = Robolectric.buildActivity(WWSActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        assertEquals(context.getString(R.string.wws1_wws_disclaim_chapter1_rvv),
                ((TextView) page.findViewById(R.id.wws1_wws_disclaim_chapter1)).getText().toString());

        user.activityWWS_OSL(null);
        page = Robolectric.buildActivity(WWSActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        assertNull(page.findViewById(R.id.wws1_wws_disclaim_chapter1));
    }
}
