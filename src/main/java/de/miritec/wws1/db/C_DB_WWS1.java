/*
 * Manages the app's local SQLite database. It creates and migrates the schema for clients, their
 * properties and status, reports and report values, lists, animal groups, commissions with their
 * criteria and elements, invoices, documents, notes and notifications. It offers insert, update
 * and delete methods per table, with the action chosen by an integer function code. Most methods
 * take the open database as an argument and return an Integer that is negative on failure, some
 * also showing a Toast; the commission, invoice, document, note and client property writers commit
 * their transaction only on success. Bulk import of clients and contacts runs on an AsyncTask that
 * reads pipe-separated rows from aStringRows, writes through db, drives the progress widgets and
 * reports completion by a LocalBroadcastManager broadcast tagged with the app instance, so callers
 * must set these fields and context before starting an import.
 */
package de.miritec.wws1.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.common.DisplayTools;
import de.miritec.library.common.FileTools;
import de.miritec.library.common.VarTools;
import de.miritec.wws1.MainActivity;
import de.miritec.wws1.R;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

/**
 * As a SQLiteOpenHelper subclass, the framework calls onCreate for a fresh database and onUpgrade
 * when the stored version is lower than DBVersion, on the first request for a readable or writable
 * database.
 */
public class C_DB_WWS1 extends SQLiteOpenHelper {

    /**
     * Open database used by the two import tasks and checked by insertAllClient and
     * insertAllContacts; the per-table methods take their own database argument instead.
     */
    public SQLiteDatabase db;
    /**
     * Row index of the running import, used as the loop counter by both import tasks and written
     * into cp_order by the contacts import.
     */
    private int progressStatus = 0;
    /**
     * When null, the import tasks return before touching the database; when set, progressbarText
     * must be set too, as it is shown and hidden together with the bar.
     */
    public ProgressBar progressBar;
    public TextView progressbarText;

    /**
     * Input rows for the imports, one pipe-separated record per entry; the first and the last
     * entry are never imported, so two entries leave nothing to import.
     */
    public String[] aStringRows;
    /**
     * Fields of the row being imported, split with limit -1 so trailing empty fields are kept and
     * field indexes stay stable.
     */
    private String[] aString;

    /**
     * Not assigned by the constructor; the import tasks, doOnPostExecute and updateClientProperty
     * read it, so it must be set before they run.
     */
    public Context context;

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion; a new migration needs its own oldVersion check in onUpgrade.
     */
    private static final int DBVersion = 32;

    /**
     * Report headers keyed by IDRep_tech; updateReport also finds them by the triple IDReport,
     * IDCompany and rep_kind, which the second index covers.
     */
    private static final String table_create_report = "create table report (IDRep_tech text not null,IDReport Text not null,IDCompany Text not null,IDPrev Text not null,IDNext Text not null," +
            "rep_kind Integer not null,rep_date Text not null,rep_PDF Text not null,rep_is_last Integer not null,rep_DT_FirstUpdt Text not null," +
            "rep_DT_LastUpdt Text not null,PRIMARY KEY (IDRep_tech))";
    private static final String table_index_report_1 = "create index idx_report_1 on report (IDCompany, rep_is_last, rep_kind)";
    private static final String table_index_report_2 = "create index idx_report_2 on report (IDReport, IDCompany, rep_kind)";

    /**
     * Lines of a report, linked by IDRep_tech for deletion and by IDReport, IDCompany and rep_kind
     * for updates, matching idx_report_value_1.
     */
    private static final String table_create_report_value = "create table report_value (IDRep_v_tech Text not null,IDRep_tech Text not null,IDReport Text not null,IDCompany text not null," +
            "rep_kind Integer not null,rep_v_order Integer not null,rep_v_pos Integer not null,rep_v_tab Integer not null,rep_v_color Integer not null," +
            "rep_v_text Text not null,rep_v_tend Integer not null,rep_v_opin Integer not null,rep_v_DT_FirstUpdt Text not null,rep_v_DT_LastUpdt Text not null," +
            "PRIMARY KEY (IDRep_v_tech))";
    private static final String table_index_report_value_1 = "create index idx_report_value_1 on report_value (IDCompany, IDReport, rep_kind)";

    /**
     * Keyed by IDCompany, which the field-list updateClient matches on. c_vvvo is already part of
     * this statement, while c_matchcode and c_hasopencomm are added by the alter statements that
     * onCreate runs after it.
     */
    private static final String table_create_client = "create table if not exists client (IDComp_tech,IDCompany Text not null,IDHQ Text not null,c_kind Integer not null,c_kind_sub Integer not null," +
            "c_branch_office Text not null,c_name_company Text not null,c_name_first Text not null,c_name_add Text not null,c_loc Text not null," +
            "c_status_1 Text not null,c_status_2 Text not null,c_status_3 Text not null,c_status_4 Text not null,c_order_pig Text not null," +
            "c_custom_no Text not null,c_Phone1 Text not null,c_Phone2 Text not null,c_Phone3 Text not null,c_mail Text not null," +
            "c_geo_x Text not null,c_geo_y Text not null,c_vetinary1 Text not null,c_vetinary2 Text not null,c_advisor1 Text not null," +
            "c_advisor2 Text not null,c_occurs_as Text not null, c_postal_code Text not null, c_adress Text not null, c_country Text not null, c_vvvo Text not null, " +
            "c_DT_FirstUpdt Text not null,c_DT_LastUpdt Text not null,PRIMARY KEY (IDCompany))";

    /**
     * ID_cp gets a random UUID on insert; updateClientProperty finds rows by IDCompany and
     * cp_category, adding cp_subcategory1 only for category 1.
     */
    private static final String table_create_client_prop = "create table if not exists client_prop (ID_cp text not null,IDComp_tech Text not null," +
            "IDCompany Text not null,cp_category Integer not null,cp_subcategory1 Integer not null," +
            "cp_subcategory2 Integer not null," +
            "cp_value Text not null,cp_order Integer not null,cp_DT_FirstUpdt Text not null,cp_DT_LastUpdt Text not null,PRIMARY KEY (ID_cp))";
    private static final String table_index_client_prop_1 = "create index if not exists idx_client_prop_1 on client_prop (IDComp_tech, cp_category, cp_subcategory1)";


    /**
     * The composite key allows one row per company and cs_AWD value.
     */
    private static final String table_create_client_status = "create table if not exists client_status (IDCompany Text not null," +
            "cs_AWD Integer not null,cs_status String not null,PRIMARY KEY (IDCompany, cs_AWD))";

    /**
     * list_Text2 has a default, so inserts may omit it; updateList finds rows by IDCompany,
     * list_kind and usually IDReport, which idx_list_2 covers.
     */
    private static final String table_create_list = "create table if not exists list (ID_list_tech Text not null,IDCompany Text not null," +
            "IDReport Text not null,list_kind Integer not null,list_kind_sub Integer not null,list_kind_Sub2 Integer not null," +
            "list_kind_Sub3 Text not null,list_text Text not null,list_Text2 Text not null default '',list_DT_FirstUpdt Text not null,list_DT_LastUpdt Text not null,PRIMARY KEY (ID_list_tech))";
    private static final String table_drop_list = "drop table list";
    private static final String table_index_list_1 = "create index if not exists idx_list_1 on list (IDReport, list_kind)";
    private static final String table_index_list_2 = "create index if not exists idx_list_2 on list (IDReport, IDCompany, list_kind)";

    /**
     * el_val is the only nullable column here; updateElement tests for duplicates on ID_com_tech,
     * ID_crit_tech and ID_el rather than on the primary key.
     */
    private static final String table_create_element = "create table element (ID_el_tech text not null,ID_el Text not null,ID_crit_tech Text not null," +
            "ID_com_tech Text not null,el_kind integer not null,el_name_a Text not null,el_val Text," +
            "el_kind_a Integer not null,el_values Text not null,el_FirstUpdt text not null," +
            "el_LastUpdt Text not null,PRIMARY KEY (ID_el_tech))";
    private static final String table_drop_element = "drop table element";
    private static final String index_drop_element_1 = "drop index if exists idx_element_1";
    private static final String table_index_element_1 = "create index if not exists idx_element_1 on element (ID_crit_tech)";

    /**
     * Linked to its commission by ID_com_tech, indexed so updateCommission can delete all criteria
     * of one commission at once.
     */
    private static final String table_create_criterion = "create table criterion (ID_crit_tech Text not null,ID_crit Text not null," +
            "ID_crit_HTML Text not null,ID_com_tech Text not null,crit_text Text not null," +
            "crit_kind integer not null,crit_kind_a integer not null,crit_FirstUpdt Text not null," +
            "crit_LastUpdt Text not null,crit_eval integer not null,crit_Memo1 Text not null," +
            "PRIMARY KEY (ID_crit_tech))";
    private static final String table_index_criterion_1 = "create index idx_criterion_1 on criterion (ID_com_tech)";

    /**
     * Every column except com_date_XML, com_DFrom and com_DTo has a default, so inserts with
     * partial ContentValues succeed. The primary key differs from the triple ID_com, ID_comp and
     * com_CheckTyp that updateCommission matches on and idx_commission_1 indexes.
     */
    private static final String table_create_commission = "create table commission (ID_com_tech Text not null default '',ID_com Text not null default ''," +
            "com_DT Text not null default '',com_DT_FirstUpdt Text not null default '',com_DT_Lastupdt Text not null default ''," +
            "com_DT_file text not null default '',com_date_XML Text,com_length integer not null default 0," +
            "com_CompNr Text not null default '',com_CompName Text not null default '',com_CompLoc Text not null default ''," +
            "com_CompPostCode Text not null default '',com_CompAdress Text not null default '',com_CheckTyp Text not null default ''," +
            "com_HTML Text not null default '',com_system Text not null default '',com_kind Text not null default ''," +
            "com_PDate Text not null default '',com_person Text not null default '',com_DFrom Text," +
            "com_DTo Text,com_Reserve1 Text not null default '',com_Reserve2 Text not null default ''," +
            "com_CompLast Text not null default '',com_QuestionCount integer not null default 0,com_proof Text not null default ''," +
            "com_HasErrors integer not null default 0,com_owner Text not null default '', com_status Text not null default '', " +
            "com_compkind Text not null default '', com_link Text not null default '', ID_comp text not null default '', " +
            "ID_checklist text not null default '', com_Comment1 text not null default '',com_Comment2 text not null default '',com_Comment3 text not null default ''," +
            "com_registered integer not null default 0,com_anz_pdf text not null default '',com_CompNr_comp Text not null default '',PRIMARY KEY (ID_com, com_length, com_DT, com_DT_file))";
    private static final String table_drop_commission = "drop table commission";

    /**
     * Used only in the below-24 migration step; the create statement already holds both columns,
     * so a fresh database never runs these two.
     */
    private static final String table_alter_commission = "alter table commission add column com_anz_pdf text not null default ''";
    private static final String table_alter_commission_1 = "alter table commission add column com_CompNr_comp text not null default ''";

    private static final String index_drop_commission_1 = "drop index if exists idx_commission_1";
    private static final String table_index_commission_1 = "create index if not exists idx_commission_1 on commission (ID_com, ID_comp, com_CheckTyp)";

