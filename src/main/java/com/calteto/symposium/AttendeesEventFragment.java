package com.calteto.symposium;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.symposium.adapters.SpeakersListAdapter;
import com.calteto.symposium.interfaces.OnSelectedEvent;
import com.actionbarsherlock.app.SherlockFragment;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.AttendeeTable;
import de.elnelor.model.MyEvent;

import org.androidannotations.annotations.EFragment;

/**
 * Lists the attendees of the event selected in the host activity, ordered by name. The host
 * activity must implement OnSelectedEvent.
 */
@EFragment
public class AttendeesEventFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	ListView listView;
	View emptyView;
	TextView emptyText;
	private SpeakersListAdapter mAdapter;
	private MyEvent selectedEvent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_speakers_event, container,
				false);
		listView = (ListView) v.findViewById(R.id.list);
		emptyView = v.findViewById(R.id.empty_view);
		emptyText = (TextView) v.findViewById(R.id.empty_text);
		return v;
	}

	/**
	 * This must run before the loader starts, because onCreateLoader reads selectedEvent.
	 */
	void afterViews() {
		selectedEvent = ((OnSelectedEvent) getActivity()).getSelectedMyEvent();
		emptyText.setText(R.string.attendees_empty_view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		afterViews();

		// The adapter starts with no cursor. Rows arrive through onLoadFinished.
		mAdapter = new SpeakersListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, true);
		listView.setAdapter(mAdapter);
		// The empty view shows whenever the adapter has no rows, including before the first load
		// finishes.
		listView.setEmptyView(emptyView);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		CursorLoader cursorLoader = null;
		// With no selected event, no loader is built and null is returned.
		if (selectedEvent != null) {
			final String selection = "eventid = ?";
			// The event code is bound as a selection argument rather than concatenated into the
			// query.
			final String[] selectionArgs = { String.valueOf(selectedEvent
					.getCode()) };
			cursorLoader = new CursorLoader(getActivity(),
					Provider.ATTENDEE_CONTENT_URI,
					AttendeeTable.ALL_COLUMNS, selection, selectionArgs,
					"name ASC");
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		mAdapter.swapCursor(cursor);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Drop the cursor so the adapter stops reading it once the loader releases it.
		mAdapter.swapCursor(null);
	}

}
