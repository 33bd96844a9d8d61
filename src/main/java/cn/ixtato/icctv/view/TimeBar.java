/*
 * Shows a horizontally scrolling strip of day buttons, one itemWidth per day, and maps the scroll
 * offset linearly to a time read at a fixed centre line. setContent builds the strip and the
 * mapping, and must run before setCurPosition turns a time into an offset; setCurParams does the
 * reverse. Touch drags the strip; on release it springs back inside the limits or flings on a
 * Scroller that computeScroll advances. Each step reports the centre time, and the settled point
 * comes as ACTION_CANCEL or ACTION_UP.
 */
package cn.ixtato.icctv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.ixtato.icctv.util.BaseData;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间轴控件
 */
@SuppressLint("NewApi") public class TimeBar extends FrameLayout {
	private VelocityTracker mTracker; 
	private Scroller mScroller;
	private int itemWidth;
	private float lastX;
	private Context context;
	/**
	 * Set when a Scroller animation starts and cleared on abort, so computeScroll reports the end
	 * of an animation once.
	 */
	private boolean mFlagKeepScroll;
	private int leftLimitLine;
	private int rightLimitLine;
	/**
	 * Scroll offset at ACTION_DOWN, so a slow release reports only if the drag moved the strip.
	 */
	private int mBeforeScroll;
	private float mVelocityValue;
	private long baseMills;
	private int baseLine;
	private long totalDeltaMills;
	private long mCurMills;
	private int past = 7;
	private int coming = 7;
	private OnTimeBarScrollListener mOnTimeBarScrollListener;
	static String[] weekDays = {"星期日","星期一", "星期二","星期三","星期四","星期五","星期六"};

	public TimeBar(Context context) {
		super(context);
		init(context);
	}

