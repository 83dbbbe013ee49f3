/*
 * Shows a list of upcoming events that grows by paging from a local store, with pull-to-refresh. A
 * CursorLoader reads every event from the provider, sorted by start date. SymposiumService is
 * asked to fetch one page at a time and answers with a local broadcast that carries a status and
 * an item count. That reply decides whether more pages are requested and whether the loading
 * footer stays. The fields moreItems and firstRefresh are shared between the receiver, the scroll
 * callback and the refresh listener. The first fetch starts in onCreate, before any views exist.
 */
package com.calteto.symposium;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calteto.symposium.adapters.NextEventsListAdapter;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.service.SymposiumService;
import com.calteto.symposium.service.SymposiumService_;
import com.calteto.symposium.util.Utils;
import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.EventTable;
import de.elnelor.model.Event;

public class NextEventsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

	/**
	 * Row source for the list; its row count also serves as the offset of the next page to
	 * request.
	 */
	private NextEventsListAdapter mAdapter;
	private PullToRefreshListView mListView;

	/**
	 * Set from the item count of the last successful reply and read by onScroll to decide whether
	 * to fetch another page. It starts true so that the first scroll to the end can ask for a
	 * page.
	 */
	private boolean moreItems = true;
	private View loadingView;
	private View noItemsView;
	private View loadingFooter;

	/**
	 * True until a successful reply arrives, and set back to true by pull-to-refresh. While it is
	 * true, a reply that has items re-attaches the loading footer.
	 */
	private boolean firstRefresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before onCreateView, so mListView is still null and refreshData only starts
		// the service.
		refreshData(0, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_next_events, null);

		noItemsView = v.findViewById(R.id.no_items);
		noItemsView.setVisibility(View.GONE);

		mListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);

		loadingView = v.findViewById(R.id.loading_view);
		// The loading view stands in as the empty view until a reply or a finished load swaps in
		// noItemsView.
		mListView.setEmptyView(loadingView);

		// Inflated once here but attached to the list only by the receiver, after a successful
		// reply that has items.
		loadingFooter = inflater.inflate(R.layout.loading_footer_view, null);

		return v;
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Starts with no cursor; onLoadFinished supplies one. The flag makes the adapter watch its
		// cursor for content changes.
		mAdapter = new NextEventsListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(itemClickListener);

		// Loader id 0 with this fragment as callbacks, so onCreateLoader builds the events query.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Replies are received only between onStart and onStop; a reply sent while the fragment is
		// stopped does not reach this receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,
				new IntentFilter("broadcast_events_refresh"));
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
		// Stops any pull-to-refresh spinner, because a reply that comes after unregistering would
		// never end it.
		mListView.onRefreshComplete();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			
			// position 0 is the pull-to-refresh header; the loading footer comes after the rows
			if (position - 1 >= 0 && position - 1 < mAdapter.getCount()) {
				// Shifts past the header, so list position 3 reads adapter row 2.
				Cursor cr = (Cursor) mAdapter.getItem(position - 1);
				// Builds the event from the cursor row that getItem has moved to.
				Event event = new Event(cr);
				
				EventDetailActivity_.intent(getActivity()).event(event).start();
			}
		}
	};

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// If the status extra is missing, the UNKNOWN code is used instead.
			int code = intent.getIntExtra("broadcast_status", Status.UNKNOWN.getCode());
			Status status = Status.fromInt(code);
			if (status == Status.SUCCESS) {
				int numItems = intent.getIntExtra("broadcast_num_items", 0);
				// A count of zero, or a missing count, which defaults to 0, stops further paging.
				moreItems = (numItems > 0);

				// With nothing more to load, the footer is taken off the list.
				if (!moreItems) {
					mListView.getRefreshableView().removeFooterView(loadingFooter);
				}
				else{
					// Remove and then add, so a repeated first refresh, for example after a pull,
					// leaves exactly one footer instead of two.
					if(NextEventsFragment.this.firstRefresh){
						mListView.getRefreshableView().removeFooterView(loadingFooter);
						mListView.getRefreshableView().addFooterView(loadingFooter);

					}
					
				}
				// Cleared after any successful reply, so later page replies leave the footer alone
				// unless they report zero items.
				NextEventsFragment.this.firstRefresh = false;
			}
			else{
				// A failed reply leaves moreItems and the footer as they were.
				Utils.showErrorDialog(status, getActivity());
			}
			
			// Once a reply arrives, an empty list shows "no items" rather than the loading view.
			mListView.setEmptyView(noItemsView);
			loadingView.setVisibility(View.GONE);
			mListView.onRefreshComplete();
		}
	};

	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			firstRefresh = true;
			refreshData(0, true);

		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Fires when the last visible position reaches the list end; totalItemCount includes the
		// header and any footer. Example: first 8 + visible 5 >= total 13, so it requests offset
		// mAdapter.getCount(). The count > 0 check keeps it from paging before the first data
		// arrives.
		if ((firstVisibleItem + visibleItemCount >= totalItemCount) && moreItems && mAdapter.getCount() > 0) {
			refreshData(mAdapter.getCount(), false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * offset is the number of rows already held; force is true for the initial load and for a
	 * pull, false for paging.
	 */
	private void refreshData(int offset, boolean force) {
		Intent intent = SymposiumService_.intent(getActivity().getApplicationContext()).get();
		intent.putExtra("type", SymposiumService.QUERY_NEXT_EVENTS);
		intent.putExtra("event_offset", offset);
		intent.putExtra("query_event_force_refresh", force);
		intent.putExtra("action", "broadcast_events_refresh");
		// Started through the application context, so the request does not depend on this
		// fragment's activity staying alive.
		getActivity().getApplicationContext().startService(intent);

		// The view work is skipped when this is called from onCreate, before the views exist.
		if (mListView != null) {
			mListView.setEmptyView(loadingView);
			noItemsView.setVisibility(View.GONE);
		}
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Reads every event, with no filter, ordered by the dateini column ascending; paging only
		// adds rows to this same query.
		return new CursorLoader(getActivity(), Provider.EVENT_CONTENT_URI, EventTable.ALL_COLUMNS, null, null, "dateini ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Attaches the new cursor to the adapter. The loader keeps ownership of the cursor, so it
		// is not closed here.
		mAdapter.swapCursor(data);
		mAdapter.notifyDataSetChanged();

		// After a load, an empty result shows "no items" instead of the spinner.
		mListView.setEmptyView(noItemsView);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets, so the adapter stops reading it.
		mAdapter.swapCursor(null);
	}
}
