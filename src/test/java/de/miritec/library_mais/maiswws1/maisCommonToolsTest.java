/*
 * Runs getReportClassification over a fixed list of status words and compares the joined results
 * for each mode. The list pairs each status in German and Dutch and ends with an unknown word and
 * null. Modes 0, 2 and 3 give only 0 or 1, while mode 4 gives graded states.
 */
package de.miritec.library_mais.maiswws1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class maisCommonToolsTest {

    /**
     * The entries come in pairs naming the same status in two languages, so each pair must map to
     * the same value; the last two test the fallback.
     */
    static final String[] ALL = {"offen", "in afwachting", "in Bearbeitung", "in verwerking", "geplant", "gepland",
            "Fehler", "fout", "fremd", "extern", "abgeschlossen", "afgesloten", "geprüft", "gecontroleerd", "xyz", null};

    static String row(int mode) {
        StringBuilder b = new StringBuilder();
        // Results are joined by spaces in ALL's order and trimmed. In mode 3, for example, only
        // positions 13 and 14 (the two "checked" words) give 1.
        for (String s : ALL) b.append(maisCommonTools.getReportClassification(mode, s)).append(' ');
        return b.toString().trim();
    }

    // ReportActivity: 0 report list / top pane, 2 PDF may open, 3 checked colour, 4 top-pane state.
    @Test
    public void mode0ListOrTopPane() {
        assertEquals("0 0 0 0 0 0 0 0 0 0 1 1 1 1 0 0", row(0));
    }

    @Test
    public void mode2PdfMayOpen() {
        assertEquals("0 0 0 0 0 0 0 0 0 0 1 1 1 1 0 0", row(2));
    }

    @Test
    public void mode3Checked() {
        assertEquals("0 0 0 0 0 0 0 0 0 0 0 0 1 1 0 0", row(3));
    }

    @Test
    public void mode4State() {
        // In mode 4 the unknown word and null fall into the same value, 99, as the closed and
        // checked statuses.
        assertEquals("1 1 2 2 0 0 -1 -1 100 100 99 99 99 99 99 99", row(4));
    }
}
