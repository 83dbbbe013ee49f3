/*
 * Binds upcoming-event rows to cells that show the title and the start day and month. The row at
 * cursor position 0 shows a static map image of its lat/lng coordinates instead of the place name.
 * The map's width is the display width and its height is 30% of that width, and the marker icon is
 * chosen by screen density. Every later row hides the map and shows the place name. The map is
 * requested from the Google Static Maps API through UrlImageViewHelper, with a placeholder and a
 * one-week cache.
 */
package com.calteto.symposium.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.symposium.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NextEventsListAdapter extends CursorAdapter {

	/**
	 * Kept so bindView can reach the window manager and the display metrics.
	 */
	private Context mContext;
	private LayoutInflater layoutInflater;
	private SimpleDateFormat dayDateFormat;
	private SimpleDateFormat monthDateFormat;
	
	public NextEventsListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		
		layoutInflater = LayoutInflater.from(context);
		
		dayDateFormat = new SimpleDateFormat("dd");
		dayDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		monthDateFormat = new SimpleDateFormat("MMM ''yy");
		monthDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return (getCursor() != null)? getCursor().getCount() : 0;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		if (cursor != null) {
			
			ViewHolder holder = (ViewHolder) view.getTag();

			int titleColumn = cursor.getColumnIndex("title");
			String title = cursor.getString(titleColumn);
			holder.title.setText(title);
			
			int dateIniColumn = cursor.getColumnIndex("dateini");
			long dateIni = cursor.getLong(dateIniColumn);
			Date date = new Date(dateIni);
			holder.dateDay.setText(dayDateFormat.format(date));
			holder.dateMonth.setText(monthDateFormat.format(date).toUpperCase());
			
			int position=cursor.getPosition();
			// Both views have their visibility set in each branch because a recycled cell may last
			// have shown the first row.
			if(position > 0){
				holder.imageMap.setVisibility(View.GONE);
				holder.subtitlePlace.setVisibility(View.VISIBLE);
				
				int placeColumn = cursor.getColumnIndex("place");
				String placeName = cursor.getString(placeColumn);
				holder.subtitlePlace.setText(placeName);
			}
			else {
				holder.imageMap.setVisibility(View.VISIBLE);
				holder.subtitlePlace.setVisibility(View.GONE);
				
				int latColumn = cursor.getColumnIndex("lat");
				float lat = cursor.getFloat(latColumn);

				int lngColumn = cursor.getColumnIndex("lng");
				float lng = cursor.getFloat(lngColumn);

				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int width;
				int height;
				
	            // Display.getSize is available from API 13 (HONEYCOMB_MR2); older devices use
	            // getWidth instead.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	            	
		        	Point size = new Point();
		        	display.getSize(size);
		        	width = size.x;
		        }
		        else{
		        	
		        	width = display.getWidth();  // deprecated
		        }

				// Example: a display 720 pixels wide gives a 720x216 map request.
				height = (int) (width * 0.3F);
				
				String urlIcon = "";
				DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
				// XHIGH and XXHIGH densities get the larger marker icon; every other density gets
				// the smaller one.
				if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH || 
					metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
					
					urlIcon = "http://media.example/imgs/maps/mapicon_big.png";
			    }
				else{
					
					urlIcon = "http://media.example/imgs/maps/mapicon.png";
				}
				
				// The US English locale keeps the %d values as ASCII digits in the URL, whatever
				// the device locale.
				String url = String.format(new Locale("en", "US"),
						"http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=%dx%d&markers=icon:%s",
						width, height, urlIcon);
				// "%7C" is the URL-encoded "|" that separates the marker icon option from the
				// coordinates; for example, lat 40.4 and lng -3.7 append
				// "%7C40.4,-3.7&sensor=false".
				String markers = "%7C" + String.format("%s,%s&sensor=false", 
						String.valueOf(lat), String.valueOf(lng));
				url += markers;
				
				// map_placeholder_small is shown until the map download finishes; the map is then
				// cached for one week.
				UrlImageViewHelper.setUrlDrawable(holder.imageMap, url, 
						 R.drawable.map_placeholder_small, DateUtils.WEEK_IN_MILLIS);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = layoutInflater.inflate(R.layout.adapter_next_events, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.event_title);
		holder.dateDay = (TextView) view.findViewById(R.id.date_day);
		holder.dateMonth = (TextView) view.findViewById(R.id.date_month);
		holder.subtitlePlace = (TextView) view.findViewById(R.id.place_name);
		holder.imageMap = (ImageView) view.findViewById(R.id.map_image);
		
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Holds the views found in newView, which bindView reads back from the view's tag.
	 */
	static class ViewHolder {

		TextView title;
		TextView dateDay;
		TextView dateMonth;
		TextView subtitlePlace;
		
		ImageView imageMap;
	}

}
