/*
 * Adapts a list of maps to rows showing each map's "name", and marks the row at the fixed selected
 * index with blue text and a check icon. getItem hands back the whole map, so callers can read
 * other keys such as "address" from it.
 */
package com.welnomex.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridator.home.R;

import java.util.List;
import java.util.Map;

/**
 * 蓝牙设备列表适配器：每行显示设备名 "name"，选中行打勾；getItem 返回该行的 Map（含 "address"）
 */
public class ToothAdapterlist extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Set once in the constructor; any index outside the list marks no row.
	 */
	private int selected;

	public ToothAdapterlist(Context context, List<Map<String, Object>> list, int selected) {
		this.context = context;
		this.list = list;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so the text colour and icon are set on every call, not only for
			// the selected row, to clear marks left from an earlier position.
			convertView = LayoutInflater.from(context).inflate(R.layout.userlist_item, null);
		}
		TextView tName = (TextView) convertView.findViewById(R.id.item_name1);
		ImageView flag = (ImageView) convertView.findViewById(R.id.xuanze);
		// String.valueOf turns a missing name into the text "null" instead of throwing.
		tName.setText(String.valueOf(list.get(position).get("name")));
		tName.setTextColor(position == selected ? Color.rgb(0x19, 0x8c, 0xff) : Color.rgb(0x33, 0x33, 0x33));
		flag.setImageResource(position == selected ? R.drawable.img_xyj_k_icondone : 0);
		return convertView;
	}
}
