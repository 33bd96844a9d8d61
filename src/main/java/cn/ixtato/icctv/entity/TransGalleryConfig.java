/*
 * Collects gallery image settings (width, height, gap and ImageView scale type) in one object
 * whose setters return this, so a configuration can be built in one chained expression.
 */
package cn.ixtato.icctv.entity;

import android.widget.ImageView;

public class TransGalleryConfig {
	// 必须符合的参数
	private int imgWidth = -1;
	private int imgHeight = -1;
	
	private int gapHeight = 0;//ViewGroup gap

	public int getImgWidth() {
		return imgWidth;
	}

	public TransGalleryConfig setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
		return this;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public TransGalleryConfig setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
		return this;
	}

	public int getGapHeight() {
		return gapHeight;
	}

	public TransGalleryConfig setGapHeight(int gapHeight) {
		// Negative gaps are clamped to 0; for example setGapHeight(-5) stores 0 while
		// setGapHeight(8) stores 8.
		this.gapHeight = Math.max(0, gapHeight);
		return this;
	}

	/**
	 * Defaults to FIT_XY, which stretches the image to fill its view; setScaleType stores whatever
	 * value it is given, including null.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

	public ImageView.ScaleType getScaleType() {
		return scaleType;
	}

	public TransGalleryConfig setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		return this;
	}
	
}
