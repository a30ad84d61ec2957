package zalrarix.comics.mangameow.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import zalrarix.comics.mangameow.event.OnImageZoomListener;

/**
 * Page view of the reader. The image is fitted inside the view; pinching zooms it up to MAX_SCALE,
 * a double tap zooms to DOUBLE_TAP_SCALE or back to the fit, and a zoomed image is dragged
 * within its bounds.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Zoom relative to the fitted image; 1 means not zoomed.
	 */
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private OnImageZoomListener mZoomListener;
	/**
	 * The bitmap set through setImageBitmap, the only one cleanBitmap may recycle.
	 */
	private Bitmap mBitmap;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (mScale > 1f) {
							fitImage();
						} else {
							zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	/**
	 * Told whenever the image goes from fitted to zoomed or back.
	 */
	public void setOnImageZoomListener(OnImageZoomListener listener) {
		mZoomListener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mBitmap = null;
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mBitmap = null;
		fitImage();
	}

	/**
	 * Removes the image and recycles the bitmap it showed, to free its memory before the next
	 * page is decoded.
	 */
	public void cleanBitmap() {
		Bitmap bitmap = mBitmap;
		setImageDrawable(null);
		mBitmap = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag moves a zoomed image; the last point follows even during a pinch, so the
			// image does not jump when one finger is lifted.
			if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				fixTranslation();
				setImageMatrix(mMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		}
		return true;
	}

	/**
	 * Scales the image to fit inside the view, centred, and ends any zoom.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			float scale = Math.min(viewWidth / width, viewHeight / height);
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((viewWidth - width * scale) / 2f,
					(viewHeight - height * scale) / 2f);
			setImageMatrix(mMatrix);
		}
		setZoom(1f);
	}

	/**
	 * Zooms around the focus point, keeping the zoom between 1 and MAX_SCALE.
	 */
	private void zoomTo(float scale, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float newScale = Math.max(1f, Math.min(MAX_SCALE, scale));
		float factor = newScale / mScale;
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(mMatrix);
		setZoom(newScale);
	}

	/**
	 * Centres the image along a side shorter than the view, and otherwise keeps the view covered.
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(getFix(rect.left, rect.right, getWidth()),
				getFix(rect.top, rect.bottom, getHeight()));
	}

	private static float getFix(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private void setZoom(float scale) {
		boolean wasZoomed = mScale > 1f;
		mScale = scale;
		if (wasZoomed != mScale > 1f && mZoomListener != null) {
			mZoomListener.onImageZoom(mScale > 1f);
		}
	}
}