    private static final String table_create_animal_group = "create table if not exists animal_group (ID_AG_tech Text not null,ID_AG Integer not null," +
            "AG_name Text not null,AG_type text not null,AG_DT_FirstUpdt Text not null," +
            "AG_DT_LastUpdt Text not null,PRIMARY KEY (ID_AG_tech))";
    private static final String table_index_animal_group_1 = "create index if not exists idx_animal_group_1 on animal_group (ID_AG)";

    private static final String table_drop_invoice = "drop table invoice";
    private static final String table_create_invoice = "create table invoice (ID_inv_tech Text not null default '',ID_inv Text not null default ''," +
            "inv_DT Text not null default '',inv_DT_FirstUpdt Text not null default '',inv_DT_LastUpdt Text not null default ''," +
            "inv_kind Text not null default '',inv_tkat Text not null default ''," +
            "inv_nr Text not null default '',ID_comp text not null default '', inv_ID_pdf text not null default '', inv_registered integer not null default 0," +
            "PRIMARY KEY (ID_inv, inv_DT))";

    private static final String table_create_document = "create table document (ID_doc_tech Text not null default '',ID_doc Text not null default ''," +
            "ID_comp text not null default '', doc_DT Text not null default '',doc_DT_FirstUpdt Text not null default '',doc_DT_LastUpdt Text not null default ''," +
            "doc_art Text not null default '',doc_artname Text not null default ''," +
            "doc_name Text not null default '',doc_typ Text not null default '', doc_typlang Text not null default '', doc_bemerk Text not null default '', " +
            "PRIMARY KEY (ID_doc))";
    private static final String table_drop_document = "drop table document";

    private static final String table_create_note = "create table note (ID_note_tech Text not null default '',ID_comp text not null default '', note_DT Text not null default '',note_DT_FirstUpdt Text not null default '',note_DT_LastUpdt Text not null default ''," +
            "note_text Text not null default '', note_who Text not null default '', PRIMARY KEY (ID_note_tech))";
    private static final String table_drop_note = "drop table note";

    /**
     * com_annotation and com_sort are not in the create statement, so onCreate and both commission
     * rebuilds in onUpgrade must run these alters after creating the table.
     */
    private static final String table_alter_commission_2 = "alter table commission add column com_annotation text not null default ''";

    private static final String table_create_notification = "create table notification (ID_notification_tech Text not null default '',notification_DT Text not null default ''," +
            "notification_DT_sent Text not null default '',notification_topic Text not null default ''," +
            "notification_title Text not null default '', notification_message Text not null default '', PRIMARY KEY (ID_notification_tech))";
    private static final String table_drop_notification = "drop table notification";

    private static final String table_alter_commission_3 = "alter table commission add column com_sort integer not null default 0";

    /**
     * Filled by the field-list updateClient with the count of the company's open commissions.
     */
    private static final String table_alter_client_add_column_hasopencomm = "alter table client add column c_hasopencomm Integer not null default 0";
    private static final String table_alter_client_add_column_matchcode = "alter table client add column c_matchcode Text not null default ''";
    /**
     * c_vvvo is already in the client create statement, so this runs only in the below-32 step,
     * where a duplicate-column error is swallowed.
     */
    private static final String table_alter_client_add_column_c_vvvo = "alter table client add column c_vvvo Text not null default 0";


    /**
     * Passes the application context so the helper keeps no reference to an Activity; db, context,
     * aStringRows and the progress widgets stay unset until the caller assigns them.
     */
    public C_DB_WWS1(Context context){
        super(context.getApplicationContext(), "mais_WWS1", null, DBVersion);
    }

