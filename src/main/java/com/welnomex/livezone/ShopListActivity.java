package com.welnomex.livezone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.LiveZoneInfo.ShopInfo;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class ShopListActivity extends Activity implements
		AbsListView.OnScrollListener {
	private ImageView iSearch;
	private TextView tTypeName, tBack;
	private EditText eSearch;
	private GridView gridView;
	private MyAdapter adapter;
	private Dialog dialog ;
	private View addView;
	private Button bAdd,iSet;
	private SharedPreferences preferences;
	private String sKey, sUserId, sName, s3DES, sTypeId = "", sTypeName = "",
			sShopName, sShopAd, sShopTel, sShopImage, sShopTime, sShopId,
			sShopPraiseNum, sShopAttentionNum;
	private List<Map<String, Object>> listShop = new ArrayList<Map<String, Object>>(),listShopImage = new ArrayList<Map<String,Object>>();
	private List<ShopInfo> shopInfolist = new ArrayList<ShopInfo>();
	private ShopInfo shopInfo = new ShopInfo();
	private ObjectMapper objectMapper = new ObjectMapper();
	private UrlTool tool = new UrlTool();
	private String startRow = "0";
	private String pageSize = "6";
	boolean Refresh=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_livezone_shoplist);
		showdialog();
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		sTypeId = getIntent().getExtras().getString("typeId");
		System.out.println("======="+sTypeId);
		sTypeName = getIntent().getExtras().getString("typeName");
		System.out.println(sName + sUserId + "@" + sTypeId + sTypeName);
		tTypeName = (TextView) findViewById(R.id.textview_livezone_shoplist_typename);
		eSearch = (EditText) findViewById(R.id.editText_shoplist);
		iSearch = (ImageView) findViewById(R.id.imageView_shoplist_search);
		gridView = (GridView) findViewById(R.id.gridView1);
		
		tTypeName.setText(sTypeName);
		tBack = (TextView)findViewById(R.id.shoplist_back);
		tBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShopListActivity.this.finish();
			}
		});
		iSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listShopImage.clear();
				listShop.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				ShopListActivity.ShopListThread listThread = new ShopListThread();
				listThread.start();
			}
		});
		
		 ShopListActivity.ShopListThread listThread = new ShopListThread();
		 listThread.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // 商家页面返回时记录是否需要刷新
		 if(requestCode==0&&resultCode==RESULT_OK)
		 {
			 Refresh=data.getExtras().getBoolean("refresh");
			 System.out.println("refresh"+Refresh);

		 }
	}

	public class ShopListThread extends Thread {
		@Override
		public void run() {
			super.run();
			String result = "";
			synchronized (ShopListActivity.this) {
			shopInfolist.clear();
			List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("typeId", sTypeId);
			map.put("startRow", "0");
			map.put("pageSize", "100");
			JSONObject jsonObject = new JSONObject(map);
			s3DES = ThreeDesTools
					.encryptMode(sKey, jsonObject.toString());
			System.out.println("===========3des" + s3DES);
	
			try {
				// 获取商家列表
				result = tool.getString(
						"http://api.example/app/interface/shop/list",
						sName, s3DES);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result.equals("")) {
				handler.sendEmptyMessage(2);
			} else {
				try {

					JSONObject jsonObject2 = new JSONObject(result);
					String content = jsonObject2.getString("content");
					String sResult = ThreeDesTools.decryptMode(sKey,
							content);
					System.out.println("!!!" + sResult);
					JSONObject jsonObject3 = new JSONObject(sResult);
					String sTotal = jsonObject3.getString("total");
					String sStartRow = jsonObject3.getString("startRow");
					String sPageSize = jsonObject3.getString("pageSize");
					String sShopMsgs = jsonObject3.getString("shopMsgs");
					System.out.println(sTotal + "||" + sStartRow + "||"
							+ sPageSize + "||" + sShopMsgs);
					List list = objectMapper.readValue(sShopMsgs, List.class);
					for (int i = 0; i < list.size(); i++) {
						String contentResult = objectMapper.writeValueAsString(list
								.get(i));
						shopInfo = objectMapper.readValue(
								contentResult, ShopInfo.class);
						shopInfolist.add(shopInfo);

						sShopName = shopInfolist.get(i).getName();
						sShopAd = shopInfolist.get(i).getAddress();
						sShopTel = shopInfolist.get(i).getTel();
						sShopImage = shopInfolist.get(i).getImage();
						sShopPraiseNum = shopInfolist.get(i).getPraiseNum();
						sShopAttentionNum = shopInfolist.get(i)
								.getAttentionNum();
						sShopId = shopInfolist.get(i).getId();
						sShopTime =shopInfolist.get(i).getCreateTime();
						System.out.println("sShopTime======"+sShopTime);
						SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date=dateFormat.parse(sShopTime);
						System.out.println("date===="+date);
						String time=UrlTool.compareDate(date);
						System.out.println("time===="+time);
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("name", sShopName);
						map2.put("address", sShopAd);
						map2.put("tel", sShopTel);
						map2.put("image", sShopImage);
						map2.put("time", time);
						map2.put("id", sShopId);
						map2.put("praise", sShopPraiseNum);
						map2.put("attention", sShopAttentionNum);
						if (sShopName.contains(eSearch.getText().toString().trim())) {
							shops.add(map2);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(1, shops).sendToTarget();//显示列表
			}
			}
		}
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL strUrl = new URL(url);
			InputStream is = strUrl.openStream();
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public Bitmap getHttpBitmap(String data) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			connection.connect();
			InputStream is = connection.getInputStream();
			Log.i("TAG", "*********inputstream**" + is);
			bitmap=BitmapFactory.decodeStream(is);
			Log.i("TAG", "*********bitmap****" + bitmap);
			is.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}
	public class MyAdapter extends BaseAdapter  {
		private Context context;
		private List<Map<String, Object>> listdata;
		private ViewHolder holder;
		private GridView gridView;

		public MyAdapter(Context context, List<Map<String, Object>> listdata,GridView gridView) {
			this.context = context;
			this.listdata = listdata;
			this.gridView = gridView;
			asyncImageLoader = new AsyncImageLoader();
		}
		 private AsyncImageLoader asyncImageLoader;
		

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {

			return position >= getCount() ? null : listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.shoplistitem, null);
			}
			convertView.setTag(position);
			String name = listdata.get(position).get("name").toString();
			String addr = listdata.get(position).get("address").toString();
			String tel = listdata.get(position).get("tel").toString();
			String image = listdata.get(position).get("image").toString();
			String time = listdata.get(position).get("time").toString();
			System.out.println("adapter===="+time);
			String praise = listdata.get(position).get("praise").toString();
			String focus = listdata.get(position).get("attention").toString();

			ImageView iImage = (ImageView) convertView
					.findViewById(R.id.imageView_shopitem);
			iImage.setBackgroundResource(R.drawable.rc_item_bg);
			iImage.setImageBitmap(null);
			TextView tName = (TextView) convertView
					.findViewById(R.id.textView_shopitemname);
			TextView tAdr = (TextView) convertView
					.findViewById(R.id.textView_shopitemaddress);
			TextView tTel = (TextView) convertView
					.findViewById(R.id.textView_shopitemtel);
			TextView tTime = (TextView)convertView.findViewById(R.id.textView_shopitemtime);
			TextView tFocus = (TextView) convertView
					.findViewById(R.id.textView_shopitemfocus);
			TextView tPraise = (TextView) convertView
					.findViewById(R.id.textView_shopitempraise);
			tName.setText(name);// 商家名称
			tAdr.setText(addr);// 商家地址
			tTel.setText(tel);// 商家电话
			tTime.setText(time);
			tFocus.setText(focus);// 关注数
			tPraise.setText(praise);// 点赞数
			asyncImageLoader.loadDrawable(position,
					image, new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoad(Integer tag, Bitmap bitmap) {
							// 获取图片并判断是否显示
							View view = gridView.findViewWithTag(tag);
							if (view != null) {
								ImageView iv = (ImageView)view.findViewById(R.id.imageView_shopitem);
								iv.setImageBitmap(bitmap);
							}
						}
						@Override
						public void onError(Integer tag) {
							View view = gridView.findViewWithTag(tag);
							if (view != null) {
								ImageView iv = (ImageView) view.findViewById(R.id.imageView_shopitem);
								iv.setBackgroundResource(R.drawable.rc_item_bg);
							}
						}
					});

			return convertView;
		}

	}
	public void showdialog() {
		dialog = new Dialog(ShopListActivity.this,
				R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(
				ShopListActivity.this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		TextView t = (TextView) dialog
				.findViewById(R.id.textView_loading);
		t.setText("请稍候...");
		ImageView i = (ImageView) dialog
				.findViewById(R.id.imageView_loading);
		i.startAnimation(animation);

	}
	/**
	 * 创建一个Handler实例,Handler用于接受消息并处理
	 */
	 Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case 1:
	        			 //操作了UI则必须在handler中使用
	        			listShop.clear();
	        			listShop.addAll((List<Map<String, Object>>) msg.obj);
	        			adapter = new MyAdapter(ShopListActivity.this, listShop,
	        					gridView);
	        			gridView.setAdapter(adapter);	
	        			dialog.dismiss();
	                	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        				@Override
	        				public void onItemClick(AdapterView<?> parent,
	        						View view, final int position, long id) {
	        					// 跳转到商家介绍
	        					Intent intent = new Intent(ShopListActivity.this,
	        							ShopInfoActivity.class);
	        					intent.putExtra("mode", "scanner");
	        					intent.putExtra("name", listShop.get(position)
	        							.get("name").toString());
	        					 intent.putExtra("address", listShop.get(position)
	        					 .get("address").toString());
	        					intent.putExtra("tel", listShop.get(position)
	        							.get("tel").toString());
	        					intent.putExtra("id", listShop.get(position)
	        							.get("id").toString());
	        					intent.putExtra("praise", listShop.get(position)
	        							.get("praise").toString());
	        					intent.putExtra("attention", listShop.get(position)
	        							.get("attention").toString());
	        					startActivityForResult(intent, 0);

	        				}
	        			});
	                    break;
	                case 2:
	                	dialog.dismiss();
	                	Toast.makeText(ShopListActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
	                	break;
	                default:
	                    break;
	            }
	        }
	    };
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时显示按钮
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			bAdd.setVisibility(View.VISIBLE);
		}
	}
	
	private class ViewHolder {
		ImageView iImage;
		TextView tName;
		TextView tAdr;
		TextView tTel;
		TextView tFocus;
		TextView tPraise;
		TextView tTime;
	}
}
