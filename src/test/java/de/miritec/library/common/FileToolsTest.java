/*
 * Checks FileTools under Robolectric: writing a text file to external storage, reading a numbered
 * text array out of an HTML file, joining a head file and a body file into one HTML file, and
 * logging a table through a cursor. write stores UTF-8 text in the app's files folder and returns
 * that file.
 */
package de.miritec.library.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileToolsTest {

    final Application app = RuntimeEnvironment.getApplication();

    File write(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void aTextFileGoesIntoTheFolderNamedWithoutLeadingSlash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder name has no leading slash, and the file still lands in docs under the
        // external storage root.
        FileTools.makeExternalTextFile(activity, "notes.txt", "docs", new String[]{"a", "b"}, true, "TXT", null, "t", "ok", "err");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "docs/notes.txt").isFile());
    }

    @Test
    public void theTextArrayWithoutLeadingLinesBeginsWithTheTexts() throws Exception {
        File file = write("list.htm", "<html>\ncount=2;\ntext[0]=\"Erste Zeile\"\ntext[1]=\"Zweite\"\n");
        // The expected array holds the two texts without their quotes plus an empty last entry,
        // although the count line says 2.
        assertArrayEquals(new String[]{"Erste Zeile", "Zweite", ""},
                FileTools.getHTMLTextArray(app, null, null, null, file.getPath(), "count", "text[", "=", "="));
    }

    @Test
    public void theHtmlFileHoldsHeadThenBody() throws Exception {
        File out = new File(app.getFilesDir(), "page.htm");
        FileTools.writeBodyInHTMLFile(write("head.htm", "<html><head></head>\n"), write("body.htm", "<body>Guten\nTag</body></html>\n"), out, null);
        // The output is the head's bytes followed directly by the body's, with every line end
        // kept.
        assertEquals("<html><head></head>\n<body>Guten\nTag</body></html>\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }

    @Test
    public void loggingACursorLeavesItOpenForTheCaller() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table t (a text)");
        db.execSQL("insert into t values ('x')");
        Cursor cursor = db.rawQuery("select * from t", null);
        FileTools.browseTable(db, "t", cursor);
        // browseTable only reads the cursor; closing it is left to the caller.
        assertFalse(cursor.isClosed());
    }
}
