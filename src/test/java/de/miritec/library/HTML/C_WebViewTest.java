/*
 * Checks under Robolectric that C_WebView's header markup, after setCheckHeader with a header and
 * no sub-header, ends by closing its row and its table with CRLF line ends.
 */
package de.miritec.library.HTML;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class C_WebViewTest {

    @Test
    public void aHeaderWithoutSubHeaderClosesItsTableBeforeThePage() {
        C_WebView web = new C_WebView(RuntimeEnvironment.getApplication());
        web.setCheckHeader(true, false, "");
        assertTrue(web.checkHeader.endsWith("</tr>\r\n</table>\r\n"));
    }
}
