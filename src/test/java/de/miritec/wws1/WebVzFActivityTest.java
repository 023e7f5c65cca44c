/*
 * Checks menu entry 8 using ListActivityTest's openMenu, tap and start helpers. Entry 8 is tapped
 * in the menu opened for vzf2 and 2001, and WebVzFActivity is the activity that start returns. The
 * header must show the long label of button 8, and the web view must have loaded the webinar page
 * address.
 */
package de.miritec.wws1;

import static de.miritec.wws1.ListActivityTest.openMenu;
import static de.miritec.wws1.ListActivityTest.start;
import static de.miritec.wws1.ListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The webinar entry of a VzF user's menu. */
@RunWith(RobolectricTestRunner.class)
public class WebVzFActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void webinarPageOpensWithItsTitle() throws Exception {
        // Index 8 matches the wws1_menu_button8_text_lang label that is checked below.
        tap(openMenu(context, "vzf2", "Sau#17", "2001"), 8);
        WebVzFActivity web = start(WebVzFActivity.class);
        assertEquals(context.getString(R.string.wws1_menu_button8_text_lang),
                ((TextView) web.findViewById(R.id.wws1_html_header)).getText().toString());
        assertEquals("https://www.provider.example/scripts/info.exe?Info_Webinare",
                shadowOf((WebView) web.findViewById(R.id.wws1_html_webview)).getLastLoadedUrl());
    }
}
