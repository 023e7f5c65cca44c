package de.miritec.library.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class LayoutTools {

    /**
     * Lays the lines of a report page out in target (a RelativeLayout that also holds anchor), one
     * C_TextView_CurlWWS1 per line, stacked below anchor. pos 0 starts a new line; pos 1 goes on
     * the same line, right of the last view (tab 0, header) or right of the line's column 0 with
     * tabPosDp space (tab 1, table cell). color = text colour; opin >= 0 adds a square of
     * textSizePx right of the text, green (0) to red (9); tend (always -1 in QuickRep) draws
     * nothing. root is not needed. Returns the ids of all views added.
     */
    public static int[] addView2RelativeLayout(Context context, RelativeLayout root, RelativeLayout target, View anchor,
                                               String[] text, int[] pos, int[] tab, int[] color, int[] opin, int[] tend,
                                               int textSizeDp, int tabPosDp, Drawable textBg, int borderPx,
                                               int imageTopMarginDp, int textSizePx) {
        float density = context.getResources().getDisplayMetrics().density;
        int[] ids = new int[0];
        View lineFirst = null, last = null;

        for (int i = 0; i < text.length; i++) {
            C_TextView_CurlWWS1 tv = new C_TextView_CurlWWS1(context);
            tv.setId(View.generateViewId());
            tv.curl_tab = tab[i];
            tv.curl_pos = pos[i];
            tv.setText(text[i]);
            tv.setTextColor(color[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
            tv.setPadding(borderPx, borderPx, borderPx, borderPx);
            if (textBg != null)
                tv.setBackground(textBg.getConstantState() == null ? textBg : textBg.getConstantState().newDrawable());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (pos[i] == 0 || lineFirst == null) {
                lp.addRule(RelativeLayout.BELOW, lineFirst == null ? anchor.getId() : lineFirst.getId());
                lp.addRule(RelativeLayout.ALIGN_LEFT, anchor.getId());
                lineFirst = tv;
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, tab[i] == 1 ? lineFirst.getId() : last.getId());
                lp.addRule(RelativeLayout.ALIGN_TOP, lineFirst.getId());
                if (tab[i] == 1) lp.leftMargin = (int) (tabPosDp * density);
            }
            target.addView(tv, lp);
            ids = append(ids, tv.getId());
            last = tv;

            if (opin[i] >= 0) {
                View mark = new View(context);
                mark.setId(View.generateViewId());
                mark.setBackgroundColor(Color.HSVToColor(new float[]{120f - 120f * Math.min(opin[i], 9) / 9f, 1f, 0.9f}));
                RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(textSizePx, textSizePx);
                mlp.addRule(RelativeLayout.RIGHT_OF, tv.getId());
                mlp.addRule(RelativeLayout.ALIGN_TOP, tv.getId());
                mlp.topMargin = (int) (imageTopMarginDp * density);
                mlp.leftMargin = borderPx;
                target.addView(mark, mlp);
                ids = append(ids, mark.getId());
                last = mark;
            }
        }
        return ids;
    }

    static int[] append(int[] a, int v) {
        int[] n = CommonTools.incSimpleIntArray(a, 1);
        n[a.length] = v;
        return n;
    }
}
