/*
 * Shows the terms of service as a read-only page. The layout is built in code, so there is no
 * layout resource to edit. Its only action is the action bar's up arrow, which closes the screen.
 */
package com.calteto.symposium;

import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Terms of service screen. The text comes from R.string.terms_of_service as HTML, in a scrolling view
 * built in code.
 */
public class TOSActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		// Converts 16 dp to pixels, so at a density of 2.0 this gives 32 px on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(Html.fromHtml(getString(R.string.terms_of_service)));

		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);

		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow, whose taps arrive as android.R.id.home in onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up only finishes this activity, so it behaves like back.
			finish();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
