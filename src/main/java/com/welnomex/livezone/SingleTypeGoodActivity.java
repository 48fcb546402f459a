/*
 * Shows a paged list of deals for one category and city, fetched from a remote deal API. onCreate
 * reads the type, city and optional coordinates from the intent extras and starts a MyThread for
 * page 1. Each later page starts when the footer view is tapped, which increments pageIndex first.
 * MyThread builds the query, calls DemoApiTool.requestApi off the main thread, turns the deals
 * array into string maps and posts them to handler as message 1, or sends message 2 when parsing
 * fails. handler appends the page to list, creates MyAdapter on the first page, and wires row taps
 * to SingleTypeGoodDetailsActivity with the deal's id, title and distance.
 */
package com.welnomex.livezone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.geniuseoe2012.lazyloaderdemo.cache.ImageLoader;
import com.bridator.home.R;
import com.welnomex.tool.DemoApiTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleTypeGoodActivity extends Activity implements
		OnItemClickListener, OnScrollListener {
	private String sType;
	private String sCity;
	private TextView tBack, tTitle;
	private ListView listView;
	private MyAdapter adapter;
	private View vFoot;
	/**
	 * Page number of the most recent request. The footer raises it before a fetch and handler
	 * lowers it after a failed fetch. MyThread reads it when it builds the query, and handler
	 * reads it to tell the first page from later ones.
	 */
	private int pageIndex = 1;
	/**
	 * A value of 1.0 in both fields marks "no location", and MyThread then leaves the coordinate
	 * parameters out of the query.
	 */
	private Double dLa = 1.0, dLn = 1.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_singletypegood);
		// The starting intent must carry extras; type becomes both the screen title and the
		// query's category, and city is sent as the city parameter.
		sType = getIntent().getExtras().getString("type");
		sCity = getIntent().getExtras().getString("city");
		// A missing coordinate falls back to 1.0, the same marker MyThread checks, so omitting
		// both extras gives a city-wide query.
		dLa = getIntent().getExtras().getDouble("la", 1.0);
		dLn = getIntent().getExtras().getDouble("ln", 1.0);
		System.out.println(dLa + "||" + dLn);
		listView = (ListView) findViewById(R.id.listView_tuangou_type);
		vFoot = getLayoutInflater().inflate(R.layout.listview_footview, null);
		// The footer is added here, before handler sets the adapter, so it sits below the rows
		// once they appear.
		listView.addFooterView(vFoot);
		vFoot.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Hidden so it can't be tapped again while a page loads. A successful page shows
				// it again; after a parse failure the handler steps pageIndex back and shows it.
				vFoot.setVisibility(View.GONE);
				pageIndex = pageIndex + 1;
				new MyThread().start();
				
			}
		});
		// Registers the empty onItemClick below; handler replaces it with the listener that opens
		// the details screen once the first page arrives.
		listView.setOnItemClickListener(SingleTypeGoodActivity.this);
		tBack = (TextView) findViewById(R.id.singleTypeGood_back);
		tTitle = (TextView) findViewById(R.id.singleTypeGood_textName);
		tTitle.setText(sType);
		tBack.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		// First request; pageIndex is still 1, so handler takes its first-page branch and creates
		// the adapter.
		MyThread thread = new MyThread();
		thread.start();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private Handler handlerBitmap = new Handler();

	/**
	 * Every page parsed by MyThread is appended here by the handler. The adapter holds this same list, so new rows
	 * appear on notifyDataSetChanged without copying.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	String apiUrl = "http://api.dianping.com/v1/deal/find_deals";
	String appKey = "YOUR_APP_KEY";
	String secret = "YOUR_APP_SECRET";
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may change views and list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 carries one parsed page, which is appended to list here.
			if (msg.what == 1) {
				list.addAll((List<Map<String, String>>) msg.obj);
				// Only page 1 creates the adapter; later pages reuse it. Example: page 1 builds
				// MyAdapter over list; a footer tap makes pageIndex 2, and the next ten rows are
				// appended and shown by notifyDataSetChanged.
				if (pageIndex>1) {
				adapter.notifyDataSetChanged();
				vFoot.setVisibility(View.VISIBLE);
				}
				else {
					adapter = new MyAdapter(SingleTypeGoodActivity.this, list);
					listView.setAdapter(adapter);
					vFoot.setVisibility(View.VISIBLE);
				}
				listView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> adpt, View v,
							int position, long id) {
						// position indexes list directly, because rows are bound from list in the
						// same order.
						String sDeal_Id = list.get(position).get("deal_id");
						String sTitle = list.get(position).get("title");
						String sDistance = list.get(position).get("distance");
						Intent intent = new Intent(SingleTypeGoodActivity.this,
								SingleTypeGoodDetailsActivity.class);
						intent.putExtra("deal_id", sDeal_Id);
						intent.putExtra("title", sTitle);
						intent.putExtra("distance", sDistance);
						startActivity(intent);

					}
				});
			} else if (msg.what == 2 && pageIndex > 1) {
				// The page could not be parsed, so the footer can ask for it again.
				pageIndex = pageIndex - 1;
				vFoot.setVisibility(View.VISIBLE);
			}

		}
	};

	private class MyThread extends Thread {
		public void run() {
			super.run();

			// A fresh map per request, so each fetch carries the pageIndex current when this
			// thread runs.
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("city", sCity);
			// 1.0 is the default when no location was passed in
			if (dLa != 1 || dLn != 1) {
				paramMap.put("latitude", "" + String.valueOf(dLa));
				paramMap.put("longitude", "" + String.valueOf(dLn));
				// The radius is sent only with coordinates; example: la=31.2, ln=1.0 still counts
				// as a location because only one value needs to differ from 1.0.
				paramMap.put("radius", "1000");
			}

			// Ten deals per page; the page number tells the API which block of ten to return.
			paramMap.put("limit", "10");
			paramMap.put("category", sType);
			paramMap.put("format", "json");
			paramMap.put("page", pageIndex+"");
			System.out.println(paramMap);
			// Blocking network call, which is why it runs on this worker thread rather than in
			// onCreate.
			String resultString = DemoApiTool.requestApi(apiUrl, appKey,
					secret, paramMap);
			System.out.println(resultString);
			try {
				JSONObject JSONResult = new JSONObject(resultString);
				
				// Any deal missing one of the eight keys throws here, which ends the page. Deals
				// before it are dropped and message 2 is sent.
				String sContention = JSONResult.getString("deals");
				JSONArray JSONArrayContention = new JSONArray(sContention);
				List<Map<String, String>> page = new ArrayList<Map<String, String>>();
				for (int i = 0; i < JSONArrayContention.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject JSONObjectDetail = JSONArrayContention
							.getJSONObject(i);
					map.put("deal_id", JSONObjectDetail.getString("deal_id"));
					map.put("title", JSONObjectDetail.getString("title"));
					map.put("description",JSONObjectDetail.getString("description"));
					map.put("list_price",JSONObjectDetail.getString("list_price"));
					map.put("current_price",JSONObjectDetail.getString("current_price"));
					map.put("image_url",JSONObjectDetail.getString("image_url"));
					map.put("purchase_count",JSONObjectDetail.getString("purchase_count"));
					map.put("distance",JSONObjectDetail.getString("distance"));
					page.add(map);
				}
				// The page is handed over whole, so list is only modified on the handler's thread.
				handler.obtainMessage(1, page).sendToTarget();
			} catch (JSONException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(2);
			}

		}
	}

	/**
	 * Holds the activity's list by reference and one ImageLoader shared by every row it binds.
	 */
	private class MyAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> listdata;
		private ImageLoader imageLoader;

		public MyAdapter(Context context, List<Map<String, String>> listItems) {
			this.context = context;
			this.listdata = listItems;
			imageLoader = new ImageLoader(context);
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
			ViewHolder viewHolder;
			// New rows are inflated once and their views looked up once into a ViewHolder kept as
			// the tag; recycled rows reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_tuangoutype, null);
				viewHolder.tTitle = (TextView) convertView
						.findViewById(R.id.textView_item_title);
				viewHolder.tDescription = (TextView) convertView
						.findViewById(R.id.textView_item_description);
				viewHolder.tCurrent_price = (TextView) convertView
						.findViewById(R.id.textView_current_price);
				viewHolder.tList_price = (TextView) convertView
						.findViewById(R.id.textView_list_price);
				viewHolder.tPurchase_count = (TextView) convertView
						.findViewById(R.id.textView_item_purchase_count);
				viewHolder.tDistance = (TextView) convertView
						.findViewById(R.id.textView_item_distance);

				viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.imageView_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every row needs all seven keys; MyThread only delivers a page when each deal had all
			// of them.
			String stitle = listdata.get(position).get("title").toString();
			String sdescription = listdata.get(position).get("description")
					.toString();
			String slist_price = listdata.get(position).get("list_price")
					.toString();
			String scurrent_price = listdata.get(position).get("current_price")
					.toString();
			String sImageUrl = listdata.get(position).get("image_url")
					.toString();
			String sPurchase_count = listdata.get(position)
					.get("purchase_count").toString();
			String sDistance = listdata.get(position).get("distance")
					.toString();
			// Suffixes are added at bind time: a purchase label after the count, "m" after the
			// distance and a currency sign after the list price.
			viewHolder.tPurchase_count.setText(String.valueOf(sPurchase_count)
					+ "人购买");
			viewHolder.tDistance.setText(String.valueOf(sDistance) + "m");
			viewHolder.tTitle.setText(stitle);
			viewHolder.tDescription.setText(sdescription);
			viewHolder.tCurrent_price.setText(scurrent_price);
			viewHolder.tList_price.setText(String.valueOf(slist_price) + "元");
			// The list price is drawn struck through; this is set on each bind because the row may
			// be recycled.
			viewHolder.tList_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// The image is requested on each bind, so a recycled ImageView is handed the current
			// row's URL.
			imageLoader.DisplayImage(sImageUrl, viewHolder.iv, false);
			viewHolder.iv.setScaleType(ScaleType.FIT_XY);
			return convertView;
		}

		public class ViewHolder {
			TextView tTitle, tDescription, tList_price, tCurrent_price,
					tPurchase_count, tDistance;
			ImageView iv;
		}
	}

	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
