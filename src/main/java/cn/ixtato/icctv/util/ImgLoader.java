/*
 * Static front over one shared Universal Image Loader instance. It shows images asynchronously in
 * ImageViews, loads bitmaps synchronously and builds round-corner and fade-in display options. It
 * also cancels pending tasks, clears caches, and pauses or resumes loading as a list scrolls. The
 * loader must be initialised before any display or load call, for example with the configuration
 * from defImgLoaderConfiguration. Display calls without their own listener share one listener that
 * fades an image in the first time its URI completes.
 */
package cn.ixtato.icctv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import cn.ixtato.icctv.R;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImgLoader {
	/**
	 * Process-wide singleton shared by every method here.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by all display calls that pass no listener; its record of shown URIs is static and
	 * grows for the process lifetime.
	 */
	static AnimateFirstDisplayListener firstDisplayListener = new AnimateFirstDisplayListener();

	/**
	 * 加载图片
	 * 
	 * @param uri
	 * @param imgView
	 * @param options
	 * @param listener
	 */
	public static void dislpayImg(String uri, ImageView imgView,
			DisplayImageOptions options, ImageLoadingListener listener) {
		// A null listener is replaced by the shared first-display listener.
		ImageLoadingListener internalListener = null == listener ? firstDisplayListener
				: listener;
		imageLoader.displayImage(uri, imgView, options, internalListener);
	}

	public static void dislpayImg(String uri, ImageView imgView,
			ImageLoadingListener listener) {
		LogUtil.i("images", uri);
		// Fresh default options are built for each call.
		dislpayImg(uri, imgView, defDisplayImageOption().build(), listener);
	}

	public static void dislpayImg(String uri, ImageView imgView) {
		dislpayImg(uri, imgView, defDisplayImageOption().build(), null);
	}

	/**
	 * 获取同步bitmap返回值
	 * 
	 * @param uri
	 * @param targetImageSize
	 * @param options
	 * @return
	 */
	public static Bitmap getBmpSync(String uri, ImageSize targetImageSize,
			DisplayImageOptions options) {
		// Blocks the caller until the image is loaded or fails.
		return imageLoader.loadImageSync(uri, targetImageSize, options);
	}

	public static Bitmap getBmpSync(String uri) {
		return getBmpSync(uri, null, defDisplayImageOption().build());
	}

	/**
	 * 获取同步bitmap返回值
	 * 
	 * @param uri
	 * @param targetImageSize
	 * @return
	 */
	public static Bitmap getBmpSync(String uri, ImageSize targetImageSize) {
		return getBmpSync(uri, targetImageSize, defDisplayImageOption().build());
	}

	/**
	 * 显示圆角图像
	 * 
	 * @param uri
	 * @param imgView
	 * @param roundPixels
	 * @param listener
	 */
	public static void dislpayRoundCornorImg(String uri, ImageView imgView,
			int roundPixels, ImageLoadingListener listener) {
		LogUtil.i("images", uri);
		// -1 selects half the screen width as the radius, for example 540 on a 1080-pixel-wide
		// screen.
		roundPixels = -1 == roundPixels ? BaseData.getScreenWidth() / 2
				: roundPixels;
		ImageLoadingListener internalListener = null == listener ? firstDisplayListener
				: listener;
		// Memory caching is off and disk caching on, with a 100 ms delay before loading, while the
		// other overload's default uses 200 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_transport)
				.showImageForEmptyUri(R.drawable.default_transport)
				.showImageOnFail(R.drawable.default_transport)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.delayBeforeLoading(100)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(roundPixels)).build();
		dislpayImg(uri, imgView, options, internalListener);
	}

	/**
	 * 加载圆角图片
	 * 
	 * @param uri
	 * @param imgView
	 * @param roundPixels
	 * @param options
	 * @param listener
	 */
	public static void dislpayRoundCornorImg(String uri, ImageView imgView,
			int roundPixels, DisplayImageOptions options,
			ImageLoadingListener listener) {
		roundPixels = -1 == roundPixels ? BaseData.getScreenWidth() / 2
				: roundPixels;
		ImageLoadingListener internalListener = null == listener ? firstDisplayListener
				: listener;
		// Supplied options are used as given, so roundPixels only takes effect when options is
		// null.
		options = null == options ? new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_transport)
				.showImageForEmptyUri(R.drawable.default_transport)
				.showImageOnFail(R.drawable.default_transport)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.delayBeforeLoading(200)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(roundPixels)).build()
				: options;

		dislpayImg(uri, imgView, options, internalListener);
	}

	/**
	 * 管理loader任务
	 */
	/**
	 * 取消imageView 上正在加载的图片任务
	 * 
	 * @param imgView
	 */
	public static void cancelLoadTask(ImageView imgView) {
		try {
			// Wraps the view so the loader can find the task bound to it; a ClassCastException is
			// only printed.
			imageLoader.cancelDisplayTask(new ImageViewAware(imgView));
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/** 清空硬盘缓存 */
	public static void clearDiscCache() {
		imageLoader.clearDiscCache();
	}

	/** 清空内存缓存 */
	public static void clearMemoryCache() {
		imageLoader.clearMemoryCache();
	}

	/** 清空所有缓存 */
	public static void clearCaches() {
		// The disk cache is cleared first, then memory.
		clearDiscCache();
		clearMemoryCache();
	}


	/**
	 * imageloader配置
	 * 
	 * @param context
	 * @return
	 */
	public static ImageLoaderConfiguration defImgLoaderConfiguration(
			Context context) {

		File cachefile = StorageUtils.getCacheDirectory(context);
		// One loader thread in FIFO order, MD5-based cache file names, weak memory references and
		// one decoded size per URI in memory.
		return new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.threadPoolSize(1)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(cachefile))
				.discCacheSize(25 * 1024 * 1024).discCacheFileCount(100)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheExtraOptions(400, 800)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
	}

	/**
	 * option的设置
	 * 
	 * @return
	 */
	public static DisplayImageOptions.Builder defDisplayImageOption() {
		// The same placeholder serves loading, empty URI and failure, with a fade time of 0.
		return displayImageOption(R.drawable.default_transport,
				R.drawable.default_transport, R.drawable.default_transport, 0);
	}
	
	/**
	 * 
	 * @param onloadingIma
	 * @param loadfailIma
	 * @param loadEmptyUrlIma
	 * @param fadeinTime
	 * @return
	 */
	public static DisplayImageOptions.Builder displayImageOption(int onloadingIma,
			int loadfailIma, int loadEmptyUrlIma, int fadeinTime) {
		// Parameters arrive as loading, fail, empty, but the builder sets empty from the third and
		// fail from the second, so keep the argument order in mind when calling.
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(onloadingIma)
		.showImageForEmptyUri(loadEmptyUrlIma)
		.showImageOnFail(loadfailIma)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.delayBeforeLoading(30)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(fadeinTime));
	}

	/**
	 * 图片加载第一次显示监听器
	 * 
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized list shared by every instance; each distinct completed URI is added once
		 * and never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped; the cast assumes the loader's view is an ImageView.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 ms fade runs only for the first completion of a URI; later displays
					// of it get no animation from this listener.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public static void doPause() {
		imageLoader.pause();
	}

	public static void doResume() {
		imageLoader.resume();
	}

	/**
	 * gridview/listview onscrollstatechanged
	 * 
	 * @param scrollState
	 */
	public static void cutImageLoaderStateOnScrollStateChanged(int scrollState) {
		// Idle resumes loading, touch scrolling pauses it, and fling or any other state leaves it
		// unchanged.
		switch (scrollState) {
		// 不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			doResume();
			break;
		// 手指在屏幕上滑动时
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			doPause();
		default:
			break;
		}
	}

}