    /**
     * Runs once on a fresh database. Each alter must follow the create of its table: client gains
     * c_matchcode and c_hasopencomm, commission gains com_annotation and com_sort, giving the
     * columns an upgraded database ends with.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(table_create_animal_group);
        db.execSQL(table_index_animal_group_1);

        db.execSQL(table_create_commission);
        db.execSQL(table_index_commission_1);

        db.execSQL(table_create_criterion);
        db.execSQL(table_index_criterion_1);

        db.execSQL(table_create_element);
        db.execSQL(table_index_element_1);

        db.execSQL(table_create_list);
        db.execSQL(table_index_list_1);
        db.execSQL(table_index_list_2);

        db.execSQL(table_create_client);
        db.execSQL(table_alter_client_add_column_matchcode);

        db.execSQL(table_create_client_prop);
        db.execSQL(table_index_client_prop_1);

        db.execSQL(table_create_client_status);

        db.execSQL(table_create_report);
        db.execSQL(table_index_report_1);
        db.execSQL(table_index_report_2);

        db.execSQL(table_create_report_value);
        db.execSQL(table_index_report_value_1);

        db.execSQL(table_create_invoice);

        db.execSQL(table_create_document);

        db.execSQL(table_create_note);

        db.execSQL(table_alter_client_add_column_hasopencomm);

        db.execSQL(table_alter_commission_2);

        db.execSQL(table_create_notification);

        db.execSQL(table_alter_commission_3);


    }

    /**
     * First repeats the statements that use if not exists, so every upgrade restores a missing
     * table or index, then runs the nested steps. Example: from version 27 the steps for below 32,
     * 30, 29 and 28 run, adding c_vvvo and com_sort, rebuilding notification and adding
     * com_annotation, but not the below-27 step. Versions 30 and 31 take the same path, as there
     * is no check for below 31. Each step swallows SQLException, so an existing column does not
     * stop the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(table_create_animal_group);
        db.execSQL(table_index_animal_group_1);
        db.execSQL(table_create_list);
        db.execSQL(table_create_client_prop);
        db.execSQL(table_index_client_prop_1);
        db.execSQL(table_create_client_status);
        // Wrapped because any database that already has c_matchcode makes a second add fail.
        try { db.execSQL(table_alter_client_add_column_matchcode); } catch(SQLException sqlException) { }
        db.execSQL(table_index_list_1);
        db.execSQL(table_index_list_2);

        // the steps are nested, so an older database also runs every later step
        if(oldVersion < 32){
            try { db.execSQL(table_alter_client_add_column_c_vvvo); } catch(SQLException sqlException) {}

            if(oldVersion < 30){
                try { db.execSQL(table_alter_commission_3); } catch(SQLException sqlException) {}

                if(oldVersion < 29){

                    // table notification: drop and recreate it
                    try { db.execSQL(table_drop_notification); } catch(SQLException sqlException) {}
                    try { db.execSQL(table_create_notification); } catch(SQLException sqlException) {}

                    if(oldVersion < 28){

                        // table commission: add field com_annotation
                        try { db.execSQL(table_alter_commission_2); } catch(SQLException sqlException) {}

                        if(oldVersion < 27){

                            // table client: add field c_hasopencomm
                            try { db.execSQL(table_alter_client_add_column_hasopencomm); } catch(SQLException sqlException) {}

                            if(oldVersion < 26){

                                // table note: drop and recreate it
                                try { db.execSQL(table_drop_note); } catch(SQLException sqlException) {}
                                try { db.execSQL(table_create_note); } catch(SQLException sqlException) {}

                                if(oldVersion < 25){

                                    // table document: drop and recreate it
                                    try { db.execSQL(table_drop_document); } catch(SQLException sqlException) {}
                                    try { db.execSQL(table_create_document); } catch(SQLException sqlException) {}

                                    if(oldVersion < 24){

                                        // com_anz_pdf, com_CompNr_comp in commission
                                        try {
                                            // Both alters share one try, so when the first fails
                                            // because its column exists, the second is not
                                            // attempted.
                                            db.execSQL(table_alter_commission);
                                            db.execSQL(table_alter_commission_1);
                                        } catch(SQLException sqlException) {}

                                        if(oldVersion < 23){

                                            // table invoice: drop and recreate it
                                            try { db.execSQL(table_drop_invoice); } catch(SQLException sqlException) {}
                                            try { db.execSQL(table_create_invoice); } catch(SQLException sqlException) {}


                                            if(oldVersion < 22){

                                                // table element: drop and recreate it with its index
                                                try {
                                                    // Recreating element discards every stored element;
                                                    // criteria and commissions are kept by this step.
                                                    db.execSQL(index_drop_element_1);
                                                    db.execSQL(table_drop_element);
                                                    db.execSQL(table_create_element);
                                                    db.execSQL(table_index_element_1);
                                                } catch(SQLException sqlException) {}


                                                if(oldVersion < 19){

                                                    // table commission: recreate it with its index
                                                    try{
                                                        // Dropping commission discards every stored
                                                        // commission, and SQLite drops its index with the
                                                        // table, so the index drop that follows finds
                                                        // nothing and the create restores it.
                                                        db.execSQL(table_drop_commission);
                                                        db.execSQL(table_create_commission);
                                                        db.execSQL(index_drop_commission_1);
                                                        db.execSQL(table_index_commission_1);
                                                        // the new table lacks the columns that later steps added
                                                        db.execSQL(table_alter_commission_2);
                                                        db.execSQL(table_alter_commission_3);
                                                    } catch(SQLException sqlException) {}


                                                    if(oldVersion < 17){
                                                        try{
                                                            // Rebuilds the index so it covers ID_com, ID_comp
                                                            // and com_CheckTyp as defined now.
                                                            db.execSQL(index_drop_commission_1);
                                                            db.execSQL(table_index_commission_1);
                                                        } catch(SQLException sqlException) {}


                                                        if(oldVersion < 16){

                                                            // table commission: recreate it with its index
                                                            try{
                                                                // Every version below 16 has already passed the
                                                                // below-19 rebuild, so this recreates an empty table
                                                                // once more, with the same later columns added.
                                                                db.execSQL(table_drop_commission);
                                                                db.execSQL(table_create_commission);
                                                                db.execSQL(table_index_commission_1);
                                                                db.execSQL(table_alter_commission_2);
                                                                db.execSQL(table_alter_commission_3);
                                                            } catch(SQLException sqlException) {}


                                                            if(oldVersion < 14){

                                                                // table list: recreate it
                                                                try {
                                                                    // Discards every list row and recreates the table
                                                                    // with its current columns.
                                                                    db.execSQL(table_drop_list);
                                                                    db.execSQL(table_create_list);
                                                                } catch(SQLException sqlException) {}

                                                            } // oldVersion < 14
                                                        } // oldVersion < 16
                                                    } // oldVersion < 17
                                                } // oldVersion < 19
                                            } // oldVersion < 22
                                        } // oldVersion < 23
                                    } // oldVersion < 24
                                } // oldVersion < 25
                            } // oldVersion < 26
                        } // oldVersion < 27
                    } // oldVersion < 28
                } // oldVersion < 29
            } // oldVersion < 30
        } // oldVersion < 32
    }

    /**
     * Empty override: without it SQLiteOpenHelper throws when the stored version is higher than
     * DBVersion; here the schema is left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * DB_Function 0 inserts or updates, 1 inserts, 2 updates and 3 deletes the commission given by
     * ID_com, ID_comp and com_CheckTyp; 4 and 6 update every commission of ID_comp; 5 deletes all
     * with com_registered 0; any other code returns 0 with nothing written. Errors: -100 closed
     * database, -101 missing key, -102 not found, -103 already present, -1 to -4 failed writes.
     * Each early return ends the transaction without marking it successful, which rolls back any
     * earlier write.
     */
    public Integer updateCommission(int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer) {

        String sUpdt, sID_com_tech;
        Cursor c;
        Integer iCount;

        Integer iReturn = -100;

        if (mDb != null && mDb.isOpen()) {
            // Timestamp from VarTools.CalendarToStr, written as com_DT_LastUpdt on every call and
            // also as com_DT_FirstUpdt on insert.
            sUpdt = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);
            wertContainer.put("com_DT_LastUpdt", sUpdt);

            // The transaction begins before validation, so every return below must call
            // endTransaction itself.
            mDb.beginTransaction();

            if (wertContainer.size()==0) {
                iReturn = -100;
                mDb.endTransaction();
                return iReturn;
            }

            sID_com_tech = null;
            // functions 4 to 7 do not address a single commission
            if(DB_Function != 4 &&
                    DB_Function != 5 &&
                    DB_Function != 6 &&
                    DB_Function != 7){

                // All three key fields must be present; for codes 0 to 3 they form the lookup key,
                // since the table's own primary key is not used for matching.
                if(wertContainer.getAsInteger("ID_com") == null |
                        wertContainer.getAsInteger("ID_comp") == null |
                        wertContainer.getAsString("com_CheckTyp") == null){
                    iReturn = -101;
                    mDb.endTransaction();
                    return iReturn;
                }

                c = mDb.query("commission",
                        new String[] {"ID_com_tech"},
                        "ID_com=? and ID_comp=? and com_CheckTyp=?",
                        new String[] {
                                wertContainer.getAsString("ID_com"),
                                wertContainer.getAsString("ID_comp"),
                                wertContainer.getAsString("com_CheckTyp")}, null, null, null);

                // Only the first match's ID_com_tech is kept; the count decides the checks that
                // follow.
                iCount = c.getCount();
                sID_com_tech = null;
                if(c.moveToFirst()){
                    sID_com_tech = getColumnValue(c, "ID_com_tech");
                }
                c.close();

                // Update and delete need an existing record and insert a missing one; code 0 is
                // resolved only after these checks, so it never fails them.
                if((DB_Function == 2 ||
                        DB_Function == 3) && iCount == 0){
                    iReturn = -102;
                    mDb.endTransaction();
                    return iReturn;
                }

                if(DB_Function == 1 && iCount != 0){
                    iReturn = -103;
                    mDb.endTransaction();
                    return iReturn;
                }

                // 0: insert or update, depending on whether the record exists
                if(DB_Function == 0){
                    if(iCount == 0){
                        DB_Function = 1;
                    }else{
                        DB_Function = 2;
                    }
                }
            }

            switch (DB_Function) {
                case 1:
                    // A fresh UUID becomes ID_com_tech, which criterion and element rows use to
                    // refer to this commission.
                    wertContainer.put("ID_com_tech", UUID.randomUUID().toString());
                    wertContainer.put("com_DT_FirstUpdt", sUpdt);

                    // SQLiteDatabase.insert returns -1 on failure, for example a duplicate primary
                    // key, so the <= 0 test catches it.
                    if(mDb.insert("commission", null, wertContainer) <= 0){
                        iReturn = -1;
                        mDb.endTransaction();
                        return iReturn;
                    }
                    else
                    {
                        iReturn = 1;
                    }

                    break;
                case 2:
                    int iRowsUpdated = 0;

                    // Updates every row with this key triple, writing all values in the container,
                    // the key fields included.
                    iRowsUpdated = mDb.update("commission",
                            wertContainer,
                            "ID_com=? and ID_comp=? and com_CheckTyp=?",
                            new String[] {
                                    wertContainer.get("ID_com").toString(),
                                    wertContainer.get("ID_comp").toString(),
                                    wertContainer.get("com_CheckTyp").toString()
                            }
                    );

                    if(iRowsUpdated <= 0){
                        iReturn = -2;
                        mDb.endTransaction();
                        return iReturn;
                    }
                    else
                    {
                        iReturn = 2;
                    }

                    break;
                case 3:
                case 5:
                    ContentValues[] cvals;
                    String[] args;

                    // Code 3 builds one entry from the request and the looked-up ID_com_tech; code
                    // 5 collects every commission not yet registered.
                    if(DB_Function == 3){
                        cvals = new ContentValues[1];
                        cvals[0] = new ContentValues();
                        cvals[0].put("ID_comp", wertContainer.get("ID_comp").toString());
                        cvals[0].put("ID_com", wertContainer.get("ID_com").toString());
                        cvals[0].put("ID_com_tech", sID_com_tech);
                        cvals[0].put("com_CheckTyp", wertContainer.get("com_CheckTyp").toString());
                    }else{
                        c = mDb.query("commission",
                                new String[] {"ID_comp", "ID_com", "ID_com_tech", "com_CheckTyp"},
                                "com_registered=0", null, null, null, null);
                        cvals = new ContentValues[c.getCount()];

                        if(c.moveToFirst()){
                            for(int i=0; i<c.getCount(); i++)
                            {
                                cvals[i] = new ContentValues();
                                cvals[i].put("ID_comp", getColumnValue(c, "ID_comp"));
                                cvals[i].put("ID_com", getColumnValue(c, "ID_com"));
                                cvals[i].put("ID_com_tech", getColumnValue(c, "ID_com_tech"));
                                cvals[i].put("com_CheckTyp", getColumnValue(c, "com_CheckTyp"));
                                c.moveToNext();
                            }
                        }
                        c.close();
                    }


                    // Code 5 with no unregistered commissions returns 0 and changes nothing.
                    if(cvals.length == 0){
                        iReturn = 0;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    // For each commission, its folder, elements and criteria go before the
                    // commission row. The folder deletion acts on the file system and is not
                    // undone when a later entry fails and the transaction rolls back. Example:
                    // ID_comp 12, ID_com 345 and com_CheckTyp A give PATH_MANDANT + 12 +
                    // PATH_SUB_COMMISSIONS + 345_A.
                    for(ContentValues cv : cvals){
                        // remove folder structure if existing
                        FileTools.deleteFoldersWithSubfolders(new File(MainActivity.PATH_MANDANT + cv.get("ID_comp").toString() + MainActivity.PATH_SUB_COMMISSIONS +
                                cv.get("ID_com").toString() + "_" + cv.get("com_CheckTyp").toString()));

                        args = new String[1];
                        args[0] = cv.get("ID_com_tech").toString();
                        mDb.delete("element", "ID_com_tech=?", args);

                        args = new String[1];
                        args[0] = cv.get("ID_com_tech").toString();
                        mDb.delete("criterion", "ID_com_tech=?", args);

                        args = new String[3];
                        args[0] = cv.get("ID_com").toString();
                        args[1] = cv.get("ID_comp").toString();
                        args[2] = cv.get("com_CheckTyp").toString();
                        int iRowsDeleted = mDb.delete("commission", "ID_com=? and ID_comp=? and com_CheckTyp=?", args);

                        // An entry that deletes no commission row stops the loop with -3, rolling
                        // back the rows deleted for earlier entries.
                        if(iRowsDeleted <= 0){
                            iReturn = -3;
                            mDb.endTransaction();
                            return iReturn;
                        }
                    }
                    iReturn = 3;

                    break;
                case 4:

                    int iRowsUpdated_clean = 0;

                    // Code 4 writes the whole container, com_DT_LastUpdt included, to every
                    // commission of ID_comp; a company with none gives -4.
                    iRowsUpdated_clean = mDb.update("commission",
                            wertContainer,
                            "ID_comp=?",
                            new String[] {
                                    wertContainer.get("ID_comp").toString(),
                            }
                    );

                    if(iRowsUpdated_clean <= 0){
                        iReturn = -4;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    iReturn = 4;

                    break;
                case 6:

                    int iRowsUpdated_comp = 0;

                    // The same update as code 4, but no match gives -2 and success gives 6.
                    iRowsUpdated_comp = mDb.update("commission",
                            wertContainer,
                            "ID_comp=?",
                            new String[] {
                                    wertContainer.get("ID_comp").toString(),
                            }
                    );

                    if(iRowsUpdated_comp <= 0){
                        iReturn = -2;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    iReturn = 6;

                    break;
                // Unknown codes still commit, but nothing has been written before this point.
                default:
                    iReturn = 0;
                    break;
            } // switch(DB_Function)
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return iReturn;
        } else { // if (mDb != null && mDb.isOpen())
            return iReturn;
        }
    } // updateCommission

    /**
     * Writes one criterion from separate arguments, without a transaction. Code 1 inserts,
     * requiring the four IDs and an unused ID_crit_tech; code 2 overwrites every column of the row
     * with that ID_crit_tech, crit_FirstUpdt included, from the arguments. Null numbers become -1
     * and a null memo an empty string, to fit the not-null columns. Failures show a Toast and
     * return -1 to -4; other codes return 0.
     */
    public Integer updateCriterion(Context context, int DB_Function, SQLiteDatabase mDb,
                                   String ID_crit_tech, String ID_crit, String ID_crit_HTML,
                                   String ID_com_tech, String crit_text, Integer crit_kind,
                                   Integer crit_kind_a, String crit_FirstUpdt, String crit_LastUpdt,
                                   Integer crit_eval, String crit_Memo1) {

        ContentValues c;
        Cursor cr;
        c = new ContentValues();
        switch (DB_Function) {
            case 1:
                if(ID_crit == null | ID_crit_HTML == null | ID_crit_tech == null | ID_com_tech == null ){
                    Toast.makeText(context, context.getString(R.string.db_error_criterion_1), Toast.LENGTH_LONG).show();
                    return -1;
                }

                cr = mDb.query("criterion",
                        new String[] {"ID_crit_tech"},
                        "ID_crit_tech=?", new String[] {ID_crit_tech}, null, null, null);
                // Only the count is needed, so the cursor closes before the decision; any existing
                // row gives -2.
                int iCount = cr.getCount();

                cr.close();

                if (iCount > 0){
                    Toast.makeText(context, context.getString(R.string.db_error_criterion_2), Toast.LENGTH_LONG).show();
                    return -2;
                }
                c.put("ID_crit_tech", ID_crit_tech);
                c.put("ID_crit", ID_crit);
                c.put("ID_crit_HTML", ID_crit_HTML);
                c.put("ID_com_tech", ID_com_tech);
                c.put("crit_text", crit_text);
                c.put("crit_kind", crit_kind == null ? -1 : crit_kind);
                c.put("crit_kind_a", crit_kind_a == null ? -1 : crit_kind_a);
                c.put("crit_FirstUpdt", crit_FirstUpdt);
                c.put("crit_LastUpdt", crit_LastUpdt);
                c.put("crit_eval", crit_eval == null ? -1 : crit_eval);
                c.put("crit_Memo1", crit_Memo1 == null ? "" : crit_Memo1);

                if(mDb.insert("criterion", null, c) > 0){
                    return 1;
                }else{
                    Toast.makeText(context, context.getString(R.string.db_error_criterion_3), Toast.LENGTH_LONG).show();
                    return -3;
                }
            case 2:
                c.put("ID_crit_tech", ID_crit_tech);
                c.put("ID_crit", ID_crit);
                c.put("ID_crit_HTML", ID_crit_HTML);
                c.put("ID_com_tech", ID_com_tech);
                c.put("crit_text", crit_text);
                c.put("crit_kind", crit_kind == null ? -1 : crit_kind);
                c.put("crit_kind_a", crit_kind_a == null ? -1 : crit_kind_a);
                c.put("crit_FirstUpdt", crit_FirstUpdt);
                c.put("crit_LastUpdt", crit_LastUpdt);
                c.put("crit_eval", crit_eval == null ? -1 : crit_eval);
                c.put("crit_Memo1", crit_Memo1 == null ? "" : crit_Memo1);

                if(mDb.update("criterion", c, "ID_crit_tech=?", new String[] {ID_crit_tech}) <= 0 ){
                    Toast.makeText(context, context.getString(R.string.db_error_criterion_4), Toast.LENGTH_LONG).show();
                    return -4;
                }

                return 2;
            default:
                return 0;
        }
    }

    /**
     * Same scheme as updateCriterion for element rows: code 1 inserts after checking that no
     * element has the same ID_com_tech, ID_crit_tech and ID_el, code 2 rewrites the row with the
     * given ID_el_tech, and other codes return 0.
     */
    public Integer updateElement(Context context, int DB_Function, SQLiteDatabase mDb,
                                 String ID_el_tech, String ID_el, String ID_crit_tech,
                                 String ID_com_tech, Integer el_kind, Integer el_kind_a,
                                 String el_name, String el_val, Integer el_kind_a_2,
                                 String el_values, String el_FirstUpdt, String el_LastUpdt) {

        ContentValues c;
        Cursor cr;
        c = new ContentValues();
        // the column el_kind_a is filled from el_kind_a_2
        switch (DB_Function) {
            case 1:
                if(ID_el == null | ID_el_tech == null | ID_crit_tech == null | ID_com_tech == null ){
                    Toast.makeText(context, context.getString(R.string.db_error_element_1), Toast.LENGTH_LONG).show();
                    return -1;
                }

                cr = mDb.query("element",
                        new String[] {"ID_com_tech", "ID_crit_tech", "ID_el"},
                        "ID_com_tech=? and ID_crit_tech=? and ID_el=?", new String[] {ID_com_tech, ID_crit_tech, ID_el}, null, null, null);
                int iCount = cr.getCount();

                if (iCount > 0){
                    Toast.makeText(context, context.getString(R.string.db_error_element_2), Toast.LENGTH_LONG).show();
                    cr.close();
                    return -2;
                }
                cr.close();

                c.put("ID_el_tech", ID_el_tech);
                c.put("ID_el", ID_el);
                c.put("ID_crit_tech", ID_crit_tech);
                c.put("ID_com_tech", ID_com_tech);
                c.put("el_kind", el_kind == null ? -1 : el_kind);
                c.put("el_name_a", el_name == null ? "" : el_name);
                // el_val is the one nullable column, so it is passed through without a default.
                c.put("el_val", el_val);
                c.put("el_kind_a", el_kind_a_2 == null ? -1 : el_kind_a_2);
                c.put("el_values", el_values == null ? "" : el_values);
                c.put("el_FirstUpdt", el_FirstUpdt);
                c.put("el_LastUpdt", el_LastUpdt);

                if(mDb.insert("element", null, c) > 0){
                    return 1;
                }else{
                    Toast.makeText(context, context.getString(R.string.db_error_element_3), Toast.LENGTH_LONG).show();
                    return -3;
                }

            case 2:
                c.put("ID_el_tech", ID_el_tech);
                c.put("ID_el", ID_el);
                c.put("ID_crit_tech", ID_crit_tech);
                c.put("ID_com_tech", ID_com_tech);
                c.put("el_kind", el_kind == null ? -1 : el_kind);
                c.put("el_name_a", el_name == null ? "" : el_name);
                c.put("el_val", el_val);
                c.put("el_kind_a", el_kind_a_2 == null ? -1 : el_kind_a_2);
                c.put("el_values", el_values == null ? "" : el_values);
                c.put("el_FirstUpdt", el_FirstUpdt);
                c.put("el_LastUpdt", el_LastUpdt);

                if(mDb.update("element", c, "ID_el_tech=?", new String[] {ID_el_tech}) <= 0 ){
                    Toast.makeText(context, context.getString(R.string.db_error_element_4), Toast.LENGTH_LONG).show();
                    return -4;
                }

                return 2;
            default:
                return 0;
        }
    }

    /**
     * Codes 0 and 1 both insert without looking for an existing invoice, so a repeated ID_inv and
     * inv_DT fails the primary key and gives -1. Code 2 updates by ID_inv and ID_comp, 3 deletes
     * that invoice, 4 updates all invoices of ID_comp and 5 deletes all with inv_registered 0;
     * other codes commit nothing written and return 0.
     */
    public Integer updateInvoice(int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer) {

        String sUpdt;

        Integer iReturn = -100;

        if (mDb != null && mDb.isOpen()) {
            sUpdt = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);
            wertContainer.put("inv_DT_LastUpdt", sUpdt);

            mDb.beginTransaction();

            if (wertContainer.size()==0) {
                iReturn = -100;
                mDb.endTransaction();
                return iReturn;
            }

            switch (DB_Function) {
                case 0:
                case 1:
                    wertContainer.put("ID_inv_tech", UUID.randomUUID().toString());
                    wertContainer.put("inv_DT_FirstUpdt", sUpdt);
                    if(mDb.insert("invoice", null, wertContainer) <= 0){
                        iReturn = -1;
                        mDb.endTransaction();
                        return iReturn;
                    }
                    else
                    {
                        iReturn = 1;
                    }

                    break;

                case 2:
                    int iRowsUpdated = 0;

                    iRowsUpdated = mDb.update("invoice",
                            wertContainer,
                            "ID_inv=? and ID_comp=?",
                            new String[] {
                                    wertContainer.get("ID_inv").toString(),
                                    wertContainer.get("ID_comp").toString()
                            }
                    );

                    if(iRowsUpdated <= 0){
                        iReturn = -2;
                        mDb.endTransaction();
                        return iReturn;
                    }
                    else
                    {
                        iReturn = 2;
                    }

                    break;
                case 3:
                case 5:
                    ContentValues[] cvals;
                    String[] args;

                    // Code 5 reads every unregistered invoice; code 3 uses the request's IDs and
                    // needs no ID_inv_tech, since deletion matches ID_inv and ID_comp.
                    if(DB_Function == 5){
                        Cursor c;
                        c = mDb.query("invoice",
                                new String[] {"ID_comp", "ID_inv", "ID_inv_tech"},
                                "inv_registered=0", null, null, null, null);
                        cvals = new ContentValues[c.getCount()];

                        if(c.moveToFirst()){
                            for(int i=0; i<c.getCount(); i++)
                            {
                                cvals[i] = new ContentValues();
                                cvals[i].put("ID_comp", getColumnValue(c, "ID_comp"));
                                cvals[i].put("ID_inv", getColumnValue(c, "ID_inv"));
                                cvals[i].put("ID_inv_tech", getColumnValue(c, "ID_inv_tech"));
                                c.moveToNext();
                            }
                        }
                        c.close();
                    }else{
                        cvals = new ContentValues[1];
                        cvals[0] = new ContentValues();
                        cvals[0].put("ID_comp", wertContainer.get("ID_comp").toString());
                        cvals[0].put("ID_inv", wertContainer.get("ID_inv").toString());
                        cvals[0].put("ID_inv_tech", (String) null);
                    }

                    if(cvals.length == 0){
                        iReturn = 0;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    // Removes the folder named after ID_inv with a trailing underscore, then
                    // deletes every invoice with this ID_inv and ID_comp, which may be several
                    // rows with different inv_DT. Example: ID_inv 9 of ID_comp 12 gives
                    // PATH_MANDANT + 12 + PATH_SUB_COMMISSIONS + 9_.
                    for(ContentValues cv : cvals){
                        // remove folder structure if existing
                        FileTools.deleteFoldersWithSubfolders(new File(MainActivity.PATH_MANDANT + cv.get("ID_comp").toString() + MainActivity.PATH_SUB_COMMISSIONS +
                                cv.get("ID_inv").toString() + "_"));

                        args = new String[2];
                        args[0] = cv.get("ID_inv").toString();
                        args[1] = cv.get("ID_comp").toString();
                        int iRowsDeleted = mDb.delete("invoice", "ID_inv=? and ID_comp=?", args);

                        if(iRowsDeleted <= 0){
                            iReturn = -3;
                            mDb.endTransaction();
                            return iReturn;
                        }
                    }
                    iReturn = 3;

                    break;

                case 4:

                    int iRowsUpdated_clean = 0;

                    iRowsUpdated_clean = mDb.update("invoice",
                            wertContainer,
                            "ID_comp=?",
                            new String[] {
                                    wertContainer.get("ID_comp").toString(),
                            }
                    );

                    if(iRowsUpdated_clean <= 0){
                        iReturn = -4;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    iReturn = 4;

                    break;
                default:
                    iReturn = 0;
                    break;
            }

            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return iReturn;
        } else {
            return iReturn;
        }
    }

    /**
     * Same codes as updateInvoice, keyed by ID_doc and ID_comp, except that 0 is treated as 1,
     * code 5 deletes every document and no folders are removed. Codes 1, 2 and 3 commit and return
     * inside the switch; an unknown code ends the transaction without committing.
     */
    public Integer updateDocument(int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer) {

        String sUpdt;

        Integer iReturn = -100;

        if (mDb != null && mDb.isOpen()) {
            sUpdt = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);
            wertContainer.put("doc_DT_LastUpdt", sUpdt);

            mDb.beginTransaction();

            if (wertContainer.size()==0) {
                iReturn = -100;
                mDb.endTransaction();
                return iReturn;
            }

            if(DB_Function == 0) {
                DB_Function = 1;
            }

            switch (DB_Function) {
                case 1:
                    wertContainer.put("ID_doc_tech", UUID.randomUUID().toString());
                    wertContainer.put("doc_DT_FirstUpdt", sUpdt);
                    // ID_doc is the primary key, so inserting a known ID_doc gives -1; code 0 has
                    // no update fallback here.
                    if(mDb.insert("document", null, wertContainer) <= 0){
                        iReturn = -1;
                        mDb.endTransaction();
                        return iReturn;
                    }
                    else
                    {
                        mDb.setTransactionSuccessful();
                        mDb.endTransaction();
                        return 1;
                    }

                case 2:
                    int iRowsUpdated = 0;

                    iRowsUpdated = mDb.update("document",
                            wertContainer,
                            "ID_doc=? and ID_comp=?",
                            new String[] {
                                    wertContainer.get("ID_doc").toString(),
                                    wertContainer.get("ID_comp").toString()
                            }
                    );

                    if(iRowsUpdated <= 0){
                        iReturn = -2;
                        mDb.endTransaction();
                        return iReturn;
                    }
                    else
                    {
                        mDb.setTransactionSuccessful();
                        mDb.endTransaction();
                        return 2;
                    }

                case 3:
                case 5:
                    ContentValues[] cvals;
                    String[] args;

                    if(DB_Function == 5){
                        Cursor c;
                        // An empty selection adds no WHERE clause, so every document is collected.
                        c = mDb.query("document",
                                new String[] {"ID_comp", "ID_doc", "ID_doc_tech"},
                                "", null, null, null, null);
                        cvals = new ContentValues[c.getCount()];

                        if(c.moveToFirst()){
                            for(int i=0; i<c.getCount(); i++)
                            {
                                cvals[i] = new ContentValues();
                                cvals[i].put("ID_comp", getColumnValue(c, "ID_comp"));
                                cvals[i].put("ID_doc", getColumnValue(c, "ID_doc"));
                                cvals[i].put("ID_doc_tech", getColumnValue(c, "ID_doc_tech"));
                                c.moveToNext();
                            }
                        }
                        c.close();
                    }else{
                        cvals = new ContentValues[1];
                        cvals[0] = new ContentValues();
                        cvals[0].put("ID_comp", wertContainer.get("ID_comp").toString());
                        cvals[0].put("ID_doc", wertContainer.get("ID_doc").toString());
                        cvals[0].put("ID_doc_tech", (String) null);
                    }

                    if(cvals.length == 0){
                        iReturn = 0;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    for(ContentValues cv : cvals){
                        args = new String[2];
                        args[0] = cv.get("ID_doc").toString();
                        args[1] = cv.get("ID_comp").toString();
                        int iRowsDeleted = mDb.delete("document", "ID_doc=? and ID_comp=?", args);

                        if(iRowsDeleted <= 0){
                            iReturn = -3;
                            mDb.endTransaction();
                            return iReturn;
                        }

                    }
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                    return 3;

                case 4:

                    int iRowsUpdated_clean = 0;

                    iRowsUpdated_clean = mDb.update("document",
                            wertContainer,
                            "ID_comp=?",
                            new String[] {
                                    wertContainer.get("ID_comp").toString(),
                            }
                    );

                    if(iRowsUpdated_clean <= 0){
                        iReturn = -4;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    iReturn = 4;

                    break;
                default:
                    mDb.endTransaction();
                    return 0;
            }

            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return iReturn;
        } else {
            return iReturn;
        }
    }

    /**
     * Notes are addressed by ID_comp only. Codes 2 and 4 change every note of that company, and 3
     * deletes them all; 5 deletes every note of every company.
     */
    public Integer updateNote(int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer) {

        String sUpdt;

        Integer iReturn = -100;

        if (mDb != null && mDb.isOpen()) {
            sUpdt = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);
            wertContainer.put("note_DT_LastUpdt", sUpdt);

            mDb.beginTransaction();

            if (wertContainer.size()==0) {
                iReturn = -100;
                mDb.endTransaction();
                return iReturn;
            }

            // Code 0 becomes an insert without any lookup.
            if(DB_Function == 0) {
                DB_Function = 1;
            }

            switch (DB_Function) {
                case 1:
                    // Each insert gets a new ID_note_tech, so inserting the same text twice
                    // creates two notes.
                    wertContainer.put("ID_note_tech", UUID.randomUUID().toString());
                    wertContainer.put("note_DT_FirstUpdt", sUpdt);
                    if(mDb.insert("note", null, wertContainer) <= 0){
                        iReturn = -1;
                        mDb.endTransaction();
                        return iReturn;
                    }
                    else
                    {
                        mDb.setTransactionSuccessful();
                        mDb.endTransaction();
                        return 1;
                    }

                case 2:

                    int iRowsUpdated = 0;

                    iRowsUpdated = mDb.update("note",
                            wertContainer,
                            "ID_comp=?",
                            new String[] {
                                    wertContainer.get("ID_comp").toString()
                            }
                    );

                    if(iRowsUpdated <= 0){
                        iReturn = -2;
                        mDb.endTransaction();
                        return iReturn;
                    }
                    else
                    {
                        mDb.setTransactionSuccessful();
                        mDb.endTransaction();
                        return 2;
                    }

                case 3:
                case 5:
                    ContentValues[] cvals;
                    String[] args;

                    if(DB_Function == 5){
                        Cursor c;
                        c = mDb.query("note",
                                new String[] {"ID_comp", "ID_note_tech"},
                                "", null, null, null, null);
                        cvals = new ContentValues[c.getCount()];

                        if(c.moveToFirst()){
                            for(int i=0; i<c.getCount(); i++)
                            {
                                cvals[i] = new ContentValues();
                                cvals[i].put("ID_comp", getColumnValue(c, "ID_comp"));
                                cvals[i].put("ID_note_tech", getColumnValue(c, "ID_note_tech"));
                                c.moveToNext();
                            }
                        }
                        c.close();
                    }else{
                        // Code 3 leaves ID_note_tech null, which makes the loop below delete by
                        // ID_comp instead.
                        cvals = new ContentValues[1];
                        cvals[0] = new ContentValues();
                        cvals[0].put("ID_comp", wertContainer.get("ID_comp").toString());
                        cvals[0].put("ID_note_tech", (String) null);
                    }

                    if(cvals.length == 0){
                        iReturn = 0;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    for(ContentValues cv : cvals){
                        args = new String[1];
                        args[0] = cv.get("ID_comp").toString();
                        // code 5 deletes note by note, as one company may have several
                        int iRowsDeleted = cv.get("ID_note_tech") == null ? mDb.delete("note", "ID_comp=?", args)
                                : mDb.delete("note", "ID_note_tech=?", new String[] {cv.get("ID_note_tech").toString()});

                        if(iRowsDeleted <= 0){
                            iReturn = -3;
                            mDb.endTransaction();
                            return iReturn;
                        }

                    }
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                    return 3;

                case 4:

                    int iRowsUpdated_clean = 0;

                    iRowsUpdated_clean = mDb.update("note",
                            wertContainer,
                            "ID_comp=?",
                            new String[] {
                                    wertContainer.get("ID_comp").toString(),
                            }
                    );

                    if(iRowsUpdated_clean <= 0){
                        iReturn = -4;
                        mDb.endTransaction();
                        return iReturn;
                    }

                    iReturn = 4;

                    break;
                default:
                    mDb.endTransaction();
                    return 0;
            }

            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return iReturn;
        } else {
            return iReturn;
        }
    }

    /**
     * Deletes every commission whose column named by field equals value; field is placed into the
     * SQL as given, value is bound as an argument. Returns 3 even when no row matched, or -5 after
     * a rollback when the delete throws; finally ends the transaction on both paths.
     */
    public Integer deleteCommissionByValue(SQLiteDatabase mDb, String field, String value)
    {
        String[]  args;
        String where;


        mDb.beginTransaction();

        try {
            args = new String[1];
            args[0] = value;
            where = field + "=?";

            mDb.delete("commission", where, args);
            mDb.setTransactionSuccessful();
        }catch (Exception e) {
            return -5;
        } finally{
            mDb.endTransaction();
        }
        return 3;
    }

    /**
     * Same scheme as deleteCommissionByValue for the invoice table: 3 whether or not rows matched,
     * -5 on an exception.
     */
    public Integer deleteInvoiceByValue(SQLiteDatabase mDb, String field, String value)
    {
        String[]  args;
        String where;


        mDb.beginTransaction();

        try {
            args = new String[1];
            args[0] = value;
            where = field + "=?";

            mDb.delete("invoice", where, args);
            mDb.setTransactionSuccessful();
        }catch (Exception e) {
            return -5;
        } finally{
            mDb.endTransaction();
        }
        return 3;
    }

    /**
     * Same scheme as deleteCommissionByValue for the document table.
     */
    public Integer deleteDocumentByValue(SQLiteDatabase mDb, String field, String value)
    {
        String[]  args;
        String where;


        mDb.beginTransaction();

        try {
            args = new String[1];
            args[0] = value;
            where = field + "=?";

            mDb.delete("document", where, args);
            mDb.setTransactionSuccessful();
        }catch (Exception e) {
            return -5;
        } finally{
            mDb.endTransaction();
        }
        return 3;
    }

    /**
     * Same scheme as deleteCommissionByValue for the notification table.
     */
    public Integer deleteNotificationByValue(SQLiteDatabase mDb, String field, String value)
    {
        String[]  args;
        String where;


        mDb.beginTransaction();

        try {
            args = new String[1];
            args[0] = value;
            where = field + "=?";

            mDb.delete("notification", where, args);
            mDb.setTransactionSuccessful();
        }catch (Exception e) {
            return -5;
        } finally{
            mDb.endTransaction();
        }
        return 3;
    }




    /**
     * Deletes one element by ID_el_tech and, when that element was found and exactly one row went,
     * the criterion row whose ID_crit_tech it held. The lookup runs before the transaction; only
     * the two deletes are inside it. Returns 3, also when no element matched, or -5 when a delete
     * throws.
     */
    public Integer deleteElementSingle(SQLiteDatabase mDb,
                                       String ID_el_tech)
    {
        Cursor c;
        int iCount;
        String sID_crit_tech = "";

        c = mDb.query("element", new String[] {"ID_el_tech", "ID_crit_tech"}, "ID_el_tech=?", new String[] {ID_el_tech}, null, null, null);
        iCount = c.getCount();

        // Any count other than one, zero included, leaves iCount at 0, so no criterion is touched.
        if (iCount==1) {

            c.moveToFirst();

            sID_crit_tech = getColumnValue(c, "ID_crit_tech");

            // only a record with exactly this key counts as found
            if(getColumnValue(c, "ID_el_tech").equals(ID_el_tech)){
                iCount = 1;
            }else{
                iCount = 0;
                sID_crit_tech = "";
            }
        }else{
            iCount = 0;
        }

        c.close();

        mDb.beginTransaction();

        try {
            String args[];

            args = new String[1];
            args[0] = ID_el_tech;

            int iDeleted = mDb.delete("element", "ID_el_tech=?", args);

            if(iCount != 0 && iDeleted == 1){
                args = new String[1];
                args[0] = sID_crit_tech;

                mDb.delete("criterion", "ID_crit_tech=?", args);
            }
            mDb.setTransactionSuccessful();
        }catch (Exception e) {
            return -5;
        } finally{
            mDb.endTransaction();
        }
        return 3;
    }

    /**
     * Mode 0 empties the client, report, list, animal group, property and commission tables and
     * deletes every client folder; any other mode empties only client. Returns -100 for a closed
     * database, -1 after a rollback on an exception, 1 on success. A rollback does not restore the
     * deleted folders.
     */
    public Integer deleteAllClient(int mode, Context context, SQLiteDatabase mDb){

        if(mDb == null || !mDb.isOpen()){
            return -100;
        }

        mDb.beginTransaction();

        try{
            mDb.delete("client", null, null);
            if(mode == 0){
                mDb.delete("report", null, null);
                mDb.delete("report_value", null, null);
                mDb.delete("list", null, null);
                mDb.delete("animal_group", null, null);
                mDb.delete("client_status", null, null);
                mDb.delete("client_prop", null, null);

                // Commission Data
                mDb.delete("commission", null, null);
                mDb.delete("criterion", null, null);
                mDb.delete("element", null, null);

                // delete all folders
                FileTools.deleteFoldersWithSubfolders(new File(MainActivity.PATH_MANDANT_ALL));
            }
        }catch (Exception e){
            mDb.endTransaction();
            return -1;
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();

        // Reached only after the commit; the client import calls this method with mode 1.
        MainActivity.handleMemVar(context, -1, "main_list_time", null, null);

        return 1;
    }

    /**
     * Returns the number of rows deleted for the category, 0 when none matched, -1 on an
     * exception; no transaction is opened.
     */
    public Integer deleteClientPropertyByCategory(SQLiteDatabase mDb, int cp_category){

        Integer iReturn = -1;
        String sWhere;
        String[] sArgs;
        sWhere = "cp_category=?";

        sArgs = new String[1];
        sArgs[0] = String.valueOf(cp_category);

        try{
            iReturn = mDb.delete("client_prop", sWhere, sArgs);
        }catch (Exception e){
            iReturn = -1;
        }
        return iReturn;
    }

    /**
     * Returns the number of property rows deleted, -1 on an exception or -100 for a closed
     * database.
     */
    public Integer deleteAllClientProperty(SQLiteDatabase mDb){

        if(mDb == null || !mDb.isOpen()){
            return -100;
        }

        Integer iReturn = -1;


        try{
            iReturn = mDb.delete("client_prop", null, null);
        }catch (Exception e){
            iReturn = -1;
        }

        return iReturn;
    }

    /**
     * Inserts or updates one client from separate fields, matched by IDCompany. Code 1 fails with
     * -2 if the client exists, code 2 with -3 if it does not, code 3 picks insert or update; other
     * codes compute the values but return 0 without writing. It parses the status string, adjusts
     * c_kind, strips HTML from names, location, phones, address and country, and counts open
     * commissions for c_hasopencomm. c_DT fills both date columns, on update too.
     */
    public Integer updateClient(Context context, int DB_Function, SQLiteDatabase mDb,
                                String IDCompany, String IDHQ, int c_kind,
                                int c_kind_sub, String c_branch_office,
                                String c_name_company, String c_name_first, String c_name_add,
                                String c_loc, String c_status,
                                String c_order_pig, String c_cNr,
                                String c_Phone1, String c_Phone2, String c_Phone3, String c_mail,
                                String c_geo_x, String c_geo_y,
                                String c_veterinary1, String c_veterinary2,
                                String c_advisor1, String c_advisor2,
                                String c_occurs_as,
                                String c_postal_code, String c_adress, String c_country, String c_vvvo,
                                String c_DT, String c_hasopencomm){

        if(mDb == null || !mDb.isOpen()){
            return -100;
        }

        Cursor cRec;

        try{
            // A query failure shows a Toast through DisplayTools and returns -1; the client import
            // calls this method from its background thread.
            cRec = mDb.query("client",
                    null,
                    "IDCompany=?",
                    new String[] {IDCompany},
                    null,
                    null,
                    null);
        }catch (Exception e){
            DisplayTools.showToastInMainThread(context, context.getString(R.string.db_error_client_1), true);
            return -1;
        }

        if(DB_Function == 1 && cRec.getCount() != 0){
            DisplayTools.showToastInMainThread(context, context.getString(R.string.db_error_client_2), true);
            cRec.close();
            return -2;
        }else if(DB_Function == 2 && cRec.getCount() == 0){
            DisplayTools.showToastInMainThread(context, context.getString(R.string.db_error_client_3), true);
            cRec.close();
            return -3;
        }else if(DB_Function == 3){
            // insert or update, depending on whether the client exists
            if(cRec.getCount() == 0){
                DB_Function = 1;
            }else{
                DB_Function = 2;
            }
        }

        String c_status_1 = "_";
        String c_status_2 = "_";
        String c_status_3 = "_";
        String c_status_4 = "_";

        // the status flags are read from positions 0, 2, 5 and 7
        if(!c_status.isEmpty()){

            // Example: c_status "x" gives X, _, _, _; "x-x--x-x" gives X four times. Any other
            // character is stored as found, and a position past the end stays "_".
            c_status_1 = "" + c_status.charAt(0);

            if(c_status_1.equalsIgnoreCase("x")){
                c_status_1 = "X";
            }

            if(c_status.length() > 2){
                c_status_2 = "" + c_status.charAt(2);

                if(c_status_2.equalsIgnoreCase("x")){
                    c_status_2 = "X";
                }

                if(c_status.length() > 5){
                    c_status_3 = "" + c_status.charAt(5);

                    if(c_status_3.equalsIgnoreCase("x")){
                        c_status_3 = "X";
                    }

                    if(c_status.length() > 7){
                        c_status_4 = "" + c_status.charAt(7);

                        if(c_status_4.equalsIgnoreCase("x")){
                            c_status_4 = "X";
                        }
                    }
                }
            }
        }

        if(DB_Function == 2){
            // on update only an "X" replaces the stored status

            cRec.moveToFirst();

            // Every non-X flag is replaced by the stored one, so an X stored earlier stays X
            // whatever the new status says.
            if(!c_status_1.equalsIgnoreCase("x")){
                c_status_1 = getColumnValue(cRec, "c_status_1");
            }

            if(!c_status_2.equalsIgnoreCase("x")){
                c_status_2 = getColumnValue(cRec, "c_status_2");
            }

            if(!c_status_3.equalsIgnoreCase("x")){
                c_status_3 = getColumnValue(cRec, "c_status_3");
            }

            if(!c_status_4.equalsIgnoreCase("x")){
                c_status_4 = getColumnValue(cRec, "c_status_4");
            }
        }

        // Example: c_kind 1 with c_occurs_as " TA " stays 1, as the value is trimmed; with "K" or
        // an empty string it becomes 2. Other c_kind values are kept.
        if(c_kind == 1){
            if(!(c_occurs_as.trim().equals("T") || c_occurs_as.trim().equals("TA") || c_occurs_as.trim().equals("V")
                    || c_occurs_as.trim().equals("FT") || c_occurs_as.trim().equals("O") || c_occurs_as.trim().equals("G"))){
                c_kind = 2;
            }
        }

        cRec.close();

        ContentValues values = new ContentValues();
        values.put("IDCompany", IDCompany);
        values.put("IDHQ", IDHQ);
        values.put("c_kind", c_kind);
        values.put("c_kind_sub", c_kind_sub);
        values.put("c_branch_office", c_branch_office);
        // Html.fromHtml turns entities and tags into plain text, for example &amp; into &; fields
        // not wrapped this way are stored as given.
        values.put("c_name_company", Html.fromHtml(c_name_company).toString());
        values.put("c_name_first", Html.fromHtml(c_name_first).toString());
        values.put("c_name_add", Html.fromHtml(c_name_add).toString());
        values.put("c_loc", Html.fromHtml(c_loc).toString());
        values.put("c_status_1", c_status_1);
        values.put("c_status_2", c_status_2);
        values.put("c_status_3", c_status_3);
        values.put("c_status_4", c_status_4);
        values.put("c_order_pig", c_order_pig);
        values.put("c_custom_no", c_cNr);
        values.put("c_Phone1", Html.fromHtml(c_Phone1).toString());
        values.put("c_Phone2", Html.fromHtml(c_Phone2).toString());
        values.put("c_Phone3", Html.fromHtml(c_Phone3).toString());
        values.put("c_mail", c_mail);
        values.put("c_geo_x", c_geo_x);
        values.put("c_geo_y", c_geo_y);
        values.put("c_vetinary1", c_veterinary1);
        values.put("c_vetinary2", c_veterinary2);
        values.put("c_advisor1", c_advisor1);
        values.put("c_advisor2", c_advisor2);
        values.put("c_occurs_as", c_occurs_as);
        values.put("c_postal_code", c_postal_code);
        values.put("c_adress", Html.fromHtml(c_adress).toString());
        values.put("c_country", Html.fromHtml(c_country).toString());
        values.put("c_vvvo", c_vvvo);
        values.put("c_DT_FirstUpdt", c_DT);
        values.put("c_DT_LastUpdt", c_DT);
        try {
            // Counts this company's commissions whose com_status is one of the four listed texts;
            // the count is stored as text, and a query error stores 0.
            Cursor rawc = mDb.rawQuery(
                    "select count(*) cnt from commission where id_comp = ? " +
                            "and com_status in ('in Bearbeitung', 'in verwerking', 'offen', 'in afwachting')",
                    new String[] {IDCompany});
            if(rawc.moveToFirst()){
                values.put("c_hasopencomm", getColumnValue(rawc, "cnt"));
            }
            rawc.close();
        }catch (Exception e){
            values.put("c_hasopencomm", 0);
        }


        switch (DB_Function){

            case 1:
                // The row gets a new UUID as its own key; IDCompany from the input is the primary
                // key, so a second insert for the same company fails.
                values.put("IDComp_tech", UUID.randomUUID().toString());

                if(mDb.insert("client", null, values) <= 0){
                    DisplayTools.showToastInMainThread(context, context.getString(R.string.db_error_client_4), true);
                    return -4;
                }
                return 1;

            case 2:
                if(mDb.update("client", values, "IDCompany=?", new String[] {IDCompany}) <= 0){
                    DisplayTools.showToastInMainThread(context, context.getString(R.string.db_error_client_5), true);
                    return -5;
                }
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Code 1 inserts, giving -2 if IDReport, IDCompany and rep_kind already exist; 2 updates that
     * triple, -3 if absent; 3 updates by IDRep_tech, -8 if nothing changed; 4 inserts or updates
     * by the triple. The container must hold the keys the code queries on, or the lookup throws
     * and -1 is returned. Other codes return 0 without writing.
     */
    public Integer updateReport(Context context, int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer){
        if(mDb == null || !mDb.isOpen()){
            return -100;
        }

        Cursor c;

        try{
            if(DB_Function == 3){
                c = mDb.query("report", null, "IDRep_tech=?", new String[] {wertContainer.get("IDRep_tech").toString()}, null, null, null);
            } else {
                c = mDb.query("report", null, "IDReport=? and IDCompany=? and rep_kind=?",
                        new String[] {wertContainer.get("IDReport").toString(), wertContainer.get("IDCompany").toString(), wertContainer.get("rep_kind").toString()}, null, null, null);
            }
        }catch (Exception e){
            Toast.makeText(context, context.getString(R.string.db_error_report_1), Toast.LENGTH_LONG).show();
            return -1;
        }

        String dt_first;
        String dt_act;

        dt_act = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);

        // 4: insert or update, depending on whether the report exists
        if(DB_Function == 4){

            if(c.getCount() == 0){
                DB_Function = 1;
            }else{
                DB_Function = 2;
            }

        }

        if(DB_Function == 1){
            if(c.getCount() == 0){
                dt_first = dt_act;
            }else{
                Toast.makeText(context, context.getString(R.string.db_error_report_2), Toast.LENGTH_LONG).show();
                c.close();
                return -2;
            }
        } else if(DB_Function == 2){
            if(c.getCount() == 0){
                Toast.makeText(context, context.getString(R.string.db_error_report_3), Toast.LENGTH_LONG).show();
                c.close();
                return -3;
            }else{

                if(c.moveToFirst()){
                    // Only inserts write rep_DT_FirstUpdt, so on update the stored date stays
                    // unless the container carries one.
                    dt_first = getColumnValue(c, "rep_DT_FirstUpdt");
                } else {
                    dt_first = dt_act;
                }
            }
        } else {
            dt_first = dt_act;
        }

        c.close();

        wertContainer.put("rep_DT_LastUpdt", dt_act);

        int iRowsAffected = 0;

        switch (DB_Function){
            case 1:

                // No IDRep_tech is generated here, so the caller must supply it; it is the
                // not-null primary key.
                wertContainer.put("rep_DT_FirstUpdt", dt_first);

                if(mDb.insert("report", null, wertContainer) <= 0){
                    Toast.makeText(context, context.getString(R.string.db_error_report_4), Toast.LENGTH_LONG).show();
                    return -4;
                }
                return 1;

            case 2:
                iRowsAffected = mDb.update("report", wertContainer,
                        "IDReport=? and IDCompany=? and rep_kind=?",
                        new String[] {wertContainer.get("IDReport").toString(), wertContainer.get("IDCompany").toString(), wertContainer.get("rep_kind").toString()});

                if(iRowsAffected <= 0){
                    Toast.makeText(context, context.getString(R.string.db_error_report_5), Toast.LENGTH_LONG).show();
                    return -5;
                }
                return 2;

            case 3:
                String key = "IDRep_tech";
                Object oVal = wertContainer.get(key);

                // Code 3 matches only IDRep_tech, so the container may change IDReport, IDCompany
                // and rep_kind of that report.
                if(oVal == null || mDb.update("report", wertContainer, key + "=?", new String[] {oVal.toString()}) <= 0){
                    Toast.makeText(context, context.getString(R.string.db_error_report_8), Toast.LENGTH_LONG).show();
                    return -8;
                }
                return 3;
        }

        return 0;
    }

    /**
     * Code 1 inserts one value row with a new IDRep_v_tech; code 2 writes the container to every
     * value row of the IDReport, IDCompany and rep_kind triple. Both date columns are set to now
     * on every call, so an update also resets rep_v_DT_FirstUpdt. Other codes return 0 without
     * writing.
     */
    public Integer updateReportValue(Context context, int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer){
        if(mDb == null || !mDb.isOpen()){
            return -100;
        }

        String dt_act;

        dt_act = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);

        int iRowsAffected;

        wertContainer.put("rep_v_DT_LastUpdt", dt_act);
        wertContainer.put("rep_v_DT_FirstUpdt", dt_act);

        switch (DB_Function){
            case 1:
                wertContainer.put("IDRep_v_tech", UUID.randomUUID().toString());

                if(mDb.insert("report_value", null, wertContainer) <= 0){
                    Toast.makeText(context, context.getString(R.string.db_error_rep_val_4), Toast.LENGTH_LONG).show();
                    return -4;
                }
                return 1;

            case 2:

                iRowsAffected = mDb.update("report_value", wertContainer,
                        "IDReport=? and IDCompany=? and rep_kind=?",
                        new String[] {wertContainer.get("IDReport").toString(), wertContainer.get("IDCompany").toString(), wertContainer.get("rep_kind").toString()});

                if(iRowsAffected <= 0){
                    Toast.makeText(context, context.getString(R.string.db_error_rep_val_5), Toast.LENGTH_LONG).show();
                    return -5;
                }
                return 2;
        }

        return 0;
    }

    /**
     * Checks that the report exists, giving -3 and a Toast if not, then deletes its value rows and
     * the report in one transaction. Returns 3, -1 if the lookup throws, -5 after a rollback.
     */
    public Integer deleteReportByIDReptech(Context context, SQLiteDatabase mDb, String IDRep_tech){
        if(mDb == null || !mDb.isOpen()){
            return -100;
        }

        Cursor c;

        try{
            c = mDb.query("report", null, "IDRep_tech=?", new String[] {IDRep_tech}, null, null, null);
        }catch (Exception e){
            Toast.makeText(context, context.getString(R.string.db_error_report_6), Toast.LENGTH_LONG).show();
            return -1;
        }

        if(c.getCount() == 0){
            Toast.makeText(context, context.getString(R.string.db_error_report_7), Toast.LENGTH_LONG).show();
            c.close();
            return -3;
        }

        c.close();

        mDb.beginTransaction();

        try{
            int iRowsAffected = mDb.delete("report_value", "IDRep_tech=?", new String[] {IDRep_tech});

            if(iRowsAffected >= 0){
                // Value rows go first, then the report; both sit in one transaction, so a throw in
                // either rolls back both.
                mDb.delete("report", "IDRep_tech=?", new String[] {IDRep_tech});
            }

            mDb.setTransactionSuccessful();
        }catch (Exception e){
            return -5;
        }finally {
            mDb.endTransaction();
        }
        return 3;
    }

    /**
     * Returns the total rows deleted from both tables, for example 2 reports with 10 values give
     * 12, or -1 after a rollback. The database is not checked for being open here.
     */
    public Integer deleteAllReport(SQLiteDatabase mDb){
        int iRet = 0;

        mDb.beginTransaction();

        try{

            iRet += mDb.delete("report", null, null);
            iRet += mDb.delete("report_value", null, null);

            mDb.setTransactionSuccessful();
        }catch (Exception e){
            return -1;
        }finally {
            mDb.endTransaction();
        }

        return iRet;
    }


    /**
     * Starts the client import on an AsyncTask and returns at once; when aStringRows is empty or
     * db is not open nothing runs and no broadcast is sent.
     */
    public void insertAllClient(String sInstance){

        if(aStringRows == null || aStringRows.length == 0){
            return;
        }

        if(this.db == null || !this.db.isOpen()){
            return;
        }

        C_InsertAllClients ac = new C_DB_WWS1.C_InsertAllClients();
        // The first and last rows are skipped, so 5 rows give a maximum of 3, one progress step
        // per imported row.
        ac.progressMax = aStringRows.length - 2;
        ac.appInstance = sInstance;

        ac.execute();
    }

    /**
     * Unlike insertAllClient, sends bc_mainListInsertReady even when there is nothing to import,
     * so the listener hears back in every case.
     */
    public void insertAllContacts(String sInstance, Context c){

        if(aStringRows == null || aStringRows.length == 0){
            doOnPostExecute("bc_mainListInsertReady", sInstance, c);
            return;
        }

        if(this.db == null || !this.db.isOpen()){
            doOnPostExecute("bc_mainListInsertReady", sInstance, c);
            return;
        }

        C_InsertAllContacts ac = new C_DB_WWS1.C_InsertAllContacts();
        ac.progressMax = aStringRows.length - 2;
        ac.streamEvent = "bc_mainListInsertReady";
        ac.appInstance = sInstance;

        ac.execute();
    }

    /**
     * Hides the progress widgets and broadcasts the event with actualized 1, but only when
     * sInstance is the current MainActivity.appInstance, so a task started by an earlier instance
     * ends silently.
     */
    private void doOnPostExecute(String sStreamEvent, String sInstance, Context c){
        if(this.progressBar != null){
            this.progressBar.setVisibility(View.INVISIBLE);
            this.progressbarText.setVisibility(View.INVISIBLE);
        }
        if(MainActivity.appInstance.equals(sInstance)){
            Intent i = new Intent(sStreamEvent);
            i.putExtra("appInstance", sInstance);
            i.putExtra("actualized", 1);
            LocalBroadcastManager.getInstance(c).sendBroadcast(i);
        }

    }

    /**
     * Code 1 inserts with a new ID_AG_tech, code 2 updates by ID_AG; failures show a Toast and
     * return -1 or -2, other codes 0.
     */
    public Integer updateAnimalGroup(Context context, int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer) {
        if(mDb == null || !mDb.isOpen()){
            return -100;
        }

        String sActTimestamp = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);

        wertContainer.put("AG_DT_LastUpdt", sActTimestamp);

        switch (DB_Function) {
            case 1:
                wertContainer.put("ID_AG_tech", UUID.randomUUID().toString());
                wertContainer.put("AG_DT_FirstUpdt", sActTimestamp);

                if(mDb.insert("animal_group", null, wertContainer) < 1){
                    Toast.makeText(context, context.getString(R.string.db_error_animal_group_1), Toast.LENGTH_LONG).show();
                    return -1;
                }

                return 1;

            case 2:

                // ID_AG is not unique in the schema, so every group with that ID_AG receives the
                // container.
                int iRowsUpdated = mDb.update("animal_group", wertContainer, "ID_AG=?", new String[] {wertContainer.get("ID_AG").toString()});

                if(iRowsUpdated < 1){
                    Toast.makeText(context, context.getString(R.string.db_error_animal_group_2), Toast.LENGTH_LONG).show();
                    return -2;
                }

                return 2;

            default:
                return 0;
        }
    }

    /**
     * Overload taking ready ContentValues: unlike the field-list version it matches updates by
     * IDComp_tech instead of IDCompany and does no status or kind processing. Code 1 insert fails
     * with -1, code 2 update with -2; others return 0.
     */
    public Integer updateClient(Context context, int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer){
        if(mDb == null || !mDb.isOpen()){
            return -100;
        }

        String sActTimestamp = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);

        wertContainer.put("c_DT_LastUpdt", sActTimestamp);

        switch (DB_Function){

            case 1:
                wertContainer.put("IDComp_tech", UUID.randomUUID().toString());
                wertContainer.put("c_DT_FirstUpdt", sActTimestamp);

                if(mDb.insert("client", null, wertContainer) <= 0){
                    Toast.makeText(context, context.getString(R.string.db_error_client_4), Toast.LENGTH_LONG).show();
                    return -1;
                }
                return 1;

            case 2:

                // IDComp_tech must be in the container; IDCompany stays the primary key and may be
                // changed by this update.
                if(mDb.update("client", wertContainer, "IDComp_tech=?", new String[] {wertContainer.get("IDComp_tech").toString()}) <= 0){
                    Toast.makeText(context, context.getString(R.string.db_error_client_5), Toast.LENGTH_LONG).show();
                    return -2;
                }
                return 2;

            default:
                return 0;
        }

    }

    /**
     * Writes one client property in a transaction. Code 2 updates the rows matching company and
     * category, plus cp_subcategory1 for category 1, and falls back to an insert when none match;
     * code 1 always inserts. Returns 1 or 2, -1 or -2 for a failed write, 0 for other codes, -100
     * for a closed database. IDCompany, cp_category and cp_subcategory1 must be in the container,
     * as they are read before the transaction starts.
     */
    public Integer updateClientProperty(int insUpd, SQLiteDatabase aDatabase, ContentValues wertContainer){
        if(aDatabase == null || !aDatabase.isOpen()){
            return -100;
        }

        String sActTimestamp = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);
        String sIDCompany = wertContainer.get("IDCompany").toString();
        String sDel_cp_category = wertContainer.get("cp_category").toString();
        String sDel_cp_subcategory1 = wertContainer.get("cp_subcategory1").toString();

        aDatabase.beginTransaction();

        wertContainer.put("cp_DT_LastUpdt", sActTimestamp);

        String sWhere;
        String[] sArgs;

        sWhere = "IDCompany=? and cp_category=?";
        // Example: IDCompany 7, category 1, subcategory 3 match on all three values; category 0
        // matches 7 and 0 only, so an update changes every category-0 property of the company.
        sWhere += sDel_cp_category.equals("1") ? " and cp_subcategory1=?" : "";

        sArgs = sDel_cp_category.equals("1") ?
                new String[] {sIDCompany, sDel_cp_category, sDel_cp_subcategory1} :
                new String[] {sIDCompany, sDel_cp_category};

        // an update turns into an insert if no matching record exists
        if(insUpd == 2){
            Cursor c = aDatabase.query("client_prop", null, sWhere, sArgs, null, null, null);

            if(c.getCount() == 0){
                wertContainer.put("cp_DT_FirstUpdt", sActTimestamp);
                insUpd = 1;
            }
            c.close();
        }

        switch (insUpd){
            case 1:
                wertContainer.put("ID_cp", UUID.randomUUID().toString());
                wertContainer.put("cp_DT_FirstUpdt", sActTimestamp);

                if(aDatabase.insert("client_prop", null, wertContainer) <= 0){
                    // Reads the context field, not a parameter, so that field must be set before
                    // this runs.
                    Toast.makeText(this.context, context.getString(R.string.db_error_client_prop_1), Toast.LENGTH_LONG).show();
                    aDatabase.endTransaction();
                    return -1;
                }

                aDatabase.setTransactionSuccessful();
                aDatabase.endTransaction();

                return 1;

            case 2:
                int iRowsAffected = aDatabase.update("client_prop", wertContainer, sWhere, sArgs);

                if(iRowsAffected < 1){
                    Toast.makeText(context, context.getString(R.string.db_error_client_prop_2), Toast.LENGTH_LONG).show();
                    aDatabase.endTransaction();
                    return -2;
                }

                aDatabase.setTransactionSuccessful();
                aDatabase.endTransaction();
                return 2;

            default:
                aDatabase.endTransaction();
                return 0;
        }
    }

    /**
     * Code 3 deletes the row with the given ID_list_tech; 4 deletes rows matching IDCompany,
     * list_kind and IDReport; 5 the same without IDReport; any other code inserts or updates the
     * rows matching company, kind and report. Nothing is returned, so a failed write only shows a
     * Toast.
     */
    public void updateList(Context context, int DB_Function, SQLiteDatabase mDb, ContentValues wertContainer){
        if(mDb == null || !mDb.isOpen()){
            return;
        }

        if(DB_Function == 3){
            // Needs only ID_list_tech in the container; the other keys are not read for this code.
            mDb.delete("list", "ID_list_tech=?", new String[] {wertContainer.get("ID_list_tech").toString()});
            return;
        }

        String sIDCompany = wertContainer.get("IDCompany").toString();
        String sListKind = wertContainer.get("list_kind").toString();

        String sWhere = "IDCompany=? and list_kind=?";
        // Example: code 5 with company 7 and kind 2 deletes every kind-2 list row of company 7,
        // whatever its IDReport.
        sWhere += DB_Function == 5 ? "" : " and IDReport=?";

        String[] sArgs = DB_Function == 5 ?
                new String[] {sIDCompany, sListKind} :
                new String[] {sIDCompany, sListKind, wertContainer.get("IDReport").toString()};

        if(DB_Function == 4 ||
                DB_Function == 5){

            mDb.delete("list", sWhere, sArgs);
        }else{

            Cursor c = mDb.query("list", null, sWhere, sArgs, null, null, null);

            if(c == null){
                return;
            }

            String sActTimestamp = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);

            wertContainer.put("list_DT_LastUpdt", sActTimestamp);

            int iRowsUpdated;

            // With no match a new row is inserted; otherwise the container is written to every
            // matching row.
            if(c.getCount() == 0){
                //Insert

                wertContainer.put("ID_list_tech", UUID.randomUUID().toString());
                wertContainer.put("list_DT_FirstUpdt", sActTimestamp);

                if(mDb.insert("list", null, wertContainer) < 1){
                    Toast.makeText(context, context.getString(R.string.db_error_list_1), Toast.LENGTH_LONG).show();
                }
            }else{
                //Update

                iRowsUpdated = mDb.update("list", wertContainer, sWhere, sArgs);

                if(iRowsUpdated < 1){
                    Toast.makeText(context, context.getString(R.string.db_error_list_2), Toast.LENGTH_LONG).show();
                }
            }

            c.close();
        }
    }

    /**
     * Replaces all clients. It empties client (mode 1 keeps the other tables) and all of
     * client_prop, then upserts each row with updateClient code 3. Fields 0 to 15 map in order
     * from IDCompany to c_geo_y. Fields 16 to 19 map to the veterinaries and advisors, 20 sets
     * c_kind and 21 c_kind_sub. Fields 22 to 25 map to c_occurs_as, postal code, address and
     * country, and 27, where the row has it, to c_vvvo.
     */
    private class C_InsertAllClients extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Number of rows expected, set by insertAllClient before execute and used as the bar
         * maximum.
         */
        private int progressMax;
        public String appInstance;
        /**
         * Kind and sub kind of the current row, passed to updateClient.
         */
        Integer c_kind, c_kind_sub;

        /**
         * Runs on the UI thread, so the bar is reset and shown here rather than in doInBackground.
         */
        @Override
        protected void onPreExecute() {
            if(progressBar!= null && MainActivity.appInstance.equals(this.appInstance)) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(this.progressMax);
                progressbarText.setVisibility(View.VISIBLE);
            }

            super.onPreExecute();
        }

