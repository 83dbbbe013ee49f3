/*
 * Holds one dated entry tied to an event by eventId, with a timestamp stored as a long, a title
 * and a description. Each setter stores the value in its field and under the matching column key
 * in a ContentValues map. The Cursor constructor goes through those setters, so the map holds
 * every column it read.
 */
package de.elnelor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Date {

    private int code;
    private long date;
    private String title;
    private String description;
    private Long id;
    private int eventId;

    /**
     * Only values set through a setter appear here, so an object built with the no-argument
     * constructor and never set gives an empty map.
     */
    private final ContentValues values = new ContentValues();

    public Date() {
    }

    public Date(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        // The date column is read as a long and stored unchanged, with no unit conversion.
        this.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        this.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        this.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        this.setEventId(cursor.getInt(cursor.getColumnIndex("eventid")));
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
        this.values.put("eventid", eventId);
    }

    /**
     * The id is boxed so it can be null, and passing null stores a null value under _id rather
     * than leaving the key out.
     */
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

    public void setDate(long date) {
        this.date = date;
        this.values.put("date", date);
    }

    public long getDate() {
        return date;
    }

    public void setTitle(String title) {
        this.title = title;
        this.values.put("title", title);
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
        this.values.put("description", description);
    }

    public String getDescription() {
        return description;
    }

    public ContentValues getContentValues() {
        return this.values;
    }
}
