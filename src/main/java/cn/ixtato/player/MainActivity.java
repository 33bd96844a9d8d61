/*
 * Shows a player screen that starts the CBoxP2P engine for the channel passed in the intent. While
 * the engine starts up, its progress messages are shown in a progress dialog that the user cannot
 * cancel, and the dialog closes when startup succeeds or fails. In onCreate the dialog is built
 * first, then the listener is registered, then play is called: the listener reads mDialog, and
 * play needs pPlugin to be set.
 */
package cn.ixtato.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.ixtato.player.entity.VideoInfo;
import cn.ixtato.player.util.DialogUtil;

import cntv.player.core.CBoxP2P;
import cntv.player.core.util.LogUtil;

public class MainActivity extends Activity{
	 VideoInfo videoInfo;
	private ProgressDialog mDialog;
	private CBoxP2P pPlugin;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.player_main_activity);
	        mDialog = DialogUtil.getInstance().createProgress(this,R.string.p2p_ing);
	        setP2pInitListener();
	        // starts the engine: its init, then buffering of the intent's channelId (null when none is given)
	        pPlugin.play(getIntent().getStringExtra("channelId"));
		
	}
	/**
	 * Also assigns pPlugin, so it must run before pPlugin.play in onCreate.
	 */
	private void setP2pInitListener() {
		pPlugin = CBoxP2P.getInstance(this);
        pPlugin.setOnP2PInitListener(new CBoxP2P.OnP2PInitListener() {
            @Override
            public void p2pInitUpdate(final String msgInfo) {
                LogUtil.i("zl", "displayInfo = " + msgInfo);
                // Null or empty messages are ignored, so the dialog keeps its current state.
                if(msgInfo!=null && !"".equals(msgInfo)){
                	if(mDialog.isShowing()){
                		mDialog.setMessage(msgInfo);
                	}else{
                		mDialog.setMessage(msgInfo);
                		mDialog.show();
                		// Blocks the back key from closing the dialog while the engine is still
                		// starting.
                		mDialog.setCancelable(false);
                	}
                }

            }

            @Override
            public void p2pInitSuccess() {
               if(mDialog.isShowing())mDialog.cancel();
            }

            @Override
            public void p2pInitFailed() {
                if(mDialog.isShowing())mDialog.cancel();
            }
        });
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	                // Only the first press finishes the activity; repeats from a held key fall
	                // through to the default handling.
	                if (event.getRepeatCount() == 0) {
	                    finish();
	                    return false;
	                }
	                break;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	 
	 
}
