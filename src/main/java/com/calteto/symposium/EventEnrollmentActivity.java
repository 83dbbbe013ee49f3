package com.calteto.symposium;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.symposium.tools.Log;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.elnelor.model.MyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class EventEnrollmentActivity extends SherlockActivity {
	
	@Extra
	MyEvent event;

	@Pref
	UserPrefs_ mUserPrefs;

	TextView title;
	TextView period;
	TextView place;
	ImageView qrImage;
	TextView username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_event_enrollment);
		
		title = (TextView) findViewById(R.id.enrollment_title);
		period = (TextView) findViewById(R.id.enrollment_period);
		place = (TextView) findViewById(R.id.enrollment_place);
		qrImage = (ImageView) findViewById(R.id.enrollment_qr);
		username = (TextView) findViewById(R.id.enrollment_username);

		afterViews();
	}

	/**
	 * Fields are filled only when the event extra is present; the Up button is enabled regardless.
	 */
	void afterViews(){
		if (event != null) {
			title.setText(event.getTitle());
			Date eventDateIni = new Date(event.getDateIni());
			Date eventDateEnd = new Date(event.getDateEnd());
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// Dates are formatted in GMT, so the day shown does not shift with the device time
			// zone.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			period.setText(String.format("%s - %s", sdf.format(eventDateIni),
					sdf.format(eventDateEnd)));
			place.setText(event.getPlace());
			// The name comes from the stored user preferences, not from the event.
			username.setText(mUserPrefs.fullName().get());
			String qrUrl = event.getQr_img();
			Log.d("QR: " +qrUrl);
			// Cache the QR image for one week
			UrlImageViewHelper.setUrlDrawable(qrImage,
					qrUrl, 0, DateUtils.WEEK_IN_MILLIS);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes this activity, returning to whatever screen opened it.
		case android.R.id.home:
			finish();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
