/*
 * Joins a pull-to-refresh frame to a web view that reports its loading progress. The frame's
 * refresh listener reloads the web view, and the view's progress callback ends the refresh.
 * Whether a pull can begin is judged from the view's scroll offset, set against its scaled content
 * height.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.ixtato.icctv.view.ProgressWebView;

/**
 * Pull-to-refresh around a ProgressWebView: pulling reloads the page, and the pull ends when the
 * page has loaded. The header shows the title of the page that setPageTitle names.
 */
public class PullToRefreshProgressWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				refreshView.getRefreshableView().reload();
			}
		});
	}

	public void setPageTitle(String title) {
		getLoadingLayoutProxy().setLastUpdatedLabel(title);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		// An anonymous subclass hooks onProgress. super runs first, so the view keeps its own
		// progress handling, and a refresh ends only at exactly 100.
		WebView webView = new ProgressWebView(context, attrs) {
			@Override
			protected void onProgress(int newProgress) {
				super.onProgress(newProgress);
				if (newProgress == 100) {
					onRefreshComplete();
				}
			}
		};
		webView.setId(R.id.webview);
		return webView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the start is allowed only when the page is scrolled to its very top.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// getContentHeight is scaled to screen pixels and floored. For example, 1000 × 1.5 gives
		// 1500, so with a 600-pixel view the end pull becomes possible once scrollY reaches 900.
		float exactContentHeight = (float) Math.floor(mRefreshableView.getContentHeight() * mRefreshableView.getScale());
		return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView.getHeight());
	}
}
