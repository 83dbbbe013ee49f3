/*
 * Shows the schedule of the event chosen in the host activity as a list grouped under per-day
 * headers. onCreateView binds the views. onActivityCreated then reads the selected event from the
 * activity, attaches an empty adapter and starts a loader whose query is built in onCreateLoader.
 * When rows arrive, onLoadFinished works out the distinct days from their start times, hands them
 * to the adapter as sections and swaps the cursor in. Tapping a row opens the detail screen for
 * that schedule entry.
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
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.calteto.symposium.adapters.ProgramListAdapter;
import com.calteto.symposium.interfaces.OnSelectedEvent;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.ScheduleTable;
import de.elnelor.model.Event;
import de.elnelor.model.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.EFragment;

@EFragment
public class ProgramEventFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private ProgramListAdapter mAdapter;

    View emptyView;
    TextView emptyText;
    StickyListHeadersListView stickyList;

    private Event selectedEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_program_event, container, false);

        stickyList = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);

        return rootView;
    }

    /**
     * Casts the host activity to OnSelectedEvent, so the fragment must be hosted by an activity
     * implementing it; onCreateLoader copes with a null selected event.
     */
    void afterViews() {
        // Set the selected event
        selectedEvent = ((OnSelectedEvent) getActivity()).getSelectedEvent();
        emptyText.setText(R.string.program_empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before initLoader because initLoader calls onCreateLoader at once when no loader
        // with this id exists yet, and that method reads selectedEvent.
        afterViews();

        // Starts with no cursor; the adapter gets rows only in onLoadFinished.
        mAdapter = new ProgramListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        stickyList.setAdapter(mAdapter);
        stickyList.setAreHeadersSticky(false);
        stickyList.setOnItemClickListener(this);
        stickyList.setEmptyView(emptyView);

        // Initialize the loader
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // CursorAdapter.getItem returns the adapter's cursor moved to the row at position, so the
        // Schedule is built from that row.
        final Cursor c = (Cursor) mAdapter.getItem(position);
        Schedule schedule = new Schedule(c);
        ProgramEventDetailActivity_.intent(ProgramEventFragment.this.getActivity()).schedule(schedule).start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;
        // Create the cursor loader to get the data
        if (selectedEvent != null) {
            // Loads only schedule rows whose eventid equals the event code, ordered by start time
            // ascending; that order is what makes the section list built in onLoadFinished come
            // out in day order.
            String[] selectionArgs = {String.valueOf(selectedEvent.getCode())};
            String selection = "eventid = ?";
            String sortOrder = "dateini ASC";
            cursorLoader = new CursorLoader(getActivity(), Provider.SCHEDULE_CONTENT_URI, ScheduleTable.ALL_COLUMNS, selection, selectionArgs, sortOrder);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {


        if (data != null) {
            // Let's set the sections. I will get the all the dates from the cursor to check which day does the event have
            ArrayList<Long> sections = new ArrayList<Long>();

            // Walks every row once; on an empty cursor moveToFirst fails and isAfterLast is
            // already true, so sections stays empty.
            data.moveToFirst();
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Days are cut in GMT, matching the other date displays, so a row's day does not shift
            // with the device time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            while (!data.isAfterLast()) {
                long dateIni = data.getLong(data.getColumnIndex("dateini"));
                final Date date = new Date(dateIni);
                String dateString = sdf.format(date);
                try {
                    // Formatting to dd/MM/yyyy and parsing back drops the time of day, giving
                    // midnight GMT of the row's day: 90061000 ms (one day, one hour, one minute
                    // and one second past the epoch) becomes 86400000.
                    Date dayDate = sdf.parse(dateString);
                    long dayMilis = dayDate.getTime();
                    // Let's see if this day is in the sections. If it's not (we don't compare the time, only the day)
                    // let's add it
                    if (!sections.contains(dayMilis))
                        sections.add(dayMilis);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                data.moveToNext();
            }
            // Rewinds the cursor, which the loop left after the last row, before the adapter takes
            // it.
            data.moveToFirst();
            // Sections are handed over before swapCursor, which is the call that makes the adapter
            // redraw with the new rows.
            mAdapter.setSections(sections);
            mAdapter.swapCursor(data);
            mAdapter.notifyDataSetChanged();
            if (data.getCount() > 0) {
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        mAdapter.swapCursor(null);

    }
}
