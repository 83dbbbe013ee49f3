/*
 * Models an event with its time range, coordinates, place and links, usable both as a database row
 * and as a Parcelable passed between Android components. Values come in from a Cursor, from a
 * Parcel or from direct setter calls. Each of these paths goes through the setters, which copy
 * each value into the shared ContentValues map under its column name. writeToParcel and the Parcel
 * constructor must handle the eleven fields in the same order and with the same types, because a
 * Parcel is read back by position. The map and all fields except inscription_url are protected, so
 * subclasses can add their own columns to the same map.
 */
package de.elnelor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {

    protected Long id;
    protected long dateini;
    protected int code;
    protected long dateend;
    protected String title;
    protected float lat, lng;
    protected String place;
    protected String website;
    protected String description;
    private String inscription_url;

    /**
     * Holds the column values set so far. Subclasses put their own keys into this same instance,
     * so one map carries both base and subclass columns.
     */
    protected final ContentValues values = new ContentValues();

    public Event() {

    }

    /**
     * Requires all eleven named columns in the cursor's projection, since getColumnIndex returns
     * -1 for a missing column.
     */
    public Event(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setDateIni(cursor.getLong(cursor.getColumnIndex("dateini")));
        this.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        this.setDateEnd(cursor.getLong(cursor.getColumnIndex("dateend")));
        this.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        this.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
        this.setLng(cursor.getFloat(cursor.getColumnIndex("lng")));
        this.setPlace(cursor.getString(cursor.getColumnIndex("place")));
        this.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        this.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        this.setInscription_url(cursor.getString(cursor.getColumnIndex("inscription_url")));
    }


    public void setId(Long id) {
        this.id = id;
        this.values.put("_id", id);
    }

    public Long getId() {
        return id;
    }

    public void setDateIni(long dateini) {
        this.dateini = dateini;
        this.values.put("dateini", dateini);
    }

    public long getDateIni() {
        return dateini;
    }

    public void setCode(int code) {
        this.code = code;
        this.values.put("code", code);
    }

    public int getCode() {
        return code;
    }

    public void setDateEnd(long dateend) {
        this.dateend = dateend;
        this.values.put("dateend", dateend);
    }

    public long getDateEnd() {
        return dateend;
    }

    public void setTitle(String title) {
        this.title = title;
        this.values.put("title", title);
    }

    public String getTitle() {
        return title;
    }

    public void setLat(float lat) {
        this.lat = lat;
        this.values.put("lat", lat);
    }

    public float getLat() {
        return lat;
    }

    public void setLng(float lng) {
        this.lng = lng;
        this.values.put("lng", lng);
    }

    public float getLng() {
        return lng;
    }

    public void setPlace(String place) {
        this.place = place;
        this.values.put("place", place);
    }

    public String getPlace() {
        return place;
    }

    public void setWebsite(String website) {
        this.website = website;
        this.values.put("website", website);
    }

    public String getWebsite() {
        return website;
    }

    public void setDescription(String description) {
        this.description = description;
        this.values.put("description", description);
    }

    public String getDescription() {
        return description;
    }

    public void setInscription_url(String inscription_url) {
        this.inscription_url = inscription_url;
        this.values.put("inscription_url", inscription_url);
    }

    public String getInscription_url() {
        return inscription_url;
    }

    public ContentValues getContentValues() {
        return this.values;
    }

    /**
     * Reads in exactly the order writeToParcel writes: long, long, int, long, string, float,
     * float, then four strings. Reordering either side shifts every later value.
     */
    protected Event(Parcel in) {

        this.setId(in.readLong());
        this.setDateIni(in.readLong());
        this.setCode(in.readInt());
        this.setDateEnd(in.readLong());
        this.setTitle(in.readString());
        this.setLat(in.readFloat());
        this.setLng(in.readFloat());
        this.setPlace(in.readString());
        this.setWebsite(in.readString());
        this.setDescription(in.readString());
        this.setInscription_url(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeLong unboxes id, so id must be non-null before an Event is parcelled. The string fields
     * may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(dateini);
        dest.writeInt(code);
        dest.writeLong(dateend);
        dest.writeString(title);
        dest.writeFloat(lat);
        dest.writeFloat(lng);
        dest.writeString(place);
        dest.writeString(website);
        dest.writeString(description);
        dest.writeString(inscription_url);
    }

    /**
     * Lets Android rebuild Event objects from a Parcel. newArray only allocates an empty array of
     * the requested size.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
