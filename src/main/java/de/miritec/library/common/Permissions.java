package de.miritec.library.common;

/** Request codes of the runtime permission requests. */
public class Permissions {
    public static final int LOCATION_NOTIFICATIONS = 1;
    public static final int CALL_PHONE = 2;
    public static final int SEND_SMS = 9;
}
