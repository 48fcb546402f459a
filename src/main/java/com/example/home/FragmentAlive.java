/*
 * Builds the home tab for a local-services screen. It has an auto-scrolling ad banner, a two-page
 * grid of shop-type shortcuts, category tiles, a city picker popup and a "my shop" shortcut.
 * onCreateView starts a background thread that posts a 3DES-encrypted request, parses the ad list
 * and signals `handler` to build the banner pages; `mHandler` then advances the banner every 3
 * seconds between onResume and onStop. A location client reports fixes to MyLocationListener,
 * which saves coordinates and reverse-geocodes them on a worker thread to fill the city and
 * location label. The chosen or located city is shared through fields and SharedPreferences and
 * passed to the activities the tiles open.
 */
package com.example.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.api.MoiveActivity;
import com.baidu.api.WeatherActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.location.Poi;
import com.example.sortlistview.CitySelectSortListActivity;
import com.bridator.home.R;
import com.welnomex.LiveZoneInfo.AdvertisInfo;
import com.welnomex.LiveZoneInfo.ShopInfo;
import com.welnomex.livezone.ShopInfoActivity;
import com.welnomex.livezone.ShopListActivity;
import com.welnomex.livezone.SingleTypeGoodActivity;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.AsyncImageLoader.ImageCallback;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also acts as the click listener for the eight shortcut images; init() registers it
 * on each of them.
 */
public class FragmentAlive extends Fragment implements View.OnClickListener {

	private RelativeLayout relativeLayout;
	private ImageView iMarket, iFood, iDayUse, iEntertainment, iService,
			iOther, iWeather, iMoive;
	private View itemViewOne, itemViewTwo;
	private TextView tMyShop, tCity, tLocation, tcq, thz, tsh, tbj, tgz, ttj,tsz,tcd,tnj,txa,tCurrentCity,tChangeCity;
	private PopupWindow popupWindow;
	private LinearLayout cBridator, cFood, cActive, cDayUse, cService, cDress,
			cPlay, cBuilding;
	private String sName, sKey, sUserId;
	/**
	 * One map per element of the shop-list response, holding the raw "total", "startRow",
	 * "pageSize" and "shopMsgs" strings; cleared at the start of each parse.
	 */
	private List<Map<String, String>> listshop = new ArrayList<Map<String, String>>();
	/**
	 * Ad entries keyed "link" and "image", filled by AdThread in the same order as
	 * advertisInfoslist, so index i in both lists describes the same ad.
	 */
	private List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();
	/**
	 * Not read or written by any code in this class.
	 */
	private List<Map<String, Object>> listdataImage = new ArrayList<Map<String, Object>>();
	View view;
	private Dialog dialog;
	private UrlTool tool = new UrlTool();
	private ViewPager pager, pageShopList;
	/**
	 * Banner pages, one ImageView per entry of listdata, added in the same order; the pager
	 * adapter and the auto-scroll both index into this list.
	 */
	private List<View> listview = new ArrayList<View>();
	private List<View> listviewShopList = new ArrayList<View>();
	private String typeId = "", sTypeName = "";
	private MyPageAdapter adapter;
	private List<Bitmap> bitmaplist = new ArrayList<Bitmap>();
	/**
	 * Parsed ads; the banner click handlers look up the link by page position, so the order must
	 * match listview.
	 */
	private List<AdvertisInfo> advertisInfoslist = new ArrayList<AdvertisInfo>();
	private AdvertisInfo advertisInfo = new AdvertisInfo();
	private ObjectMapper objectMapper = new ObjectMapper();
	private LinearLayout lPagerTrip, lPagerTripShopList;
	private String sShopId = "";
	/**
	 * Indicator dots for the ad banner, sized to listview once the ads arrive; stays null until
	 * then.
	 */
	private ImageView[] imageViews = null;
	/**
	 * Indicator dots for the two fixed shop-shortcut pages.
	 */
	private ImageView[] imageViewsShop = null;
	private SharedPreferences preferences;
	/**
	 * sCity is the city picked by hand (popup, city list or saved "select_city"); sLocationCity is
	 * the city name returned by reverse geocoding and stays "" until a lookup succeeds.
	 */
	private String sCity = "", sLocationCity = "";
	private Handler handlerBitmap = new Handler();
	private Message message = new Message();
	private List<Bitmap> listBitmap = new ArrayList<Bitmap>();// 服务端返回的图片
	private String s3DES;// 3des加密返回的结果
	private LocationClient locationClient = null;
	public BDLocationListener listener = new MyLocationListener();
	/**
	 * Last latitude and longitude from the location client; they keep 1.0 until the first fix
	 * arrives.
	 */
	Double dLa = 1.0, dLn = 1.0;
	String sDescription = "";
	/**
	 * Set while a reverse-geocoding thread is running, so a new fix starts no second request; it
	 * is volatile because the worker thread clears it.
	 */
	private volatile boolean bGeocoding = false;
	private ShopPageAdapter shopPageAdapter;
	/**
	 * City saved under "select_city" by an earlier popup pick, read in onCreateView to restore the
	 * label.
	 */
	private String sSelectCity="";//选择的某一城市