        /**
         * Clears all clients with mode 1 and all client properties, then upserts each row through
         * updateClient; onPostExecute ignores the result it returns.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean retVal = false;

            if(progressBar == null || !MainActivity.appInstance.equals(this.appInstance)){
                return retVal;
            }

            try{
                // The old data is removed before the first row is read; if a row later throws, the
                // import stops and the clients written so far remain, as each write stands alone.
                if(deleteAllClient(1, context.getApplicationContext(), db) < 0 || deleteAllClientProperty(db) < 0) {
                    return retVal;
                }

                progressStatus = 1;

                // Starts at row 1 and stops before the last row, matching progressMax.
                while (progressStatus < aStringRows.length - 1) {
                    aString = aStringRows[progressStatus].split("\\|", -1);

                    if(MainActivity.appInstance.equals(this.appInstance) && aString.length > 25) {

                        String sUpdt = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);

                        // A value of 0 in fields 16 to 19 counts as empty and is then passed to
                        // updateClient as -1.
                        if(aString[16].trim().equals("0")){
                            aString[16] = "";
                        }

                        if(aString[17].trim().equals("0")){
                            aString[17] = "";
                        }

                        if(aString[18].trim().equals("0")){
                            aString[18] = "";
                        }

                        if(aString[19].trim().equals("0")){
                            aString[19] = "";
                        }

                        // Field 20 sets c_kind: 0 gives 0, anything else 1, which updateClient may
                        // still turn into 2 depending on c_occurs_as.
                        if(aString[20].trim().equals("0")){
                            this.c_kind = 0;
                        }else{
                            this.c_kind = 1;
                        }

                        aString[21].trim();
                        this.c_kind_sub = VarTools.StrToIntIgnoreEmpty(aString[21]);

                        // Code 3 lets updateClient insert new companies and update ones already
                        // present, for example a company listed twice in the input.
                        updateClient(context.getApplicationContext(), 3, db,
                                aString[0], aString[1], this.c_kind, this.c_kind_sub,
                                aString[2], aString[3],
                                aString[4], aString[5],
                                aString[6], aString[7],
                                aString[8], aString[9],
                                aString[10], aString[11],
                                aString[12], aString[13],
                                aString[14], aString[15],
                                aString[16].trim().isEmpty() ? "-1" : aString[16],
                                aString[17].trim().isEmpty() ? "-1" : aString[17],
                                aString[18].trim().isEmpty() ? "-1" : aString[18],
                                aString[19].trim().isEmpty() ? "-1" : aString[19],
                                aString[22], aString[23], aString[24], aString[25], aString.length > 27 ? aString[27] : "",
                                sUpdt, sUpdt);

                        // One progress step per imported row; skipped rows do not advance the bar.
                        publishProgress(1);
                    }else{
                        // Rows with 25 or fewer fields, or read after the app instance changed,
                        // are written to standard output and not imported.
                        System.out.println(aStringRows[progressStatus]);
                    }

                    progressStatus++;
                }
            }catch (Exception e){
                // a failing row ends the import, and the user is told
                DisplayTools.showToastInMainThread(context, context.getString(R.string.db_error_client_1), true);
            }

            return retVal;
        }

        /**
         * Runs on the UI thread for each publishProgress call.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if(progressBar != null && MainActivity.appInstance.equals(this.appInstance)){
                progressBar.incrementProgressBy(values[0]);
            }
        }

        /**
         * The bar is hidden in any case; streamEvent_ANSPR_init goes out without the actualized
         * extra and only to the current app instance.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(progressBar != null){
                progressBar.setVisibility(View.INVISIBLE);
                progressbarText.setVisibility(View.INVISIBLE);
            }
            if(MainActivity.appInstance.equals(appInstance)) {
                Intent i = new Intent("streamEvent_ANSPR_init");
                i.putExtra("appInstance", appInstance);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }
    }

    /**
     * Replaces the category-0 client properties: deletes them, then inserts one property for each
     * row that has more than six fields and a number in field 0, storing fields 1 to 6 joined by a
     * pipe in cp_value and the row index in cp_order.
     */
    private class C_InsertAllContacts extends AsyncTask<Void, Integer, Boolean> {
        private int progressMax;
        /**
         * Broadcast action sent on completion; insertAllContacts sets it to
         * bc_mainListInsertReady.
         */
        public String streamEvent;
        public String appInstance;

