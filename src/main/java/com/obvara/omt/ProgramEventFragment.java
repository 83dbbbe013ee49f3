/*
 * Lists the schedule entries of the event chosen by the hosting activity on a sticky-header list
 * grouped by day. onCreateView binds the views. onActivityCreated reads the selected event from
 * the activity, which must implement OnSelectedEvent, creates the adapter with no cursor and
 * starts loader 0. The loader queries the schedule provider for that event's rows ordered by start
 * time. onLoadFinished collects one GMT-midnight key per distinct day as sections before handing
 * the cursor to the adapter, and tapping a row opens its details.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.calteto.symposium.adapters.ProgramListAdapter;
import com.calteto.symposium.interfaces.OnSelectedEvent;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.ScheduleTable;
import de.elnelor.model.Event;
import de.elnelor.model.Schedule;

import events.symposium.omt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.EFragment;

@EFragment
public class ProgramEventFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener  {

    private ProgramListAdapter mAdapter;

    /**
     * Set in afterViews from the hosting activity; when it is null, onCreateLoader returns no
     * loader and the list keeps showing the empty view.
     */
    private Event selectedEvent;

    StickyListHeadersListView stickyList;

    View emptyView;
    TextView emptyText;

    public ProgramEventFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_program_event, container, false);

        stickyList = (StickyListHeadersListView)rootView.findViewById(R.id.list);

        emptyView = rootView.findViewById(R.id.empty_view);
        emptyText = (TextView)rootView.findViewById(R.id.empty_text);

        return rootView;
    }

    void afterViews() {

        // Throws ClassCastException if the hosting activity does not implement OnSelectedEvent.
        selectedEvent = ((OnSelectedEvent)getActivity()).getSelectedEvent();

        emptyText.setText(R.string.program_empty_view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        afterViews();

        // Starts without a cursor; onLoadFinished swaps one in.
        mAdapter = new ProgramListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        stickyList.setAdapter(mAdapter);
        stickyList.setAreHeadersSticky(false);
        stickyList.setOnItemClickListener(this);
        // The empty view shows whenever the adapter has no rows, including before the first load
        // completes.
        stickyList.setEmptyView(emptyView);
        // Must come after afterViews so that selectedEvent is already set when onCreateLoader
        // runs.
        this.getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item is the adapter's cursor moved to row position, and the Schedule is built from that
        // row.
        Cursor c = (Cursor) mAdapter.getItem(position);

        final Schedule schedule = new Schedule(c);

        // The Schedule travels as the "schedule" extra that ProgramEventDetailActivity reads.
        ProgramEventDetailActivity_.intent(getActivity()).schedule(schedule).start();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        if (selectedEvent != null) {

            // The event code is bound to the placeholder as an argument instead of being
            // concatenated into the selection string.
            String selection = "eventid = ?";

            String[] selectionArgs = {String.valueOf(selectedEvent.getCode())};

            // Ascending dateini keeps rows of the same day adjacent and puts the days in order.
            loader = new CursorLoader(getActivity(), Provider.SCHEDULE_CONTENT_URI, // Table to query
                    ScheduleTable.ALL_COLUMNS,     // Projection to return
                    selection, selectionArgs,
                    "dateini ASC"             // Default sort order
            );
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        if (cursor != null) {

            // Walks the whole cursor once to gather the section keys, then rewinds it below.
            cursor.moveToFirst();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            ArrayList<Long> sections = new ArrayList<>();

            long dateini = 0;
            String strDate;
            Date d;

            while (!cursor.isAfterLast()) {

                dateini = cursor.getLong(cursor.getColumnIndex("dateini"));

                d = new Date(dateini);
                strDate = sdf.format(d);

                try {

                    // Formatting as dd/MM/yyyy and parsing back, both in GMT, truncates the start
                    // time to midnight GMT of its day; for example, 90,000,000 ms (2 Jan 1970
                    // 01:00 GMT) becomes "02/01/1970" and then 86,400,000.
                    Date dayDate = sdf.parse(strDate);
                    long dayMilis = dayDate.getTime();
                    // The contains check keeps each day only once; because rows arrive in start
                    // order, the list ends up in ascending day order.
                    if (!sections.contains(dayMilis)) {
                        sections.add(dayMilis);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                cursor.moveToNext();
            }

            // Rewinds so the adapter receives the cursor positioned at its first row.
            cursor.moveToFirst();

            // The sections are set before the cursor is swapped in.
            mAdapter.setSections(sections);

            mAdapter.swapCursor(cursor);
            mAdapter.notifyDataSetChanged();

            if(cursor.getCount() > 0) {
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        mAdapter.swapCursor(null);
    }

}
