/*
 * Converts delimited text lines into the inner HTML of a table. The first line in range becomes a
 * thead of th cells, and later lines become td cells in a tbody, with CSS classes chosen by
 * embedded. Columns whose header cell is blank or starts with # are left out of every row. Rows
 * with a different field count than the header are skipped. Attribute quotes are written with a
 * preceding backslash, as height=\"20\".
 */
package de.miritec.library.HTML;

public class innerHTML {

    public static String getHTMLTableInnerMais(int rowStart, int rowEnd, String rows [], String delim, boolean embedded) {
        String[] rowValues;
        int columnCountOld = 0;
        String[] rowValuesOld = null;
        StringBuilder myInnerHTML = new StringBuilder();

        // rowEnd is an offset added to rows.length. For example, with 5 rows, rowStart 1 and
        // rowEnd -1, indices 1 to 3 are processed.
        for (int rows_i=rowStart; rows_i<rows.length+rowEnd; rows_i++){

            // A limit of -1 keeps trailing empty fields, so "a;b;" split on ";" gives 3 fields and
            // still matches a 3-column header.
            rowValues = rows[rows_i].split(delim, -1);

            // The header line fixes the expected field count and supplies the column filter for
            // all later rows.
            if (rows_i == rowStart) {
                columnCountOld = rowValues.length;
                rowValuesOld = rowValues;
            }

            // write new line
            if (rowValues.length > 0 && columnCountOld == rowValues.length) {
                // tbody opens before the first line after the header, and thead opens before the
                // header line itself.
                if (rows_i == rowStart + 1)
                    myInnerHTML.append("<tbody>");
                else {
                    if (rows_i == rowStart)
                        myInnerHTML.append("<thead>");
                }
                myInnerHTML.append("<tr>");

                for (int rows_j = 0; rows_j < rowValues.length; rows_j++) {

                    // The test uses the header's cell at the same index, so one header decides a
                    // whole column: a header "#id" drops that column from every row.
                    String headerCell = rowValuesOld[rows_j];
                    // skip columns that are to be ignored
                    if (headerCell.trim().isEmpty()) continue;
                    // skip columns that are to be ignored
                    if (headerCell.startsWith("#")) continue;

                    if (embedded) {
                        // first line has to be retrieve as header-line
                        if (rows_i == rowStart) {
                            // write column name in case of first line
                            if (rows_j == 0) {
                                // Only the first header cell gets a height of 20.
                                myInnerHTML.append("<th height=\\\"20\\\" valign=\\\"center\\\" class=\\\"th_embedded\\\">");
                                myInnerHTML.append(rowValues[rows_j].trim());
                                myInnerHTML.append("</th>");
                            } else {
                                myInnerHTML.append("<th valign=\\\"center\\\" class=\\\"th_embedded\\\">");
                                myInnerHTML.append(rowValues[rows_j].trim());
                                myInnerHTML.append("</th>");
                            }
                        } else {
                            // write column values in other lines
                            myInnerHTML.append("<td class=\\\"zelle_embedded\\\">");
                            // Data values are written untrimmed, while header cells are trimmed.
                            myInnerHTML.append(rowValues[rows_j]);
                            myInnerHTML.append("</td>");
                        }
                    } else {
                        // first line has to be retrieve as header-line
                        if (rows_i == rowStart) {
                            // write column name in case of first line
                            if (rows_j == 0) {
                                myInnerHTML.append("<th height=\\\"20\\\" valign=\\\"center\\\" class=\\\"th\\\">");
                                myInnerHTML.append(rowValues[rows_j].trim());
                                myInnerHTML.append("</th>");
                            } else {
                                myInnerHTML.append("<th valign=\\\"center\\\" class=\\\"th\\\">");
                                myInnerHTML.append(rowValues[rows_j].trim());
                                myInnerHTML.append("</th>");
                            }
                        } else {
                            // write column values in other lines
                            myInnerHTML.append("<td class=\\\"zelle\\\">");
                            myInnerHTML.append(rowValues[rows_j]);
                            myInnerHTML.append("</td>");
                        }
                    }
                }

                myInnerHTML.append("</tr>");
                if (rows_i == rowStart)
                    myInnerHTML.append("</thead>");

                // tbody closes after the last index in range. With 5 rows and rowEnd -1, that is
                // after index 3.
                if (rows_i+1 == rows.length+rowEnd)
                    myInnerHTML.append("</tbody>");
            }
        }
        // Returns an empty string when the range holds no lines.
        return myInnerHTML.toString();
    }
}
