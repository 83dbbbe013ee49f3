/*
 * Shows the summary screen for the event that the hosting activity selects, which must implement
 * OnSelectedEvent. onCreateView inflates and binds the views, then onActivityCreated fills the
 * header, map and enroll button and starts two cursor loaders keyed by the event code.
 * onLoadFinished sends the schedule cursor and the sponsor cursor to their blocks. Taps on enroll
 * for the user's own event may open a confirmation dialog and a QR reader first. The result comes
 * back through onActivityResult, which records the scan in preferences and then opens the
 * enrollment screen.
 */
package com.obvara.omt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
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

import com.calteto.symposium.EventEnrollmentActivity_;
import com.calteto.symposium.ReadQRActivity;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.interfaces.OnSelectedEvent;
import com.actionbarsherlock.app.ActionBar;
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

import events.symposium.omt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class SummaryEventFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Request code for the QR reader started from the dialog; onActivityResult acts only on this
     * code.
     */
    public static final int READ_QR_REQUEST_CODE = 1;
    private static final int DATE_LOADER_ID = 1;
    private static final int SPONSORS_LOADER_ID = 2;
    /**
     * Directions URL built with Locale.ENGLISH so both coordinates keep a dot separator and six
     * decimals: 19.4326 becomes "19.432600".
     */
    private static final String MAP_URL = "http://maps.google.com/maps?daddr=%.06f,%.06f";
    /**
     * Static map template: zoom 16, the image size in pixels from afterViews, and a marker icon
     * URL; the location is appended after it.
     */
    private static final String BASE_MAP_URL = "http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=%dx%d&markers=icon:%s";
    private static final String LOCATION_MAP_URL = "%s,%s&sensor=false";
    private static final String PIN_URL_SMALL = "http://cdn.example/20170509/location_icon_small.png";
    private static final String PIN_URL_NORMAL = "http://cdn.example/20170509/location_icon_big.png";
    /**
     * Selection shared by both loaders; its single argument is the selected event's code as a
     * string.
     */
    private static final String EVENT_ID_FILTER = "eventid = ?";
    /**
     * Bound in onCreateView, so they are null until that has run.
     */
    TextView dateDay, dateMonth, eventTitle, overviewContent, mapAddress, enrollTextView;
    LinearLayout scheduleLayout, sponsorsLayout;
    ImageView mapImage;
    /**
     * Taken from the activity in afterViews; null when nothing is selected, and the loaders then
     * create nothing.
     */
    private Event selectedEvent;
    private SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd");
    /**
     * Two quotes form a literal apostrophe, so with an English default locale this prints like
     * "May '17" before it is upper-cased.
     */
    private SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM ''yy");

    {
        // GMT, like the schedule rows and the event lists.
        dayDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        monthDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    /**
     * Preferences that hold the user token and whether the QR code has been read; the enroll click
     * and onActivityResult read and write them.
     */
    @Pref
    UserPrefs_ mUserPrefs;

    /**
     * Shared by the web link, the map image and the enroll button, and routed on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.web:
                    // Needs an event with a website, but the URL it opens comes from the url_event
                    // string resource.
                    if (selectedEvent != null && selectedEvent.getWebsite() != null) {
                        IntentsUtil.gotoUrlIntent(getActivity(), getString(R.string.url_event));
                    }
                    break;
                case R.id.map_image:
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(String.format(Locale.ENGLISH, MAP_URL,
                                    selectedEvent.getLat(), selectedEvent.getLng())));
                    getActivity().startActivity(intent);
                    break;
                case R.id.enroll:
                    // When this is the user's own event, enrollment goes through the in-app
                    // screen; otherwise it goes to the inscription URL in a browser, if there is
                    // one.
                    if (((OnSelectedEvent) getActivity()).isMyEvent()) {
                        // The dialog appears only while the stored token equals the userToken
                        // resource and no QR scan has been recorded. After a successful scan sets
                        // the flag, later taps go straight to enrollment.
                        if (getString(R.string.userToken).equals(mUserPrefs.userToken().get()) && !mUserPrefs.isQRredaded().get()) {
                            showDialog();
                        } else {
                            MyEvent event = ((OnSelectedEvent) getActivity()).getSelectedMyEvent();
                            EventEnrollmentActivity_.intent(getActivity()).event(event).start();
                        }
                    } else if (selectedEvent.getInscription_url() != null) {
                        IntentsUtil.gotoUrlIntent(getActivity(), selectedEvent.getInscription_url());
                    }
                    break;
            }

        }
    };
    /**
     * Each sponsor image carries its own link as its view tag, set in fillSponsorsBlock, so one
     * listener serves every image.
     */
    View.OnClickListener sponsorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String link = (String) v.getTag();
            IntentsUtil.gotoUrlIntent(getActivity(), link);
        }
    };

    /**
     * Only binds views and listeners; all event data is filled later from onActivityCreated, once
     * the activity can supply the selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary_event, container, false);
        dateDay = (TextView) view.findViewById(R.id.date_day);
        dateMonth = (TextView) view.findViewById(R.id.date_month);
        eventTitle = (TextView) view.findViewById(R.id.event_title);
        overviewContent = (TextView) view.findViewById(R.id.overview_content);
        scheduleLayout = (LinearLayout) view.findViewById(R.id.date_schedule_layout);
        mapImage = (ImageView) view.findViewById(R.id.map_image);
        sponsorsLayout = (LinearLayout) view.findViewById(R.id.sponsors_layout);
        mapAddress = (TextView) view.findViewById(R.id.map_address);
        enrollTextView = (TextView) view.findViewById(R.id.enroll);
        enrollTextView.setOnClickListener(clickListener);
        view.findViewById(R.id.web).setOnClickListener(clickListener);
        view.findViewById(R.id.map_image).setOnClickListener(clickListener);
        return view;
    }

    /**
     * Fills everything that does not need a database query. It runs from onActivityCreated before
     * the loaders start, so selectedEvent is set before onCreateLoader reads it.
     */
    void afterViews() {
        selectedEvent = ((OnSelectedEvent) getActivity()).getSelectedEvent();
        if (selectedEvent != null) {
            eventTitle.setText(selectedEvent.getTitle());
            Date date = new Date(selectedEvent.getDateIni());
            dateDay.setText(dayDateFormat.format(date));
            dateMonth.setText(monthDateFormat.format(date).toUpperCase());
            overviewContent.setText(selectedEvent.getDescription());

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int height;
            int width;
            // Display.getSize exists only from API 13; older devices use the deprecated getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                android.graphics.Point size = new android.graphics.Point();
                display.getSize(size);
                width = size.x;
            } else {
                //noinspection deprecation
                width = display.getWidth();
            }

            // The map keeps a 5:3 shape across the full screen width: a width of 1080 px gives a
            // height of 648 px.
            height = (int) (width * 0.6f);
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            String pinUrl;
            // Only low-density screens get the small pin; every other density uses the big one.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
                pinUrl = PIN_URL_SMALL;
            } else {
                pinUrl = PIN_URL_NORMAL;
            }
            String urlMap = String.format(new Locale("en", "US"), BASE_MAP_URL, width, height, pinUrl);
            // "%7C" is a URL-encoded "|", which separates the marker icon from the "lat,lng" pair
            // in the markers parameter.
            urlMap += "%7C" + String.format(LOCATION_MAP_URL,
                    String.valueOf(selectedEvent.getLat()),
                    String.valueOf(selectedEvent.getLng()));
            // A placeholder drawable shows until the map downloads; a one-week cache duration is
            // passed.
            UrlImageViewHelper.setUrlDrawable(mapImage, urlMap, R.drawable.map_placeholder_mexico, DateUtils.WEEK_IN_MILLIS);

            mapAddress.setText(selectedEvent.getPlace());
        }
        // For the user's own event the action bar gets the summary title and toolbar background,
        // and the button gets enrollment text. Otherwise the button keeps its layout text and may
        // be hidden below.
        if (((OnSelectedEvent) getActivity()).isMyEvent()) {
            ActionBar ab = getSherlockActivity().getSupportActionBar();
            ab.setTitle(R.string.title_summary);
            ab.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_toolbar));
            enrollTextView.setText(R.string.event_detail_summary_enrollment);
        } else {
            // No event, or an empty or missing inscription URL, hides the enroll button for events
            // that are not the user's own.
            if (selectedEvent == null || selectedEvent.getInscription_url() == null || selectedEvent.getInscription_url().equals("")) {
                enrollTextView.setVisibility(View.GONE);
            }
        }
        // Makes the fragment take part in the options menu, which triggers onCreateOptionsMenu and
        // its share action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterViews();
        // Both loaders start after afterViews so that they see the selected event; each result
        // arrives separately in onLoadFinished.
        getLoaderManager().initLoader(DATE_LOADER_ID, null, this);
        getLoaderManager().initLoader(SPONSORS_LOADER_ID, null, this);
    }

    /**
     * Attaches the share intent once, when the menu is built, so the text reflects the event
     * selected at that moment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_share_tweet, menu);
        final MenuItem actionItem = menu.findItem(R.id.menu_share);
        ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
        actionProvider.setShareIntent(createShareIntent());
    }

    /**
     * Plain-text share that joins the title, the website, the "shared via" resource and the
     * partner name, in the pattern "title - website via partner".
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s - %s %s %s", selectedEvent.getTitle(),
                selectedEvent.getWebsite(), getString(R.string.event_detail_share_via), getString(R.string.partner_name)));
        return shareIntent;
    }

    /**
     * Returns null when there is no event or the id is unknown, and onLoadFinished ignores a null
     * loader. Schedule rows are sorted by date ascending; sponsor rows keep the provider's order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case DATE_LOADER_ID:
                if (selectedEvent != null) {
                    final String selection = EVENT_ID_FILTER;
                    final String[] selectionArgs = new String[]{String.valueOf(selectedEvent.getCode())};
                    return new CursorLoader(getActivity(), Provider.DATE_CONTENT_URI, DateTable.ALL_COLUMNS, selection, selectionArgs, "date ASC");
                }
                break;
            case SPONSORS_LOADER_ID:
                if (selectedEvent != null) {
                    final String selection = EVENT_ID_FILTER;
                    final String[] selectionArgs = new String[]{String.valueOf(selectedEvent.getCode())};
                    return new CursorLoader(getActivity(), Provider.SPONSOR_CONTENT_URI, SponsorTable.ALL_COLUMNS, selection, selectionArgs, null);
                }
                break;
        }
        return null;
    }

    /**
     * Dispatches on the loader id, so each block is rebuilt whenever its own loader delivers a new
     * cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader != null) {
            switch (loader.getId()) {
                case DATE_LOADER_ID:
                    fillDateBlock(data);
                    break;
                case SPONSORS_LOADER_ID:
                    fillSponsorsBlock(data);
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Builds the schedule as the event start row, then one row per cursor entry in date order,
     * then the event end row. Times are shown in GMT, matching the header.
     */
    private void fillDateBlock(Cursor cursor) {
        SimpleDateFormat hourSdf = new SimpleDateFormat("HH:mm");
        hourSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");
        monthSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        LayoutInflater inflater = getLayoutInflater(getArguments());
        // Cleared first so that a reload does not stack a second copy of the schedule.
        scheduleLayout.removeAllViews();
        View dateIni = fillDateView(inflater, hourSdf, monthSdf, getString(R.string.event_detail_summary_date_ini_title), selectedEvent.getDateIni());
        scheduleLayout.addView(dateIni);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop adds nothing
        // and only the start and end rows remain.
        if (cursor != null) {
            cursor.moveToFirst();
            String title;
            long milis;
            while (!cursor.isAfterLast()) {
                title = cursor.getString(cursor.getColumnIndex("title"));
                milis = cursor.getLong(cursor.getColumnIndex("date"));
                View dateView = fillDateView(inflater, hourSdf, monthSdf, title, milis);
                scheduleLayout.addView(dateView);
                cursor.moveToNext();
            }
        }
        View dateEnd = fillDateView(inflater, hourSdf, monthSdf, getString(R.string.event_detail_summary_date_end_title), selectedEvent.getDateEnd());
        scheduleLayout.addView(dateEnd);


    }

    /**
     * Inflates one schedule row and fills its title, month, hour and day from a millisecond
     * timestamp. The day comes from the shared dayDateFormat field; the month and hour come from
     * the formats passed in.
     */
    private View fillDateView(LayoutInflater inflater, SimpleDateFormat hourSdf, SimpleDateFormat monthSdf, String title, long milis) {
        Date date = new Date(milis);
        // Inflated with no parent, so the layout params are set explicitly to fill the width and
        // wrap the height.
        LinearLayout dateView = (LinearLayout) inflater.inflate(R.layout.view_event_detail_date, null);
        dateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView titleDate = (TextView) dateView.findViewById(R.id.date_schedule_title);
        titleDate.setText(title);
        TextView monthTextView = (TextView) dateView.findViewById(R.id.date_schedule_month);
        monthTextView.setText(monthSdf.format(date).toUpperCase());
        TextView hourTextView = (TextView) dateView.findViewById(R.id.date_schedule_hour);
        hourTextView.setText(hourSdf.format(date));
        TextView dayTextView = (TextView) dateView.findViewById(R.id.date_schedule_day);
        dayTextView.setText(dayDateFormat.format(date));
        return dateView;
    }

    /**
     * Adds one clickable ImageView per sponsor row, in cursor order; each image loads its picture
     * URL and opens its link when tapped.
     */
    private void fillSponsorsBlock(Cursor cursor) {
        // Cleared first so a reload of the sponsor loader does not append a second copy.
        sponsorsLayout.removeAllViews();
        if (cursor != null) {
            cursor.moveToFirst();
            String url, link;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ImageView image;
            while (!cursor.isAfterLast()) {
                url = cursor.getString(cursor.getColumnIndex("picture"));
                link = cursor.getString(cursor.getColumnIndex("link"));
                image = new ImageView(getActivity());
                image.setTag(link);
                // 8 dp of bottom padding: density 1.5 gives 12 px, density 3.0 gives 24 px.
                image.setPadding(0, 0, 0, (int) (metrics.density * 8));
                image.setClickable(true);
                image.setOnClickListener(sponsorClickListener);
                sponsorsLayout.addView(image);
                // Passes 0 as the placeholder and a one-week cache duration; the image is added
                // before its drawable is loaded.
                UrlImageViewHelper.setUrlDrawable(image, url, 0, DateUtils.WEEK_IN_MILLIS);
                cursor.moveToNext();
            }
        }
    }

    /**
     * Asks the user to confirm before scanning; OK opens the QR reader for a result, and the
     * negative button only dismisses.
     */
    private void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.dialog_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), ReadQRActivity.class);
                        // Started from the fragment, so the result returns to this fragment's
                        // onActivityResult with READ_QR_REQUEST_CODE.
                        startActivityForResult(intent, READ_QR_REQUEST_CODE);
                    }
                })
                .setNegativeButton(R.string.dialog_ko, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Acts only on a successful QR result; a cancelled scan does nothing, and an OK result with no
     * data shows the error dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == READ_QR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null)
                showErrorDialog();
            else {
                // Set before enrollment opens, so the next enroll tap skips the dialog. The
                // hosting activity must be a MainActivity, and the eventId resource must parse as
                // an int.
                mUserPrefs.isQRredaded().put(true);
                ((MainActivity) getActivity()).refreshMyEvent(Integer.parseInt(getString(R.string.eventId)));
                MyEvent event = ((OnSelectedEvent) getActivity()).getSelectedMyEvent();
                EventEnrollmentActivity_.intent(getActivity()).event(event).start();
            }
        }
    }

    /**
     * Single-button error dialog shown when the QR reader returns OK without result data.
     */
    private void showErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.dialog_error_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
