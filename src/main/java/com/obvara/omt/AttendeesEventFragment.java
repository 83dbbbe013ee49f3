/*
 * Shows the attendees of the event chosen by the hosting activity, read from the content provider
 * through a cursor loader. onCreateView inflates the layout and keeps its list, empty view and
 * empty text; onActivityCreated then reads the selected event, builds an adapter with no cursor
 * and starts loader 0. The loader's cursor is swapped into the adapter when loading finishes and
 * removed when the loader resets.
 */
package com.obvara.omt;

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

import events.symposium.omt.R;

import org.androidannotations.annotations.EFragment;

@EFragment
public class AttendeesEventFragment extends SherlockFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private SpeakersListAdapter mAdapter;

    private MyEvent selectedEvent;

    ListView listView;

    View emptyView;

    TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speakers_event,
                container, false);
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        return view;
    }

    /**
     * Must run after onCreateView because it writes to emptyText, and the host activity must
     * implement OnSelectedEvent or the cast throws ClassCastException.
     */
    void afterViews() {
        selectedEvent = ((OnSelectedEvent) getActivity()).getSelectedMyEvent();
        emptyText.setText(R.string.attendees_empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterViews();

        // The adapter starts without a cursor; rows arrive only through onLoadFinished.
        mAdapter = new SpeakersListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, true);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(emptyView);
        // initLoader reuses an existing loader with id 0 if there is one, otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // With no selected event no loader is built and null is returned.
        if (selectedEvent != null) {
            String selection = "eventid = ?";
            // The event code is bound as an argument, so code 42 gives {"42"} and selects
            // attendees whose eventid is 42, ordered by name ascending.
            String[] selectionArgs = {String.valueOf(selectedEvent.getCode())};
            cursorLoader = new CursorLoader(getActivity(),
                    Provider.ATTENDEE_CONTENT_URI, AttendeeTable.ALL_COLUMNS,
                    selection, selectionArgs,
                    "name ASC");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so the reset cursor is no longer read.
        mAdapter.swapCursor(null);
    }
}
