package com.calteto.symposium.interfaces;

/**
 * Interface to notify fragments when the current page has changed
 *
 */
public interface OnPageChangeListener {

	/**
	 * Receives the new ViewPager page position after the page has changed.
	 */
	void onPageChanged(int position);

}
