/*
 * Custom fling listener that sorts a fling into a horizontal and then a vertical swipe by its
 * distance and speed, and reports each to an optional OnSwipeListener. A fling can trigger one
 * horizontal and one vertical callback, unless its horizontal travel exceeds the off-path limit,
 * which ends the check early.
 */
package zalrarix.comics.mangameow;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
    /**
     * Distances are in touch coordinates (pixels) and velocity in pixels per second, as
     * GestureDetector supplies them.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    OnSwipeListener listener;

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public interface OnSwipeListener {
        public void onSwipeUp();
        public void onSwipeDown();
        public void onSwipeLeft();
        public void onSwipeRight();
    }

    public CustomGestureDetector() {
    }

    public CustomGestureDetector(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        float diffY = e1.getY() - e2.getY();

        // Too far off a horizontal path for a left or right swipe, but still an up or down one.
        boolean offHorizontalPath = Math.abs(diffY) > SWIPE_MAX_OFF_PATH;

        // right to left swipe
        float diffX = e1.getX() - e2.getX();
        // Moving toward smaller x by more than 120 reports onSwipeRight, and the opposite
        // direction reports onSwipeLeft; both need |velocityX| over 200.
        if (!offHorizontalPath && diffX > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if(listener != null) listener.onSwipeRight();
        }
        // left to right swipe
        else if (!offHorizontalPath && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if(listener != null) listener.onSwipeLeft();
        }

        // A drag of, say, 300 wide is too far sideways to count as vertical, so the method returns
        // false before checking up or down swipes.
        if ( Math.abs(diffX) > SWIPE_MAX_OFF_PATH)
            return false;
        // bottom to top swipe
        if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            if(listener != null) listener.onSwipeUp();
        }
        // top to bottom swipe
        else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            if(listener != null) listener.onSwipeDown();
        }
        // SimpleOnGestureListener's default returns false, so a fling that passes the vertical
        // checks is still reported as not consumed.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
