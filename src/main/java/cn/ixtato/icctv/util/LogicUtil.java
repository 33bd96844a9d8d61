/*
 * Opens screens with a slide transition, closes them with the reverse slide, builds string Bundles
 * and hands off to other apps. The enter overloads first refuse, with a toast, when ignoreNet is
 * false and no network is up. They then start an Intent plainly or for a result, optionally finish
 * the caller, and end with showEnterAni. Wherever finishing, results or transitions are involved
 * the Context is cast to Activity, so callers must pass an Activity.
 */
package cn.ixtato.icctv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.view.activity.WebviewActivity;

public class LogicUtil {

	/**
	 * Shortcut that passes ignoreNet as true, so this form never checks the network before
	 * starting the screen.
	 */
	public static void enter(Context mContext, Class<?> mClass,
			Bundle mExtraBundle, boolean isFinish) {
		enter(mContext, mClass, mExtraBundle, isFinish, true);
	}

	/**
	 * 页面跳转带入页面切换动画
	 * 
	 * @param mContext
	 *            Context 当前页面上下文
	 * @param mClass
	 *            Class<?> 去往页面class
	 * @param mExtraBundle
	 *            Bundle 带过去的参数
	 */
	public static void enter(Context mContext, Class<?> mClass,
			Bundle mExtraBundle, boolean isFinish, boolean ignoreNet) {
		// The network test runs only when ignoreNet is false; with no active or connecting network
		// a toast is shown and nothing is started.
		if (!ignoreNet && !NetUtil.isNetworkConnected(mContext)) {
			T.show(mContext, "您的网络未连接，请先连接您的网络！");
			return;
		}

		if (mContext == null || mClass == null) {
			return;
		}
		Intent mIntent = new Intent(mContext, mClass);
		if (mExtraBundle != null) {
			mIntent.putExtras(mExtraBundle);
		}
		// Start, then the optional finish, then the transition: overridePendingTransition affects
		// the start or finish just requested, so showEnterAni has to come after both.
		mContext.startActivity(mIntent);
		if (isFinish) {
			((Activity) mContext).finish();
		}
		showEnterAni(mContext);
	}

	/**
	 * 页面跳转带入页面切换动画
	 * 
	 * @param ignoreNet
	 *            为true时不检查网络状态
	 * 
	 * @param mContext
	 *            Context 当前页面上下文
	 * @param mIntent
	 *            Intent 去往页面intent
	 */
	public static void enter(Context mContext, Intent mIntent, boolean ignoreNet) {
		// Same network gate as the class-based overloads; the given Intent is started unchanged,
		// so any extras must already be on it.
		if (!ignoreNet && !NetUtil.isNetworkConnected(mContext)) {
			T.show(mContext, "您的网络未连接，请先连接您的网络！");
			return;
		}

		mContext.startActivity(mIntent);
		showEnterAni(mContext);
	}

	/**
	 * 页面跳转带入页面切换动画
	 * 
	 * @param mContext
	 *            Context 当前页面上下文
	 * @param mClass
	 *            Class<?> 去往页面class
	 * @param mExtraBundle
	 *            Bundle 带过去的参数
	 */
	public static void enter(Context mContext, Class<?> mClass,
			Bundle mExtraBundle, int requestCode, boolean ignoreNet) {
		if (!ignoreNet && !NetUtil.isNetworkConnected(mContext)) {
			T.show(mContext, "您的网络未连接，请先连接您的网络！");
			return;
		}

		if (mContext == null || mClass == null) {
			return;
		}
		// The result form always casts to Activity, since only an Activity can receive
		// onActivityResult for requestCode.
		Intent mIntent = new Intent(mContext, mClass);
		if (mExtraBundle != null) {
			mIntent.putExtras(mExtraBundle);
		}
		((Activity) mContext).startActivityForResult(mIntent, requestCode);
		showEnterAni(mContext);
	}

	/**
	 * 页面跳转带入页面切换动画
	 * 
	 * @param mContext
	 *            Context 当前页面上下文
	 * @param mClass
	 *            Class<?> 去往页面class
	 * @param mExtraBundle
	 *            Bundle 带过去的参数
	 */
	public static void enter(Context mContext, Class<?> mClass,
			Bundle mExtraBundle, Boolean isResult, int requestCode,
			boolean isFinish, boolean ignoreNet) {
		if (!ignoreNet && !NetUtil.isNetworkConnected(mContext)) {
			T.show(mContext, "您的网络未连接，请先连接您的网络！");
			return;
		}

		if (mContext == null || mClass == null) {
			return;
		}
		Intent mIntent = new Intent(mContext, mClass);
		if (mExtraBundle != null) {
			mIntent.putExtras(mExtraBundle);
		}
		// isResult picks the path: true starts for a result with requestCode and ignores isFinish,
		// while false starts plainly and may finish the caller. Being a Boolean object, a null
		// isResult fails when unboxed here.
		if (isResult) {
			((Activity) mContext).startActivityForResult(mIntent, requestCode);
		} else {
			mContext.startActivity(mIntent);
			if (isFinish) {
				((Activity) mContext).finish();
			}
		}
		showEnterAni(mContext);
	}

