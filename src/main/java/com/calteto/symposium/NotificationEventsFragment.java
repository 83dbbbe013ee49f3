/*
 * Lists notifications, either every notification or only those of one event, with pull-to-refresh
 * and a settings entry. An eventId of 0 selects the global mode: the settings bar is shown and the
 * query matches partner_id > 0. Any other value filters by event_id. A pull asks SymposiumService
 * to fetch notifications for eventId, and the local broadcast reply clears the progress
 * indicators. The host activity must implement OnPageChangeNotificator; when its notifications
 * page is selected, the notifications are marked as read. afterViews must run before initLoader
 * because onCreateLoader reads isGlobal.
 */
package com.calteto.symposium;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calteto.symposium.adapters.EventDetailPageAdapter;
import com.calteto.symposium.adapters.HeaderPageViewAdapter;
import com.calteto.symposium.adapters.NotificationAdapter;
import com.calteto.symposium.database.DatabaseHelper;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.interfaces.OnPageChangeListener;
import com.calteto.symposium.interfaces.OnPageChangeNotificator;
import com.calteto.symposium.service.SymposiumService;
import com.calteto.symposium.service.SymposiumService_;
import com.calteto.symposium.util.Utils;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.NotificationTable;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class NotificationEventsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		OnPageChangeListener {

	private NotificationAdapter mAdapter;

	/**
	 * Comes from the fragment arguments; 0 means the global list rather than a single event.
	 */
	@FragmentArg
	int eventId;

	/**
	 * Derived from eventId in afterViews and read by onCreateLoader to pick the query.
	 */
	private boolean isGlobal;

	PullToRefreshListView mListView;

	TextView emptyText;

	View emptyView;

	View settingsBar;

	View loadingView;

	ProgressBar progressBar;

	TextView barTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with attachToRoot false; the fragment framework adds the returned view to
		// container itself.
		View v = inflater.inflate(R.layout.fragment_notification_events, container, false);

		emptyView = v.findViewById(R.id.empty_view);
		mListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		emptyText = (TextView) v.findViewById(R.id.empty_text);
		settingsBar = v.findViewById(R.id.settings_bar);
		loadingView = v.findViewById(R.id.loading_view);
		progressBar = (ProgressBar) v.findViewById(R.id.bar_progressbar);
		barTextView = (TextView) v.findViewById(R.id.bar_text);
		// Clicks on the settings button open the notification settings screen, through
		// clickListener.
		v.findViewById(R.id.notification_settings).setOnClickListener(clickListener);

		return v;
	}

	/**
	 * Called from onActivityCreated after the views have been looked up, and before the loader is
	 * started.
	 */
	void afterViews() {

		if (eventId == 0) {
			isGlobal = true;
		}
		else {
			isGlobal = false;
		}

		emptyText.setText(R.string.notifications_event_empty_text);
		// Until a refresh begins, an empty list shows the empty-text view.
		mListView.setEmptyView(emptyView);

		// Lets onCreateOptionsMenu add the settings menu item.
		setHasOptionsMenu(true);

		// The settings bar is shown only in the global list, where eventId is 0.
		if (eventId == 0) {
			settingsBar.setVisibility(View.VISIBLE);
		}
		else {
			settingsBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must precede initLoader, because onCreateLoader depends on isGlobal, which is set here.
		afterViews();

		// Created with no cursor; the loader supplies one in onLoadFinished.
		mAdapter = new NotificationAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnItemClickListener(itemClickListener);

		// Loader id 0; the query it runs depends on isGlobal.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Receives service replies only while the fragment is started. The cast below fails with a
		// ClassCastException if the host activity does not implement OnPageChangeNotificator.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter("broadcast_notifications"));

		((OnPageChangeNotificator) getActivity()).addPageChangedListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		((OnPageChangeNotificator) getActivity()).removePageChangedListener(this);
		// A reply that arrives after the receiver is unregistered is not delivered, so the empty
		// view and the refresh indicators are restored here instead of staying in place.
		mListView.setEmptyView(emptyView);
		mListView.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
		barTextView.setVisibility(View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity_notifications_event, menu);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			int code = intent.getIntExtra("broadcast_status", Status.UNKNOWN.getCode());
			Status status = Status.fromInt(code);
			// A failed reply shows an error dialog, but the indicators below are reset in every
			// case.
			if (status != Status.SUCCESS) {
				Utils.showErrorDialog(status, getActivity());
			}

			mListView.setEmptyView(emptyView);
			loadingView.setVisibility(View.GONE);
			mListView.onRefreshComplete();

			// Hides the progress bar and text that refreshData made visible.
			progressBar.setVisibility(View.GONE);
			barTextView.setVisibility(View.GONE);

		}
	};

	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull refreshes the list for the current eventId.
			refreshData();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.notification_settings) {
				NotificationSettingsActivity_.intent(getActivity()).start();
			}

		}
	};

	/**
	 * Shows the progress bar and text, starts the service, and then switches the empty view to the
	 * loading view until the reply arrives.
	 */
	private void refreshData() {

		progressBar.setVisibility(View.VISIBLE);
		barTextView.setVisibility(View.VISIBLE);

		launchNotificationService(getActivity().getApplicationContext(), eventId);
		if (mListView != null) {
			mListView.setEmptyView(loadingView);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Static, so callers without a fragment instance can request notifications too. The reply goes
	 * out under the action "broadcast_notifications", which this fragment receives only while it
	 * is started.
	 */
	public static void launchNotificationService(Context context, int eventId) {

		Intent intent = SymposiumService_.intent(context).get();
		intent.putExtra("type", SymposiumService.QUERY_NOTIFICATIONS);
		intent.putExtra("event_id", eventId);
		intent.putExtra("action", "broadcast_notifications");

		context.startService(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.notifications_settings) {
			NotificationSettingsActivity_.intent(getActivity()).start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection;
		if (isGlobal) {
			// Global mode matches rows whose partner_id is above 0, the argument bound below.
			selection = "partner_id > ?";
		}
		else {
			selection = "event_id = ?";
		}
		// One argument for either query. For example, eventId 12 gives event_id = "12".
		String[] selectionArgs = { isGlobal ? "0" : String.valueOf(eventId) };

		// Newest notifications first, by delivery_date.
		return new CursorLoader(getActivity(), Provider.NOTIFICATIONS_CONTENT_URI, NotificationTable.ALL_COLUMNS, selection,
				selectionArgs, "delivery_date DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter may still be null if the loader delivers before onActivityCreated has
		// created it.
		if (mAdapter != null) {
			mAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mAdapter != null) {
			mAdapter.swapCursor(null);
		}
	}

	@Override
	public void onPageChanged(int page) {

		// Selecting the notifications page (2 in MainActivity, where eventId is 0; 4 in
		// EventDetailActivity) marks all notifications for this eventId as read.
		if (page == (eventId == 0 ? HeaderPageViewAdapter.NOTIFICATIONS_INDEX : EventDetailPageAdapter.ADAPTER_NOTIFICATIONS_INDEX)) {
			// Uses the application context and content resolver, and passes eventId unchanged, so
			// 0 in the global case.
			DatabaseHelper.getInstance().markAllNotificationAsRead(getActivity().getApplicationContext(), getActivity().getContentResolver(),
					eventId);
		}
	}
}
