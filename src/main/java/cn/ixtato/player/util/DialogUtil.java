/*
 * Holds one lazily created shared instance, guarded by the class lock, and builds progress dialogs
 * whose text comes from a string resource; the caller shows the dialog.
 */
package cn.ixtato.player.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	private static DialogUtil mDialogUtil;

	public static synchronized DialogUtil getInstance() {
		if (mDialogUtil == null) {
			mDialogUtil = new DialogUtil();
		}
		return mDialogUtil;
	}

	/** A progress dialog with the given message, not shown yet. */
	public ProgressDialog createProgress(Context context, int messageId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(messageId));
		return dialog;
	}
}
