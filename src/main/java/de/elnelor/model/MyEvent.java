/*
 * Extends the event model with a QR image value, a display order and a past flag, storing them in
 * the inherited ContentValues map next to the base columns. The Cursor constructor reads the base
 * columns and the three extras through setters. On the Parcel path, Event reads its fields first
 * and the extras follow, and writeToParcel writes in the same sequence. The many overrides of base
 * getters and setters only delegate to Event and add no behavior.
 */
package de.elnelor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MyEvent extends Event {

    private String qr_img;
    private int display_order;
    private boolean is_past;


    public MyEvent() {

    }

    /**
     * Runs Event's no-argument constructor implicitly and reads no inscription_url column. For
     * objects made here, that field stays null and has no key in the map.
     */
    public MyEvent(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        this.setDateIni(cursor.getLong(cursor.getColumnIndex("dateini")));
        this.setDateEnd(cursor.getLong(cursor.getColumnIndex("dateend")));
        this.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        this.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
        this.setLng(cursor.getFloat(cursor.getColumnIndex("lng")));
        this.setPlace(cursor.getString(cursor.getColumnIndex("place")));
        this.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        this.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        this.setQr_img(cursor.getString(cursor.getColumnIndex("qr_img")));
        this.setDisplay_Order(cursor.getInt(cursor.getColumnIndex("display_order")));
        // A NULL is_past column maps to false, because && skips the getInt call. Otherwise any
        // non-zero value, such as 1 or 2, gives true.
        this.setIs_past(
                !cursor.isNull(cursor.getColumnIndex("is_past")) &&
                        cursor.getInt(cursor.getColumnIndex("is_past")) != 0);
    }


    public void setId(Long id) {
        super.setId(id);
    }

    public Long getId() {
        return super.getId();
    }

    public void setCode(int code) {
        super.setCode(code);
    }

    public int getCode() {
        return super.getCode();
    }


    public void setDateIni(long dateini) {
        super.setDateIni(dateini);
    }

    public long getDateIni() {
        return super.getDateIni();
    }


    public void setDateEnd(long dateend) {
        super.setDateEnd(dateend);
    }

    public long getDateEnd() {
        return super.getDateEnd();
    }


    public void setTitle(String title) {
        super.setTitle(title);
    }

    public String getTitle() {
        return super.getTitle();
    }


    public void setLat(float lat) {
        super.setLat(lat);
    }

    public float getLat() {
        return super.getLat();
    }


    public void setLng(float lng) {
        super.setLng(lng);
    }

    public float getLng() {
        return super.getLng();
    }


    public void setPlace(String place) {
        super.setPlace(place);
    }

    public String getPlace() {
        return super.getPlace();
    }


    public void setWebsite(String website) {
        super.setWebsite(website);
    }

    public String getWebsite() {
        return super.getWebsite();
    }


    public void setDescription(String description) {
        super.setDescription(description);
    }

    public String getDescription() {
        return super.getDescription();
    }


    public void setQr_img(String qr_img) {
        this.qr_img = qr_img;
        this.values.put("qr_img", qr_img);
    }

    public String getQr_img() {
        return this.qr_img;
    }


    public void setDisplay_Order(int order) {
        this.display_order = order;
        this.values.put("display_order", order);
    }

    public int getDisplay_Order() {
        return this.display_order;
    }


    public void setIs_past(boolean is_past) {
        this.is_past = is_past;
        this.values.put("is_past", is_past);
    }

    public boolean getIs_past() {
        return this.is_past;
    }


    /**
     * Returns the inherited map, which holds both the Event columns and qr_img, display_order and
     * is_past.
     */
    @Override
    public ContentValues getContentValues() {
        return this.values;
    }

    /**
     * super(in) must come first because Event's fields sit at the front of the parcel. The three
     * extras follow as string, int and int.
     */
    protected MyEvent(Parcel in) {
        super(in);
        this.setQr_img(in.readString());
        this.setDisplay_Order(in.readInt());
        this.setIs_past(in.readInt() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the Event fields first and then the extras, mirroring the Parcel constructor. is_past
     * is written as int 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(qr_img);
        dest.writeInt(display_order);
        dest.writeInt(is_past ? 1 : 0);
    }

    /**
     * Declared separately from Event.CREATOR so that createFromParcel runs the MyEvent Parcel
     * constructor and reads the three extra fields.
     */
    public static final Parcelable.Creator<MyEvent> CREATOR = new Parcelable.Creator<MyEvent>() {
        public MyEvent createFromParcel(Parcel in) {
            return new MyEvent(in);
        }

        public MyEvent[] newArray(int size) {
            return new MyEvent[size];
        }
    };
}
