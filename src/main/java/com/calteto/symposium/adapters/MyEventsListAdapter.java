/*
 * Binds the rows of the user's events to list cells that show the title, the start day and month,
 * the place, a QR image loaded from a URL, and a start-to-end period. The is_past column splits
 * rows into a past section and an upcoming section. For each section the adapter remembers the
 * lowest cursor position bound so far, and only that row shows the section header. These
 * remembered positions are shared by all bindView calls and are reset whenever the cursor is
 * swapped. newView builds the ViewHolder that bindView later reads back from the view's tag.
 */
package com.calteto.symposium.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.symposium.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyEventsListAdapter extends CursorAdapter {

	/**
	 * Lowest position bound so far whose row is past, or -1 before one has been bound; that row
	 * carries the past-events header.
	 */
	private int pastHeaderIndex = -1;
	/**
	 * Lowest position bound so far whose row is upcoming, or -1 before one has been bound; that
	 * row carries the next-events header.
	 */
	private int nextHeaderIndex = -1;

	private LayoutInflater layoutInflater;
	private SimpleDateFormat dayDateFormat;
	private SimpleDateFormat monthDateFormat;
	private SimpleDateFormat periodFormat;
	
	public MyEventsListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		
		layoutInflater = LayoutInflater.from(context);
		
		// All three formats use GMT, so the stored millis are shown without the device's time zone
		// offset.
		dayDateFormat = new SimpleDateFormat("dd");
		dayDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		monthDateFormat = new SimpleDateFormat("MMM ''yy");
		monthDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		periodFormat = new SimpleDateFormat("dd/MM/yyyy");
		periodFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * A new cursor may start its sections at other rows, so the learned indexes are dropped.
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		pastHeaderIndex = -1;
		nextHeaderIndex = -1;
		return super.swapCursor(newCursor);
	}

	@Override
	public int getCount() {
		// With no cursor the list is empty instead of failing.
		return (getCursor() != null)? getCursor().getCount() : 0;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		if (cursor != null) {
			
			ViewHolder holder = (ViewHolder) view.getTag();

			int isPastColumn = cursor.getColumnIndex("is_past");
			int isPast = cursor.getInt(isPastColumn);
			// Any value other than 1 is treated as upcoming.
			boolean eventIsPast = (isPast == 1)? true : false;

			// If both sections claim the same position, both indexes are cleared and learned again
			// starting with this bind.
			if (pastHeaderIndex == nextHeaderIndex && pastHeaderIndex > -1) {
				
				pastHeaderIndex = -1;
				nextHeaderIndex = -1;
			}
			
			if (eventIsPast) {
				
				// Example: position 5 is bound first as a past row, so pastHeaderIndex is 5.
				// Scrolling up then binds past position 2, which lowers the index to 2 and shows
				// the header on that row. When position 5 is bound again, it falls to the inner
				// else and hides its header.
				if (pastHeaderIndex == -1 || pastHeaderIndex > cursor.getPosition()) {
					
					pastHeaderIndex = cursor.getPosition();
					
					holder.header.setText(R.string.my_events_past_events);
					holder.header.setVisibility(View.VISIBLE);
				}
				else {
					
					// Rebinding the row that already holds the header must show the header again,
					// because a recycled view may have had it hidden.
					if (pastHeaderIndex == cursor.getPosition()) {
						
						holder.header.setText(R.string.my_events_past_events);
						holder.header.setVisibility(View.VISIBLE);
					}
					else {
						
						// Recycled views may still show a header from an earlier row, so the
						// header is hidden explicitly here.
						holder.header.setVisibility(View.GONE);
					}
				}
			}
			else {

				if (nextHeaderIndex == -1 || nextHeaderIndex > cursor.getPosition()) {

					nextHeaderIndex = cursor.getPosition();
					
					holder.header.setText(R.string.my_events_next_events);
					holder.header.setVisibility(View.VISIBLE);
				}
				else {
					
					if (nextHeaderIndex == cursor.getPosition()) {

						holder.header.setText(R.string.my_events_next_events);
						holder.header.setVisibility(View.VISIBLE);
						
					}
					else {

						holder.header.setVisibility(View.GONE);
					}
				}
			}
			
			int titleColumn = cursor.getColumnIndex("title");
			String title = cursor.getString(titleColumn);
			holder.title.setText(title);
			
			int dateIniColumn = cursor.getColumnIndex("dateini");
			long iniMilis = cursor.getLong(dateIniColumn);
			Date dateIni = new Date(iniMilis);
			holder.dateDay.setText(dayDateFormat.format(dateIni));
			// The "MMM ''yy" pattern gives the month abbreviation, a literal apostrophe and a
			// two-digit year, and the result is then uppercased.
			holder.dateMonth.setText(monthDateFormat.format(dateIni).toUpperCase());

			int placeColumn = cursor.getColumnIndex("place");
			String placeName = cursor.getString(placeColumn);
			holder.subtitlePlace.setText(placeName);

			int qrImgColumn = cursor.getColumnIndex("qr_img");
			String qrUrl = cursor.getString(qrImgColumn);
			
			// A resource of 0 means no placeholder is shown; the downloaded image is cached for
			// one week.
			UrlImageViewHelper.setUrlDrawable(
				holder.qrImage, qrUrl, 0, DateUtils.WEEK_IN_MILLIS);
			
			int dateEndColumn = cursor.getColumnIndex("dateend");
			long endMilis = cursor.getLong(dateEndColumn);
			Date dateEnd = new Date(endMilis);
			// Shows both ends in GMT as "dd/MM/yyyy - dd/MM/yyyy".
			holder.period.setText(
					String.format("%s - %s", 
					periodFormat.format(dateIni), periodFormat.format(dateEnd)) );
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = layoutInflater.inflate(R.layout.adapter_my_events, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.header = (TextView) view.findViewById(R.id.section_header);
		holder.title = (TextView) view.findViewById(R.id.event_title);
		holder.period = (TextView) view.findViewById(R.id.event_period);
		holder.dateDay = (TextView) view.findViewById(R.id.date_day);
		holder.dateMonth = (TextView) view.findViewById(R.id.date_month);
		holder.subtitlePlace = (TextView) view.findViewById(R.id.place_name);
		holder.qrImage = (ImageView) view.findViewById(R.id.qr_image);
		
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Holds the cell's views, looked up once in newView and stored as the view's tag, so bindView
	 * needs no repeated findViewById calls.
	 */
	static class ViewHolder {

		TextView header;
		TextView title;
		TextView period;
		TextView dateDay;
		TextView dateMonth;
		TextView subtitlePlace;
		
		ImageView qrImage;
	}

}
