/*
 * An EditText that lets a registered GalaxyListener take over the Back key before the input method
 * handles it.
 */
package cn.ixtato.icctv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextForGalaxy3 extends EditText {

	public EditTextForGalaxy3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextForGalaxy3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextForGalaxy3(Context context) {
		super(context);
	}

	public interface GalaxyListener{
		void onBack(int keyCode, KeyEvent event);
	}
	
	private GalaxyListener listener;
	public void setGalaxyListener(GalaxyListener galaxyListener){
		listener = galaxyListener;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean b = false;
		// Only the Back key's down event is diverted, and only while a listener is set; returning
		// true consumes it, while the matching up event and every other key go to EditText's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
			b = true;
			listener.onBack(keyCode, event);
        }else{
        	b = super.onKeyPreIme(keyCode, event);	
        }
		return b;
	}
}
