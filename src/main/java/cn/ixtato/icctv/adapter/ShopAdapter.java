/*
 * Lists mall products one per row in the platform's one-line text row. setdata appends a single
 * product, and the caller refreshes the list.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.entity.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The points mall's items, added one at a time, each row with its name and points.
 */
public class ShopAdapter extends BaseAdapter {

	private Context context;
	private List<Product> products = new ArrayList<Product>();

	public ShopAdapter(Context context) {
		this.context = context;
	}

	/**
	 * This appends without notifying, so the caller must call notifyDataSetChanged for the new row
	 * to appear.
	 */
	public void setdata(Product product) {
		products.add(product);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		Product product = products.get(position);
		((TextView) convertView).setText(product.getName() + "　" + product.getScore() + "积分");
		return convertView;
	}
}
