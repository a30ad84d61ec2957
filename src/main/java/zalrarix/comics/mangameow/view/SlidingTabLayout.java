package zalrarix.comics.mangameow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one TextView per page showing the adapter's page title. A tap on a
 * tab selects its page, and a line in the colorizer's colour marks the selected tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the indicator colour for the tab at a position.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private static final int INDICATOR_HEIGHT_DIP = 3;
	private static final int TAB_PADDING_DIP = 12;

	private final LinearLayout mTabStrip;
	private final Paint mIndicatorPaint = new Paint();
	private final float mDensity;
	private ViewPager mViewPager;
	private TabColorizer mTabColorizer;
	/** Page position and fraction scrolled towards the next one; the indicator follows both. */
	private int mSelectedPosition;
	private float mSelectionOffset;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		setHorizontalScrollBarEnabled(false);
		// Tabs share the full width when they fit; otherwise the strip scrolls.
		setFillViewport(true);
		mTabStrip = new LinearLayout(context);
		mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabColorizer = tabColorizer;
		invalidate();
	}

	/**
	 * Builds one tab per page of the pager's adapter, which must be set before this call.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(new PageListener());

		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) (TAB_PADDING_DIP * mDensity);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setPadding(padding, padding, padding, padding);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		mSelectedPosition = viewPager.getCurrentItem();
		mSelectionOffset = 0f;
		updateSelection();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View selected = mTabStrip.getChildAt(mSelectedPosition);
		if (selected == null || mTabColorizer == null) {
			return;
		}
		float left = selected.getLeft();
		float right = selected.getRight();
		View next = mTabStrip.getChildAt(mSelectedPosition + 1);
		if (mSelectionOffset > 0f && next != null) {
			left += (next.getLeft() - left) * mSelectionOffset;
			right += (next.getRight() - right) * mSelectionOffset;
		}
		mIndicatorPaint.setColor(mTabColorizer.getIndicatorColor(mSelectedPosition));
		int bottom = getHeight();
		canvas.drawRect(left, bottom - INDICATOR_HEIGHT_DIP * mDensity, right, bottom, mIndicatorPaint);
	}

	/**
	 * Marks the tab of the current page as selected and scrolls it into view.
	 */
	private void updateSelection() {
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabStrip.getChildAt(i).setSelected(i == current);
		}
		View tab = mTabStrip.getChildAt(current);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			updateSelection();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				mSelectedPosition = mViewPager.getCurrentItem();
				mSelectionOffset = 0f;
				invalidate();
			}
		}
	}
}
