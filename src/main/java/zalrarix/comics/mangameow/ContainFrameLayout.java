/*
 * Custom frame layout that feeds every touch to an attached GestureDetector before normal
 * handling, and takes touches no child consumes. setGestureDetector must be called before any
 * touch arrives, because neither handler checks mGesture for null.
 */
package zalrarix.comics.mangameow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ContainFrameLayout extends FrameLayout {

    private GestureDetector mGesture;

    public ContainFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainFrameLayout(Context context) {
        super(context);
    }

    public ContainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gesture) {
        mGesture = gesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true takes the rest of a gesture that no child consumed, so the detector keeps
        // receiving its move and up events.
        mGesture.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeding the detector here, before children dispatch, lets it see touches that a child
        // view ends up consuming.
        mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


}
