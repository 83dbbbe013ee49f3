/*
 * Holds one attendee row, keeping each value both in a plain field and in a ContentValues map
 * keyed by column name. Every setter writes both copies, and the Cursor constructor fills the
 * object only through those setters, so a row read from the cursor is mirrored in the map. The
 * no-argument constructor starts with an empty map.
 */
package de.elnelor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Attendee {

    private int code;
    private String name;
    private String email;
    private Long id;
    private int eventId;

    private final ContentValues values = new ContentValues();

    public Attendee() {
    }

    /**
     * Reads the cursor's current row. Each of the five named columns must be in the query's
     * projection, since getColumnIndex returns -1 for a missing column.
     */
    public Attendee(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        this.setName(cursor.getString(cursor.getColumnIndex("name")));
        this.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        this.setEventId(cursor.getInt(cursor.getColumnIndex("eventid")));

    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
        this.values.put("eventid", eventId);
    }

    public void setId(Long id) {
        this.id = id;
        this.values.put("_id", id);
    }

    public Long getId() {
        return id;
    }

    public void setCode(int code) {
        this.code = code;
        this.values.put("code", code);
    }

    public int getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
        this.values.put("name", name);
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
        this.values.put("email", email);
    }

    public String getEmail() {
        return email;
    }


    /**
     * Returns the live map, not a copy, so later setter calls also show up in a map already handed
     * out.
     */
    public ContentValues getContentValues() {
        return this.values;
    }
}
