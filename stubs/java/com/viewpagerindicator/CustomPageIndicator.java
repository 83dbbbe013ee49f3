package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the modified ViewPagerIndicator's CustomPageIndicator: draws a bitmap pointer under
 * the current page's share of the width and slides it along while the pager scrolls. The pager's
 * page events are forwarded to the listener set with setOnPageChangeListener.
 */
public class CustomPageIndicator extends View implements ViewPager.OnPageChangeListener {

	private Bitmap mBitmap;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private float mRadius;
	private boolean mCentered;
	private int mCurrentPage;
	private float mPageOffset;
	private int mScrollState;

	public CustomPageIndicator(Context context) {
		super(context);
	}

	public CustomPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view is as high as the bitmap (plus padding); set it before the first layout.
	 */
	public void setIndicatorBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	/**
	 * Half the pointer's width: the bitmap is drawn from its centre minus the radius.
	 */
	public void setRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	/**
	 * True centres the pointer under its page's share of the width; false puts it at the start.
	 */
	public void setCentered(boolean centered) {
		mCentered = centered;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				mBitmap.getHeight() + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewPager.getAdapter().getCount();
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float centre = getPaddingLeft() + pageWidth * (mCurrentPage + mPageOffset)
				+ (mCentered ? pageWidth / 2 : mRadius);
		canvas.drawBitmap(mBitmap, centre - mRadius, getPaddingTop(), null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While scrolling, onPageScrolled moves the pointer; only a jump without scrolling moves it here.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
