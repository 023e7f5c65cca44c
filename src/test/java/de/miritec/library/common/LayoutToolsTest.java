/*
 * Checks that LayoutTools.addView2RelativeLayout turns parallel per-line arrays (text, position,
 * table column, colour, mark, tendency) into views inside a target RelativeLayout. The test builds
 * a Robolectric activity whose content root holds the target and one anchor view, and calls the
 * method. It then looks up every returned id through the activity to prove that each view sits in
 * the target under a distinct id. A forced measure and layout pass lets positions be compared: pos
 * 1 continues the current line, pos 0 starts a new one, and tab places row cells side by side.
 */
package de.miritec.library.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LayoutToolsTest {

    // As QuickRepActivity.createCurlLayout/createCurlBitmap: header line with a pos-1 part, a
    // table row (two cells), a line with an opin mark.
    @Test
    public void linesBecomeChildrenOfTheTargetWithUniqueIds() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(a), target = new RelativeLayout(a);
        View anchor = new View(a);
        // The anchor needs its own id before the call, because it is added to the target and
        // handed over as the reference view for the new lines.
        anchor.setId(View.generateViewId());
        target.addView(anchor);
        root.addView(target);
        a.setContentView(root);

        String[] text = {"am 03.05.2024", "Betrieb", "Zeile A", "Wert A", "Bewertung"};
        // The arrays are parallel, one entry per text. Only the last entry has an opin value other
        // than -1, and the assertions count one extra id for it: 5 texts + 1 mark = 6.
        int[] pos = {0, 1, 0, 1, 0}, tab = {0, 0, 1, 1, 0}, opin = {-1, -1, -1, -1, 5}, tend = {-1, -1, -1, -1, -1};
        int[] color = {Color.BLACK, Color.RED, Color.BLACK, Color.BLACK, Color.BLACK};
        // The 20 among the numeric arguments reappears below as the least horizontal gap between
        // the two cells of a table row.
        int[] ids = LayoutTools.addView2RelativeLayout(a, root, target, anchor, text, pos, tab, color, opin, tend,
                14, 20, null, 2, 3, 28);

        assertEquals(6, ids.length); // 5 texts + 1 mark
        // A set catches duplicate ids that the length check alone would miss.
        Set<Integer> unique = new HashSet<>();
        for (int id : ids) {
            unique.add(id);
            assertSame(target, a.findViewById(id).getParent());
        }
        assertEquals(6, unique.size());
        C_TextView_CurlWWS1 cell = a.findViewById(ids[3]);
        assertEquals(1, cell.curl_tab);
        assertEquals(1, cell.curl_pos);
        assertEquals("Wert A", cell.getText().toString());

        // UNSPECIFIED specs let the target take its content's natural size, so getTop/getLeft hold
        // real values. Without this pass every view would still report 0 and the position
        // assertions would be meaningless.
        target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        target.layout(0, 0, target.getMeasuredWidth(), target.getMeasuredHeight());
        View head = a.findViewById(ids[0]), head1 = a.findViewById(ids[1]), c0 = a.findViewById(ids[2]), last = a.findViewById(ids[4]);
        assertEquals(head.getTop(), head1.getTop());          // pos 1: same line
        assertTrue(head1.getLeft() >= head.getRight());
        assertTrue(c0.getTop() >= head.getBottom());          // pos 0: next line
        // Entries 2 and 3 both carry tab 1, so they form one row and share a top edge.
        assertEquals(c0.getTop(), cell.getTop());              // column 1 of the row
        assertTrue(cell.getLeft() >= c0.getRight() + 20);
        assertTrue(last.getTop() >= c0.getBottom());
        // The extra id at index 5 is the mark of the last line, placed to the right of that line's
        // text.
        assertTrue(a.findViewById(ids[5]).getLeft() >= last.getRight());
    }
}