	/**
	 * 页面跳转带入页面切换动画
	 * 
	 * @param mContext
	 *            Context 当前页面上下文
	 * @param mIntent
	 *            Intent 去往页面意图
	 */
	public static void enter(Context mContext, Intent mIntent,
			Boolean isResult, int requestCode, boolean isFinish, boolean ignoreNet) {

		if (!ignoreNet && !NetUtil.isNetworkConnected(mContext)) {
			T.show(mContext, "您的网络未连接，请先连接您的网络！");
			return;
		}

		if (mContext == null || mIntent == null) {
			return;
		}

		if (isResult) {
			((Activity) mContext).startActivityForResult(mIntent, requestCode);
		} else {
			mContext.startActivity(mIntent);
			if (isFinish) {
				((Activity) mContext).finish();
			}
		}
		showEnterAni(mContext);
	}

	/**
	 * 页面返回上一页面关闭当前页面带入动画效果
	 * 
	 * @param mContext
	 *            Context 当前页面上下文
	 */
	public static void finish(Context mContext) {
		((Activity) mContext).finish();
		// The exit slide is applied after finish so it replaces the default close animation.
		showFinishAni(mContext);
	}

	/**
	 * 页面进入动画：后面页面从右拽出
	 * 
	 * @param mContext
	 *            Context 当前页面上下文
	 */
	public static void showEnterAni(Context mContext) {
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 页面退出动画：当前页面向左推进
	 * 
	 * @param mContext
	 *            Context 当前页面上下文
	 */
	public static void showFinishAni(Context mContext) {
		((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * 生成Bundle参数
	 * 
	 * @param array
	 *            参数列表，第一个参数键，第二个参数值，以次类推
	 * @return Bundle参数
	 */
	public static Bundle formStringBundle(String... array) {
		// Entries are read as key then value. A null array or an odd count yields null, and an
		// empty array yields an empty Bundle. Example: ("id","7","name","a") loops twice and
		// stores id=7 and name=a.
		Bundle mBundle = null;
		if (array != null && array.length % 2 != 1) {
			mBundle = new Bundle();
			for (int i = 0; i < array.length / 2; i++) {
				mBundle.putString(array[i * 2], array[i * 2 + 1]);
			}
		}
		return mBundle;
	}
   
	/**
	 * Opens a live stream in a separately installed app by explicit package and activity name,
	 * passing hightid as the id query parameter with type live. When that app is absent it offers
	 * a download page in the browser and records the prompt and each button choice with
	 * EventTracker.
	 */
	public static void enterCbox(final Context context, String hightid) {
		 if (!NetUtil.isNetworkConnected(context)) {
	            T.show(context, "网络异常，请检查网络状况 ！");
	            return;
	        }
		  // Installation is checked first because starting an explicit component that does not
		  // exist would throw.
		  if (BaseData.isAppInstalled(context, "cn.ixtato")) {
	            ComponentName cn = new ComponentName("cn.ixtato",
	                    "cn.ixtato.activity.PlayHelpActivity");
	            Uri uri = Uri.parse("").buildUpon()
	                    .appendQueryParameter("id", hightid)
	                    .appendQueryParameter("type", "live").build();
	            Intent intent = new Intent();
	            intent.setComponent(cn);
	            intent.setData(uri);
	            context.startActivity(intent);
	        } else {
	            // Both buttons record which one was chosen; only the positive one leaves for the
	            // download page.
	            new AlertDialog.Builder(context).setTitle("观看直播需安装新版央视影音，请下载安装！")
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	 Uri uri2 = Uri.parse("http://download.example/pad/index.shtml");
	             				 Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
	             				 context.startActivity(intent);
	                        	  EventTracker.track(context, "用户点击确定", "按钮查看", "节目单");
	                        }
	                    })
	                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	EventTracker.track(context, "用户点击取消", "按钮查看", "节目单");
	                        }
	                    }).show();
	          EventTracker.track(context, "弹出下载提示", "系统事件", "节目单");
	        }
	}

    /**
     * Opens WebviewActivity with title and url extras, the key/value strings in args, and type
     * under data_type, through the network-checked enter.
     */
    public static void goToLastPage(Context context, int type, String title,
            String url, String... args) {

        // The four fixed entries come first so args stays paired after them. args must hold an
        // even number of strings, or formStringBundle returns null and putInt throws a
        // NullPointerException. Example: args ("id","3") gives a six-entry array and three string
        // extras.
        String[] pms = new String[args.length + 4];
        pms[0] = "title";
        pms[1] = title;
        pms[2] = "url";
        pms[3] = url;
        for (int i = 0; i < args.length; i++) {
            pms[i + 4] = args[i];
        }
        Bundle bundle = LogicUtil.formStringBundle(pms);
        bundle.putInt("data_type", type);

        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtras(bundle);
        LogicUtil.enter(context, intent, false);
    }
}
