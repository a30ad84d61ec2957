package zalrarix.comics.mangameow.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with a section index along its right edge. When fast scroll is enabled and the adapter
 * is a SectionIndexer, its sections are drawn in a strip; touching or dragging on the strip jumps
 * to the touched section and shows its label large in the middle of the list.
 */
public class IndexableListView extends ListView {
	private static final int BAR_WIDTH_DIP = 24;
	private static final int PREVIEW_SIZE_DIP = 72;

	private final float mDensity;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mIndexEnabled = false;
	private SectionIndexer mIndexer;
	private Object[] mSections;
	/** Section under the finger while the strip is touched, -1 otherwise. */
	private int mTouchedSection = -1;

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Shows or hides the section index strip in place of the platform fast scroller.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof SectionIndexer) {
			mIndexer = (SectionIndexer) adapter;
			mSections = mIndexer.getSections();
		} else {
			mIndexer = null;
			mSections = null;
		}
	}

	private boolean hasIndex() {
		return mIndexEnabled && mSections != null && mSections.length > 0;
	}

	private float barLeft() {
		return getWidth() - BAR_WIDTH_DIP * mDensity;
	}

	private float slotHeight() {
		return (float) getHeight() / mSections.length;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!hasIndex()) {
			return;
		}
		float slot = slotHeight();
		float left = barLeft();
		mBarPaint.setColor(mTouchedSection >= 0 ? 0x99000000 : 0x40000000);
		canvas.drawRect(left, 0, getWidth(), getHeight(), mBarPaint);

		// Labels shrink to their slot when there are many sections.
		mTextPaint.setTextSize(Math.min(12 * mDensity, slot * 0.8f));
		float centerX = (left + getWidth()) / 2;
		for (int i = 0; i < mSections.length; i++) {
			float baseline = slot * i + (slot - mTextPaint.ascent() - mTextPaint.descent()) / 2;
			canvas.drawText(String.valueOf(mSections[i]), centerX, baseline, mTextPaint);
		}

		if (mTouchedSection >= 0) {
			float size = PREVIEW_SIZE_DIP * mDensity;
			float previewLeft = (getWidth() - size) / 2;
			float previewTop = (getHeight() - size) / 2;
			canvas.drawRect(previewLeft, previewTop, previewLeft + size, previewTop + size, mBarPaint);
			mTextPaint.setTextSize(size / 2);
			float baseline = previewTop + (size - mTextPaint.ascent() - mTextPaint.descent()) / 2;
			canvas.drawText(String.valueOf(mSections[mTouchedSection]), getWidth() / 2f, baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!hasIndex()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getX() < barLeft()) {
				return super.onTouchEvent(ev);
			}
			// Keeps a parent (the swipe-to-refresh layout) from taking a downward drag on the strip.
			getParent().requestDisallowInterceptTouchEvent(true);
			jumpToSection(ev.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTouchedSection < 0) {
				return super.onTouchEvent(ev);
			}
			jumpToSection(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouchedSection < 0) {
				return super.onTouchEvent(ev);
			}
			mTouchedSection = -1;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Selects the first row of the section at height y of the strip.
	 */
	private void jumpToSection(float y) {
		int section = (int) (y / slotHeight());
		section = Math.max(0, Math.min(mSections.length - 1, section));
		if (section != mTouchedSection) {
			mTouchedSection = section;
			setSelection(mIndexer.getPositionForSection(section));
		}
		invalidate();
	}
}
