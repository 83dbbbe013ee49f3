/*
 * Binds notification rows to list cells showing the title, the body and the delivery time, using a
 * ViewHolder that newView stores as the view's tag. The delivery time is read from delivery_date
 * as epoch milliseconds and formatted with the pattern in the notifications_date_format string
 * resource.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationAdapter extends CursorAdapter {

	private LayoutInflater layoutInflater;
	
	private SimpleDateFormat dateFormat;
	
	public NotificationAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		
		layoutInflater = LayoutInflater.from(context);
		// The pattern comes from resources, and no time zone is set, so the device's default zone
		// is used.
		dateFormat = new SimpleDateFormat(context.getString(R.string.notifications_date_format));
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

			int titleColumn = cursor.getColumnIndex("title");
			String title = cursor.getString(titleColumn);
			holder.title.setText(title);
			
			int bodyColumn = cursor.getColumnIndex("body");
			String body = cursor.getString(bodyColumn);
			holder.body.setText(body);

			int deliveryDateColumn = cursor.getColumnIndex("delivery_date");
			long milis = cursor.getLong(deliveryDateColumn);
			Date deliveryDate = new Date(milis);
			holder.date.setText(dateFormat.format(deliveryDate));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = layoutInflater.inflate(R.layout.adapter_notification_events, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.notification_title);
		holder.body = (TextView) view.findViewById(R.id.notification_body);
		holder.date = (TextView) view.findViewById(R.id.notification_date);
		
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Holds the three text views found once in newView.
	 */
	static class ViewHolder {
		
		TextView title;
		TextView body;
		TextView date;
	}
}
