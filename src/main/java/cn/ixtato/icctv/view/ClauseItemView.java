/*
 * Compound list row that inflates item_discover into itself and shows an icon, a label and a small
 * marker whose visibility the caller sets with a View visibility constant.
 */
package cn.ixtato.icctv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;

public class ClauseItemView extends FrameLayout { 

	private TextView mText;
	private ImageView mImage;
	private View mSign;

	public ClauseItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public ClauseItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ClauseItemView(Context context) {
		this(context, null);
	}

	/**
	 * Because the layout is inflated with a null parent, its root's own layout attributes are
	 * dropped, and addView then gives it this FrameLayout's default parameters, which fill the
	 * parent.
	 */
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_discover, null);	
		mText = (TextView) view.findViewById(R.id.item_text);
		mImage = (ImageView) view.findViewById(R.id.item_img);
		mSign = view.findViewById(R.id.item_sign);
		addView(view);
	}
	
	
	/**
	 * 
	 * @param res 图片
	 * @param str 	标签
	 * @param isSign 是否显示小红点
	 */
	public void setData(int res, String str, int isSign){
		mText.setText(str);
		mImage.setImageResource(res);
		setSignVisible(isSign);
	}
	
	/**
	 * 设置小红点显示及隐藏
	 * @param status View.VISIBLE 显示
	 * 				 View.GONE 隐藏
	 */
	public void setSignVisible(int status){
		mSign.setVisibility(status);
	}
}
