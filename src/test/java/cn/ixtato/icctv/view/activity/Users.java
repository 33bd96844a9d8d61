package cn.ixtato.icctv.view.activity;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.entity.UserInfo_2;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ParseUtil;

import org.json.JSONObject;

/** Test helper: logs a user in as the member centre's bridge does. */
final class Users {

	private Users() {
	}

	static void login(String uid, String nick) throws Exception {
		// Saved as the logged-in user, so screens opened afterwards act for this uid and nick.
		BaseData.saveUserInfo(MyApplication.app, ParseUtil.parseDataToEntity(
				new JSONObject().put("uid", uid).put("usernick", nick), UserInfo_2.class));
	}
}
