package zalrarix.comics.mangameow.ui.imageview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import zalrarix.comics.mangameow.CustomGestureDetector;
import zalrarix.comics.mangameow.activity.ReaderViewPagerActivity;
import zalrarix.comics.mangameow.event.OnImageZoomListener;
import zalrarix.comics.mangameow.event.OnTappedListener;

/**
 * Pager of the reader. It pages sideways or, in top-down mode, vertically; a single tap is passed
 * to the tapped listener, and a fling on past the chapter's end to the swipe-out listener. While
 * the page's image is zoomed, drags move the image instead of the pages.
 */
public class MyViewPager extends ViewPager implements OnImageZoomListener {

	public interface OnSwipeOutListener {
		/**
		 * The reader flung on past the last page of the chapter.
		 */
		void onSwipeOutAtEnd();
	}

	private boolean isVertical = false;
	private boolean isImageZoomed = false;
	private OnTappedListener tappedListener;
	private OnSwipeOutListener swipeOutListener;
	private final GestureDetector gestureDetector;

	public MyViewPager(Context context) {
		super(context);
		CustomGestureDetector gestureListener = new CustomGestureDetector() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tappedListener != null) {
					tappedListener.onTapped();
				}
				return true;
			}
		};
		// A top-down pager gets its events with the axes swapped, so a fling upwards arrives as
		// onSwipeRight, like a fling towards the next page of a left-to-right pager.
		gestureListener.setOnSwipeListener(new CustomGestureDetector.OnSwipeListener() {
			@Override
			public void onSwipeRight() {
				if (!ReaderViewPagerActivity.getReadMode()) {
					swipeOut(getPageCount() - 1);
				}
			}

			/**
			 * Right-to-left pages are reversed, so their end is page 0.
			 */
			@Override
			public void onSwipeLeft() {
				if (ReaderViewPagerActivity.getReadMode()) {
					swipeOut(0);
				}
			}

			@Override
			public void onSwipeUp() {
			}

			@Override
			public void onSwipeDown() {
			}
		});
		gestureDetector = new GestureDetector(context, gestureListener);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				isImageZoomed = false;
			}
		});
	}

	public int getPageCount() {
		return getAdapter() == null ? 0 : getAdapter().getCount();
	}

	/**
	 * LinearLayout.VERTICAL pages top-down; any other value pages sideways.
	 */
	public void setOrientation(int orientation) {
		isVertical = orientation == LinearLayout.VERTICAL;
		if (isVertical) {
			setPageTransformer(false, new VerticalPageTransformer());
			setOverScrollMode(OVER_SCROLL_NEVER);
		} else {
			setPageTransformer(false, null);
			setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
		}
	}

	public void setOnTappedListener(OnTappedListener listener) {
		tappedListener = listener;
	}

	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		swipeOutListener = listener;
	}

	@Override
	public void onImageZoom(boolean isZoom) {
		isImageZoomed = isZoom;
	}

	/**
	 * The gesture detector sees every event before the pages do, so on a fling the current item is
	 * still the page the gesture started on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isVertical) {
			MotionEvent swapped = MotionEvent.obtain(ev);
			gestureDetector.onTouchEvent(swapXY(swapped));
			swapped.recycle();
		} else {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isImageZoomed) {
			return false;
		}
		if (!isVertical) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swapped back, as the pages still receive this event.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(isVertical ? swapXY(ev) : ev);
	}

	private void swipeOut(int endPage) {
		if (swipeOutListener != null && !isImageZoomed && getCurrentItem() == endPage) {
			swipeOutListener.onSwipeOutAtEnd();
		}
	}

	/**
	 * Maps the vertical position onto the horizontal axis and back, scaled to the view's sides.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	/**
	 * Cancels the sideways slide of each page and moves it vertically instead.
	 */
	private static class VerticalPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getHeight() * position);
		}
	}
}
