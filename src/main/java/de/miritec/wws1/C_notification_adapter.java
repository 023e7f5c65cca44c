/*
 * Record for one stored notification: its id, display date, sort date, backend send time, title
 * and message. The constructor takes date_sent before date_sort, in a different order from the
 * fields.
 */
package de.miritec.wws1;

public class C_notification_adapter {
    String ID_tech;
    String date;
    String date_sort;
    String date_sent; // wann wurde im Backend erzeugt
    String title;
    String message;

    public C_notification_adapter(String ID_tech,String date, String date_sent, String date_sort, String title, String message)
    {
        this.ID_tech = ID_tech;
        this.date = date;
        this.date_sent = date_sent;
        this.date_sort = date_sort;
        this.title = title;
        this.message = message;
    }
}
