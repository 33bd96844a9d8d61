/*
 * Stacks a time label over a TimeBar that spans 14 days back and 8 ahead, with a 2-pixel ruler
 * centred over the bar to mark the line whose time the bar reports. TimeZoneBar is the bar's
 * scroll listener: every report updates the label. Only reports with ACTION_CANCEL or ACTION_UP,
 * sent when a drag or animation settles, go on to its own OnTimePointChangedListener.
 */
package cn.ixtato.icctv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi") 
public class TimeZoneBar extends RelativeLayout implements TimeBar.OnTimeBarScrollListener{
    private TextView mCurTime;
	private Context mContext;
	private TimeBar mTimeBar;
	private View mRuler;
	private OnTimePointChangedListener onTimePointChangedListener;
	
	public interface OnTimePointChangedListener{
		void onTimePointTo(long curMills);
	}
	
	public TimeZoneBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBar(context);
	}

	public TimeZoneBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBar(context);
	}

	public TimeZoneBar(Context context) {
		super(context);
		initBar(context);
	}

	/* 初始化控件：时间条 + 时间显示 */
	private void initBar(Context context) {
		setBackgroundColor(Color.MAGENTA);
		mContext = context;
		
		mCurTime = new TextView(mContext);
		// The ids 99 and 100 anchor the RelativeLayout rules: the bar sits below the label, and
		// the ruler spans the bar's top to bottom.
		mCurTime.setId(99);
		mCurTime.setText(" 00:00 ");
		mCurTime.setTextColor(Color.BLACK);
		mCurTime.setGravity(Gravity.CENTER);
		mCurTime.setBackgroundColor(Color.GRAY);
		android.widget.RelativeLayout.LayoutParams cLp = new android.widget.RelativeLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT);
		cLp.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
		addView(mCurTime, cLp);
		
		mTimeBar = new TimeBar(mContext);
		mTimeBar.setContent(14, 8, true);
		mTimeBar.setOnTimeBarScrollListener(this);
		mTimeBar.setId(100);
		android.widget.RelativeLayout.LayoutParams tLp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tLp.addRule(RelativeLayout.BELOW, 99);
		addView(mTimeBar, tLp); 
		
		mRuler = new View(mContext);
		mRuler.setBackgroundColor(Color.GRAY);
		// Drawn at the horizontal centre, where TimeBar's baseLine falls when the bar is screen
		// wide.
		android.widget.RelativeLayout.LayoutParams rLp = new android.widget.RelativeLayout.LayoutParams(2, LayoutParams.WRAP_CONTENT);
		rLp.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
		rLp.addRule(RelativeLayout.ALIGN_TOP, 100);
		rLp.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
		addView(mRuler, rLp); 
		
		// Shows the current time at start; no listener is set yet, so nothing is forwarded.
		onTimeBarScroll(MotionEvent.ACTION_CANCEL, System.currentTimeMillis());
	}

	public void setOnTimePointChangedListener(OnTimePointChangedListener onTimePointChangedListener) {
		this.onTimePointChangedListener = onTimePointChangedListener;
	}

    /* 拖动时间控件时  */
	@Override
	public void onTimeBarScroll(int touchAction, long curTimeMillis) {
		mCurTime.setText(toTimeString(curTimeMillis));
		if (null != onTimePointChangedListener && 
				(MotionEvent.ACTION_CANCEL == touchAction || MotionEvent.ACTION_UP == touchAction)) {
			onTimePointChangedListener.onTimePointTo(curTimeMillis);
		}
	}

	private String toTimeString(long mills) {
		Date date = new Date(mills);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
		// The hour runs 0-23 in the default time zone and is joined to the minute with a colon.
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}
}
