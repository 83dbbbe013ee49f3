package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the modified ViewPagerIndicator's TabPageIndicator: a scrollable row of tabs, one
 * per page, titled by the adapter's getPageTitle, each with a count badge. Tapping a tab selects its
 * page; the pager's page events are forwarded to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int COLOR_TAB = 0xFFEEEEEE;
	private static final int COLOR_TAB_TEXT = 0xFF444444;
	private static final int COLOR_SELECTED_TAB = 0xFF0277BD;
	private static final int COLOR_SELECTED_TAB_TEXT = 0xFFFFFFFF;
	private static final int COLOR_BADGE = 0xFFD32F2F;

	private final LinearLayout mTabLayout;
	/** Badge counts by tab index; kept here so that rebuilding the tabs keeps them. */
	private final SparseIntArray mBadgeCounts = new SparseIntArray();
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes over the pager's OnPageChangeListener and builds the tabs from its adapter.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	/**
	 * Shows count on the given tab; 0 or null hides the badge.
	 */
	public void setBadgeCount(int tab, Integer count) {
		mBadgeCounts.put(tab, count == null ? 0 : count);
		if (tab < mTabLayout.getChildCount()) {
			showBadge(tab);
		}
	}

	/**
	 * Rebuilds the tabs from the adapter's pages and titles.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	/**
	 * A tab is a horizontal LinearLayout holding the title (child 0) and the badge (child 1).
	 */
	private void addTab(final int index, CharSequence title) {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout tab = new LinearLayout(getContext());
		tab.setGravity(Gravity.CENTER);
		tab.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(index);
			}
		});

		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setSingleLine();
		tab.addView(titleView);

		GradientDrawable badgeBackground = new GradientDrawable();
		badgeBackground.setColor(COLOR_BADGE);
		badgeBackground.setCornerRadius(10 * density);
		TextView badgeView = new TextView(getContext());
		badgeView.setBackgroundDrawable(badgeBackground);
		badgeView.setTextColor(Color.WHITE);
		badgeView.setTextSize(12);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setMinWidth((int) (20 * density));
		badgeView.setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		badgeParams.leftMargin = (int) (6 * density);
		tab.addView(badgeView, badgeParams);

		mTabLayout.addView(tab, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		showBadge(index);
	}

	private void showBadge(int index) {
		int count = mBadgeCounts.get(index);
		TextView badgeView = (TextView) ((ViewGroup) mTabLayout.getChildAt(index)).getChildAt(1);
		badgeView.setText(String.valueOf(count));
		badgeView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Colours the selected tab apart from the others and scrolls it into view.
	 */
	private void selectTab(int item) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			ViewGroup tab = (ViewGroup) mTabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setBackgroundColor(selected ? COLOR_SELECTED_TAB : COLOR_TAB);
			((TextView) tab.getChildAt(0)).setTextColor(selected ? COLOR_SELECTED_TAB_TEXT : COLOR_TAB_TEXT);
		}
		final View selectedTab = mTabLayout.getChildAt(item);
		if (selectedTab != null) {
			// Posted, because before the first layout the tab has no position yet.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
