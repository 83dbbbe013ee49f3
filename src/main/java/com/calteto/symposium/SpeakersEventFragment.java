/*
 * Lists the speakers of the event chosen in the host activity, sorted by name. onCreateView binds
 * the list and empty views. onActivityCreated reads the selected event, attaches an empty adapter
 * and starts the loader. The loader callbacks then swap the loaded cursor into and out of the
 * adapter.
 */
package com.calteto.symposium;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.symposium.adapters.SpeakersListAdapter;
import com.calteto.symposium.interfaces.OnSelectedEvent;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.SpeakerTable;
import de.elnelor.model.Event;

import org.androidannotations.annotations.EFragment;

@EFragment
public class SpeakersEventFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    View emptyView;
    TextView emptyText;

    ListView listView;

    private Event selectedEvent;
    private SpeakersListAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_speakers_event, container, false);

        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);

        return rootView;
    }

    /**
     * Requires the host activity to implement OnSelectedEvent; the empty-state text is set here so
     * it shows while nothing is loaded or no speaker matches.
     */
    void afterViews() {
        // Set the selected event
        selectedEvent = ((OnSelectedEvent) getActivity()).getSelectedEvent();
        emptyText.setText(R.string.speakers_empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come before initLoader, which calls onCreateLoader at once for a new loader, and
        // that method reads selectedEvent.
        afterViews();

        mAdapter = new SpeakersListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, false);
        listView.setAdapter(mAdapter);
        // The list shows emptyView whenever the adapter has no rows, including before the first
        // load finishes.
        listView.setEmptyView(emptyView);

        // Initialize the loader
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;
        // Create the cursor loader to get the data
        if (selectedEvent != null) {
            // Filters speaker rows by the event code; no loader is built when no event is
            // selected.
            String[] selectionArgs = new String[]{String.valueOf(selectedEvent.getCode())};
            String selection = "eventid = ?";

            String sortOrder = "name ASC";
            cursorLoader = new CursorLoader(getActivity(), Provider.SPEAKER_CONTENT_URI, SpeakerTable.ALL_COLUMNS, selection, selectionArgs, sortOrder);
        }

        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter takes the new cursor while the loader keeps ownership of it and closes it.
        mAdapter.swapCursor(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Lets go of the cursor before the loader closes it.
        mAdapter.swapCursor(null);
    }
}
