package de.miritec.library.common;

import android.content.Context;
import android.widget.TextView;

/** A text of a report page (LayoutTools): curl_tab 1 = table cell, curl_pos = column / line position. */
public class C_TextView_CurlWWS1 extends TextView {
    public int curl_tab;
    public int curl_pos;

    public C_TextView_CurlWWS1(Context context) {
        super(context);
    }
}
