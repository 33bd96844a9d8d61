/*
 * A ListView subclass with no behaviour of its own; its three constructors only pass their
 * arguments to ListView's matching constructors.
 */
package cn.ixtato.icctv.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IListview extends ListView {
	
	public IListview(Context context){
		super(context);
	}
	
	public IListview(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}

	public IListview(Context context,AttributeSet attrs){
		super(context,attrs);
	}

}