	/**
	 * Runs on the main thread. Message 1 comes from AdThread and builds the ad banner; message 2
	 * comes from the geocoding thread and shows the located description.
	 */
	Handler handler = new Handler() {// 返回广告响应
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// AdThread sends this message even when its request or parsing failed, so listdata may
			// be empty here.
			if (msg.what == 1) {
				for (int i = 0; i < listdata.size(); i++) {
					String image = listdata.get(i).get("image").toString();
					final ImageView iv = new ImageView(getActivity());
					// The ImageView is added to the banner right away and gets its bitmap later,
					// when the loader calls back; a failed load leaves that page blank.
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
					asyncImageLoader.loadDrawable(i,
							image, new ImageCallback() {
								public void onImageLoad(Integer t,
										Bitmap bitmap) {
									iv.setImageBitmap(bitmap);
									iv.setScaleType(ScaleType.FIT_XY);
								}

								@Override
								public void onError(Integer t) {
								}
							});
					listview.add(iv);
				}
				// With no ads, the method returns before it creates the dots or an adapter, so the
				// banner stays empty.
				if (listview.size() == 0) {
					return;
				}
				// One dot per ad; the first starts in the "on" state to match page 0.
				imageViews = new ImageView[listview.size()];

				for (int i = 0; i < listview.size(); i++) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setPadding(5, 0, 5, 0);
					imageViews[i] = imageView;
					if (i == 0) {
						imageViews[i]
								.setImageResource(R.drawable.live_guanggao_imge_on);
					} else {
						imageViews[i]
								.setImageResource(R.drawable.live_guanggao_imge_off);
					}
					lPagerTrip.addView(imageViews[i]);
				}

				// The adapter keeps a reference to listview itself, so it reads the same list the
				// auto-scroll handler counts.
				adapter = new MyPageAdapter(getActivity(), listview);
				pager.setAdapter(adapter);
				pager.setOnPageChangeListener(new PageChangeListener(
						imageViews));

			} else if (msg.what == 2) {
				// Location updates stop after the first successful reverse geocode, so the label
				// shows that first result only.
				locationClient.stop();
				tLocation.setText(sDescription);
			}

		}
	}; 

	/**
	 * The order of steps matters. Location options are set before start(). Preferences load before
	 * start() because the listener writes to them. init() runs after the shortcut images are
	 * looked up because it registers listeners on them. showPopwindow() runs before the saved city
	 * is applied because it creates tCurrentCity and popupWindow.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The location client is built on the application context, not the activity.
		locationClient = new LocationClient(getActivity()
				.getApplicationContext());
		locationClient.registerLocationListener(listener);
		initLocation();
		
		// Credentials and the saved shop and city come from the private "S" preferences; any
		// missing value reads as "".
		preferences = getActivity().getSharedPreferences("S",
				getActivity().MODE_PRIVATE);
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		sShopId = preferences.getString("businessId", "");
		sSelectCity=preferences.getString("select_city", "");
		// Location callbacks may arrive from this point on and use `preferences`, which is already
		// assigned.
		locationClient.start();// 定位SDK
		view = inflater.inflate(R.layout.fragment_alive, container, false);
		relativeLayout = (RelativeLayout) view
				.findViewById(R.id.relativelayout_alive);
		tMyShop = (TextView) view.findViewById(R.id.textview_livezone_myshop);
		tCity = (TextView) view.findViewById(R.id.textview_livezone_city);
		tLocation = (TextView) view.findViewById(R.id.textView_alive_location);
		pager = (ViewPager) view.findViewById(R.id.viewpager_livezone_main);
		lPagerTrip = (LinearLayout) view
				.findViewById(R.id.linearlayout_viewpager);
		pageShopList = (ViewPager) view.findViewById(R.id.viewpager_livezone_shoplist);
		lPagerTripShopList = (LinearLayout) view.findViewById(R.id.linearlayout_viewpager_shoplist);
		// The two shortcut pages are inflated without a parent; ShopPageAdapter attaches them to
		// the pager when needed.
		itemViewOne = LayoutInflater.from(getActivity()).inflate(
				R.layout.alive_viewpager_viewone, null);
		itemViewTwo = LayoutInflater.from(getActivity()).inflate(
				R.layout.alive_viewpager_viewtwo, null);
		// The shop pager has exactly these two pages, so the dot array built below has length 2.
		listviewShopList.add(itemViewOne);
		listviewShopList.add(itemViewTwo);
		imageViewsShop = new ImageView[listviewShopList.size()];
       for (int i=0;i<listviewShopList.size();i++) {
    	   ImageView imageView = new ImageView(getActivity());
    	   imageView.setPadding(5, 0, 5, 0);
    	   imageViewsShop[i] = imageView;
    	   if(i==0){
    		   imageViewsShop[i].setImageResource(R.drawable.live_guanggao_imge_on);
    	   }else {
    		   imageViewsShop[i].setImageResource(R.drawable.live_guanggao_imge_off);
    	   }
    	   lPagerTripShopList.addView(imageViewsShop[i]);
       }
		// 商户viewpager设置
       shopPageAdapter=new ShopPageAdapter(getActivity(),listviewShopList);
       // Selecting a page moves the "on" dot to that page's index.
       pageShopList.setAdapter(shopPageAdapter);
       pageShopList.setOnPageChangeListener(new PageChangeListener(
				imageViewsShop));
		iMarket = (ImageView) itemViewOne
				.findViewById(R.id.imageView_livezone_market);
		iFood = (ImageView) itemViewOne.findViewById(R.id.imageView_livezone_food);
		iDayUse = (ImageView) itemViewOne.findViewById(R.id.imageView_livezone_dayuse);
		iEntertainment = (ImageView) itemViewOne
				.findViewById(R.id.imageView_livezone_entertainment);
		iService = (ImageView) itemViewOne
				.findViewById(R.id.imageView_livezone_service);
		iOther = (ImageView) itemViewOne.findViewById(R.id.imageView_livezone_other);
		iWeather = (ImageView) itemViewTwo
				.findViewById(R.id.imageView_livezone_weather);
		iMoive = (ImageView) itemViewTwo
				.findViewById(R.id.imageView_livezone_moive);

		System.out.println(sName + sUserId + "@");
		// Fetches the ads off the main thread; the result reaches the UI through handler message
		// 1.
		AdThread adThread = new AdThread();
		adThread.start();
		// Shows the loading dialog before the task starts. Both outcomes of MyShopTask dismiss
		// `dialog`, so it must exist by then.
		tMyShop.setOnClickListener(new OnClickListener() {//我的商户

			@Override
			public void onClick(View v) {
				showdialog();
				MyShopTask myShopTask = new MyShopTask();
				myShopTask
						.execute("http://service.example/app/interface/shop/list");
			}
		});
		// popupWindow is created in showPopwindow(), which onCreateView calls before any tap can
		// reach this listener.
		tCity.setOnClickListener(new OnClickListener() {//城市选择

			@Override
			public void onClick(View arg0) {

				// Toggles the city popup: a second tap closes it, otherwise it opens below the
				// header layout.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(relativeLayout);
				}

			}
		});
		init();
		showPopwindow();
		// Applies the saved popup choice. Without one, sCity stays "" until the user picks a city.
		if (!sSelectCity.equals("")) {
			
			sCity = sSelectCity;
			tCity.setText(sSelectCity);
			tCurrentCity.setText(sSelectCity);
		}
		return view;
	}

	/**
	 * Builds the city popup. Each of the ten city labels uses a cityOnclick, which reads the
	 * label's own text as the city name. The "change city" entry opens the full city list for a
	 * result with request code 0.
	 */
	public void showPopwindow() {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_city, null);
		tcq = (TextView) view.findViewById(R.id.textView_cq);
		thz = (TextView) view.findViewById(R.id.textView_hz);
		tsh = (TextView) view.findViewById(R.id.textView_sh);
		tbj = (TextView) view.findViewById(R.id.textView_bj);
		tgz = (TextView) view.findViewById(R.id.textView_gz);
		ttj = (TextView) view.findViewById(R.id.textView_tj);
		tsz = (TextView) view.findViewById(R.id.textView_sz);
		tcd = (TextView) view.findViewById(R.id.textView_cd);
		tnj = (TextView) view.findViewById(R.id.textView_nj);
		txa = (TextView) view.findViewById(R.id.textView_xa);
		tCurrentCity=(TextView)view.findViewById(R.id.textView_currentCity);
		tChangeCity=(TextView)view.findViewById(R.id.textView_changecity);
		tcq.setOnClickListener(new cityOnclick());
		thz.setOnClickListener(new cityOnclick());
		tsh.setOnClickListener(new cityOnclick());
		tbj.setOnClickListener(new cityOnclick());
		tgz.setOnClickListener(new cityOnclick());
		ttj.setOnClickListener(new cityOnclick());
		tsz.setOnClickListener(new cityOnclick());
		tcd.setOnClickListener(new cityOnclick());
		tnj.setOnClickListener(new cityOnclick());
		txa.setOnClickListener(new cityOnclick());
		// Closes the popup after starting the city list, so the popup is gone when that screen
		// returns.
		tChangeCity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),CitySelectSortListActivity.class);
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
			}
		});
		// A focusable popup with a background drawable and outside touch enabled closes when the
		// user touches outside it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);

	}

	/**
	 * Handles the city list result. Only request code 0 with RESULT_OK is used, and the "city"
	 * extra replaces sCity and both labels.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==0 ) {
			if (resultCode==getActivity().RESULT_OK) {
				// Unlike a popup pick, this choice is not written to "select_city", so it is not
				// restored the next time the view is created.
				sCity=data.getExtras().getString("city");
				tCity.setText(sCity);
				tCurrentCity.setText(sCity);
			}
		} 
	}

	/**
	 * Looks up the eight category tiles and registers a checkBoxOnclick for each. It also
	 * registers the fragment on the eight shortcut images, which must already be assigned.
	 */
	public void init() {

		cFood = (LinearLayout) view.findViewById(R.id.checkBox_alive_food);
		cActive = (LinearLayout) view.findViewById(R.id.checkBox_alive_active);
		cDayUse = (LinearLayout) view.findViewById(R.id.checkBox_alive_dailyuse);
		cService = (LinearLayout) view.findViewById(R.id.checkBox_alive_service);
		cDress = (LinearLayout) view.findViewById(R.id.checkBox_alive_dress);
		cPlay = (LinearLayout) view.findViewById(R.id.checkBox_alive_play);
		cBuilding = (LinearLayout) view.findViewById(R.id.checkBox_alive_building);
		cBridator = (LinearLayout) view.findViewById(R.id.checkBox_alive_bridator);
		cFood.setOnClickListener(new checkBoxOnclick());
		cActive.setOnClickListener(new checkBoxOnclick());
		cDayUse.setOnClickListener(new checkBoxOnclick());
		cService.setOnClickListener(new checkBoxOnclick());
		cDress.setOnClickListener(new checkBoxOnclick());
		cPlay.setOnClickListener(new checkBoxOnclick());
		cBuilding.setOnClickListener(new checkBoxOnclick());
		cBridator.setOnClickListener(new checkBoxOnclick());
		iMarket.setOnClickListener(this);
		iFood.setOnClickListener(this);
		iDayUse.setOnClickListener(this);
		iEntertainment.setOnClickListener(this);
		iService.setOnClickListener(this);
		iOther.setOnClickListener(this);
		iWeather.setOnClickListener(this);
		iMoive.setOnClickListener(this);

	}

	/**
	 * Each shop-type image opens ShopListActivity with a numeric typeId string from "1" to "6" and
	 * its display name. Weather and movies need a city and show a toast while sCity is "".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// typeId and sTypeName are fields, so after a tap they keep the last type chosen.
		case R.id.imageView_livezone_market://特价
			typeId = "1";
			sTypeName = "特价促销";
			System.out.println("===" + sTypeName);
			Intent intent = new Intent(getActivity(), ShopListActivity.class);
			intent.putExtra("typeId", typeId);
			intent.putExtra("typeName", sTypeName);
			startActivity(intent);
			break;
		case R.id.imageView_livezone_food://美食
			typeId = "2";
			sTypeName = "美食特产";
			System.out.println("===" + sTypeName);
			Intent intent1 = new Intent(getActivity(), ShopListActivity.class);
			intent1.putExtra("typeId", typeId);
			intent1.putExtra("typeName", sTypeName);
			startActivity(intent1);
			break;
		case R.id.imageView_livezone_dayuse://日用
			typeId = "3";
			sTypeName = "日用百货";
			System.out.println("===" + sTypeName);
			Intent intent2 = new Intent(getActivity(), ShopListActivity.class);
			intent2.putExtra("typeId", typeId);
			intent2.putExtra("typeName", sTypeName);
			startActivity(intent2);

			break;
		case R.id.imageView_livezone_service://生活服务
			typeId = "4";
			sTypeName = "生活服务";
			System.out.println("===" + sTypeName);
			Intent intent3 = new Intent(getActivity(), ShopListActivity.class);
			intent3.putExtra("typeId", typeId);
			intent3.putExtra("typeName", sTypeName);
			startActivity(intent3);

			break;
		case R.id.imageView_livezone_entertainment://休闲娱乐
			typeId = "5";
			sTypeName = "休闲娱乐";
			System.out.println("===" + sTypeName);
			Intent intent4 = new Intent(getActivity(), ShopListActivity.class);
			intent4.putExtra("typeId", typeId);
			intent4.putExtra("typeName", sTypeName);
			startActivity(intent4);

			break;
		case R.id.imageView_livezone_other://房产信息
			typeId = "6";
			sTypeName = "房产信息";
			Intent intent5 = new Intent(getActivity(), ShopListActivity.class);
			intent5.putExtra("typeId", typeId);
			intent5.putExtra("typeName", sTypeName);
			startActivity(intent5);
			break;
		// These two checks look only at sCity; a city found by geolocation alone does not enable
		// them.
		case R.id.imageView_livezone_weather://天气
			if (sCity.equals("")) {
				Toast.makeText(getActivity(), "选择城市", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent weatherIntent = new Intent(getActivity(),
						WeatherActivity.class);
				weatherIntent.putExtra("city", sCity);
				startActivity(weatherIntent);
			}
			break;
		case R.id.imageView_livezone_moive://电影
			if (sCity.equals("")) {
				Toast.makeText(getActivity(), "选择城市", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent moiveIntent = new Intent(getActivity(),
						MoiveActivity.class);
				moiveIntent.putExtra("city", sCity);
				startActivity(moiveIntent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Downloads and decodes an image on the calling thread. It returns null when the URL cannot be
	 * opened or read, or when the stream does not decode to a bitmap.
	 */
	public Bitmap getBitmap(String url) {
		URL strUrl;
		Bitmap bitmap = null;
		try {
			strUrl = new URL(url);
			InputStream is = strUrl.openStream();
			// The input stream is not closed here.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Shows a modal loading dialog with a spinning image; it is stored in `dialog` so the shop
	 * task and mHandler can dismiss it.
	 */
	public void showdialog() {
		dialog = new Dialog(getActivity(), R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		TextView t = (TextView) dialog.findViewById(R.id.textView_loading);
		t.setText("请稍候...");
		ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(animation);
	}

	/**
	 * Pager adapter for the ad banner. Each page is the view object itself, and the first four
	 * pages open the link of the matching ad.
	 */
	public class MyPageAdapter extends PagerAdapter {

		private List<View> views = new ArrayList<View>();

		private Context context;

		/**
		 * Keeps the caller's list rather than a copy, so it shares the list with the fragment.
		 */
		public MyPageAdapter(Context context, List<View> views) {
			this.context = context;
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * instantiateItem returns the page view itself as the key, so identity is enough to match
		 * them.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);// 返回POSITION_NONE的话对应destroyItem方法
		}

		/**
		 * Removes the page at this position from the pager when it scrolls out of range.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));

		}

		/**
		 * Attaches the view for this position and wires its click handler. The view is added to
		 * the container before it is returned, which the pager needs to display it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = views.get(position);
			// Pages 0 to 3 open advertisInfoslist at the same index as a VIEW intent. For example,
			// tapping page 2 parses the link of the third ad into a URI. Pages from 4 on get no
			// click handler.
			switch (position) {
			case 0:
				view = views.get(position);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setData(Uri
								.parse(advertisInfoslist.get(0).getLink()));
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					}
				});
				break;
			case 1:
				view = views.get(position);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setData(Uri
								.parse(advertisInfoslist.get(1).getLink()));
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					}
				});
				break;
			case 2:
				view = views.get(position);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setData(Uri
								.parse(advertisInfoslist.get(2).getLink()));
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					}
				});
				break;
			case 3:
				view = views.get(position);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setData(Uri
								.parse(advertisInfoslist.get(3).getLink()));
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					}
				});
				break;
			// Positions from 4 on are shown without a click handler.
			default:
				break;
			}

			((ViewPager) container).addView(view);
			// Returns the same view that was just added, which isViewFromObject later matches by
			// identity.
			return views.get(position);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	public class AdThread extends Thread {// 接受广告图片

		/**
		 * Runs on a worker thread and posts message 1 to `handler` when it finishes, whether or
		 * not the request succeeded.
		 */
		@Override
		public void run() {
			// The request body is {"userId": ...}. It is encrypted with the stored key and sent
			// together with the stored name.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			try {

				// The server reply is a JSON object whose "content" field holds the encrypted
				// payload; it is decrypted with the same key below.
				String result = tool.getString(
						"http://service.example/app/interface/advertis/list",
						sName, s3DES);
				JSONObject jsonObject2 = new JSONObject(result);
				String content = jsonObject2.getString("content");
				String sResult = ThreeDesTools.decryptMode(sKey, content);
				System.out.println(sResult);
				// Jackson first reads the payload as a generic list. Each element is written back
				// to JSON and read again as an AdvertisInfo, which turns the generic map into the
				// typed bean.
				List list = objectMapper.readValue(sResult, List.class);

				for (int i = 0; i < list.size(); i++) {
					String contentResult = objectMapper.writeValueAsString(list
							.get(i));
					advertisInfo = objectMapper.readValue(contentResult,
							AdvertisInfo.class);
					advertisInfoslist.add(advertisInfo);
					// Reads back the ad that was just added, so index i here matches index i of
					// the parsed list.
					String imgUrl = advertisInfoslist.get(i).getUrl();
					String link = advertisInfoslist.get(i).getLink();
					System.out.println("!!!!" + imgUrl);
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("link", link);
					map2.put("image", imgUrl);
					listdata.add(map2);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception above skips the rest of the parsing, but the banner is still built
			// from whatever entries were added before the failure.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Fetches the user's first shop and opens ShopInfoActivity in "my" mode. An empty reply, a
	 * parse failure or an empty shop list instead shows the timeout toast through mHandler message
	 * 2.
	 */
	public class MyShopTask extends AsyncTask<String, Integer, String> {// 我的商户

		/**
		 * Runs off the main thread. It returns "" when the request throws, and onPostExecute
		 * treats that as a network failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			// Asks for one row starting at row 0, so at most the first shop is requested.
			map.put("startRow", "0");
			map.put("pageSize", "1");
			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(
						"http://service.example/app/interface/shop/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			// An empty result means the request failed. mHandler message 2 dismisses the dialog
			// and shows the timeout toast.
			if (result.equals("")) {
				mHandler.sendEmptyMessage(2);
			} else {
				String sMsg = "";
				boolean bShown = false;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					// Wraps the decrypted text in brackets so it parses as a JSON array. A single
					// object, for example {"total":"1",...}, becomes a one-element array.
					String sResult = "[" + ThreeDesTools.decryptMode(sKey, content)
							+ "]";
					System.out.println("=====" + sResult);
					listshop.clear();
					JSONArray array = new JSONArray(sResult);
					// Copies the paging fields of each element; sMsg keeps the "shopMsgs" of the
					// last element only.
					for (int i = 0; i < array.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject json = array.getJSONObject(i);

						map.put("total", json.getString("total"));
						map.put("startRow", json.getString("startRow"));
						map.put("pageSize", json.getString("pageSize"));
						map.put("shopMsgs", json.getString("shopMsgs"));

						listshop.add(map);
						sMsg = listshop.get(i).get("shopMsgs");
						System.out.println("|||" + sMsg);
					}
					ShopInfo shopInfo = new ShopInfo();
					List<ShopInfo> shopInfoslist = new ArrayList<ShopInfo>();
					ObjectMapper objectMapper2 = new ObjectMapper();
					// "shopMsgs" is itself a JSON list of shops; only the first is mapped to a
					// ShopInfo. An empty list throws IndexOutOfBoundsException, which is caught
					// below.
					List list2 = objectMapper2.readValue(sMsg, List.class);
					String contentResult2 = objectMapper2.writeValueAsString(list2.get(0));
					shopInfo = objectMapper2.readValue(contentResult2, ShopInfo.class);
					shopInfoslist.add(shopInfo);
					// The local sName declared below shadows the field, so the stored account name
					// is not changed.
					String sAdd = shopInfoslist.get(0).getAddress();
					String sName = shopInfoslist.get(0).getName();
					String sTel = shopInfoslist.get(0).getTel();
					String sPraise = shopInfoslist.get(0).getPraiseNum();
					String sId = shopInfoslist.get(0).getId();
					String sAttention = shopInfoslist.get(0).getAttentionNum();
					// The dialog is dismissed only on this success path; every failure path
					// reaches mHandler message 2, which dismisses it.
					dialog.dismiss();
					Intent intent = new Intent(getActivity(), ShopInfoActivity.class);
					intent.putExtra("mode", "my");
					intent.putExtra("address", sAdd);
					intent.putExtra("name", sName);
					intent.putExtra("tel", sTel);
					intent.putExtra("praise", sPraise);
					intent.putExtra("id", sId);
					intent.putExtra("attention", sAttention);
					startActivity(intent);
					bShown = true;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				// bShown stays false when any parse step threw, so the user sees the failure toast
				// and the dialog closes.
				if (!bShown) {
					mHandler.sendEmptyMessage(2);
				}
			}

		}

	}

	/**
	 * Keeps the indicator dots in step with the selected page; each pager gets its own instance
	 * with its own dot array.
	 */
	public class PageChangeListener implements OnPageChangeListener {
		private ImageView[] imageViews = null;

		public PageChangeListener(ImageView[] imageView) {
			imageViews = imageView;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
	
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
	
		}

		/**
		 * Marks the selected dot "on" and every other dot "off". For example, with 3 dots and page
		 * 2 selected, dots 0 and 1 go off and dot 2 stays on.
		 */
		@Override
		public void onPageSelected(int arg0) {
			// The selected dot is set on every pass; only the indices that differ from it are
			// switched off.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setImageResource(R.drawable.live_guanggao_imge_on);
				if (arg0 != i) {
					imageViews[i]
							.setImageResource(R.drawable.live_guanggao_imge_off);
				}
			}

		}

	}

	/**
	 * Starts the banner auto-scroll: the first advance comes 3 seconds after the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		mHandler.sendEmptyMessageDelayed(1, 3000);// 间隔3秒实现广告图片切换

	}

	/**
	 * Removing message 1 ends the self-rescheduling loop started in onResume, so the banner stops
	 * while the fragment is not visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mHandler.removeMessages(1);// 移除handle
	}

	/**
	 * Main-thread handler. Message 1 advances the ad banner and schedules itself again; message 2
	 * reports a failed shop request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The page count is read on every tick, so the ads added after the banner is built
				// are included.
				final int totalcount = listview.size();
				int currentItem = pager.getCurrentItem();
				// Wraps to the first page after the last. For example, with 4 pages and the
				// current page 3, 3 + 1 equals 4, so the next page is 0; from page 1 the next page
				// is 2.
				final int nextItem = (currentItem + 1 == totalcount) ? 0
						: currentItem + 1;
				pager.setCurrentItem(nextItem, true);
				// Schedules the next tick, which keeps the loop running until onStop removes it.
				sendEmptyMessageDelayed(1, 3000);
			} else if (msg.what == 2) {
				// Closes the loading dialog that showdialog() opened before the shop task started.
				dialog.dismiss();
				Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}

		};
	};

	/**
	 * Receives location fixes, by default about once a second given the scan span set in
	 * initLocation. Each fix saves the coordinates, may start a reverse geocode, updates the label
	 * for certain fix types and logs a summary.
	 */
	public class MyLocationListener implements BDLocationListener {//百度地图定位

		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			sb.append("time:");
			sb.append(location.getTime());
			sb.append("\nerror code:");
			sb.append(location.getLocType());
			sb.append("\nlatitude:");
			sb.append(location.getLatitude());
			sb.append("\nlontitude:");
			sb.append(location.getLongitude());
			sb.append("\nradius");
			sb.append(location.getRadius());
			// The last fix is kept in fields; checkBoxOnclick passes these to the category screen.
			dLa = location.getLatitude();
			dLn = location.getLongitude();

			// Coordinates are stored as strings under "latitude" and "longitude", replacing the
			// previous fix.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("latitude", "" + dLa);
			editor.putString("longitude", "" + dLn);
			editor.commit();

			// The reverse-geocoding request puts longitude first, then latitude, and asks for JSON
			// output.
			String urlGeocoding = "http://api.map.baidu.com/telematics/v3/reverseGeocoding?location="
					+ dLn + "," + dLa + "&output=json&coord_type=gcj02&ak=YOUR_BAIDU_AK";
			String s = "http://api.map.baidu.com/telematics/v3/local?location="
					+ dLn + "," + dLa + "&keyWord=美食&output=json&ak=YOUR_BAIDU_AK";
			// Because fixes arrive every second, this guard limits the app to one geocoding
			// request at a time; the finally block clears it.
			if (!bGeocoding) {
			bGeocoding = true;
			// The HTTP call runs on its own thread so the callback does not block on the network.
			new Thread() {
				@Override
				public void run() {
					super.run();
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						HttpPost httpPost = new HttpPost(urlGeocoding);
						HttpResponse httpResponse = client.execute(httpPost);
						// Only a 200 response is parsed; any other status leaves sLocationCity and
						// sDescription unchanged and sends no message.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							JSONObject jsonObject = new JSONObject(result);
							System.out.println("定位结果===" + jsonObject);
							// The "city" field makes checkBoxOnclick prefer the located city over
							// the chosen one.
							sLocationCity = jsonObject.getString("city");
							sDescription = jsonObject.get("description")
									.toString();

							// Message 2 shows sDescription in the location label and stops further
							// location updates.
							handler.sendEmptyMessage(2);

						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Shuts down the connection manager and clears the flag, even when the
						// request threw, so a later fix can try again.
						client.getConnectionManager().shutdown();
						bGeocoding = false;
					}
				}
			}.start();
			}

			// The GPS and network branches only add detail to the log; the offline and error
			// branches also write a status text to the location label.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

				sb.append("\nspeed:");
				sb.append(location.getSpeed());
				sb.append("\nsatellite:");
				sb.append(location.getSatelliteNumber());
				sb.append("\nheight:");
				sb.append(location.getAltitude());
				sb.append("\ndirection:");
				sb.append(location.getDirection());
				sb.append("\naddr:");
				sb.append(location.getAddrStr());
				sb.append("\ndescribe:");
				sb.append("gps定位成功");

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

				sb.append("\naddr:");
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers:");
				sb.append(location.getOperators());
				sb.append("\ndescribe:");
				sb.append("网络定位成功");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位成功
				sb.append("\ndescribe : ");
				sb.append("离线定位成功，离线定位结果也是有效的");
				tLocation.setText("离线定位成功");

			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				tLocation.setText("服务端网络定位失败");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
				tLocation.setText("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				tLocation.setText("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			// The semantic description and the POI list are logged for every fix type, whatever
			// its result.
			sb.append("\nlocationdescribe:");
			sb.append(location.getLocationDescribe());// 位置语义化信息
			List<Poi> list = location.getPoiList();// POI数据
			if (list != null) {
				sb.append("\npoilist size=:");
				sb.append(list.size());
				for (Poi p : list) {
					sb.append("\npoi=:");
					sb.append(p.getId() + p.getName() + p.getRank());
				}
			}

			// The whole summary goes to the info log under this tag and nowhere else.
			Log.i("BaiduLocationApiDem", sb.toString());
		}

	}

	/**
	 * Configures the client before start(): high-accuracy mode, address, description and POI data
	 * enabled, and a fix requested every second.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd0911");// 设置返回的定位结果坐标系
		// A span of 1000 ms sets the request interval that drives the repeated callbacks in
		// MyLocationListener.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔(毫秒)
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// 设置是否当gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
		option.setIsNeedLocationPoiList(true);// 需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
		option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果
		// These options apply only to fixes requested after this call, which is why it comes
		// before start().
		locationClient.setLocOption(option);
	}

	/**
	 * Unregisters the listener and stops the client before the fragment is destroyed, so no more
	 * fixes reach it.
	 */
	@Override
	public void onDestroy() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(listener);
			locationClient.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Category tiles. Each tile opens SingleTypeGoodActivity with its category name as "type" and
	 * a city. The located city takes priority over the chosen one, and coordinates are sent only
	 * with the located city.
	 */
	private class checkBoxOnclick implements OnClickListener {//分类按钮

		@Override
		public void onClick(View v) {
			// Stays null for a view id that matches no case.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.checkBox_alive_food:
				intent = new Intent(getActivity(), SingleTypeGoodActivity.class);
				intent.putExtra("type", "美食");
				break;
			case R.id.checkBox_alive_active:
				intent = new Intent(getActivity(),
						SingleTypeGoodActivity.class);
				intent.putExtra("type", "购物");
				break;
			case R.id.checkBox_alive_dailyuse:
				intent = new Intent(getActivity(),
						SingleTypeGoodActivity.class);
				intent.putExtra("type", "旅游");
				break;
			case R.id.checkBox_alive_service:
				intent = new Intent(getActivity(),
						SingleTypeGoodActivity.class);
				intent.putExtra("type", "生活服务");
				break;
			case R.id.checkBox_alive_dress:
				intent = new Intent(getActivity(),
						SingleTypeGoodActivity.class);
				intent.putExtra("type", "丽人");
				break;
			case R.id.checkBox_alive_play:
				intent = new Intent(getActivity(), SingleTypeGoodActivity.class);
				intent.putExtra("type", "休闲娱乐");
				break;
			case R.id.checkBox_alive_building:
				intent = new Intent(getActivity(),
						SingleTypeGoodActivity.class);
				intent.putExtra("type", "酒店");
				break;
			case R.id.checkBox_alive_bridator:
				intent = new Intent(getActivity(),
						SingleTypeGoodActivity.class);
				intent.putExtra("type", "结婚");
				break;
			default:
				break;
			}
			// Needs at least one city source; with neither, it only shows a toast.
			if (sCity.equals("") && sLocationCity.equals("")) {
				Toast.makeText(getActivity(), "选择当前城市", Toast.LENGTH_SHORT)
						.show();
			} else {
				System.out.println("sLocationCity" + sLocationCity);
				// With no geocoded city, the manually chosen city is sent and no coordinates are
				// added.
				if (sLocationCity.equals("")) {
					intent.putExtra("city", sCity);
				} else {
					// Drops the final character of the geocoded name, so a name of 3 characters
					// becomes its first 2. The result is also saved as "locationCity" and sent
					// together with the latitude and longitude.
					String sNewCity = sLocationCity.substring(0,
							sLocationCity.length() - 1);
					System.out.println("城市===" + sNewCity);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("locationCity", sNewCity);
					editor.commit();
					intent.putExtra("city", sNewCity);
					intent.putExtra("la", dLa);
					intent.putExtra("ln", dLn);
				}

				startActivity(intent);
			}

		}

	}
	/**
	 * Handles a tap on one of the ten fixed city labels. It uses the label's visible text as the
	 * city, persists it, updates both labels and closes the popup.
	 */
	private class cityOnclick implements OnClickListener{//城市选择

		@Override
		public void onClick(View v) {
			// Stays "" for an id that matches no case, and that empty value would then be saved
			// and shown.
			String sCurrentCity="";
			switch (v.getId()) {
			case R.id.textView_cq:
				sCurrentCity=tcq.getText().toString();
				break;
			case R.id.textView_hz:
				sCurrentCity=thz.getText().toString();
				break;
			case R.id.textView_sh:
				sCurrentCity=tsh.getText().toString();
				break;
			case R.id.textView_bj:
				sCurrentCity=tbj.getText().toString();
				break;
			case R.id.textView_gz:
				sCurrentCity=tgz.getText().toString();
				break;
			case R.id.textView_tj:
				sCurrentCity=ttj.getText().toString();
				break;
			case R.id.textView_sz:
				sCurrentCity=tsz.getText().toString();
				break;
			case R.id.textView_cd:
				sCurrentCity=tcd.getText().toString();
				break;
			case R.id.textView_nj:
				sCurrentCity=tnj.getText().toString();
				break;
			case R.id.textView_xa:
				sCurrentCity=txa.getText().toString();
				break;
			default:
				break;
			}
			// Saving under "select_city" lets onCreateView restore this choice the next time the
			// view is created.
			Editor editor=preferences.edit();
			editor.putString("select_city", sCurrentCity);
			editor.commit();
			sCity = sCurrentCity;
			tCity.setText(sCurrentCity);
			tCurrentCity.setText(sCurrentCity);
			popupWindow.dismiss();
		}
		
	}
	/**
	 * Simple adapter for the two fixed shortcut pages. Each page is its own key, and a page is
	 * added to or removed from the pager on demand.
	 */
	public class ShopPageAdapter extends PagerAdapter{

		
		private List<View> views = new ArrayList<View>();
		private Context context;
	
		public ShopPageAdapter(Context ctx, List<View> views) {
			this.context = ctx;
			this.views = views;
		}
		
		@Override
		public int getCount() {
			return views.size(); 
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			
			return arg0 == arg1;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);//返回POSITION_NONE的话对应destroyItem方法
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position)); 
		}

		/**
		 * Attaches the page at this position and returns it as the key that isViewFromObject
		 * compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			container.addView(v);
			return v; 
		}
		
	}
}
