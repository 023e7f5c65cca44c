/*
 * A WebView subclass that applies one fixed set of JavaScript, storage, zoom, scrollbar and
 * file-access settings in a single call, can hold itself fully zoomed out, and builds an HTML head
 * and header table as a string. Permanent zoom-out is a public flag that onDraw and the client's
 * onScaleChanged both read; each calls zoomOut until it returns false, and a touch listener can
 * clear the flag. The inner client runs its page-finished hook once per view, guarded by the
 * view's firstURLLoad field. The chrome client runs its hook whenever progress reaches 100.
 * initNormalProceed registers JSInterface under the name X0, which the script returned by
 * callJSComplete calls.
 */
package de.miritec.library.HTML;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class C_WebView extends WebView{

    public boolean permanentZoomOut = false;
    /**
     * Set from 0 to 1 by the first onPageFinished of a client belonging to this view and never
     * reset here, so that client's hook runs at most once per view.
     */
    public int firstURLLoad = 0;

    public void setPermanentZoomOut(boolean permanentZoom){
        permanentZoomOut = permanentZoom;
    }

    public C_WebView(Context context) {
        super(context);
    }

    public C_WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public C_WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Non-static so it can reach the enclosing view's firstURLLoad; it has to be created through a
     * C_WebView instance.
     */
    public class C_WebViewClient extends WebViewClient{

        // the web view this client belongs to
        C_WebView getWebView() {
            return C_WebView.this;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // zoomOut returns false once no further zoom-out is possible, so the empty loop ends
            // at the smallest scale.
            if (((C_WebView) view).permanentZoomOut)
                while (view.zoomOut())
                    ;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (firstURLLoad == 0) {
                firstURLLoad = 1;
                doSomethingAfterPageFinish();
            }
        }

        /**
         * Empty by default; subclasses override it to act after the first page load.
         */
        protected void doSomethingAfterPageFinish(){}
    }

    public static class C_WebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Fires on every load that reaches 100, so unlike C_WebViewClient it can run more than
            // once per view.
            if (newProgress == 100)  doSomethingAfterPageFinish();
        }

        protected void doSomethingAfterPageFinish(){}
    }

    public class JSInterface {

        @JavascriptInterface
        public void callJSComplete () {
            //X0.callJSComplete has been call from local HTML page
            //do whatever is necessary here
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every redraw zooms fully out again while the flag is set, so any zoom-in is undone on
        // the next frame.
        if (permanentZoomOut)
            while (zoomOut())
                ;
    }

    public void initNormalProceed (boolean permanentZoom, Integer backGroundColor, String url) {
        setPermanentZoomOut(permanentZoom);
        // Registered before loadUrl below, so the first page can already see window.X0.
        addJavascriptInterface(new JSInterface(), "X0");
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(false);
        getSettings().setSupportMultipleWindows(true);

        getSettings().setAllowFileAccess(true);
        getSettings().setAllowContentAccess(true);
        // File and content URLs stay loadable, but scripts in file: pages get no access to other
        // file or cross-origin content.
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);

        // A null colour gives a transparent background.
        setBackgroundColor(backGroundColor != null ? backGroundColor : Color.TRANSPARENT);
        if (url != null)
            loadUrl(url);
    }

    public void setUseWideViewPort(boolean bool) {
        getSettings().setUseWideViewPort(bool);
    }

    /**
     * The first touch clears permanent zoom-out for good, and returning false leaves the touch to
     * the WebView for normal scrolling and zooming.
     */
    public void setTouchPermanentZoomOut() {
        this.setOnTouchListener((v, event) -> {
            permanentZoomOut = false;
            return false;
        });
    }

    public String callJSComplete () {
        // The window.X0 check means the script does nothing on pages where the interface is not
        // registered.
        return ("if (window.X0){X0.callJSComplete();}");
    }

    public String checkHeader = "";

    public String simpleFooter = "</body></html>";

    public boolean    isHeader = false, isHeaderSub = false;

    /**
     * Rebuilds checkHeader as a fixed head with myHeader inserted before the viewport meta, ending
     * with an opened body. simpleFooter closes the page. The header table is added only when at
     * least one flag is true.
     */
    public void setCheckHeader (boolean myIsHeader, boolean myIsHeaderSub, String myHeader) {
        checkHeader = "<html><head><meta charset=\"iso-8859-1\">\r\n" +
                "<meta name=\"author\" content=\"Example Company\">\r\n" +
                "<meta name=\"copyright\" content=\"(c) Example Company, Sampletown\"\r\n>" +
                "<meta name=\"description\" content=\"Example Company, Sampletown. Systemhaus für elektronische Kommunikation, elektronische Identifikation und Software.\">\r\n" +
                "<meta name=\"keywords\" lang=\"de\" content=\"Software, Kommunikation, Checkliste\">\r\n" +
                "<meta charset=\"iso-8859-1\">\r\n" +
                myHeader +
                "<meta name=\"viewport\" content=\"width=device-width\">\r\n" +
                "<title>Sample WWS App</title>\r\n" +
                "</head>\r\n" +
                "<body>\r\n";

        if (myIsHeader || myIsHeaderSub) {
            checkHeader += "<table style=\"width: 100%;\">\r\n";

            if (myIsHeader) {
                // Title row holding an empty, centred div with id wws1_checkHeader.
                checkHeader +=
                        "<tr>\r\n" +
                        "<td height=\"50\"\"><div id=\"wws1_checkHeader\" style=\"font-size: 30px; font-weight: bold; color: black; text-align: center;\"></div></td>\r\n" +
                        "</tr>\r\n";           }

            if (myIsHeaderSub) {
                // Subtitle row with a smaller empty div, wws1_checkHeaderSub.
                checkHeader +=
                        "<tr>\r\n" +
                        "<td height=\"25\"\"><div id=\"wws1_checkHeaderSub\" style=\"font-size: 25px; color: black; text-align: center;\"></div></td>\r\n" +
                        "</tr>\r\n";
            }
            checkHeader += "</table>\r\n";
        }
    }

}
