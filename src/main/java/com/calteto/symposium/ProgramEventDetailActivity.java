/*
 * Shows the details of one program schedule entry that arrives as the "schedule" extra. The
 * entry's start time is shown as a month-style date, a two-digit day and an HH:MM time, all
 * computed in GMT, along with its title and description. The Up button closes the screen.
 */
package com.calteto.symposium;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import de.elnelor.model.Schedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class ProgramEventDetailActivity extends SherlockActivity {

	@Extra("schedule")
	Schedule schedule;

	TextView programDay;
	TextView programDate;
	TextView programTitle;
	TextView programHour;
	TextView programDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_program_event_detail);

		programDay = (TextView)findViewById(R.id.program_day);
		programDate = (TextView)findViewById(R.id.program_date);
		programTitle = (TextView)findViewById(R.id.program_title);
		programHour = (TextView)findViewById(R.id.program_hour);
		programDescription = (TextView)findViewById(R.id.program_description);

		// Runs after the views are found, because it fills them.
		afterViews();

	}

	void afterViews() {
		// Without a schedule, the text views stay empty; only the Up button is set up.
		if (schedule != null) {
			
			// The date pattern comes from a string resource. Using GMT keeps the output the same
			// whatever the device time zone.
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.pogram_date_month_format));
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			// Date(long) takes milliseconds since the epoch, so that is how getDateIni is read
			// here.
			Date dateIni = new Date(schedule.getDateIni());
			
			programDate.setText(sdf.format(dateIni));
			
			
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calendar.setTime(dateIni);
			// The day is zero-padded to two digits, so the 5th shows as "05".
			programDay.setText(String.format("%02d", calendar.get(GregorianCalendar.DAY_OF_MONTH)));
			
			programTitle.setText(schedule.getTitle());
			programDescription.setText(schedule.getDescription());

			// HOUR_OF_DAY runs from 0 to 23, so 9:05 in the evening shows as "21:05" and 9:05 in
			// the morning as "09:05".
			programHour.setText(String.format("%02d:%02d", calendar.get(GregorianCalendar.HOUR_OF_DAY), calendar.get(GregorianCalendar.MINUTE)));
		}

		ActionBar actionBar = getSupportActionBar();
		// Shows the Up arrow, which onOptionsItemSelected handles.
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Up closes this screen and returns to the one below.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
}
