package de.miritec.wws1;

public class C_report_middle_adapter {
    String date;
    String date_sort;
    String text;
    String subText;
    String name;
    String fileName; // Name der PDF Datei
    String checkType;    // Zuordnung ob Report "animal" oder "com_more" Pruefung
    /**
     * A count held as a String.
     */
    String com_pdf_anz;     // Anzahl offene Berichte eines Auftrages
    String ID_com;          // ID des Reportmaster zum Finden des Tierberichtes
    String subText1;        // Service incl. Zusatztexte
    Integer status;
    /**
     * The constructor always sets hq from a boolean, so it is only null if never constructed
     * through it.
     */
    Boolean hq = null;

    /**
     * The parameter file fills fileName. status and hq are boxed from primitives.
     */
    public C_report_middle_adapter(String date, String date_sort, String text, String subText, String name, int status, String file, boolean hq, String checkType, String ID_com, String com_pdf_anz, String subText1)
    {
        this.date = date;
        this.date_sort = date_sort;
        this.text = text;
        this.subText = subText;
        this.name = name;
        this.status = status;
        this.fileName = file; // Name der PDF Datei
        this.hq = hq;
        this.checkType = checkType;
        this.ID_com = ID_com;
        this.com_pdf_anz = com_pdf_anz;
        this.subText1 = subText1;
    }
}
