/*
 * Draws a white overlay with a transparent circular hole that has a light-gray outline. It paints
 * into an offscreen ARGB bitmap, clears the circle with DST_OUT, then copies the bitmap onto the
 * view's canvas. The radius depends on the smaller side of the view: 150 below 550, 200 from 550
 * to 799, and 250 from 800 up. The hole's center is at one third of the width and half the height
 * in landscape, and at half the width and one third of the height otherwise.
 * onConfigurationChanged keeps the orientation up to date.
 */
package zalrarix.comics.mangameow.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class MaskView extends View {

	/**
	 * Last known configuration; onDraw reads its orientation to place the hole.
	 */
	private Configuration newConfig;

	public MaskView(Context context) {
		super(context);
		newConfig = context.getResources().getConfiguration();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 720 by 1280 view has a smaller side of 720, which is at least 550 but below
		// 800, so the radius is 200.
		float radius = 150f;

		int dim = getWidth();
		if (dim > getHeight())
			dim = getHeight();

		if (dim >= 550) {
			radius = 200f;
		}
		if (dim >= 800) {
			radius = 250f;
		}

		// newConfig starts as the configuration the view is created in, so a view first shown in
		// landscape uses the landscape placement.
		if (newConfig != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// A new bitmap is allocated on every draw, and createBitmap needs a width and
				// height above zero.
				Bitmap tempBitmap = Bitmap.createBitmap(getWidth(),
						getHeight(), Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(tempBitmap);

				tempCanvas.drawBitmap(tempBitmap, 0, 0, null);
				tempCanvas.drawColor(Color.WHITE);

				// The division is done on ints before the conversion to float: a width of 1280
				// gives 426, not 426.67.
				float centerX = getWidth() / 3;
				float centerY = getHeight() / 2;

				// drawCircle
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(0);
				// DST_OUT erases the white wherever the circle paints, leaving those pixels
				// transparent so the content under this view shows through the hole.
				paint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.DST_OUT));
				paint.setAntiAlias(true);
				tempCanvas.drawCircle(centerX, centerY, radius, paint);

				Paint outlinePaint = new Paint();
				outlinePaint.setColor(Color.LTGRAY);
				outlinePaint.setStyle(Paint.Style.STROKE);
				outlinePaint.setStrokeWidth(0);
				outlinePaint.setAntiAlias(true);
				// The outline is drawn after the hole in the normal blend mode; a stroke width of
				// 0 gives a hairline of one pixel.
				tempCanvas.drawCircle(centerX, centerY, radius, outlinePaint);

				canvas.drawBitmap(tempBitmap, 0, 0, null);
				// The bitmap is recycled only after it has been copied onto the view's canvas.
				tempBitmap.recycle();

			} else {
				Bitmap tempBitmap = Bitmap.createBitmap(getWidth(),
						getHeight(), Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(tempBitmap);

				tempCanvas.drawBitmap(tempBitmap, 0, 0, null);
				tempCanvas.drawColor(Color.WHITE);
				float centerX = getWidth() / 2;
				float centerY = getHeight() / 3;

				// drawCircle
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(0);
				paint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.DST_OUT));
				paint.setAntiAlias(true);
				tempCanvas.drawCircle(centerX, centerY, radius, paint);

				Paint outlinePaint = new Paint();
				outlinePaint.setColor(Color.LTGRAY);
				outlinePaint.setStyle(Paint.Style.STROKE);
				outlinePaint.setStrokeWidth(0);
				outlinePaint.setAntiAlias(true);
				tempCanvas.drawCircle(centerX, centerY, radius, outlinePaint);

				canvas.drawBitmap(tempBitmap, 0, 0, null);
				tempBitmap.recycle();
			}
		} else {
			Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(tempBitmap);

			tempCanvas.drawBitmap(tempBitmap, 0, 0, null);
			tempCanvas.drawColor(Color.WHITE);
			float centerX = getWidth() / 2;
			float centerY = getHeight() / 3;

			// drawCircle
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(0);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			paint.setAntiAlias(true);
			tempCanvas.drawCircle(centerX, centerY, radius, paint);

			Paint outlinePaint = new Paint();
			outlinePaint.setColor(Color.LTGRAY);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(0);
			outlinePaint.setAntiAlias(true);
			tempCanvas.drawCircle(centerX, centerY, radius, outlinePaint);

			canvas.drawBitmap(tempBitmap, 0, 0, null);
			tempBitmap.recycle();

		}

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// The stored configuration takes effect on the next draw; this method does not request a
		// redraw.
		this.newConfig = newConfig;
		super.onConfigurationChanged(newConfig);

	}

}
