/*
 * Shows the details of one schedule entry passed in as an intent extra. onCreate inflates the
 * layout, binds the five text views and then calls afterViews. afterViews renders the entry's
 * start time in GMT as a day number, a date string and an hour, fills in the title and
 * description, and turns on the action bar's up button. Selecting that up button closes the
 * activity.
 */
package com.obvara.omt;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import de.elnelor.model.Schedule;

import events.symposium.omt.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class ProgramEventDetailActivity extends SherlockActivity {

    /**
     * Supplied as the "schedule" intent extra; when it is null, afterViews leaves every text view
     * as the layout defines it.
     */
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

        programDay = (TextView) findViewById(R.id.program_day);
        programDate = (TextView) findViewById(R.id.program_date);
        programTitle = (TextView) findViewById(R.id.program_title);
        programHour = (TextView) findViewById(R.id.program_hour);

        programDescription = (TextView) findViewById(R.id.program_description);

        // afterViews must run after the findViewById calls above, because it writes into those
        // views.
        afterViews();
    }

    void afterViews() {

        if (schedule != null) {

            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.pogram_date_month_format));
            // Uses GMT, like the calendar below, so the date string, day and hour all describe the
            // same instant; for example, a getDateIni of 0 ms gives day "01" and hour "00:00".
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateIni = new Date(schedule.getDateIni());
            programDate.setText(sdf.format(dateIni));

            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            cal.setTime(dateIni);

            // "%02d" pads to two digits, so day 5 is shown as "05".
            programDay.setText(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
            programTitle.setText(schedule.getTitle());

            programDescription.setText(schedule.getDescription());
            programHour.setText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        }

        // Runs outside the null check, so the up button is enabled even when no schedule was
        // passed.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            // This is the up button enabled in afterViews; finishing returns to whatever screen
            // started this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
