/*
 * Models a schedule entry of an event, with a time range, title and description, tied to its event
 * by eventId. Setters and the Cursor constructor keep the fields and the ContentValues map in
 * step. The Parcel constructor assigns fields directly and leaves the map empty. writeToParcel and
 * the Parcel constructor use the same seven-value order.
 */
package de.elnelor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Schedule implements Parcelable {

    private int code;
    private String title;
    private String description;
    private long dateini;
    private long dateend;
    private Long id;
    private int eventId;

    /**
     * Filled only through setters, so for an object built from a Parcel it stays empty until
     * setters are called on that object.
     */
    private final ContentValues values = new ContentValues();

    public Schedule() {

    }

    /**
     * Needs _id, code, title, description, dateini, dateend and eventid in the cursor's
     * projection.
     */
    public Schedule(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        this.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        this.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        this.setDateIni(cursor.getLong(cursor.getColumnIndex("dateini")));
        this.setDateEnd(cursor.getLong(cursor.getColumnIndex("dateend")));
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


    public void setDateIni(long dateini) {
        this.dateini = dateini;
        this.values.put("dateini", dateini);
    }

    public long getDateIni() {
        return dateini;
    }


    public void setDateEnd(long dateend) {
        this.dateend = dateend;
        this.values.put("dateend", dateend);
    }

    public long getDateEnd() {
        return dateend;
    }


    public ContentValues getContentValues() {
        return this.values;
    }

    /**
     * Assigns fields directly instead of through setters, so values stays empty here. The order is
     * long, int, string, string, long, long, int.
     */
    protected Schedule(Parcel in) {

        this.id = in.readLong();
        this.code = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.dateini = in.readLong();
        this.dateend = in.readLong();
        this.eventId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeLong unboxes this.id, so an unset id cannot be written. The order must match the Parcel
     * constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.id);
        dest.writeInt(this.code);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeLong(this.dateini);
        dest.writeLong(this.dateend);
        dest.writeInt(this.eventId);

    }

    /**
     * createFromParcel returns a Schedule whose getters work but whose ContentValues map is empty.
     */
    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
