/*
 * Holds one sponsor row tied to an event by eventId, with name, picture, description and link
 * values. Setters write each value to its field and into a ContentValues map under the matching
 * column name. The Cursor constructor reads seven columns through those setters, so the map holds
 * them all, while the no-argument constructor leaves it empty.
 */
package de.elnelor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Sponsor {

    private int code;
    private String name;
    private String picture;
    private String description;
    private Long id;
    private String link;
    private int eventId;

    /**
     * A key appears only once its setter has run, so a partly set Sponsor gives a map with just
     * those columns.
     */
    private final ContentValues values = new ContentValues();

    public Sponsor() {
    }

    public Sponsor(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        this.setName(cursor.getString(cursor.getColumnIndex("name")));
        this.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        this.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        this.setLink(cursor.getString(cursor.getColumnIndex("link")));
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
     * A null id is stored as a null value under _id rather than being left out of the map.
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

    public void setName(String name) {
        this.name = name;
        this.values.put("name", name);
    }

    public String getName() {
        return name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
        this.values.put("picture", picture);
    }

    public String getPicture() {
        return picture;
    }

    public void setDescription(String description) {
        this.description = description;
        this.values.put("description", description);
    }

    public String getDescription() {
        return description;
    }

    public void setLink(String link) {
        this.link = link;
        this.values.put("link", link);
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it or through later setters
     * are shared.
     */
    public ContentValues getContentValues() {
        return this.values;
    }
}
