/*
 * Models a notification linked to an event and a partner by integer ids, with a delivery
 * timestamp, a title, a body and a new flag. Setters keep each value in a field and mirror it into
 * a ContentValues map under its column name. Both the Cursor and the Parcel constructor fill the
 * object through those setters. The Parcel layout written by writeToParcel and read back by the
 * Parcel constructor is positional, so the two must keep the same order and types.
 */
package de.elnelor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Notification implements Parcelable {

    private Long id;
    private int code;
    private int event_id;
    private int partner_id;
    private long delivery_date;
    private String title;
    private String body;
    private boolean isnew;

    /**
     * Receives a key on every setter call, so a Notification built from a cursor or a parcel
     * carries all eight columns.
     */
    private final ContentValues values = new ContentValues();

    public Notification() {
    }

    public Notification(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        this.setEvent_id(cursor.getInt(cursor.getColumnIndex("event_id")));
        this.setPartner_id(cursor.getInt(cursor.getColumnIndex("partner_id")));
        this.setDelivery_date(cursor.getLong(cursor.getColumnIndex("delivery_date")));
        this.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        this.setBody(cursor.getString(cursor.getColumnIndex("body")));
        // A NULL isnew column gives false without calling getInt. Any non-zero value gives true.
        this.setIsNew(
                !cursor.isNull(cursor.getColumnIndex("isnew")) &&
                        cursor.getInt(cursor.getColumnIndex("isnew")) != 0);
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

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
        this.values.put("event_id", event_id);
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setPartner_id(int partner_id) {
        this.partner_id = partner_id;
        this.values.put("partner_id", partner_id);
    }

    public int getPartner_id() {
        return partner_id;
    }

    public void setDelivery_date(long delivery_date) {
        this.delivery_date = delivery_date;
        this.values.put("delivery_date", delivery_date);
    }

    public long getDelivery_date() {
        return delivery_date;
    }

    public void setTitle(String title) {
        this.title = title;
        this.values.put("title", title);
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
        this.values.put("body", body);
    }

    public String getBody() {
        return body;
    }

    public void setIsNew(boolean isnew) {
        this.isnew = isnew;
        this.values.put("isnew", isnew);
    }

    public boolean getIsNew() {
        return isnew;
    }

    public ContentValues getContentValues() {
        return this.values;
    }

    /**
     * The order is long, int, int, int, long, string, string, byte. The flag comes back true for
     * any non-zero byte.
     */
    protected Notification(Parcel in) {
        this.setId(in.readLong());
        this.setCode(in.readInt());
        this.setEvent_id(in.readInt());
        this.setPartner_id(in.readInt());
        this.setDelivery_date(in.readLong());
        this.setTitle(in.readString());
        this.setBody(in.readString());
        this.setIsNew(in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeLong unboxes id, so id must be non-null here. isnew is written as a single byte, 1 or
     * 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(code);
        dest.writeInt(event_id);
        dest.writeInt(partner_id);
        dest.writeLong(delivery_date);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeByte((byte) (isnew ? 1 : 0));
    }

    /**
     * Used by Android to rebuild Notification objects. createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
