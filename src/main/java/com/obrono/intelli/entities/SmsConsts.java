/*
 * Shared constants for reading text messages: integer message-type codes and string column keys
 * for a message row.
 */
package com.obrono.intelli.entities;

public interface SmsConsts {
    /**
     * Type codes run consecutively from 0 to 6, so each value is distinct and can be compared
     * directly against a stored type.
     */
    public static final int MESSAGE_TYPE_ALL = 0;
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;
    public static final int MESSAGE_TYPE_DRAFT = 3;
    public static final int MESSAGE_TYPE_OUTBOX = 4;
    public static final int MESSAGE_TYPE_FAILED = 5;
    public static final int MESSAGE_TYPE_QUEUED = 6;


    /**
     * Column keys are matched as exact strings, so their case and underscores must stay as
     * written.
     */
    public final static String ID = "_id";
    public final static String BODY = "body";
    public final static String READ = "read";
    public final static String DATE = "date";
    public final static String ADDRESS = "address";
    public final static String PERSON = "person";
    public final static String DISPLAYNAME = "displayname";

    public final static String PROTOCOL = "protocol";
    public final static String STATUS = "status";
    public final static String TYPE = "type";
    public final static String SERVICE_CENTER = "service_center";
    public final static String THREAD_ID = "thread_id";

}
