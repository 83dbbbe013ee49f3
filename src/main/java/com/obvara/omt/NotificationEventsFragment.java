package com.obvara.omt;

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

import com.calteto.symposium.NotificationSettingsActivity_;
import com.calteto.symposium.adapters.NotificationAdapter;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.interfaces.OnPageChangeListener;
import com.calteto.symposium.interfaces.OnPageChangeNotificator;
import com.calteto.symposium.util.Utils;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obvara.omt.adapters.EventDetailPageAdapter;
import com.obvara.omt.service.SymposiumService;
import com.obvara.omt.service.SymposiumService_;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.NotificationTable;

import events.symposium.omt.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Lists the notifications of one event, or of all events when eventId is 0. A pull-down refresh
 * asks the service for new data, and the list itself is filled from the provider through a loader.
 */
@EFragment
public class NotificationEventsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnPageChangeListener {

	@FragmentArg
	int eventId;
	PullToRefreshListView mListView;
	private NotificationAdapter mAdapter;
	private boolean isGlobal;
	View emptyView;
	View loadingView;
	View settingsBar;
	TextView emptyText;
	ProgressBar progressBar;
	TextView barTextView;

	/**
	 * Receives the result of the service run started in refreshData. Any non-success status shows
	 * an error dialog. Whatever the status, the loading indicators are hidden and the real empty
	 * view is restored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusValue = intent.getIntExtra("broadcast_status", Status.UNKNOWN.getCode());
			Status status = Status.fromInt(statusValue);
			if (status != Status.SUCCESS) {
				Utils.showErrorDialog(status, getActivity());
			}
			mListView.setEmptyView(emptyView);
			loadingView.setVisibility(View.GONE);
			mListView.onRefreshComplete();
			progressBar.setVisibility(View.GONE);
			barTextView.setVisibility(View.GONE);
		}
	};
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshData();

		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notification_events, container, false);
		emptyView = v.findViewById(R.id.empty_view);
		mListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		emptyText = (TextView) v.findViewById(R.id.empty_text);
		settingsBar = v.findViewById(R.id.settings_bar);
		loadingView = v.findViewById(R.id.loading_view);
		progressBar = (ProgressBar) v.findViewById(R.id.bar_progressbar);
		barTextView = (TextView) v.findViewById(R.id.bar_text);
		v.findViewById(R.id.notification_settings).setOnClickListener(clickListener);
		return v;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.notification_settings) {
				NotificationSettingsActivity_.intent(getActivity()).start();
			}

		}
	};

	void afterViews() {
		// eventId 0 is the global mode. It shows the settings bar, and the loader then selects
		// partner_id > 0 instead of a single event.
		isGlobal = (eventId == 0);
		emptyText.setText(R.string.notifications_event_empty_text);
		mListView.setEmptyView(emptyView);
		setHasOptionsMenu(true);
		if (eventId == 0) {
			settingsBar.setVisibility(View.VISIBLE);
		} else {
			settingsBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// afterViews sets the empty view first, and refreshData then replaces it with the loading
		// view until the service answers.
		afterViews();
		refreshData();
		mAdapter = new NotificationAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnItemClickListener(itemClickListener);
		// Loader id 0 is the only loader in this fragment.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Results broadcast while the fragment is stopped are not delivered here, but the loader
		// still updates the list from the provider.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("broadcast_notifications"));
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
		// Restores the empty view and the refresh indicators so a refresh still pending at stop
		// does not leave them in place.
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

	private void refreshData() {
		progressBar.setVisibility(View.VISIBLE);
		barTextView.setVisibility(View.VISIBLE);
		launchNotificationService(getActivity().getApplicationContext(), eventId);

		if (mListView != null) {
			// While loading, the list's empty slot shows loadingView instead of the empty message.
			mListView.setEmptyView(loadingView);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the service with type 5 for the given event, where 0 means all events. The result
	 * arrives on "broadcast_notifications".
	 */
	public static void launchNotificationService(Context context, int eventId) {
		Intent serviceIntent = SymposiumService_.intent(context).get();
		serviceIntent.putExtra("type", SymposiumService.QUERY_NOTIFICATIONS);
		serviceIntent.putExtra("event_id", eventId);
		serviceIntent.putExtra("action", "broadcast_notifications");
		context.startService(serviceIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == R.id.notifications_settings) {
			NotificationSettingsActivity_.intent(getActivity()).start();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		StringBuilder selectionQueryBuilder = new StringBuilder();
		String selection;
		if (isGlobal) {
			selection = "partner_id > ?";
		} else {
			selection = "event_id = ?";
		}
		selectionQueryBuilder.append(selection);
		// Global mode uses "0" as the partner_id threshold. Rows are sorted newest first by
		// delivery_date.
		String[] selectionArgs = new String[]{isGlobal ? "0" : String.valueOf(eventId)};
		return new CursorLoader(getActivity(), Provider.NOTIFICATIONS_CONTENT_URI, NotificationTable.ALL_COLUMNS, selectionQueryBuilder.toString(), selectionArgs, "delivery_date DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (mAdapter != null) {
			// swapCursor leaves closing the old cursor to the loader.
			mAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mAdapter != null) {
			mAdapter.swapCursor(null);
		}
	}

	@Override
	public void onPageChanged(int index) {
		// Viewing the notifications page (3) marks this event's notifications as read, or all
		// notifications when eventId is 0.
		if (index == EventDetailPageAdapter.ADAPTER_NOTIFICATIONS_INDEX) {
			com.calteto.symposium.database.DatabaseHelper.getInstance().markAllNotificationAsRead(getActivity().getApplicationContext(), getActivity().getContentResolver(), eventId);
		}
	}

}
