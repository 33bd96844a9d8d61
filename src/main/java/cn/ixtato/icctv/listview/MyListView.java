/*
 * Extends ListView with a pull-down refresh header and a footer that shows load-more state.
 * onTouchEvent tracks the finger once the first row is visible, feeds half the drag distance to
 * HeaderView.pull, and on release either switches to REFRESHING and calls OnRefresh.onlistRefresh
 * or hides the header. The caller ends each round with onLoadComplete, which sets the footer text
 * from hasMore and returns the header to DONE. Refresh acts only while enableRefresh is on and a
 * listener is set, and touches are always passed on to ListView's own scrolling.
 */
package cn.ixtato.icctv.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixtato.icctv.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、底部显示加载状态的ListView。头部布局list_header，底部布局listfooter_more。
 */
public class MyListView extends ListView {

	/**
	 * Called once per release past the threshold, with the header left in REFRESHING; the callee
	 * must later call endRefresh or onLoadComplete to hide it again.
	 */
	public interface OnRefresh {
		void onlistRefresh();
	}

	private HeaderView headerView;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView loadMore;
	private OnRefresh onRefresh;
	/**
	 * Set to false by enableRefresh(false); touch tracking then stops, but the footer methods
	 * still work.
	 */
	private boolean refreshEnable = true;
	/**
	 * Y where the drag was first seen with the list at its top; -1 means no drag is being tracked.
	 */
	private float startY = -1;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = new HeaderView(context);
		// Not selectable. It is added in the constructor, before any adapter is set, which older
		// ListView versions require for headers.
		addHeaderView(headerView, null, false);
		footerView = LayoutInflater.from(context).inflate(R.layout.listfooter_more, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		loadMore = (TextView) footerView.findViewById(R.id.load_more);
		addFooterView(footerView, null, false);
		// The footer starts reading load more, with no spinner.
		onLoad();
	}

	public void setOnRefresh(OnRefresh onRefresh) {
		this.onRefresh = onRefresh;
	}

	public void enableRefresh(boolean enable) {
		refreshEnable = enable;
	}

	public HeaderView getHeaderView() {
		return headerView;
	}

	/** 刷新结束，收起头部 */
	public void endRefresh() {
		// When the header was REFRESHING, setState also writes the last-updated time.
		headerView.setState(HeaderView.DONE);
	}

	/** 开始加载 */
	public void onLoadStart() {
		loading();
	}

	/** 加载结束 */
	public void onLoadComplete(boolean hasMore) {
		// With hasMore false the footer keeps saying no more data until a later loading or onLoad
		// call.
		if (hasMore) {
			onLoad();
		} else {
			onNoMoreData();
		}
		// Runs in both branches, so the header is hidden whether this was a refresh or a page
		// load.
		endRefresh();
	}

	/** 正在加载下一页 */
	public void loading() {
		footerProgress.setVisibility(View.VISIBLE);
		loadMore.setText("正在加载...");
	}

	/** 还有下一页 */
	public void onLoad() {
		footerProgress.setVisibility(View.GONE);
		loadMore.setText("上拉加载更多");
	}

	public void onNoMoreData() {
		footerProgress.setVisibility(View.GONE);
		loadMore.setText("没有更多了");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnable && onRefresh != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Track only a drag that begins with the first item visible; otherwise wait until
				// a MOVE finds the list at its top.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Begins tracking mid-gesture once the list has scrolled back to its top, so a
				// drag that first scrolls the list can still pull the header.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				// While REFRESHING, moves leave the header alone. Halving makes the header follow
				// at half the finger's speed: a 300 px drag gives 150, which passes a 120 px
				// header's threshold, and an upward drag gives a negative value that hides it.
				if (startY >= 0 && headerView.state != HeaderView.REFRESHING) {
					headerView.pull((int) (ev.getY() - startY) / 2);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Reset so the next gesture is judged afresh.
				startY = -1;
				// CANCEL is handled like UP, so a drag that is taken away after passing the
				// threshold still triggers a refresh.
				if (headerView.state == HeaderView.RELEASE_TO_REFRESH) {
					headerView.setState(HeaderView.REFRESHING);
					onRefresh.onlistRefresh();
				} else if (headerView.state == HeaderView.PULL_TO_REFRESH) {
					headerView.setState(HeaderView.DONE);
				}
				break;
			}
		}
		// ListView still gets every event, so the list scrolls while the header's padding changes.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新的头部 */
	public static class HeaderView extends LinearLayout {
		/**
		 * DONE is hidden, PULL_TO_REFRESH is shown but short of full height, RELEASE_TO_REFRESH is
		 * pulled to at least full height, and REFRESHING is held open with a spinner.
		 */
		public static final int DONE = -1;
		public static final int PULL_TO_REFRESH = 0;
		public static final int RELEASE_TO_REFRESH = 1;
		public static final int REFRESHING = 2;

		private int state = DONE;
		/**
		 * Natural height, measured once in the constructor; it is both the hiding offset and the
		 * release threshold.
		 */
		private int height;
		private TextView tip;
		private TextView updated;
		private ImageView arrow;
		private ProgressBar progress;

		HeaderView(Context context) {
			super(context);
			View content = LayoutInflater.from(context).inflate(R.layout.list_header, null);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tip = (TextView) content.findViewById(R.id.textView1);
			updated = (TextView) content.findViewById(R.id.textView2);
			arrow = (ImageView) content.findViewById(R.id.imageview);
			progress = (ProgressBar) content.findViewById(R.id.progressBar1);
			// A measure spec of 0 is UNSPECIFIED, so this gives the content's own height before
			// any layout.
			measure(0, 0);
			height = getMeasuredHeight();
			// Starts hidden by a top padding of minus its height.
			setState(DONE);
		}

		public int getCurrentState() {
			return state;
		}

		/**
		 * Zero or upward drags hide the header. A positive drag sets the top padding to distance
		 * minus height, so exactly distance pixels show.
		 */
		void pull(int distance) {
			if (distance <= 0) {
				setState(DONE);
				return;
			}
			setPadding(0, distance - height, 0, 0);
			// The threshold is the full height: with height 120, a distance of 119 stays
			// PULL_TO_REFRESH and 120 becomes RELEASE_TO_REFRESH.
			state = distance >= height ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			tip.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		}

		void setState(int newState) {
			// The time is stamped only on the move from REFRESHING to DONE, so a pull released
			// short of the threshold keeps the old stamp.
			if (state == REFRESHING && newState == DONE) {
				updated.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			}
			state = newState;
			arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
			progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
			// PULL_TO_REFRESH and RELEASE_TO_REFRESH keep the padding and tip that pull set; only
			// REFRESHING and DONE reposition the header here.
			if (state == REFRESHING) {
				tip.setText("正在刷新...");
				setPadding(0, 0, 0, 0);
			} else if (state == DONE) {
				tip.setText("下拉刷新");
				setPadding(0, -height, 0, 0);
			}
		}
	}
}
