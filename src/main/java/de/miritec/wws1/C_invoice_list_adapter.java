/*
 * Plain record for one invoice-list row. The constructor takes modul, date, kind, no, idPDF, in
 * reverse of the field order.
 */
package de.miritec.wws1;

public class C_invoice_list_adapter {
    String idPDF;
    String no;
    String kind;
    String date;
    String modul;

    public C_invoice_list_adapter(String modul, String date, String kind, String no, String idPDF)
    {
        this.modul = modul;
        this.date = date;
        this.kind = kind;
        this.no = no;
        this.idPDF = idPDF;
    }
}
