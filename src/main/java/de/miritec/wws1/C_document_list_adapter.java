/*
 * Plain record for one document-list row, with package-private fields read directly by code in the
 * same package. The constructor takes artname first and idDoc last, in a different order from the
 * fields.
 */
package de.miritec.wws1;

public class C_document_list_adapter {
    String art; // bestehend (0) oder neu (1)
    String typ; // Auftrag (0) oder Report (1)
    String typlang; // Auftrag oder Report
    String date;
    String name;
    String artname;
    String bemerk;
    String idDoc;

    public C_document_list_adapter(String artname, String date, String art, String typ, String typlang, String name, String bemerk, String idDoc)
    {
        this.artname = artname;
        this.date = date;
        this.art = art;
        this.typ = typ;
        this.typlang = typlang;
        this.name = name;
        this.bemerk = bemerk;
        this.idDoc = idDoc;
    }
}
