/*
 * Lists an event's program items under sticky day headers. Each row shows its title and its start
 * time as HH:mm in GMT. Consecutive rows that share a getHeaderId value are grouped; that value is
 * the start time truncated to midnight GMT. getHeaderView turns the id back into a day number and
 * a month text. getHeaderId moves the adapter's own cursor, and it returns 0 for every row until
 * setSections has received a non-null list.
 */
package com.calteto.symposium.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteto.symposium.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ProgramListAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	private LayoutInflater inflater;
	
	/**
	 * Only whether this is null is checked; while it is null, every row's header id is 0.
	 */
	private ArrayList<Long> sections;
	
	private final SimpleDateFormat sdf;
	private final SimpleDateFormat daySdf;
	
	public ProgramListAdapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		
		inflater = LayoutInflater.from(context);
		
		// The header's month text uses a pattern from resources and is formatted in GMT.
		sdf = new SimpleDateFormat(context.getString(R.string.pogram_date_month_format));
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		daySdf = new SimpleDateFormat("dd/MM/yyyy");
		daySdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public void setSections(ArrayList<Long> sections) {
		
		this.sections = sections;
	}	
	
	@Override
	public int getCount() {
		return (getCursor() != null)? getCursor().getCount() : 0;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		HeaderViewHolder holder;
		if (convertView == null) {
			
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.adapter_program_list_header, parent, false);
			holder.dayText = (TextView) convertView.findViewById(R.id.program_day);
			holder.monthText = (TextView) convertView.findViewById(R.id.program_title);
			convertView.setTag(holder);
		}
		else {
			
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		// The header id is the day's midnight in millis, so it can be turned straight back into a
		// date.
		long milis = getHeaderId(position);
		
		Date date = new Date(milis);
		
		holder.monthText.setText(sdf.format(date));

		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		// The day is zero-padded; for example, day 7 shows "07".
		holder.dayText.setText(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		
		Cursor cursor = getCursor();
		
		if (sections != null && cursor != null) {
			
			// This moves the adapter's shared cursor; an out-of-range position returns false and
			// the method returns 0.
			if (cursor.moveToPosition(position)) {
				
				int columnDateIni = cursor.getColumnIndex("dateini");
				long milis = cursor.getLong(columnDateIni);
				
				// Truncate the start time to its day so all items of a day share one header
				Date date = new Date(milis);
				// Example: a start of 14:30 GMT formats to that day's dd/MM/yyyy, which parses
				// back to 00:00 GMT of the same day.
				String dateString = daySdf.format(date);
				try {

					Date dateParsed = daySdf.parse(dateString);
					if (dateParsed != null) {

						return dateParsed.getTime();
					}
				} catch (ParseException e) {

					// A parse failure is only logged, and the method then returns 0.
					e.printStackTrace();
				}
			}
		}
		
		return 0;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		if (cursor != null) {
			
			ViewHolder holder = (ViewHolder) view.getTag();

			int titleColumn = cursor.getColumnIndex("title");
			String title = cursor.getString(titleColumn);
			holder.descriptionText.setText(title);
			
			int dateIniColumn = cursor.getColumnIndex("dateini");
			long milis = cursor.getLong(dateIniColumn);
			
			// A GMT calendar keeps the hour consistent with the GMT day headers; for example,
			// millis at 09:05 GMT show "09:05".
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calendar.setTimeInMillis(milis);
	        holder.hourText.setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), 
	    			calendar.get(Calendar.MINUTE)));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.adapter_program_list_cell, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.descriptionText = (TextView) view.findViewById(R.id.program_description);
		holder.hourText = (TextView) view.findViewById(R.id.program_hour);
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Holds the header's day and month views, so a recycled header skips findViewById.
	 */
	class HeaderViewHolder {

		TextView dayText;
		TextView monthText;
	}
	
	/**
	 * Holds a program cell's title and hour views, stored as the view's tag in newView.
	 */
	class ViewHolder {

		TextView descriptionText;
		TextView hourText;
	}

}
