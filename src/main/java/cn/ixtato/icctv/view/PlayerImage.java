/*
 * An ImageView that, while a state label is set, draws a gray band across the top-right corner and
 * writes the label in white along that band's diagonal, with the text size given in dp.
 */
package cn.ixtato.icctv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ixtato.icctv.util.DensityUtil;

public class PlayerImage extends ImageView {
	private String state;
	private int textSize;
	private Paint paint = new Paint();
	Path path = new Path();

	
	
	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public PlayerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (state != null) {
			Rect rec = canvas.getClipBounds();
			int right = rec.right;

			paint.setColor(Color.GRAY);
			// Coordinates scale with the clip's right edge using integer division; with right at
			// 120 the band runs (70,0), (100,0), (120,20), (120,50) and back to the start.
			path.moveTo(right * 7/12, 0);
			path.lineTo(right * 5/6, 0);
			path.lineTo(right, right/6);
			path.lineTo(right, right * 5/12);
			path.lineTo(right * 7 / 12, 0);
			canvas.drawPath(path, paint);
			path.reset();
			paint.setTextAlign(Paint.Align.CENTER);
			if(textSize!=0){
				int size = DensityUtil.dip2px(getContext(), textSize);
				paint.setTextSize(size);
			}

			// The text follows the band's middle line, which runs from (80,0) to (120,40) when
			// right is 120.
			path.moveTo(right * 2/3, 0);
			path.lineTo(right, right * 1/3);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.SANS_SERIF);
			paint.setTextScaleX(1);
			paint.setAntiAlias(true);
			PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(pfd);
			canvas.drawTextOnPath(state, path, 0, 0, paint);
			path.reset();
			// Resetting the paint also clears its text size, so when textSize is 0 the next draw
			// uses the default size.
			paint.reset();
		}
	}
}
