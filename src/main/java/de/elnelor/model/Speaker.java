/*
 * Holds one speaker row linked to an event by eventId, with a name, curriculum text and a picture
 * value. Every setter copies its value into both the field and a ContentValues map keyed by column
 * name. The Cursor constructor builds the object through those setters, so the map matches the
 * row.
 */
package de.elnelor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Speaker {

    private int code;
    private String name;
    private String curriculum;
    private String picture;
    private Long id;
    private int eventId;

    private final ContentValues values = new ContentValues();


    public Speaker() {
    }

    /**
     * Each of the six named columns must be present in the cursor, since getColumnIndex returns -1
     * for a missing column.
     */
    public Speaker(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        this.setName(cursor.getString(cursor.getColumnIndex("name")));
        this.setCurriculum(cursor.getString(cursor.getColumnIndex("curriculum")));
        this.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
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

    public void setCurriculum(String curriculum) {
        this.curriculum = curriculum;
        this.values.put("curriculum", curriculum);
    }

    public String getCurriculum() {
        return curriculum;
    }

    public void setPicture(String picture) {
        this.picture = picture;
        this.values.put("picture", picture);
    }

    public String getPicture() {
        return picture;
    }

    /**
     * Returns the same map instance each time, so it also reflects later setter calls.
     */
    public ContentValues getContentValues() {
        return this.values;
    }
}
