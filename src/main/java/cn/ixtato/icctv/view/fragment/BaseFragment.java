/*
 * Base class for fragments that show their own layout under a shared loading overlay and a
 * tap-to-retry failure overlay, and that fetch JSON over HTTP. onCreate borrows the host
 * activity's FinalHttp and FinalDb and then calls the subclass's init; onCreateView wraps the
 * subclass layout; onActivityCreated passes the finished view to initChildView. Every request goes
 * through start, success and failure. These read and write a file cache named by the MD5 of the
 * URL, switch the overlays, and pass the data to the subclass hooks. isLoadComplete, needToLoading
 * and isCacheMainData are shared with subclasses, which change them to alter this flow.
 */
package cn.ixtato.icctv.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.FileUtils;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.activity.BaseActivity;
import cn.ixtato.icctv.view.activity.MainActivity;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @ClassName: BaseFragment 
 * @Description: Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
	protected String TAG = "BaseFragment";
	protected Context context;
	protected FinalHttp finalHttp;

	protected FinalDb finalDb;//数据库

	protected FrameLayout baseView;

	protected LinearLayout failLayout;
	protected LinearLayout loadinglayout;
	protected TextView loading_text;

	/**
	 * Set to true by success after the subclass has handled the data; subclasses check it so they
	 * don't load again.
	 */
	protected boolean isLoadComplete;//是否已加载过

	protected MyApplication app;

	protected String fileCachePath;

	public interface onArticleSelectedListener {
		void onArticleSelected();
	}

	/**
	 * Only gates the toast for the no-network case in failure; server-error toasts always show.
	 */
	boolean toastFlag = true;
	/**
	 * Cleared by success, so a later onWindowCreate no longer shows the loading overlay.
	 */
	boolean needToLoading = true;
	/**
	 * When false, success skips writing the response to the file cache.
	 */
	boolean isCacheMainData = true;

	void setIsCacheData(boolean isCache) {
		isCacheMainData = isCache;
	}

	public BaseFragment() {
		super();
	}

	// 初始化包括异常时的redreshview
	// 每个主要的fragment都有数据/刷新/异常3个状态
	// 所有的内容都应该需要LoadComplete/LoadFail

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		app = (MyApplication) context.getApplicationContext();
		// The host must be a BaseActivity; the HTTP client and database are shared with it, not
		// created here.
		finalHttp = ((BaseActivity) context).finalHttp;
		finalDb = ((BaseActivity) context).finalDb;
		fileCachePath = ConstantUtil.getAppFilePath(context
				.getApplicationContext());
		// Runs after context, app, finalHttp, finalDb and fileCachePath are set, so subclasses can
		// use them in init.
		init();
		LogUtil.i(TAG, "onCreate");
	}

	/*
	 * 加载布局，初始化组件
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = (FrameLayout) inflater.inflate(
				R.layout.fragment_base_layout, null);
		View mView = inflater.inflate(getContentViewID(), null);
		loadinglayout = (LinearLayout) baseView.findViewById(R.id.loading_loading);
		failLayout = (LinearLayout) baseView.findViewById(R.id.loading_fail);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Index 0 puts the content first in the FrameLayout, so the loading and failure overlays
		// from the base layout draw on top of it.
		baseView.addView(mView, 0, params);
		failLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoading();
				// Retry path: if the URI table has not been built yet, fetch the config first;
				// success then calls refresh once the table is built.
				if (Uris.hasInit()) {
					refresh();
				} else {
					initGetData("http://config.example/json/qita/configv3/index.json");
				}
			}
		});
		// Both overlays start hidden; onWindowCreate or onLoading shows the spinner later.
		onLoadComplete();
		return baseView;
	}

	public boolean isLoadComplete() {
		return isLoadComplete;
	}

	public void setLoadComplete(boolean isLoadComplete) {
		this.isLoadComplete = isLoadComplete;
	}

	protected abstract void init();

	protected abstract int getContentViewID();

	protected abstract void initChildView(View view);

	/**
	 * Sets only the bottom padding; it does nothing if called before onCreateView.
	 */
	public void setPaddingEnd(final int bottom) {
		if (baseView != null)
			baseView.setPadding(0, 0, 0, bottom);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.i(TAG, "onActivityCreated");
		initChildView(baseView);
	}

	public void onWindowCreate() {
		if (needToLoading) {
			onLoading();
		}
		// With no network, the spinner is hidden again right away, since start will serve cached
		// data or nothing.
		if (!NetUtil.isNetworkConnected(context)) {
			loadinglayout.setVisibility(View.GONE);

		}
	}

	/*
	 * 下载服务端的数据
	 */
	public void initGetData(final String url) {
		// A null URL sends no request: the user gets a toast, the failure hook gets null, and the
		// failure overlay shows. A null finalHttp also means nothing is sent.
		if (url == null) {
			Toast.makeText(context, R.string.url_exception, Toast.LENGTH_SHORT).show();
			initDataOnFailure(null);
			onLoadFail();
		} else if (finalHttp != null) {

			finalHttp.get(url, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					start(url);
				}

				@Override
				public void onSuccess(String result) {
					success(url, result);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					failure(url, t, errorNo, strMsg);
					if (strMsg != null) {
						LogUtil.e("network", strMsg);
					}
				}
			});
		}
	}

	public void initGetData(final String url, AjaxParams params) {
		if (url == null) {
			Toast.makeText(context, R.string.url_exception, Toast.LENGTH_SHORT).show();
			initDataOnFailure(null);
			onLoadFail();
		} else if (finalHttp != null) {

			finalHttp.get(url, params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					start(url);
				}

				@Override
				public void onSuccess(String result) {
					success(url, result);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					failure(url, t, errorNo, strMsg);
					LogUtil.e("network", strMsg);
				}
			});
		}
	}

	/**
	 * 以POST方式提交参数并加载数据
	 */

	protected void initPostData(final String url, AjaxParams params) {
		if (url == null) {
			Toast.makeText(context, R.string.url_exception, Toast.LENGTH_SHORT).show();
			initDataOnFailure(null);
			onLoadFail();
		} else if (finalHttp != null) {
			finalHttp.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					success(url, result);
				}

				@Override
				public void onStart() {
					start(url);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					failure(url, t, errorNo, strMsg);
				}
			});
		}
	}

	private void start(String url) {
		if (!NetUtil.isNetworkConnected(context)) {
			// The cache file name is the MD5 of the URL, the same key WriteFileThread and failure
			// use. So the same URL always maps to the same file.
			String jsonString = FileUtils.ReadStringFromFile(fileCachePath
					+ "/" + MD5.md5(url));
			if (jsonString != null) {
				// When offline, cached data is shown at once and the overlays are hidden. Online,
				// the subclass gets null because fresh data is on its way.
				initDataOnStart(url, jsonString);
				onLoadComplete();
			}
		} else {
			initDataOnStart(url, null);
		}

	}

	private void success(String url, String result) {

		// The overlays are hidden before anything else, so even the config branch below leaves the
		// spinner off.
		onLoadComplete();
		needToLoading = false;
		// A config response that Uris accepts triggers refresh and returns early. It is not passed
		// to the subclass or cached, and isLoadComplete stays as it was.
		if (url.equals("http://config.example/json/qita/configv3/index.json") && Uris.initUris(result)) {
			refresh();
			return;
		}
		initDataOnSucess(url, result);
		// 缓存主要数据
		if (isCacheMainData) {
			saveCacheFile(result, url);
		}
		isLoadComplete = true;
	}

	public void saveCacheFile(String result, String url) {
		// The write runs on its own thread so file I/O stays off the callback thread.
		new WriteFileThread(result, url).start();
	}

	/**
	 * 在后台写缓存文件的线程
	 */
	class WriteFileThread extends Thread {
		private String result;
		private String url;

		public WriteFileThread(String result, String url) {
			super();
			this.result = result;
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			FileUtils.WriteStringToFile(result, fileCachePath + "/"
					+ MD5.md5(url), false);
		}
	}

	protected abstract void initDataOnStart(String url, String result);

	protected abstract void initDataOnSucess(String url, String result);

	public void onLoading() {
		failLayout.setVisibility(View.GONE);
		loadinglayout.setVisibility(View.VISIBLE);
	}

	protected void onLoadFail() {
		failLayout.setVisibility(View.VISIBLE);
		loadinglayout.setVisibility(View.GONE);
	}

	public void onLoadComplete() {
		failLayout.setVisibility(View.GONE);
		loadinglayout.setVisibility(View.GONE);
	}

	private void failure(String url, Throwable t, int errorNo, String strMsg) {
		String jsonString = FileUtils.ReadStringFromFile(fileCachePath + "/"
				+ MD5.md5(url));
		// If a cached copy exists, the subclass can show it in place of the failed response.
		if (jsonString != null) {
			initDataOnFailure(jsonString);
		}
		if (strMsg != null) {
			// A message containing "unknowhost", or no network at all, counts as a connectivity
			// error. Any other non-null message counts as a server error, and a null message shows
			// no toast.
			if (strMsg.toLowerCase().indexOf("unknowhost") != -1
					|| (!NetUtil.isNetworkConnected(context))) {
				if (toastFlag) {
					Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(context, R.string.server_exception, Toast.LENGTH_SHORT).show();
			}
		}
		// The failure overlay always shows, even when cached data was passed on above. Tapping it
		// retries.
		onLoadFail();
		initDataOnFailure();
	}

	abstract protected void initDataOnFailure();

	/**
	 * Empty by default; subclasses override it to use the cached copy or the null passed on a
	 * missing URL.
	 */
	protected void initDataOnFailure(String result) {
	}

	protected void turntoActivity(Intent intent) {
		// With no network, no activity starts; the toast reuses the URL-error string.
		if (!NetUtil.isNetworkConnected(context)) {
			Toast.makeText(context, R.string.url_exception, Toast.LENGTH_SHORT).show();
		} else {
			startActivity(intent);
			((MainActivity) context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public abstract void refresh();

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestory");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		LogUtil.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		LogUtil.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		LogUtil.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtil.i(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		LogUtil.i(TAG, "onDetach");
		super.onDetach();
	}

	private void alert() {
		new AlertDialog.Builder(context).setMessage("抱歉，你还没有登录，请登录。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
					}
				}).show();
	}

}
