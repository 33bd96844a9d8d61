/*
 * Horizontal bar of seven equal-width weekday labels centred on today's weekday, with one label
 * highlighted by text colour. Construction builds the labels from the current time, and
 * setDateInWeek rebuilds them, giving each child an id equal to its position. The click handler
 * passes that id to pickDate, which moves the highlight and, for clicks only, reports the position
 * to the OnDatePickListener.
 */
package cn.ixtato.icctv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 自定义日期栏
 * 
 */
public class DateBar extends LinearLayout {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday is 0, matching what getWeekOfDate
	 * returns.
	 */
	static String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六",  };
	private View curItem;
	private OnDatePickListener mOnDatePickListener;

	/**
	 * Both backgrounds resolve to the same transparent colour, so a selection shows only through
	 * the text colour.
	 */
	private final int BG_NORMAL = getResources().getColor(R.color.transparent);
	private final int BG_SELECTED = getResources().getColor(R.color.transparent);
	private final int TEXT_COLOR_NORMAL = getResources().getColor(
			R.color.black);
	private final int TEXT_COLOR_SELECTED = getResources().getColor(
			R.color.orangedark);

	/**
	 * 7 / 2 = 3, the row position where the current day is placed.
	 */
	public int midIndex = weekDays.length / 2;
	private Context mContext;

	public DateBar(Context context) {
		super(context);
		initView(context);
	}

	public DateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public DateBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_up_down)); 
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		long curMills = System.currentTimeMillis();
		setCustomDateInWeek(curMills, 0);
	}

	/**
	 * Rebuilds the row around the weekday of requestMills.
	 */
	public void setCustomDateInWeek(long requestMills, int index) {
		int today = getWeekOfDate(requestMills, 0);
		setDateInWeek(today);
	}

	private void setDateInWeek(int dayInWeekIndex) {
		List<String> sevenDays = new ArrayList<String>();

		// Walks from three days back to three days forward, wrapping into 0..6. For a Sunday (0),
		// indices -3..3 become 4,5,6,0,1,2,3, so the row reads Thu Fri Sat Sun Mon Tue Wed with
		// today at position 3.
		for (int i = 0; i < 7; i++) {
			int index = (dayInWeekIndex - midIndex + i);
			if(index<0){
				index+=7;
			}else if(index>6){
				index-=7;
			}			
			sevenDays.add(weekDays[index]);
		}

		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		// Old labels are removed before the new ones are added, so repeated calls keep exactly
		// seven children.
		removeAllViews();
		for (int i = 0; i < sevenDays.size(); i++) {
			View v = getItem(i, sevenDays.get(i));
			addView(v, lp);
		}
	}

	/**
	 * @param index 相对 curMills 偏移的天数
	 */
	public static int getWeekOfDate(long curMills, int index) {     
        int w = 0;
		Date date = new Date(index * 1000 * 60 * 60 * 24 + curMills);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 7;
		} 
		return w;
	}

	private View getItem(int index, String text) {
		TextView item = new TextView(mContext);
		// The id doubles as the child position, which onClick hands to pickDate.
		item.setId(index);
		item.setBackgroundColor(BG_NORMAL);
		item.setTextColor(TEXT_COLOR_NORMAL);
		item.setTextSize(15);
		item.setSingleLine(true);
		item.setPadding(3, 8, 3, 8);
		item.setText(text);

		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int dateIndex = v.getId();
				pickDate(dateIndex, true);
			}
		});
		return item;
	}

	/**
	 *          日期的索引
	 */
	public void pickDate(int index) {
		pickDate(index, false);
	}

	/**
	 * @param index
	 *          日期的索引
	 * @param doCallBack
	 *              是否执行回调
	 */
	public void pickDate(int index, boolean doCallBack) {
		View v = getChildAt(index);

		if (curItem != v) {
			doUnSelectCurItem();
			doSelectItem(v);
			curItem = v;

			if (doCallBack && mOnDatePickListener != null) {
				mOnDatePickListener.onDatePicked(index);
			}
		}
	}

	private void doSelectItem(View v) {
		v.setBackgroundColor(BG_SELECTED);
		((TextView) v).setTextColor(TEXT_COLOR_SELECTED);
	}

	private void doUnSelectCurItem() {
		if (curItem != null) {
			curItem.setBackgroundColor(BG_NORMAL);
			((TextView) curItem).setTextColor(TEXT_COLOR_NORMAL);
		}
	}

	public OnDatePickListener getDateSelectedListener() {
		return mOnDatePickListener;
	}

	public void setOnDatePickListener(OnDatePickListener mDateSelectedListener) {
		this.mOnDatePickListener = mDateSelectedListener;
	}

	public interface OnDatePickListener {
		public void onDatePicked(int index);
	}
}
