/*
 * Edits notification preferences through two switches, with Done and Discard buttons placed in a
 * custom action bar. The switches are filled from UserPrefs when the screen opens. Done writes the
 * general switch to the preferences and sends the event switch to SymposiumService. It then
 * restarts push registration and closes the screen. Discard closes without saving anything.
 */
package com.calteto.symposium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.service.SymposiumService;
import com.calteto.symposium.service.SymposiumService_;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.jraf.android.backport.switchwidget.Switch;

@EActivity
public class NotificationSettingsActivity extends SherlockActivity{

	@Pref
	UserPrefs_ mPrefs;
	Switch enableGeneralNotifications;
	Switch enableEventNotifications;
		
	TextView tosLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	    
		// The theme is set before super.onCreate so that it applies to the layout inflated below.
		setTheme(R.style.AppBaseTheme);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notification_settings);
		
		enableGeneralNotifications = (Switch) findViewById(R.id.enable_general_notifications);
		enableGeneralNotifications.setOnClickListener(checkClickListener);
		enableEventNotifications = (Switch) findViewById(R.id.enable_event_notifications);
		enableEventNotifications.setOnClickListener(checkClickListener);
		
		
		tosLink = (TextView) findViewById(R.id.tos_link);
		// The string resource holds markup, which Html.fromHtml turns into styled text such as an
		// underline.
		tosLink.setText(Html.fromHtml(getResources().getString(R.string.link_underline_tos)));
		tosLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the link opens the terms screen on top of this one.
				startActivity(new Intent(NotificationSettingsActivity.this, TOSActivity.class));
			}
		});
		
		
		afterViews();
	}

	/**
	 * Runs at the end of onCreate, after the switches have been looked up, because it reads and
	 * sets their state.
	 */
	void afterViews(){

		// Get the view for a custom Actionbar
		LayoutInflater li = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the action bar's themed context, so the buttons match the action bar's
		// style.
		View customActionBarView = li.inflate(R.layout.actionbar_custom_view_done_discard, null);

		// Set listeners for Custom View Buttons
		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the general switch is saved to preferences here; the event switch is passed
				// to the service below.
				mPrefs.globalNotificationsEnabled().put(enableGeneralNotifications.isChecked());
				
				// The event switch's state goes to the service under the "notification_global"
				// extra.
				launchEnableNotificationsService(enableEventNotifications.isChecked());
				
				SymposiumService.launchRegisterPushQuery(getApplicationContext(), true);
				
				// Closes the screen right after starting the requests; it does not wait for their
				// results.
				finish();
			}
		});
		customActionBarView.findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same with the discard button
				finish();
			}
		});

		// Show the custom action bar view and hide the normal Home icon and
		// title.
		ActionBar actionBar = getSupportActionBar();
		// The first argument turns on only the custom view. The mask also names home and title, so
		// both of those are turned off.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		
		
		// Switches start from the stored values. Changes are kept only if Done is pressed.
		enableGeneralNotifications.setChecked(mPrefs.globalNotificationsEnabled().get());
		enableEventNotifications.setChecked(mPrefs.eventNotificationsEnabled().get());
	}
	
	
	/**
	 * Starts the notification-settings request, with the enabled flag carried in
	 * "notification_global".
	 */
	private void launchEnableNotificationsService(boolean enabled){

		Intent intent = SymposiumService_.intent(this).get();
		intent.putExtra("type", SymposiumService.QUERY_NOTIFICATIONS_SETTINGS);
		intent.putExtra("notification_global", enabled);
		this.startService(intent);
	}
	
	View.OnClickListener checkClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			
			}
		}
	};
	
	View.OnClickListener linkClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(NotificationSettingsActivity.this, TOSActivity.class));
		}
	};	
}
