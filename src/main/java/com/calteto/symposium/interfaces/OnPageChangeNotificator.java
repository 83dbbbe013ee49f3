package com.calteto.symposium.interfaces;

/**
 * Interface so the subscribers can be notified when the Current page from the ViewPager has changed
 *
 */
public interface OnPageChangeNotificator {

	/**
	 * Listeners added here get onPageChanged with the current page position.
	 */
	void addPageChangedListener(OnPageChangeListener listener);

	void removePageChangedListener(OnPageChangeListener listener);

}
