package com.example.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bridator.home.R;

import java.util.List;

/**
 * 城市列表：每个首字母的第一行上方显示该字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<SortModel> list;
	private final Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 数据变化时（如过滤后）更新列表 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sortlist, null);
		}
		TextView tvLetter = (TextView) view.findViewById(R.id.textView_sortlist_catalog);
		TextView tvTitle = (TextView) view.findViewById(R.id.textView_sortlist_title);
		SortModel model = list.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(model.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		tvTitle.setText(model.getName());
		return view;
	}

	/** 某行的首字母（char 值） */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母第一次出现的位置，没有则 -1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
