/*
 * Lists people from a cursor using one cell layout for both speakers and attendees. bindView
 * always shows the name column. When the adapter is built with isAttendee false, bindView also
 * shows the curriculum as a subtitle and loads the picture URL into the avatar, with a placeholder
 * and a one-week cache. In attendee mode the subtitle and avatar are not touched.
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

public class SpeakersListAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	
	/**
	 * Fixed at construction; it decides whether a row binds only the name or the name, subtitle
	 * and avatar.
	 */
	private boolean attendee;
	
	public SpeakersListAdapter(Context context, Cursor cursor, int flags, boolean isAttendee) {
		super(context, cursor, flags);
		
		inflater = LayoutInflater.from(context);
		
		attendee = isAttendee;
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

			int nameColumn = cursor.getColumnIndex("name");
			String username = cursor.getString(nameColumn);
			holder.usernameText.setText(username);
			
			// The mode cannot change after construction, so in attendee mode these views keep
			// whatever the inflated layout gave them.
			if (!attendee) {

				int curriculumColumn = cursor.getColumnIndex("curriculum");
				String curriculum = cursor.getString(curriculumColumn);
				holder.subtitleText.setText(curriculum);

				int pictureColumn = cursor.getColumnIndex("picture");
				String picture = cursor.getString(pictureColumn);
				
				// user_placeholder is shown until the picture loads.
				UrlImageViewHelper.setUrlDrawable(holder.avatarImageView, picture, 
						R.drawable.user_placeholder, DateUtils.WEEK_IN_MILLIS);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.adapter_speakers_cell, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.usernameText = (TextView) view.findViewById(R.id.user_name);
		holder.subtitleText = (TextView) view.findViewById(R.id.user_subtitle);
		holder.avatarImageView = (ImageView) view.findViewById(R.id.user_avatar);
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Holds the three views found once in newView and read back from the tag in bindView.
	 */
	class ViewHolder {

		TextView usernameText;
		TextView subtitleText;
		ImageView avatarImageView;
	}

}