	public TimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/* 初始化Timebar */
	private void init(Context c) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.GREEN);
		context = c;
		mScroller = new Scroller(c, new DecelerateInterpolator(0.8f));
		// Each day takes a third of the screen width, so three days span the screen.
		itemWidth = BaseData.getScreenWidth() / 3;
	}
	
	/* 设置时间轴内容*/
	public void setContent(int past, int coming, boolean typeOfWeek) {
		this.past = past;
		this.coming = coming;
		int count = this.past + this.coming + 1;
		removeAllViews();
		final LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
		for (int i = 0; i < count; i++) {
			Button b = new Button(context);
			// Ids run from -past to coming, the day offset from today; the label joins
			// getDateString's result and that offset.
			b.setId(i - past);
			b.setText(getDateString(i-past, typeOfWeek) + "  " + (i - past));
			b.setTextColor(Color.BLACK);
			b.setGravity(Gravity.CENTER);
			b.setBackgroundColor(Color.YELLOW);
			ll.addView(b, llp);
		}
		addView(ll, new LayoutParams(itemWidth * (count) + itemWidth * 3,LayoutParams.MATCH_PARENT));
		// This is computed in int before widening, so it holds the right span only while count is
		// at most 24; 23 days give 1,987,200,000 ms.
		totalDeltaMills = count * 1000 * 60 * 60 * 24;
		// This floors UTC+8 time (8 h ahead) to its midnight, takes the 8 h off again, then steps
		// back past days.
		baseMills = (System.currentTimeMillis() + 28800000) / 86400000 * 86400000 - 28800000 - past * 1000 * 60 * 60 * 24;
		// Here 1.5 items is the middle of a screen-wide view; scrollX + baseLine is then the pixel
		// distance from baseMills to the centre line.
		baseLine = itemWidth + itemWidth / 2;
		System.out.println(new Date(baseMills));
		// The limits keep the centre line between baseMills (scrollX + baseLine = 0) and the end
		// of the last day (count * itemWidth).
		leftLimitLine = (int) (-itemWidth * 1.5);
		rightLimitLine = (int) ((count -1.5) * itemWidth);
		setCurPosition(System.currentTimeMillis());
	}

	private String getDateString(int i, boolean typeOfWeek) {
		String date = null;
		if (typeOfWeek) {
			date = getWeekOfDate(i);
		}
		return date;
	}

	/* 将当前毫秒时间位置滚动至中线位置 */
	public void setCurPosition(long timeMills) {
		long deltaMills = timeMills - baseMills;
		// One itemWidth stands for one day. With itemWidth 240, past 14 and coming 8, noon (UTC+8)
		// today is 14.5 days past baseMills, giving 3480 px and a scroll of 3480 - 360 = 3120.
		// totalDeltaMills must be non-zero, so setContent comes first.
		int deltaDistance = (int) (((past + coming + 1) * deltaMills * itemWidth) / totalDeltaMills);
		scrollTo(deltaDistance - baseLine, 0);
	} 
	
	/*
	 * 根据today后的天数（返回几天后的星期几）
	 */
	public static String getWeekOfDate(int i) {
		Date date = new Date(System.currentTimeMillis() + i*1000*60*60*24);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}
   
	/**
	 * 时间轴滚动监听器
	 */ 
	interface OnTimeBarScrollListener{
		void onTimeBarScroll(int touchAction, long curTimeMillis);
	}

	public void setOnTimeBarScrollListener(OnTimeBarScrollListener mOnTimeBarScrollListener) {
		this.mOnTimeBarScrollListener = mOnTimeBarScrollListener;
	}

	private void onTimeChange(int touchAction) {
		if (null != mOnTimeBarScrollListener) {
			setCurParams();
			mOnTimeBarScrollListener.onTimeBarScroll(touchAction, mCurMills);
		}
	}

	private void setCurParams() {
		int deltaDistance = getScrollX() + baseLine;  
		// Does the inverse of setCurPosition in float: scroll 3120 gives 3480 / 5520 of 23 days,
		// 14.5 days after baseMills.
		long deltaMills = (long) ((((float)deltaDistance) / (itemWidth * (past + 1 + coming))) * totalDeltaMills);
		mCurMills = baseMills + deltaMills;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch during a fling or spring-back stops it where it is and reports that time with
		// the touch's action.
		if (!mScroller.isFinished()) {
			abortScrollAnimation();
			onTimeChange(ev.getAction());
		}
		if (null == mTracker) {
			mTracker = VelocityTracker.obtain();
		}
		float x = ev.getRawX();
		mTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手势按下的时候设置一些变量
			lastX = x;
			onTimeChange(ev.getAction());
			mBeforeScroll = getScrollX();
			// Returning true without calling super keeps the down event from the child buttons
			// while the strip still receives the rest of the gesture.
			return true;

		case MotionEvent.ACTION_MOVE:
			// 拖动时滚动时间轴
			scrollBy((int) (lastX - x), 0);
			lastX = x;
			onTimeChange(ev.getAction());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			final int curX = getScrollX();
			mTracker.computeCurrentVelocity(1000, ViewConfiguration.get(context).getScaledMaximumFlingVelocity());
			mVelocityValue = mTracker.getXVelocity();
			if (curX < leftLimitLine) {
				// Past a limit, the strip springs back to it in 300 ms, and computeScroll reports
				// the end.
				startScroll(curX,0, leftLimitLine - curX,0, 300);
				invalidate();
			} else if (curX > rightLimitLine) {
				startScroll(curX, 0, rightLimitLine - curX, 0, 300);
				invalidate();
			} else if (Math.abs(mVelocityValue) > ViewConfiguration.get(context).getScaledMinimumFlingVelocity()) { 
				// A fling lasts |v| / 4 ms and covers half of v times that time, against the
				// finger: v = 2000 px/s gives 500 ms and -500 px.
				int duration = (int) Math.abs(mVelocityValue / 4);
				startScroll(curX, 0, (int) (-mVelocityValue * duration /2/ 1000), 0, duration);
				invalidate();
			} else {
				if (mBeforeScroll != getScrollX()) {
					onTimeChange(ev.getAction());
				} 
				break;
			}
            if (mTracker != null) { 
                mTracker.recycle(); 
                mTracker = null;
            }
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startScroll(int startX, int startY, int dx, int dy, int duration) {
		mScroller.startScroll(startX, startY, dx, dy, duration);
        mFlagKeepScroll = true;
	}

	/**
	 * 在滚动时中断
	 */
	private void abortScrollAnimation() {
		mFlagKeepScroll = false;
		mScroller.abortAnimation();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
          // An animation frame past a limit stops the animation, clamps to the limit and reports
          // it as final.
          if (getScrollX() < leftLimitLine) {
        	  abortScrollAnimation();
              scrollTo(leftLimitLine, 0);
              onTimeChange(MotionEvent.ACTION_CANCEL);
          }
          if (getScrollX() > rightLimitLine) {
        	  abortScrollAnimation();
              scrollTo(rightLimitLine, 0);
              onTimeChange(MotionEvent.ACTION_CANCEL);
          } else {
              onTimeChange(MotionEvent.ACTION_MOVE);
          }
        } else if (mFlagKeepScroll) {
        	abortScrollAnimation();
        	onTimeChange(MotionEvent.ACTION_CANCEL);
        } 
	}
}
