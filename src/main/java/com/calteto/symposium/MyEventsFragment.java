/*
 * Shows the signed-in user's events as a pull-to-refresh list fed by a cursor loader on the
 * my-events provider URI, or a QR prompt when no user token is stored. The service fetches the
 * data: refreshData sends a query with an offset, and the reply broadcast updates paging state,
 * the loading footer and the empty view. Scrolling to the end requests the next page at the
 * current item count. Reading a QR code stores its URI as the token, requests a welcome reply
 * carrying the user's name and registers for push; logout clears preferences and stored events.
 * afterViews switches between the two layouts and runs again after each login or logout.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.symposium.adapters.MyEventsListAdapter;
import com.calteto.symposium.database.DatabaseHelper;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.service.SymposiumService;
import com.calteto.symposium.service.SymposiumService_;
import com.calteto.symposium.util.Constants;
import com.calteto.symposium.util.Utils;
import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.MyEventTable;
import de.elnelor.model.MyEvent;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class MyEventsFragment extends SherlockFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    /**
     * Prompt to scan a QR code, visible only while no user token exists.
     */
    View readQrLayout;

    /**
     * Shown as the list's empty view while a query is pending; replaced by emptyView once a reply
     * arrives.
     */
    View loadingView;
    View emptyView;
    View userLoggedView;

    /**
     * Footer row shown while more pages may follow. It is inflated once in afterViews and added or
     * removed by the broadcast receiver.
     */
    private View loadingFooter;

    /**
     * Follows broadcast_num_items from the latest successful reply; while false, onScroll stops
     * requesting pages.
     */
    private boolean moreItems = true;
    /**
     * True until the first successful reply after a pull-to-refresh; it decides whether the footer
     * is re-added.
     */
    private boolean firstRefresh = true;

    PullToRefreshListView mListView;

    private MyEventsListAdapter mAdapter;

    /**
     * Request code for ReadQRActivity, matched in onActivityResult.
     */
    public static final int READ_QR_REQUEST_CODE = 1;

    @Pref
    UserPrefs_ mUserPrefs;

    TextView usernameView;
    TextView tosText;

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The welcome reply (after a QR login) only brings the user's name.
            if(Constants.BROADCAST_GENERIC_WELCOME.equals(intent.getAction())){
                usernameView.setText(mUserPrefs.fullName().get());
                return;
            }
            // Any other action is a my-events refresh reply. A missing status is read as UNKNOWN.
            int code = intent.getIntExtra("broadcast_status", Status.UNKNOWN.getCode());
            Status status = Status.fromInt(code);
            if(status == Status.SUCCESS){
                int nItems =intent.getIntExtra("broadcast_num_items", 0);
                // For example, 20 items means more may follow and the footer stays; 0 removes the
                // footer and ends paging.
                moreItems = (nItems > 0);
                if(!moreItems){
                    mListView.getRefreshableView().removeFooterView(loadingFooter);
                }else{
                    // On the first success after a refresh the footer is removed and added again,
                    // so exactly one copy ends up at the end of the list. Later pages leave it in
                    // place.
                    if(firstRefresh){
                        mListView.getRefreshableView().removeFooterView(loadingFooter);
                        mListView.getRefreshableView().addFooterView(loadingFooter);
                    }
                }
                firstRefresh = false;
            }else{
                // A failure shows an error dialog, but the loading state below is still cleared.
                Utils.showErrorDialog(status, getActivity());
            }
            // After any reply the empty view replaces the loading view, so an empty result shows
            // emptyView.
            mListView.setEmptyView(emptyView);

            loadingView.setVisibility(View.GONE);
            mListView.onRefreshComplete();
            // An invalid token also logs the user out after the error dialog, switching back to
            // the QR prompt.
            if(status == Status.INVALID_TOKEN){
                logout();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_events, container, false);
        readQrLayout = view.findViewById(R.id.associate_qr_layout);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        loadingView = view.findViewById(R.id.loading_view);
        emptyView = view.findViewById(R.id.empty_view);
        userLoggedView = view.findViewById(R.id.user_logged_view);
        usernameView = (TextView) view.findViewById(R.id.username);
        tosText = (TextView) view.findViewById(R.id.tos_text);
        // The terms text comes from an HTML string resource and opens TOSActivity when tapped.
        tosText.setText(Html.fromHtml(getResources().getString(R.string.text_tos)));
        tosText.setOnClickListener(clickListener);
        view.findViewById(R.id.read_qr).setOnClickListener(clickListener);
        view.findViewById(R.id.logout).setOnClickListener(clickListener);
        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.read_qr){
                Intent intent = new Intent(getActivity(), ReadQRActivity.class);
                startActivityForResult(intent, READ_QR_REQUEST_CODE);
            }else if(id == R.id.logout){
                logout();
            }else if(id == R.id.tos_text){
                Intent i = new Intent(getActivity(), TOSActivity.class);
                startActivity(i);
            }
        }
    };

    void afterViews(){
        // Inflated once, so a later run still removes the footer that is in the list.
        if (loadingFooter == null) {
            loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer_view, null);
        }
        // Presence of a stored token is the only test for being logged in.
        if (mUserPrefs.userToken().exists()){
            readQrLayout.setVisibility(View.GONE);
            userLoggedView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            // The loading view stands in as the empty view until the first reply replaces it.
            mListView.setEmptyView(loadingView);
            emptyView.setVisibility(View.GONE);
            usernameView.setText(mUserPrefs.fullName().get());
            // Starts at offset 0 with a forced refresh.
            refreshData(0,true);
            // Push registration is repeated here only when the isPushRegister preference is true.
            if(mUserPrefs.isPushRegister().get().booleanValue()){
                SymposiumService.launchRegisterPushQuery(getActivity().getApplicationContext(), false);
            }
        }else{
            readQrLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            userLoggedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterViews();
        // The adapter starts without a cursor; the loader supplies one. afterViews ran before
        // this, but refreshData only touches the list view, not the adapter.
        mAdapter = new MyEventsListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnItemClickListener(itemClickListener);
        getLoaderManager().initLoader(0, null, this);
    }


    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resets firstRefresh so the footer is reinserted, then reloads from offset 0.
            firstRefresh = true;
            refreshData(0, true);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //list positions are one ahead of the adapter positions; the loading footer comes after the rows
            if(position-1  >= 0 && position-1 < mAdapter.getCount()) {
                // The adapter returns its cursor already moved to that row, and MyEvent reads the
                // current row.
                Cursor c = (Cursor) mAdapter.getItem(position - 1);
                MyEvent myEvent = new MyEvent(c);
                EventDetailActivity_.intent(getActivity()).myEvent(myEvent).start();
            }
        }
    };



    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so replies that arrive while the fragment is
        // stopped are not seen.
        IntentFilter filter = new IntentFilter("broadcast_my_events_refresh");
        filter.addAction(Constants.BROADCAST_GENERIC_WELCOME);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        // Stops the pull-to-refresh spinner in case a reply was still pending.
        mListView.onRefreshComplete();
    }

    private void logout(){
        // Clearing every preference removes the token, so the afterViews call below shows the QR
        // prompt.
        mUserPrefs.clear();
        DatabaseHelper.getInstance().deleteMyEvents(getActivity().getApplicationContext(), getActivity().getContentResolver());
        SymposiumService.launchRegisterPushQuery(getActivity().getApplicationContext(), false);
        afterViews();
    }

    /**
     * Sends a my-events query at the given offset. The reply comes back on
     * broadcast_my_events_refresh, and the loading view is shown as the empty view until then.
     */
    private void refreshData(int offset, boolean forceRefresh){
        Intent intent = SymposiumService_.intent(getActivity().getApplicationContext()).get();
        intent.putExtra("type", SymposiumService.QUERY_MY_EVENTS);
        intent.putExtra("event_offset", offset);
        intent.putExtra("query_event_force_refresh", forceRefresh);
        intent.putExtra("action", "broadcast_my_events_refresh");
        getActivity().getApplicationContext().startService(intent);
        if(mListView != null) {
            mListView.setEmptyView(loadingView);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == READ_QR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanned result's data URI, as a string, becomes the user token.
                String qrUri = data.getData().toString();
                mUserPrefs.userToken().put(qrUri);
                // The welcome query stores the user's id and name for this token before the push
                // registration below runs on the same service queue.
                Intent welcome = SymposiumService_.intent(getActivity().getApplicationContext()).get();
                welcome.putExtra("type", SymposiumService.QUERY_GENERIC_WELCOME);
                welcome.putExtra("token", qrUri);
                welcome.putExtra("action", Constants.BROADCAST_GENERIC_WELCOME);
                getActivity().getApplicationContext().startService(welcome);
                SymposiumService.launchRegisterPushQuery(getActivity().getApplicationContext(), true);
                afterViews();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every my-events column sorted by display_order ascending; the loader requeries
        // when the provider signals changes.
        return new CursorLoader(getActivity(), Provider.MYEVENT_CONTENT_URI, MyEventTable.ALL_COLUMNS,
                null, null, "display_order ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
         // The loader owns its cursors, so the old one returned by swapCursor is not closed here.
         mAdapter.swapCursor(data);
         mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor reference when the loader releases it.
        mAdapter.swapCursor(null);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requests the next page when the last visible row reaches the end, more pages are
        // expected and rows exist. For example, first 10, visible 5 and total 15 triggers a query
        // at offset mAdapter.getCount().
        if( (firstVisibleItem + visibleItemCount >= totalItemCount) && (moreItems) && (mAdapter.getCount() > 0) ){
            refreshData(mAdapter.getCount(), false);
        }
    }
}
