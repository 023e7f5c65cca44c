/*
 * Holds one report row as package-visible fields: identifiers, three date strings, text, numeric
 * status and write status with their texts, check type, HTML content and an annotation, all set
 * once by the constructor.
 */
package de.miritec.wws1;

public class C_report_pane_top_adapter {
	Integer status=null;
	String statusText=null;
	String com_CheckTyp=null;
	String com_HTML=null;
	Integer status_write=null;
	String annotation=null;

	String ID_comp;
	String ID_com;
	String ID_com_tech;
	String date;
	String dateShort;
	String date_sort;
	String text;


	public C_report_pane_top_adapter (
											String ID_comp,
											String ID_com,
											String ID_com_tech,
											String date,
											String dateShort,
											String date_sort,
											String text,

									        int status,
											String statusText,
											String com_CheckTyp,
											String com_HTML,
											int status_write,
											String annotation)
	{
		this.ID_comp = ID_comp;
		this.ID_com = ID_com;
		this.ID_com_tech = ID_com_tech;
		this.date = date;
		this.dateShort = dateShort;
		this.date_sort=date_sort;
		this.text = text;
		// The int arguments are boxed into the Integer fields, so after construction status and
		// status_write are never null despite their null defaults.
		this.status = status;
		this.statusText = statusText;
		this.com_CheckTyp = com_CheckTyp;
		this.com_HTML = com_HTML;
		this.status_write = status_write;
		this.annotation = annotation;

	}
}
