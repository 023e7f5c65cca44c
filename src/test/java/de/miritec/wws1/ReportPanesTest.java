/*
 * Tests ReportActivity's two sliding panes, held in panes (C_UpDownPanes), and its online
 * indicator. The first test signs in, waits for MainActivity's list and picks client 1001. It then
 * opens both panes by their headers, checks arrows and positions, reloads, and closes the panes
 * with Back. The second test destroys the screen and then sends bc_NetworkStatusChanged, expecting
 * the indicator to stay as it was.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** ReportActivity's top and bottom panes (C_UpDownPanes). */
@RunWith(RobolectricTestRunner.class)
public class ReportPanesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void settle() {
        // Advances the main looper by one second, so pane movements posted within it have run
        // before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void panesOpenOverTheListStayOpenAfterAReloadAndBackClosesThem() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        MainActivity.setListPos(MainActivity.dataAdapter.getMandantDataFromID(1, "1001").getIDComp_tech());

        final ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().windowFocusChanged(true).get();
        final ListView list = (ListView) report.findViewById(R.id.wws1_report_main_list);
        // Rows arrive later, so the test waits for an adapter with at least one row.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View top = report.findViewById(R.id.wws1_report_widget_top);
        View bottom = report.findViewById(R.id.wws1_report_widget_bottom);
        ImageView arrowTop = (ImageView) report.findViewById(R.id.wws1_report_arrow_top);
        ImageView arrowBottom = (ImageView) report.findViewById(R.id.wws1_report_arrow_bottom);

        report.findViewById(R.id.wws1_report_pane_top_header_layout).performClick();
        report.findViewById(R.id.wws1_report_pane_bottom_header_layout).performClick();
        settle();
        assertTrue(report.panes.isInflateTop() && report.panes.isInflateBottom());
        // An open top pane shows the up arrow and an open bottom pane the down arrow; closing the
        // panes swaps both arrows.
        assertSame(report.panes.arrowTopPic_up, arrowTop.getDrawable());
        assertSame(report.panes.arrowBottomPic_down, arrowBottom.getDrawable());
        // The top pane is laid out above the screen and moved down by its translation until its
        // top edge sits at 0. The bottom pane's translated bottom edge meets its parent's height.
        assertTrue(top.getTop() < 0);
        assertEquals(0, top.getTop() + top.getTranslationY(), 0.5);
        assertEquals(((View) bottom.getParent()).getHeight(), bottom.getBottom() + bottom.getTranslationY(), 0.5);

        // a reload lays the panes out anew (resizePanes); the open top pane stays fully shown
        report.doLoadReports(null);
        // The reload has finished once 1001 is gone from aListMandantID4Report.
        TestServer.waitFor(() -> !MainActivity.aListMandantID4Report.contains("1001"));
        settle();
        assertEquals(0, top.getTop() + top.getTranslationY(), 0.5);

        // while a pane is open a row tap opens no PDF; Back closes both panes first
        list.performItemClick(list.getChildAt(0), 0, 0);
        // No activity started, so the row tap opened no PDF.
        assertEquals(null, shadowOf(report).getNextStartedActivity());
        report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(report.panes.isInflateTop() || report.panes.isInflateBottom());
        // This Back press only closed the panes and did not finish the screen.
        assertFalse(report.isFinishing());
        assertSame(report.panes.arrowTopPic_down, arrowTop.getDrawable());
        assertSame(report.panes.arrowBottomPic_up, arrowBottom.getDrawable());
        // Closed panes have their translation back at 0.
        assertEquals(0, top.getTranslationY(), 0.01);
        assertEquals(0, bottom.getTranslationY(), 0.01);
    }

    @Test
    public void aClosedReportScreenNoLongerFollowsTheNetwork() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        MainActivity.setListPos(MainActivity.dataAdapter.getMandantDataFromID(1, "1001").getIDComp_tech());
        ActivityController<ReportActivity> report = Robolectric.buildActivity(ReportActivity.class).setup();
        View online = report.get().findViewById(R.id.wws1_report_online);
        // With the test server's network the indicator starts out visible.
        assertEquals(View.VISIBLE, online.getVisibility());

        // The full teardown runs before the network changes, so only a receiver still registered
        // could react.
        report.pause().stop().destroy();
        // Null network info means no active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity.send(context, "bc_NetworkStatusChanged", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Still visible: the destroyed screen did not act on the broadcast.
        assertEquals(View.VISIBLE, online.getVisibility());
    }
}
