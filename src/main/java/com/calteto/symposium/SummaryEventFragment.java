/*
 * Builds the summary page of the selected event: title, start day, description, a static map of
 * the venue, a schedule block, sponsor logos, enrollment and website links and a share action.
 * afterViews fills everything that comes straight from the event object and decides how the enroll
 * link appears. Two loaders share one set of callbacks, told apart by id, and fetch the event's
 * extra dates and its sponsors; each result rebuilds its block from scratch. The event read once
 * from the host activity is shared by the loaders, the click listener and the share intent, so
 * afterViews must run before the loaders start.
 */
package com.calteto.symposium;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteto.symposium.interfaces.OnSelectedEvent;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.torvenor.iframework.intents.IntentsUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.DateTable;
import de.elnelor.database.tables.SponsorTable;
import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.androidannotations.annotations.EFragment;

@EFragment
public class SummaryEventFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids, checked in onCreateLoader and onLoadFinished to tell the date query from the
     * sponsor query.
     */
    private static final int DATE_LOADER_ID = 1;
    private static final int SPONSORS_LOADER_ID = 2;

    TextView eventTitle;
    TextView dateDay;
    TextView dateMonth;
    TextView overviewContent;
    /**
     * Filled by fillDateBlock, as sponsorsLayout is by fillSponsorsBlock; both are emptied before
     * each refill.
     */
    LinearLayout scheduleLayout;
    ImageView mapImage;
    TextView enrollTextView;
    LinearLayout sponsorsLayout;

    TextView mapAddress;

    /**
     * Set once in afterViews; read by the loaders, the share intent and the click listeners.
     */
    private Event selectedEvent;

    /**
     * dayDateFormat is shared by afterViews and fillDateView for the two-digit day; in
     * monthDateFormat the two single quotes print a literal apostrophe before the two-digit year.
     */
    private SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd");
    private SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM ''yy");

    {
        // GMT, like the schedule rows and the event lists.
        dayDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        monthDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_summary_event, container, false);

        dateDay = (TextView) rootView.findViewById(R.id.date_day);
        dateMonth = (TextView) rootView.findViewById(R.id.date_month);
        eventTitle = (TextView) rootView.findViewById(R.id.event_title);
        overviewContent = (TextView) rootView.findViewById(R.id.overview_content);
        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.date_schedule_layout);
        mapImage = (ImageView) rootView.findViewById(R.id.map_image);
        sponsorsLayout = (LinearLayout) rootView.findViewById(R.id.sponsors_layout);
        mapAddress = (TextView) rootView.findViewById(R.id.map_address);

        enrollTextView = (TextView) rootView.findViewById(R.id.enroll);
        // One listener serves the enroll, web and map views and tells them apart by view id.
        enrollTextView.setOnClickListener(clickListener);
        rootView.findViewById(R.id.web).setOnClickListener(clickListener);

        mapImage.setOnClickListener(clickListener);


        return rootView;
    }

    void afterViews() {

        // Set the selected event
        selectedEvent = ((OnSelectedEvent) getActivity()).getSelectedEvent();
        // Everything inside depends on the event; without one these views keep their layout
        // defaults.
        if (null != selectedEvent) {
            eventTitle.setText(selectedEvent.getTitle());
            final Date date = new Date(selectedEvent.getDateIni());
            dateDay.setText(dayDateFormat.format(date));
            dateMonth.setText(monthDateFormat.format(date).toUpperCase());
            overviewContent.setText(selectedEvent.getDescription());
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            // Screen width in pixels: Display.getSize from Honeycomb MR2 on, the older getWidth
            // before it.
            int width;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);

                // Return Point Dimension.
                width = point.x;
            } else
                width = display.getWidth();

            // The map keeps a 5:3 shape, so a 1080 px wide screen asks for a 1080x648 image.
            int height = (int) (0.6f * width);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Low-density screens get the small pin icon and all others the big one.
            final String pinUrl = metrics.densityDpi == DisplayMetrics.DENSITY_LOW ? "http://assets.example/imgs/maps/mapicon.png" : "http://assets.example/imgs/maps/mapicon_big.png";
            // The US English locale keeps the width and height digits ASCII in the query string.
            String mapUrl = String.format(
                    new Locale("en", "US"),
                    "http://maps.googleapis.com/maps/api/staticmap?" +
                            "zoom=16" +
                            "&size=%dx%d" +
                            "&markers=icon:%s",
                    width, height, pinUrl);

            // %7C is a URL-encoded vertical bar that separates the marker icon from the marker
            // position; String.valueOf formats the coordinates without regard to locale.
            mapUrl += "%7C" + String.format("%s,%s&sensor=false", String.valueOf(selectedEvent.getLat()), String.valueOf(selectedEvent.getLng()));
            // Loads the map asynchronously, showing map_placeholder until it arrives and keeping
            // the downloaded image cached for a week.
            UrlImageViewHelper.setUrlDrawable(mapImage, mapUrl, R.drawable.map_placeholder, DateUtils.WEEK_IN_MILLIS);

            mapAddress.setText(selectedEvent.getPlace());

        }

        // For the user's own events the action bar title and enroll label change; otherwise the
        // enroll link is hidden when there is no event or no inscription URL.
        if (((OnSelectedEvent) getActivity()).isMyEvent()) {
            getSherlockActivity().getSupportActionBar().setTitle(R.string.event_detail_my_event_title);
            enrollTextView.setText(R.string.event_detail_summary_enrollment);
        }else if (selectedEvent == null || selectedEvent.getInscription_url()==null || "".equals(selectedEvent.getInscription_url())) {
            enrollTextView.setVisibility(View.GONE);
        }
        // Without this call onCreateOptionsMenu is never invoked and the share item does not
        // appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before both initLoader calls because onCreateLoader reads selectedEvent, and
        // initLoader calls it at once for a new loader.
        afterViews();

        getLoaderManager().initLoader(DATE_LOADER_ID, null, this);
        getLoaderManager().initLoader(SPONSORS_LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.activity_share_tweet, menu);

        MenuItem actionItem = menu.findItem(R.id.menu_share);
        //Get the ActionProvider.
        ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
        //Set shareIntent to the ActionProvider.
        actionProvider.setShareIntent(createShareIntent());

    }

    /**
     * Reads selectedEvent without a null check, so it expects an event to be selected; the text is
     * the title, a dash, the website and then the two string resources.
     */
    private Intent createShareIntent() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s - %s %s %s", selectedEvent.getTitle(), selectedEvent.getWebsite(), getString(R.string.event_detail_share_via), getString(R.string.partner_name)));

        return intent;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an unknown id or when no event is selected.
        Loader<Cursor> loader = null;

        switch (id) {
            case DATE_LOADER_ID:
                // Create the cursor loader to get the data
                if (selectedEvent != null) {
                    String[] selectionArgs = {String.valueOf(selectedEvent.getCode())};
                    String selection = "eventid = ?";
                    // Extra dates come ordered by date, so fillDateBlock adds them in time order.
                    String sortOrder = "date ASC";
                    loader = new CursorLoader(getActivity(), Provider.DATE_CONTENT_URI, DateTable.ALL_COLUMNS, selection, selectionArgs, sortOrder);
                }
                break;
            case SPONSORS_LOADER_ID:
                // Create the cursor loader to get the data
                if (selectedEvent != null) {
                    String[] selectionArgs = {String.valueOf(selectedEvent.getCode())};
                    String selection = "eventid = ?";
                    // With no sort order the sponsors appear in whatever order the provider
                    // returns them.
                    loader = new CursorLoader(getActivity(), Provider.SPONSOR_CONTENT_URI, SponsorTable.ALL_COLUMNS, selection, selectionArgs, null);
                }
                break;

            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Dispatches on the loader id because both loaders deliver their results here.
        if (loader != null) {
            switch (loader.getId()) {
                case DATE_LOADER_ID:
                    fillDateBlock(data);
                    break;
                case SPONSORS_LOADER_ID:
                    fillSponsorsBlock(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Nothing to release: both fill methods copy cursor values into views and keep no reference to
     * the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Rebuilds the schedule block as the event start, then each extra date row, then the event
     * end. Only the date loader leads here, and that loader is created only when selectedEvent is
     * set, so the direct event reads below have an event to use.
     */
    private void fillDateBlock(Cursor cursor) {
        // Add dates
        final SimpleDateFormat hourSdf = new SimpleDateFormat("HH:mm");
        hourSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        final SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");
        monthSdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        final LayoutInflater inflater = getLayoutInflater(getArguments());

        // Clears the previous rows so a reload does not add them twice.
        scheduleLayout.removeAllViews();
        //First date is the start of the event, added from Event
        View view = fillDateView(inflater, hourSdf, monthSdf, getString(R.string.event_detail_summary_date_ini_title), selectedEvent.getDateIni());
        scheduleLayout.addView(view);

        // A null cursor still yields the start and end rows.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                long milis = cursor.getLong(cursor.getColumnIndex("date"));
                view = fillDateView(inflater, hourSdf, monthSdf, title, milis);
                scheduleLayout.addView(view);
                cursor.moveToNext();
            }
        }

        //Last date is the end of the event, added from Event
        view = fillDateView(inflater, hourSdf, monthSdf, getString(R.string.event_detail_summary_date_end_title), selectedEvent.getDateEnd());
        scheduleLayout.addView(view);
    }

    /**
     * Fills one inflated schedule row with a title and the month, hour and day of milis, all in
     * GMT.
     */
    private View fillDateView(final LayoutInflater inflater, final SimpleDateFormat hourSdf, final SimpleDateFormat monthSdf, final String title, final long milis) {

        final Date date = new Date(milis);
        // Inflating with no parent drops the XML root's layout params, so they are set explicitly
        // to fill the width.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_event_detail_date, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleDate = (TextView) view.findViewById(R.id.date_schedule_title);
        titleDate.setText(title);

        TextView monthTextView = (TextView) view.findViewById(R.id.date_schedule_month);
        monthTextView.setText(monthSdf.format(date).toUpperCase());

        TextView hourTextView = (TextView) view.findViewById(R.id.date_schedule_hour);
        // HH gives 24-hour time, for example 14:05.
        hourTextView.setText(hourSdf.format(date));

        TextView dayTextView = (TextView) view.findViewById(R.id.date_schedule_day);
        dayTextView.setText(dayDateFormat.format(date));

        return view;
    }

    private void fillSponsorsBlock(Cursor cursor) {
        // Cleared first so a reload does not append a second copy of the sponsors.
        sponsorsLayout.removeAllViews();
        if (cursor != null) {
            cursor.moveToFirst();

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // Makes one clickable ImageView per sponsor row and stores the link as its view tag,
            // where sponsorClickListener reads it.
            while (!cursor.isAfterLast()) {
                String url = cursor.getString(cursor.getColumnIndex("picture"));
                String link = cursor.getString(cursor.getColumnIndex("link"));
                ImageView image = new ImageView(getActivity());
                image.setTag(link);
                // Converts 8 dp of bottom spacing to pixels; with density 2.0 this gives 16 px.
                image.setPadding(0, 0, 0, (int) (metrics.density * 8)); //TODO set this in dimens.xml
                image.setClickable(true);
                image.setOnClickListener(sponsorClickListener);
                sponsorsLayout.addView(image);
                // Shows no placeholder (0) while each logo downloads, and caches the images for a
                // week.
                UrlImageViewHelper.setUrlDrawable(image, url, 0, DateUtils.WEEK_IN_MILLIS);
                cursor.moveToNext();
            }
        }
    }


    //********************* Click Listeners *********************************

    /**
     * Listener for click actions
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.web:
                    // The website link does nothing when the event or its website is missing.
                    if (selectedEvent != null && selectedEvent.getWebsite() != null) {
                        IntentsUtil.gotoUrlIntent(getActivity(), selectedEvent.getWebsite());
                    }
                    break;
                case R.id.map_image:
                    //Google Maps
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%.06f,%.06f", selectedEvent.getLat(), selectedEvent.getLng())));
                    getActivity().startActivity(intent);
                    break;
                case R.id.enroll:
                    // Open the enrollment
                    if (((OnSelectedEvent) getActivity()).isMyEvent()) {
                        MyEvent myEvent = ((OnSelectedEvent) getActivity()).getSelectedMyEvent();
                        EventEnrollmentActivity_.intent(getActivity()).event(myEvent).start();

                    } else {
                        if (selectedEvent.getInscription_url() != null)
                            IntentsUtil.gotoUrlIntent(getActivity(), selectedEvent.getInscription_url());
                        break;
                    }
                default:
                    break;
            }

        }
    };


    /**
     * Listener for sponsor clicks
     */
    View.OnClickListener sponsorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the link that fillSponsorsBlock stored for this logo.
            String link = (String) v.getTag();
            IntentsUtil.gotoUrlIntent(getActivity(), link);
        }
    };

}
