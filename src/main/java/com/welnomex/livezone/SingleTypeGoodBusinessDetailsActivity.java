/*
 * Lists the businesses attached to a deal, which arrive as a JSON array string under the
 * "business" extra. onCreate reads that extra and wires the back button. It then calls show, which
 * parses each array element into a map of eight string fields and binds the resulting list to the
 * ListView through MyAdapter. Each row displays only the business's name and address.
 */
package com.welnomex.livezone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridator.home.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleTypeGoodBusinessDetailsActivity extends Activity {
	private TextView tBack;
	private ListView listView;
	private MyAdapter adapter;
	private String sBusiness = "";
	/**
	 * Filled once by show, then handed to MyAdapter by reference.
	 */
	private List<Map<String, String>> listBusinesses = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_singletypegoodbusinessdetail);
		sBusiness = getIntent().getExtras().getString("business");
		System.out.println(sBusiness);
		tBack = (TextView) findViewById(R.id.singleTypeGoodBusinessDetails_back);
		tBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView_singleTypeGoodBusinessDetails);
		show();
	}

	private void show() {
		try {
			// If the string is not a JSON array, or an element lacks one of the eight keys, a
			// JSONException stops the loop. Elements already added stay, so a failure at the third
			// element still leaves two rows.
			JSONArray JSONArrayContention = new JSONArray(sBusiness);
			for (int i = 0; i < JSONArrayContention.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject JSONObjectDetail = JSONArrayContention
						.getJSONObject(i);
				map.put("name", JSONObjectDetail.getString("name"));
				map.put("id", JSONObjectDetail.getString("id"));
				map.put("city", JSONObjectDetail.getString("city"));
				map.put("address", JSONObjectDetail.getString("address"));
				map.put("latitude", JSONObjectDetail.getString("latitude"));
				map.put("longitude", JSONObjectDetail.getString("longitude"));
				map.put("url", JSONObjectDetail.getString("url"));
				map.put("h5_url", JSONObjectDetail.getString("h5_url"));
				listBusinesses.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, so an empty or partial list is shown rather than no
		// adapter.
		adapter = new MyAdapter(this, listBusinesses);
		listView.setAdapter(adapter);
	}

	private class MyAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> listdata;

		public MyAdapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;

		}

		public int getCount() {
			return listdata.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their text views are looked up by id on every bind,
			// since no holder is kept.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_singletypegoodbusinessdetail, null);
			}
			 // The tag records the row's current position and is overwritten each time the view is
			 // rebound.
			 convertView.setTag(position);
			TextView tName = (TextView) convertView
					.findViewById(R.id.textView_item_SingleTypeGoodBusinessDetails_name);
			TextView tAddress = (TextView) convertView
					.findViewById(R.id.textView_item_SingleTypeGoodBusinessDetails_address);
			String sName = listdata.get(position).get("name");
			String sAddress = listdata.get(position).get("address");
			String s = listdata.get(position).get("url");
			tName.setText(sName);
			tAddress.setText(sAddress);
			return convertView;
		}

	}

}
