/*
 * Builds a pager without a title bar. Its adapter creates an ImageView for each drawable in pages
 * when the pager needs that page and removes it when the pager lets it go. Finishing from the last
 * page returns to the screen that started this one.
 */
package cn.ixtato.icctv.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.util.AppSharedPreferences;

/**
 * First-run guide that MainActivity opens: three pages, a tap on the last one closes it. Opening it
 * sets the first-run mark that MainActivity reads, so later starts go past it to the version check.
 */
public class WelcomeActivity extends Activity {
	/**
	 * Page order; the last entry is the page that closes the guide when tapped.
	 */
	private int[] pages = { R.drawable.a1, R.drawable.a2, R.drawable.a3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		// Written as soon as the screen opens, so leaving with the back key also counts as seen.
		new AppSharedPreferences(this).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(WelcomeActivity.this);
				// FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(pages[position]);
				if (position == pages.length - 1) {
					page.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Without this, the container would keep every page it ever showed.
				container.removeView((View) object);
			}
		});
	}
}
