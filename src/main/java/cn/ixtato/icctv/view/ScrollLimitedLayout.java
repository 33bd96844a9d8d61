/*
 * A pull-to-refresh scroll view that turns off its fading edges and builds a gesture detector
 * whose listener sorts scroll steps into vertical and horizontal ones.
 */
package cn.ixtato.icctv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

@SuppressLint("NewApi")
public class ScrollLimitedLayout extends PullToRefreshScrollView {
    private final String TAG = "ScrollLimitedLayout";

    private Context context;

    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;

    public ScrollLimitedLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollLimitedLayout(final Context context) {
        super(context);
        init();
    }

    private void init() {
        this.context = context;
        mGestureDetector = new GestureDetector(new YScrollDetector());
        setFadingEdgeLength(0);
    }

    /**
     * Reports, through its return value and a log line, whether a scroll step moved at least as
     * far along Y as along X.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX,
                float distanceY) {

            // Ties count as vertical: distanceX and distanceY both 3 return true, while distanceX
            // 5 and distanceY 2 return false.
            if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                Log.e(TAG, "up-down....");
                return true;
            } else {
                Log.e(TAG, "left-right....");
                return false;
            }

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }


    }

}
