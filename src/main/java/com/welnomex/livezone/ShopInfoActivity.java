/*
 * Shows one shop's details and a horizontal strip of its goods, and lets the user praise or follow
 * the shop and add or edit goods. onCreate shows a loading dialog, reads stored credentials and
 * the shop fields from the launching intent, binds views in init, then starts ShopInfoListThread.
 * That thread posts the shop id, encoded by ThreeDesTools with the stored key, to the goods list
 * endpoint, decodes the reply into per-good maps and hands them to handler. On the UI thread,
 * handler fills listGood, shows the first good, sizes the GridView to one column per good and
 * dismisses the dialog. Grid clicks set the shared selection fields that the edit button forwards
 * to ShopInfoAddActivity; a RESULT_OK return from that screen reloads the list.
 */
package com.welnomex.livezone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.LiveZoneInfo.GoodsInfo;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoActivity extends Activity implements View.OnClickListener {
	private TextView tShopName, tShopTel,tFocus,tPraise,tShopAddr;
	private TextView tGoodTitle, tGoodInfo;
	/**
	 * sName and sKey come from the "S" preferences and go with every request; s3DES is overwritten
	 * by each run of ShopInfoListThread.
	 */
	private String sName,s3DES,sMode; 
	private String sKey,sUserId,sShopId,sShopName,sShopTel,sShopAdr,sShopAttention,sShopPraise;
	private SharedPreferences preferences ; 
	private List<String> itemList;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private UrlTool tool = new UrlTool();
	private LinearLayout lFocus,lPraise;
	private List<GoodsInfo> goodslist = new ArrayList<GoodsInfo>();
	private GoodsInfo goodsInfo = new GoodsInfo();
	private ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * One map per good, with keys image, name, detail and goodId. It is only changed inside
	 * handler on the UI thread, and it is read by the edit button, by grid clicks and by the
	 * adapter.
	 */
	private List<Map<String, Object>> listGood = new ArrayList<Map<String, Object>>();
	private ImageView iBack,iShow,iEdit;
	/**
	 * An empty goodId means no grid item has been clicked yet, so the edit button falls back to
	 * the first good.
	 */
	private String goodId="";
	private Bitmap goodBitmap=null;
	private String goodTitle="";
	private String goodContent="";
	private String goodImage="";
	private Button bSet;
	private Dialog dialog;
	private GridView gridView;
	private MyListAdapter adapter2;
	private String sImage;
	private String sGoodName;
	private String sGoodDetail;
	private String sGoodId;
	/**
	 * Screen width in pixels, set in init; each grid column is a quarter of it.
	 */
	private int width;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_livezone_shopinfo);
		// The dialog must exist before the thread starts, because handler dismisses it on both the
		// success and the failure message.
		showdialog();
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		// "mode" equal to "my" marks the user's own shop; the other extras fill the header and, in
		// that mode, the two counters.
		sMode = getIntent().getExtras().getString("mode");
		sShopId = getIntent().getExtras().getString("id");
		sShopName = getIntent().getExtras().getString("name");
		sShopTel = getIntent().getExtras().getString("tel");
		sShopAdr = getIntent().getExtras().getString("address");
		sShopAttention = getIntent().getExtras().getString("attention");
		sShopPraise = getIntent().getExtras().getString("praise");
		System.out.println("===="+sMode);
		System.out.println("===="+sShopId);
		System.out.println("===="+sShopName);
		System.out.println("===="+sShopTel);
		System.out.println("===="+sShopAdr);
		System.out.println("===="+sShopAttention);
		System.out.println("===="+sShopPraise);
		init();
		// This runs after init because setOnClickListener makes a view clickable again. Calling
		// setClickable(false) afterwards keeps follow and praise disabled on the user's own shop,
		// while the upload button becomes visible.
		if (sMode.equals("my")){
			bSet.setVisibility(View.VISIBLE);
			lFocus.setClickable(false);
			lPraise.setClickable(false);
			tFocus.setText(sShopAttention);
			tPraise.setText(sShopPraise);
		}
		iBack = (ImageView) findViewById(R.id.shopinfo_back);
		iBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopInfoActivity.this.finish();
			}
		});
		// Loads the goods off the UI thread; results come back only through handler.
		ShopInfoListThread  infoListThread= new  ShopInfoListThread();
		infoListThread.start();
	}

	/**
	 * Binds every view and click listener that onCreate and handler use later, so it must run
	 * before the mode check. It also caches the screen width used to size the grid.
	 */
	public void init() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		gridView=(GridView) findViewById(R.id.gridView_goodlist);
		tShopName = (TextView) findViewById(R.id.textView_shopinfo_shopname);
		tShopAddr = (TextView) findViewById(R.id.textView_shopinfo_addr);
		tShopTel = (TextView) findViewById(R.id.textView_shopinfo_tel);
		tGoodTitle = (TextView) findViewById(R.id.textView_shopinfo_title);
		tGoodInfo = (TextView) findViewById(R.id.textView_shopinfo_info);
		tFocus = (TextView) findViewById(R.id.textView_shopinfo_focus);
		tPraise = (TextView) findViewById(R.id.textView_shopinfo_good);
		lFocus = (LinearLayout) findViewById(R.id.linearlayout_shopinfo_focus);
		lPraise = (LinearLayout) findViewById(R.id.linearlayout_shopinfo_good);
		iShow = (ImageView) findViewById(R.id.imageView_shopinfo_show);
		iEdit = (ImageView) findViewById(R.id.imageView_livezone_shopinfo_edit);
		bSet = (Button) findViewById(R.id.button_livezone_shopinfo_upload);
		tShopName.setText(sShopName);
		tShopAddr.setText(sShopAdr);
		tShopTel.setText(sShopTel);
		lFocus.setOnClickListener(this);
		lPraise.setOnClickListener(this);
		iEdit.setOnClickListener(this);
		bSet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// Request code 0 is the one onActivityResult checks before it reloads the goods.
		case R.id.button_livezone_shopinfo_upload:
			Intent intent = new Intent(ShopInfoActivity.this,ShopInfoAddActivity.class);
			intent.putExtra("mode", "upload");
			intent.putExtra("shopId", sShopId);
			startActivityForResult(intent, 0);
			break;
		case R.id.imageView_livezone_shopinfo_edit:
			// Nothing can be edited until a load has produced at least one good.
			if (listGood.isEmpty()) {
				break;
			}
			// A clicked item keeps its own fields. Otherwise the first good is used: with goods A
			// and B loaded and nothing clicked, A's id, image, name and detail are sent.
			if (!goodId.equals("")){

			}else {
				goodId = listGood.get(0).get("goodId").toString();
				goodImage = str(listGood.get(0).get("image"));
				goodTitle = str(listGood.get(0).get("name"));
				goodContent = str(listGood.get(0).get("detail"));
			}
			Intent intent1 = new Intent(ShopInfoActivity.this,ShopInfoAddActivity.class);
			intent1.putExtra("id", goodId);
			intent1.putExtra("mode", "edit");
			intent1.putExtra("title", goodTitle);
			intent1.putExtra("content", goodContent);
			intent1.putExtra("image", goodImage);
			startActivityForResult(intent1, 0);
			break;
		// The praise request is sent and RESULT_OK with refresh=true is set at once, without
		// waiting for the server's answer, so the caller sees a refresh request even if the praise
		// fails.
		case R.id.linearlayout_shopinfo_good:
			PraiseTask praiseTask = new PraiseTask();
			praiseTask.execute("http://app.example/bridator/interface/shop/praise");
			Intent intent2 = new Intent();
			intent2.putExtra("refresh", true);
			setResult(RESULT_OK, intent2);
			break;
		case R.id.linearlayout_shopinfo_focus:
			FocusTask focusTask = new FocusTask();
			focusTask.execute("http://app.example/bridator/interface/shop/care");
			Intent intent3 = new Intent();
			intent3.putExtra("refresh", true);
			setResult(RESULT_OK, intent3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from ShopInfoAddActivity (request 0) reloads the list, and it
		// does so with a fresh thread.
		if (requestCode==0&&resultCode==RESULT_OK){
			ShopInfoListThread  infoListThread= new  ShopInfoListThread();
			infoListThread.start();
		}
	}

	/**
	 * Turns missing map values into "", so the title and detail checks can compare with "".
	 */
	private String str(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Fetches the image over the URL stream and decodes it with inSampleSize 4, which divides each
	 * side by four; for example, 800x600 becomes 200x150. Any exception is printed and null is
	 * returned.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL strUrl = new URL(url);
			InputStream is = strUrl.openStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	private class ViewHolder {
		ImageView iImage;
	}
	/**
	 * Runs on a worker thread. It touches no views and passes its outcome to handler as message 1
	 * (goods list) or 2 (failure).
	 */
	public class ShopInfoListThread  extends Thread{
		@Override
		public void run() {
			super.run();
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("shopId", sShopId );
			JSONObject jsonObject = new JSONObject(map);
			// The request body is the JSON {"shopId": ...} passed through
			// ThreeDesTools.encryptMode with the stored key.
			s3DES = ThreeDesTools.encryptMode(sKey,
					jsonObject+"");
			System.out.println("===========3des" + s3DES);
			String url = "http://app.example/bridator/interface/goods/list";
			try {
				result = tool.getString(url, sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// result stays "" when getString throws, so a network exception ends here as message
			// 2.
			if (result.equals("")) {
				handler.sendEmptyMessage(2);
			} else {
				try {
					// The reply's "content" field is decoded with the same key into a JSON array
					// of goods.
					JSONObject jsonObject1 = new JSONObject(result);
					String content = jsonObject1.getString("content");
					String sResult = ThreeDesTools.decryptMode(sKey, content);
					System.out.println(sResult);
					// These locals shadow the same-named fields, so this thread leaves the fields
					// alone and builds a fresh list on every run.
					List<GoodsInfo> goodslist = new ArrayList<GoodsInfo>();
					GoodsInfo goodsInfo = new GoodsInfo();
					ObjectMapper objectMapper = new ObjectMapper();
					List list = objectMapper.readValue(sResult, List.class);
					List<Map<String, Object>> newGoods = new ArrayList<Map<String, Object>>();
					String contentResult;
					// Each array element is written back to JSON and read as GoodsInfo, then
					// flattened into a map with the four keys the rest of the activity reads.
					for (int i = 0; i < list.size(); i++) {
						contentResult = objectMapper.writeValueAsString(list
								.get(i));
						goodsInfo = objectMapper.readValue(contentResult,
								GoodsInfo.class);
						goodslist.add(goodsInfo);
						sImage = goodslist.get(i).getImageURL();
						sGoodName = goodslist.get(i).getName();
						sGoodDetail = goodslist.get(i).getDetail();
						sGoodId = goodslist.get(i).getId();
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("image", sImage);
						map2.put("name", sGoodName);
						map2.put("detail", sGoodDetail);
						map2.put("goodId", sGoodId);
						newGoods.add(map2);

					}
					// Passes the new list to the UI thread, where listGood is replaced.
					handler.obtainMessage(1, newGoods).sendToTarget();
				} catch (Exception e) {
					// the timeout toast must be shown on the UI thread
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Sends a follow request carrying only shopId. onPostExecute toasts the server's "msg" when
	 * "result" is "true" or "false" and shows nothing for any other value. An empty or non-JSON
	 * reply makes the JSONObject constructor throw, and that exception is only printed.
	 */
	public class FocusTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("shopId", sShopId);
			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("===========3des" + s3DES);
			try {
				result = tool.getString(params[0], sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				String sResult = jsonObject.getString("result");
				String msg = jsonObject.getString("msg");
				if(sResult.equals("true")){
					Toast.makeText(ShopInfoActivity.this, msg , Toast.LENGTH_SHORT).show();
				}else if(sResult.equals("false")){
					Toast.makeText(ShopInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same flow as FocusTask, but the body also carries userId and it goes to the praise endpoint.
	 */
	public class PraiseTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", sUserId);
			map.put("shopId", sShopId);
			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("===========3des" + s3DES);
			try {
				result = tool.getString(params[0], sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				String sResult = jsonObject.getString("result");
				String msg = jsonObject.getString("msg");
				if(sResult.equals("true")){
					Toast.makeText(ShopInfoActivity.this, msg , Toast.LENGTH_SHORT).show();
				}else if(sResult.equals("false")){
					Toast.makeText(ShopInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler runs
	 * handleMessage there; this lets the worker thread update views safely.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Clear and addAll replace the contents on every reload instead of appending to
				// the previous load.
				listGood.clear();
				listGood.addAll((List<Map<String, Object>>) msg.obj);
				// The first good fills the detail area by default, and its image is loaded into
				// the large view.
				if (listGood.size()>0) {
					String title =  str(listGood.get(0).get("name"));
					String detail = str(listGood.get(0).get("detail"));
					final String image = str(listGood.get(0).get("image"));
					tGoodTitle.setText(title);
					tGoodInfo.setText(detail);
					AsyncImageLoader  asyncImageLoader = new AsyncImageLoader();
					asyncImageLoader.loadDrawable(0, image, new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoad(Integer t, Bitmap bitmap) {
							ImageView iv = (ImageView) findViewById(R.id.imageView_shopinfo_show);
							iv.setImageBitmap(bitmap);

						}

						@Override
						public void onError(Integer t) {
							ImageView iv = (ImageView) findViewById(R.id.imageView_shopinfo_show);
							iv.setBackgroundResource(R.drawable.rc_item_bg);
						}
					});
				}
				// The grid width grows with the number of goods so they all sit in one row. For
				// example, with width 1080 and 5 goods each column is 270 px, and the grid is 5 ×
				// (270 + 10) = 1400 px wide with 5 columns.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						listGood.size() * (width/4 + 10), LinearLayout.LayoutParams.WRAP_CONTENT);
				gridView.setLayoutParams(params);// 设置GirdView布局参数,横向布局的关键
				gridView.setColumnWidth(width/4); // 设置列表项宽
				gridView.setHorizontalSpacing(10); // 设置列表项horizontalSpacing
				gridView.setStretchMode(GridView.NO_STRETCH);
				gridView.setNumColumns(listGood.size()); // 设置列数量=列表集合数
				adapter2 = new MyListAdapter(ShopInfoActivity.this, listGood, gridView);
				gridView.setAdapter(adapter2);
				// Hides the loading dialog once the goods are shown.
				dialog.dismiss();
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A click changes the selected good that the edit button will send, and
						// shows its text and image.
						if (listGood.size()>0) {
							goodId = str(listGood.get(position).get("goodId"));
							goodImage = str(listGood.get(position).get("image"));
							goodTitle = str(listGood.get(position).get("name"));
							goodContent = str(listGood.get(position).get("detail"));
							// Empty titles and details show placeholder text instead of a blank
							// line.
							if (goodTitle.equals("")){
								tGoodTitle.setText("无标题");
							}else {
								tGoodTitle.setText(goodTitle);
							}
							if (goodContent.equals("")){
								tGoodInfo.setText("无描述");
							}else {
								tGoodInfo.setText(goodContent);
							}
							// Captures the image URL at click time. Each callback returns early if
							// another item has been clicked since, so after clicking A and then B,
							// A's late image cannot replace B's.
							final String clicked = goodImage;
							AsyncImageLoader  asyncImageLoader = new AsyncImageLoader();
							asyncImageLoader.loadDrawable(position, goodImage, new AsyncImageLoader.ImageCallback() {
								@Override
								public void onImageLoad(Integer t, Bitmap bitmap) {
									if (!clicked.equals(goodImage)) {
										return;
									}
									ImageView iv = (ImageView) findViewById(R.id.imageView_shopinfo_show);
									iv.setImageBitmap(bitmap);

								}

								@Override
								public void onError(Integer t) {
									if (!clicked.equals(goodImage)) {
										return;
									}
									ImageView iv = (ImageView) findViewById(R.id.imageView_shopinfo_show);
									iv.setBackgroundResource(R.drawable.rc_item_bg);
								}
							});
						}
					}
				});
			} else if (msg.what == 2) {
				// Covers an empty reply, a network exception and any parse failure; the dialog is
				// closed so the screen does not stay blocked.
				Toast.makeText(ShopInfoActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	};

	/**
	 * gridview 适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		private final String TAG = "MyListAdapter";
		private final Context context;
		private LayoutInflater mInflater;
		/**
		 * This is the same list object as listGood, passed in by handler, so getCount follows its
		 * current size.
		 */
		private List<Map<String, Object>> listdata;
		private GridView gridView;
		AsyncImageLoader  asyncImageLoader;

		public MyListAdapter(Context context, List<Map<String, Object>> listdata, GridView gridView) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listdata = listdata;
			this.gridView = gridView;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end instead of throwing.
			return position >= getCount() ? null : listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item, null);
			}
			// The row is tagged with its position. The load callbacks look it up by that tag, so
			// an image only lands on a row that still shows that position; a recycled row carries
			// a new tag and is skipped.
			convertView.setTag(position);
			ImageView iImage = (ImageView) convertView.findViewById(R.id.imageview_gooditem);
			final String image = str(listdata.get(position).get("image"));
			// The placeholder background is set before each load, so a row shows it while the
			// image is fetched.
			iImage.setBackgroundResource(R.drawable.rc_item_bg);
			asyncImageLoader.loadDrawable(position, image, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoad(Integer t, Bitmap bitmap) {
					// findViewWithTag returns null when no visible row still holds this position,
					// and in that case the bitmap is dropped.
					View view = gridView.findViewWithTag(t);
					if (view!=null){
						ImageView iv = (ImageView) view.findViewById(R.id.imageview_gooditem);
						iv.setImageBitmap(bitmap);
					}

				}

				@Override
				public void onError(Integer t) {
					View view = gridView.findViewWithTag(t);
					if (view!=null){
						ImageView iv = (ImageView) view.findViewById(R.id.imageview_gooditem);
						iv.setBackgroundResource(R.drawable.rc_item_bg);
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Builds the transparent loading dialog, starts it immediately and stores it in the dialog
	 * field for handler to dismiss. The linear interpolator keeps the loading animation turning at
	 * a constant speed.
	 */
	public void showdialog(){
		dialog = new Dialog(this,R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		((TextView)dialog.findViewById(R.id.textView_loading)).setText("请稍候...");
		ImageView i = (ImageView)dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(animation);
	}
}
