/*
 * Renders one tab of the neighbour pager, chosen by the "key" argument read in onCreate. Key "0"
 * builds a pull-to-refresh home list, "1" a plain discover list and "2" an inflated mine layout
 * with no setup. Both lists use adapters with five fixed rows, each showing the launcher icon in a
 * CircularImage. The fragment registers itself as the home list's refresh listener.
 */
package com.bridator.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridator.home.R;
import com.welnomex.tool.CircularImage;

public class CommunityNeighbourFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>{
	private PullToRefreshListView listViewHome;
	private PullToRefreshListView listViewDiscover;
	/**
	 * Null when no arguments were set, and then onCreateView throws on param.equals.
	 */
	private String param;
	private View view;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param = getArguments().getString("key");
		}
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// For any key other than "0", "1" or "2", no branch runs and view keeps its previous
		// value, which is null on a fresh instance.
		if (param.equals("0")) {
			view = inflater.inflate(R.layout.fragment_community_neighbour_homepage, null);
			listViewHome = (PullToRefreshListView) view.findViewById(R.id.listView_community_heighbour_homepage);
			// BOTH allows pulling from the top and from the bottom, and both directions call the
			// same onRefresh.
			listViewHome.setMode(PullToRefreshBase.Mode.BOTH);
			listViewHome.setOnRefreshListener(this);
			listViewHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// A row tap only ends a refresh in progress; it opens nothing.
					listViewHome.onRefreshComplete();
				}	
			});
			listViewHome.setAdapter(new myAdapterHome(getActivity()));
		} else if (param.equals("1")) {
			view = inflater.inflate(R.layout.fragment_community_neighbour_discover, null);
			// A plain ListView with no refresh listener, so onRefresh never fires for the discover
			// tab.
			ListView listView = (ListView) view.findViewById(R.id.listView_community_neighbour_discover);
			listView.setAdapter(new myAdapterDiscover(getActivity()));
		} else if (param.equals("2")) {
			view = inflater.inflate(R.layout.fragment_community_neighbour_mine, null);
		}
		return view;
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("TAG", "onRefresh");
		// 固定的示例列表没有要重新加载的数据，收起刷新头
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				// listViewHome is the only list that registers this listener.
				listViewHome.onRefreshComplete();
			}
		});
	}
	/**
	 * Home list adapter with five rows; getItem and getItemId both return the position itself.
	 */
	private class myAdapterHome extends BaseAdapter {
		private Context context;
		public myAdapterHome(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return 5;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles rows through convertView and keeps the holder in the row's tag, so
			// findViewById runs only once for each inflated row.
			viewHolder holder = null;
			if(convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_communityneighbourhomepage, null);
				holder.cHead = (CircularImage) convertView.findViewById(R.id.item_communityneighbour_homepage_head);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// Every row gets the same launcher icon.
			holder.cHead.setImageResource(R.drawable.ic_launcher);
			return convertView;
		}
		class viewHolder {
			CircularImage cHead;
		}
	}
	/**
	 * Same five-row recycling pattern as myAdapterHome, using the discover row layout and its
	 * circular image.
	 */
	private class myAdapterDiscover extends BaseAdapter {
		private Context context;
		public myAdapterDiscover(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return 5;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			if(convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_communityneighbourdiscover, null);
				holder.cPic = (CircularImage) convertView.findViewById(R.id.item_communityneighbour_discover_head);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			holder.cPic.setImageResource(R.drawable.ic_launcher);
			return convertView;
		}
		class viewHolder {
			CircularImage cPic;
		}
	}
}
