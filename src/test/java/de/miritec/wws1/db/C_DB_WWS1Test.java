/*
 * Robolectric tests of C_DB_WWS1 on the application context. The first test writes a version-18
 * database file by hand and then opens it through the helper, so the helper starts from that old
 * schema rather than an empty one. The second test uses the helper's delete methods on rows
 * inserted directly.
 */
package de.miritec.wws1.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database's schema upgrade and its delete helpers. */
@RunWith(RobolectricTestRunner.class)
public class C_DB_WWS1Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeFromVersion18KeepsTheLaterCommissionColumns() {
        // The file goes where the helper is expected to look, under the name mais_WWS1, and has a
        // one-column commission table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mais_WWS1"), null);
        old.execSQL("create table commission (ID_com Text)");
        old.setVersion(18);
        old.close();

        SQLiteDatabase db = new C_DB_WWS1(context).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("ID_com", "8001");
        row.put("com_annotation", "Notiz");
        row.put("com_sort", 2);
        // insert returns -1 on failure, so 1 means that com_annotation and com_sort exist after
        // the upgrade.
        assertEquals(1, db.insert("commission", null, row));
    }

    @Test
    public void deletesTheElementsCriterionAndEveryNoteOfACompany() {
        C_DB_WWS1 helper = new C_DB_WWS1(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The values are positional, so this line depends on the column count and order of
        // element.
        db.execSQL("insert into element values (?,?,?,?,0,'',null,0,'','','')", new Object[]{"el-1", "1", "crit-1", "com-1"});
        db.execSQL("insert into criterion values (?,?,?,?,'',0,0,'','',0,'')", new Object[]{"crit-1", "1", "1", "com-1"});
        // Besides the expected count, the criterion linked through crit-1 must also be gone.
        assertEquals(3, (int) helper.deleteElementSingle(db, "el-1"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "criterion"));

        for (String text : new String[]{"erste", "zweite"}) {
            ContentValues note = new ContentValues();
            note.put("ID_comp", "1001");
            note.put("note_text", text);
            helper.updateNote(1, db, note);
        }
        // Mode 5 with empty values must leave no note, so both notes for 1001 are removed.
        assertEquals(3, (int) helper.updateNote(5, db, new ContentValues()));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "note"));
    }
}
