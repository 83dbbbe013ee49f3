/*
 * Lists the speakers of the event selected by the hosting activity. onCreateView binds the list
 * and its empty view. onActivityCreated reads the selected event through OnSelectedEvent, creates
 * an adapter with no cursor and starts loader 0. The loader queries the speaker provider for that
 * event's rows sorted by name. Each finished load is swapped into the adapter, and a reset clears
 * it.
 */
package com.obvara.omt;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.SpeakerTable;
import de.elnelor.model.Event;

import events.symposium.omt.R;

import org.androidannotations.annotations.EFragment;

@EFragment
public class SpeakersEventFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SpeakersListAdapter mAdapter;

    /**
     * When it is null, onCreateLoader returns no loader, so the list keeps showing the empty view.
     */
    private Event selectedEvent;

    ListView listView;

    View emptyView;
    TextView emptyText;

    public SpeakersEventFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_speakers_event, container, false);

        listView = (ListView)rootView.findViewById(R.id.list);

        emptyView = rootView.findViewById(R.id.empty_view);
        emptyText = (TextView)rootView.findViewById(R.id.empty_text);

        return rootView;
    }

    void afterViews() {

        // Throws ClassCastException if the hosting activity does not implement OnSelectedEvent.
        selectedEvent = ((OnSelectedEvent)getActivity()).getSelectedEvent();

        emptyText.setText(R.string.speakers_empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        afterViews();

        // Starts without a cursor; onLoadFinished supplies one.
        mAdapter = new SpeakersListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, false);

        listView.setAdapter(mAdapter);
        // Shown whenever the adapter has no rows, including before the first load finishes.
        listView.setEmptyView(emptyView);
        // Must follow afterViews so that selectedEvent is set before onCreateLoader runs.
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        if (selectedEvent != null) {

            // The event code is bound as an argument to the placeholder rather than written into
            // the selection string.
            String selection = "eventid = ?";

            String[] selectionArgs = {String.valueOf(selectedEvent.getCode())};

            loader = new CursorLoader(getActivity(), Provider.SPEAKER_CONTENT_URI, // Table to query
                    SpeakerTable.ALL_COLUMNS,     // Projection to return
                    selection, selectionArgs,
                    "name ASC"             // Default sort order
            );
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The cursor goes to the adapter as delivered, already in name order, with no section pass
        // as in the program list.
        mAdapter.swapCursor(cursor);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Releases the adapter's hold on the cursor the loader is discarding.
        mAdapter.swapCursor(null);
    }

}
