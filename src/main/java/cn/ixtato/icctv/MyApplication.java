/*
 * Holds the app's shared services. onCreate stores the instance in app and sets up the universal
 * image loader. The HTTP client, FinalDb and share service are each built on first request and
 * reused after that. The device id lives in the userInfo preferences, and the signed-in user is
 * read from the database.
 */
package cn.ixtato.icctv;

import android.app.Application;
import android.content.SharedPreferences;

import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.util.ImgLoader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * 应用：共用的 FinalHttp、FinalDb、分享服务，图片加载器的初始化
 */
public class MyApplication extends Application {

	/**
	 * This is assigned in onCreate, so it stays null until the Application has been created.
	 */
	public static MyApplication app;

	private FinalHttp finalHttp;
	private FinalDb finalDb;
	private UMSocialService umSocialService;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		ImageLoader.getInstance().init(ImgLoader.defImgLoaderConfiguration(this));
	}

	/**
	 * These getters are synchronized so that threads calling at the same moment still end up
	 * sharing one instance.
	 */
	public synchronized FinalHttp httpRequest() {
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		return finalHttp;
	}

	public synchronized FinalDb Db() {
		if (finalDb == null) {
			finalDb = FinalDb.create(this);
		}
		return finalDb;
	}

	public synchronized UMSocialService getUmSocialController() {
		if (umSocialService == null) {
			umSocialService = new UMSocialService();
		}
		return umSocialService;
	}

	/** 本机的标识，第一次取时生成并保存 */
	public String getUuid() {
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is stored before it is returned, and
			// every later call reads the same value.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/** 登录用户，未登录时为 null（见 BaseData） */
	public NewUserloginInfo getUserInfo() {
		List<NewUserloginInfo> users = Db().findAll(NewUserloginInfo.class);
		// Only the first stored row counts; an empty table means nobody is logged in.
		return users.isEmpty() ? null : users.get(0);
	}
}