        @Override
        protected void onPreExecute() {
            if(progressBar!= null && MainActivity.appInstance.equals(this.appInstance)) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(this.progressMax);
                progressbarText.setVisibility(View.VISIBLE);
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean retVal = false;

            if(progressBar == null || !MainActivity.appInstance.equals(this.appInstance)){
                return retVal;
            }

            // The old contacts are removed without a transaction, before any new row is read.
            if(deleteClientPropertyByCategory(db, 0) < 0){
                return retVal;
            }

            progressStatus = 1;

            while (progressStatus < aStringRows.length - 1) {
                aString = aStringRows[progressStatus].split("\\|", -1);

                if(aString.length > 6 && VarTools.StrToInt(aString[0]) != null){
                    for (int iaStr = 1; iaStr < aString.length; iaStr++) {
                        // Fields from index 1 on are converted from HTML to plain text; field 0 is
                        // parsed as the company number.
                        aString[iaStr] = Html.fromHtml(aString[iaStr]).toString();
                    }

                    ContentValues values = new ContentValues();

                    values.clear();
                    values.put("IDComp_tech", "");
                    values.put("IDCompany", VarTools.StrToInt(aString[0]) );
                    values.put("cp_category", 0);
                    values.put("cp_subcategory1", 0);
                    values.put("cp_subcategory2", 0);
                    // Example: the row 12|A|B|C|D|E|F gives IDCompany 12 and cp_value A|B|C|D|E|F
                    // after each part is trimmed.
                    values.put("cp_value", aString[1].trim() +"|"+aString[2].trim()+"|"+
                            aString[3].trim()+"|"+aString[4].trim()+"|"+aString[5].trim()+"|"+aString[6].trim());
                    values.put("cp_order", progressStatus);

                    // Code 1 always inserts, so every row becomes a new property, even several for
                    // one company.
                    updateClientProperty(1, db, values);

                    publishProgress(1);
                }

                progressStatus++;
            }

            return retVal;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(progressBar != null && MainActivity.appInstance.equals(this.appInstance)){
                progressBar.incrementProgressBy(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            doOnPostExecute(this.streamEvent, this.appInstance, context);
        }
    }


    /**
     * Returns the column's text, or an empty string when the cursor has no column of that name.
     */
    private String getColumnValue(Cursor cursor, String column){
        String value;
        int iIndex;

        iIndex = cursor.getColumnIndex(column);

        value = iIndex > -1 ? cursor.getString(iIndex) : "";

        return value;
    }

    /**
     * Schema version this helper creates or upgrades to.
     */
    public int getDBVersion(){
        return C_DB_WWS1.DBVersion;
    }
}
