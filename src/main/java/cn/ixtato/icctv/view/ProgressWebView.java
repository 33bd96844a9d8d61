/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from a WebChromeClient's
 * page progress, hiding it at 100.
 */
package cn.ixtato.icctv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView lays out its children as an AbsoluteLayout: full width, 6 px high, at the
		// top-left corner.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
		// Calling setWebChromeClient again elsewhere replaces this client, and the bar then stops
		// updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				onProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Subclasses can override this to react to progress as well.
	 */
	protected void onProgress(int newProgress) {
		progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
		progressbar.setProgress(newProgress);
	}
}
