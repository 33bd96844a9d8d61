package cn.ixtato.icctv.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurs the head image for the profile's background (a box blur, run a few times, comes close to a
 * Gaussian one).
 */
public class GaosiUtil {

	/** Blur radius in pixels. */
	private static final int RADIUS = 10;
	/** Passes of the box blur. */
	private static final int ITERATIONS = 3;

	/**
	 * Returns a new ARGB_8888 drawable the same size as bmp. bmp is only read and is not changed.
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bmp.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// Each pass blurs the rows and writes them transposed, so the second call blurs the
			// columns and turns the image back.
			blur(in, out, width, height, RADIUS);
			blur(out, in, height, width, RADIUS);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(in, 0, width, 0, 0, width, height);
		return new BitmapDrawable(bitmap);
	}

	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		// Each output pixel is the mean of 2 * radius + 1 pixels in a row. With RADIUS 10 that is
		// 21 pixels.
		int window = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int a = 0, r = 0, g = 0, b = 0;
			int row = y * width;
			// Samples past either edge repeat the edge pixel, so borders are not darkened by
			// missing pixels.
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[row + clamp(i, width)];
				// The unsigned shift keeps alpha positive. A signed shift would carry the sign bit
				// for alpha above 127.
				a += (rgb >>> 24);
				r += (rgb >> 16) & 0xff;
				g += (rgb >> 8) & 0xff;
				b += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Written at x * height + y, so out holds the rows as columns. Integer division
				// rounds each channel down.
				out[x * height + y] = ((a / window) << 24) | ((r / window) << 16)
						| ((g / window) << 8) | (b / window);
				// This slides the window one step: the pixel at x - radius leaves and the one at x
				// + radius + 1 comes in.
				int leaving = in[row + clamp(x - radius, width)];
				int coming = in[row + clamp(x + radius + 1, width)];
				a += (coming >>> 24) - (leaving >>> 24);
				r += ((coming >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				g += ((coming >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				b += (coming & 0xff) - (leaving & 0xff);
			}
		}
	}

	private static int clamp(int x, int size) {
		return x < 0 ? 0 : (x >= size ? size - 1 : x);
	}
}
