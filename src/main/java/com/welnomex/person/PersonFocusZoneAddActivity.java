/*
 * Lets the user pick a location, either by drilling down five server-loaded levels (Sheng, Shi,
 * Qu, JieDao, XiaoQu) or by searching by name, and then either follows it on the server or returns
 * it to the caller. Each level's AsyncTask sends a 3DES-encrypted JSON body holding the parent id
 * chosen one level up. It decrypts the reply's "content" field into LocationInfo objects and fills
 * that level's pair of lists behind its ListView. Picking an item stores its id and starts the
 * next level's task, so the levels load strictly in order. A XiaoQu or search pick opens a confirm
 * dialog whose outcome depends on the "mode" extra, "add" or "edit".
 */
package com.welnomex.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.LocationInfo;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the level header TextViews, the back TextView and the
 * search icon all route through onClick below, switched on view id.
 */
public class PersonFocusZoneAddActivity extends Activity implements View.OnClickListener{
	private LinearLayout lSearch,lCity;
	private AlertDialog alertDialog;
	private Dialog dialog;
	private ImageView iSearch;
	private TextView tSheng,tShi,tQu,tJieDao,tXiaoQu,tBack;
	private ListView lvSearch;
	private EditText eSearch;
	private SharedPreferences preferences;
	/**
	 * Read once in onCreate from the "S" preferences. sName and the encrypted body go to every
	 * tool.getString call, sKey is the 3DES key used both to encrypt requests and to decrypt
	 * replies, and sUserId goes only into the follow request.
	 */
	private String sName,sKey,sUserId;
	/**
	 * locationId and locationName hold the last picked XiaoQu or search row and are what
	 * zoneAddTask posts and what gets returned to the caller. mode comes from the starting intent
	 * and chooses between the "add" and "edit" flows.
	 */
	private String locationId = "",locationName = "",mode = "";
	/**
	 * Each holds the id picked at that level and becomes the parentId of the next level's request,
	 * e.g. IdSheng feeds ShiTask and IdJieDao feeds XiaoQuTask.
	 */
	private String IdSheng,IdShi,IdQu,IdJieDao,IdXiaoQu;
	private String s3DES;
	private ArrayAdapter<String> adapterSearch;
	private UrlTool tool = new UrlTool();
	private ListView lvSheng,lvShi,lvQu,lvJieDao,lvXiaoQu;
	private ArrayAdapter<String> adapterSheng, adapterShi,adapterQu,adapterJieDao,adapterXiaoQu;
	/**
	 * Each level keeps two lists in step: listX holds {"name","id"} maps, and listXName holds only
	 * the names and backs the ArrayAdapter. A click position indexes both, so they must grow and
	 * shrink together.
	 */
	private List<Map<String, String>> listSheng = new ArrayList<Map<String, String>>();
	private List<String> listShengName = new ArrayList<String>();
	private List<Map<String, String>> listShi = new ArrayList<Map<String, String>>();
	private List<String> listShiName = new ArrayList<String>();
	private List<Map<String, String>> listQu = new ArrayList<Map<String, String>>();
	private List<String> listQuName = new ArrayList<String>();
	private List<Map<String, String>> listJieDao = new ArrayList<Map<String, String>>();
	private List<String> listJieDaoName = new ArrayList<String>();
	private List<Map<String, String>> listXiaoQu = new ArrayList<Map<String, String>>();
	private List<String> listXiaoQuName = new ArrayList<String>();
	/**
	 * Search rows use the keys "locationId" and "locationName" instead of "id" and "name", so code
	 * reading listSearch must use these keys.
	 */
	private List<Map<String, String>> listSearch = new ArrayList<Map<String, String>>();
	private List<String> listSearchName = new ArrayList<String>();
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personfocuszoneadd);

		// Private preferences file "S"; any of the three values is null if it was never stored.
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);

		init();
	}

	/**
	 * 初始化
	 */
	public void init(){
		// getExtras() must be non-null, so the activity has to be started with an intent carrying
		// extras. A mode other than "add" or "edit" leaves the confirm dialog's title blank and
		// makes its OK button do nothing.
		mode = getIntent().getExtras().getString("mode");
		lvSearch = (ListView) findViewById(R.id.listView_zonesearch_default);
		iSearch = (ImageView) findViewById(R.id.imageView_personfocuszoneadd_search);
		lSearch = (LinearLayout) findViewById(R.id.linearlayout_zonesearch);
		lCity = (LinearLayout) findViewById(R.id.linearlayout_citysearch);
		eSearch = (EditText) findViewById(R.id.editText_personfocuszoneadd);
		tSheng = (TextView) findViewById(R.id.textView_sheng);
		tShi = (TextView) findViewById(R.id.textView_shi);
		tQu = (TextView) findViewById(R.id.textView_qu);
		tJieDao = (TextView) findViewById(R.id.textView_jiedao);
		tXiaoQu = (TextView) findViewById(R.id.textView_xiaoqu);
		tBack = (TextView) findViewById(R.id.personfocuszoneadd_back);
		lvSheng = (ListView) findViewById(R.id.listView_sheng);
		lvShi = (ListView) findViewById(R.id.listView_shi);
		lvQu = (ListView) findViewById(R.id.listView_qu);
		lvJieDao = (ListView) findViewById(R.id.listView_jiedao);
		lvXiaoQu = (ListView) findViewById(R.id.listView_xiaoqu);
		tSheng.setOnClickListener(this);
		tShi.setOnClickListener(this);
		tQu.setOnClickListener(this);
		tJieDao.setOnClickListener(this);
		tXiaoQu.setOnClickListener(this);
		tBack.setOnClickListener(this);
		iSearch.setOnClickListener(this);
		ShengTask shengTask = new ShengTask();
		// Loading the top level starts as soon as the views are bound; every lower level is only
		// loaded from a click in the level above.
		shengTask.execute("http://server.example/app/interface/location/list");
	}
	/**
	 * Empties the Shi level. Because adapterShi was built on listShiName, adapterShi.clear() also
	 * empties that name list. The adapter is null until ShiTask has run once, hence the check.
	 */
	public void clearAll(){
		listShi.clear();
		if (adapterShi != null){
			adapterShi.clear();
			adapterShi.notifyDataSetChanged();
		}
		
	}
	/**
	 * Despite its name, this clears the Qu level, one below Shi; onClick pairs it with the other
	 * clears to wipe every level under the tapped header.
	 */
	public void clearShi(){
		listQu.clear();
		if (adapterQu != null){
			adapterQu.clear();
			adapterQu.notifyDataSetChanged();
		}
		
	}
	/**
	 * Clears the JieDao level, the one under Qu, emptying listJieDao and, through the adapter,
	 * listJieDaoName.
	 */
	public void clearQu(){
		listJieDao.clear();
		if (adapterJieDao != null){
			adapterJieDao.clear();
			adapterJieDao.notifyDataSetChanged();
		}
		
	}
	/**
	 * Clears the XiaoQu level, the lowest one, emptying listXiaoQu and, through the adapter,
	 * listXiaoQuName.
	 */
	public void clearJieDao(){
		listXiaoQu.clear();
		if (adapterXiaoQu != null){
			adapterXiaoQu.clear();
			adapterXiaoQu.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.personfocuszoneadd_back:
				finish();
				break;
			// Swaps the drill-down panel for the search panel. An earlier result list is emptied
			// before the new request; clearing adapterSearch also empties listSearchName, which
			// backs it.
			case R.id.imageView_personfocuszoneadd_search:
				lCity.setVisibility(View.GONE);
				lSearch.setVisibility(View.VISIBLE);
				if (adapterSearch != null){
					listSearch.clear();
					adapterSearch.clear();
					adapterSearch.notifyDataSetChanged();
				}

				SearchTask searchTask = new SearchTask();
				searchTask.execute("http://server.example/app/interface/location/list");
				break;
			// Tapping a header goes back to that level: its list is shown, the other four are
			// hidden, and every level below is emptied. Its own list and the choices above it are
			// kept. Example: tapping tQu keeps the Sheng and Shi picks, shows lvQu, and empties
			// JieDao and XiaoQu.
			case R.id.textView_sheng:
				listviewVisibily(lvSheng, lvShi, lvQu, lvJieDao, lvXiaoQu);
				clearAll();
				clearShi();
				clearQu();
				clearJieDao();
				break;
			case R.id.textView_shi:
				listviewVisibily(lvShi, lvSheng, lvQu, lvJieDao, lvXiaoQu);
				clearShi();
				clearQu();
				clearJieDao();
				break;
			case R.id.textView_qu:
				listviewVisibily(lvQu,lvShi,lvSheng,lvJieDao,lvXiaoQu);
				clearQu();
				clearJieDao();
				break;
			case R.id.textView_jiedao:
				listviewVisibily(lvJieDao,lvShi,lvQu,lvSheng,lvXiaoQu);
				clearJieDao();
				break;
			// The lowest level has nothing below it, so only the visibility changes.
			case R.id.textView_xiaoqu:
				listviewVisibily(lvXiaoQu,lvShi,lvQu,lvJieDao,lvSheng);
				break;
		}
	}
	//显示对话框
	public void showdialog()
	{
		// Creates the modal loading dialog kept in the dialog field. zoneAddTask.onPostExecute
		// dismisses this field on every path, so showdialog must be called before that task is
		// executed.
		dialog=new Dialog(PersonFocusZoneAddActivity.this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation operatingAnim = AnimationUtils.loadAnimation(
				PersonFocusZoneAddActivity.this, R.anim.loading);
		// A linear interpolator keeps the loading animation at a constant speed instead of easing
		// in and out on each cycle.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		TextView tLoading = (TextView) dialog.findViewById(R.id.textView_loading);
		tLoading.setText("请稍候...");
		ImageView loadingImageView = (ImageView) dialog
				.findViewById(R.id.imageView_loading);
		loadingImageView.startAnimation(operatingAnim);
	}

	/**
	 * 省
	 */
	public class ShengTask extends AsyncTask<String, Integer, String> {
		/**
		 * Runs off the UI thread. The top level sends an empty JSON object, with no parentId,
		 * encrypted with sKey. Any exception leaves result as "", which onPostExecute reports as a
		 * failed request.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> cityMap = new HashMap<String, String>();
			JSONObject cityJson = new JSONObject(cityMap);
			String s3DES = ThreeDesTools.encryptMode(sKey, cityJson+"");
			try {
				result = tool.getString("http://server.example/app/interface/location/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null, empty and whitespace-only replies all count as failure and show a toast, with
			// no list change.
			if (result == null || result.trim().length() == 0){
				Toast.makeText(PersonFocusZoneAddActivity.this,"请求数据失败",Toast.LENGTH_SHORT).show();
			}else{
				try{
					ObjectMapper mapper = new ObjectMapper();
					List<LocationInfo> locationInfolist = new ArrayList<LocationInfo>();
					LocationInfo locationInfo = new LocationInfo();
					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					// An empty "content" field means the server returned no list, which is shown
					// with the ToastRecode message. Otherwise the decrypted text is expected to be
					// a JSON array of location objects.
					if (!content.equals("")){
						String sResult = ThreeDesTools.decryptMode(sKey, content);
						// Jackson first reads each array element as a generic map, then writes it
						// back to JSON and reads it again as LocationInfo to pick out its id and
						// name. A malformed element raises one of the caught exceptions and stops
						// the loop, leaving the rows built so far.
						List list = mapper.readValue(sResult, List.class);
						for (int i = 0; i < list.size(); i++) {
							String contentResult = mapper.writeValueAsString(list.get(i));
							locationInfo = mapper.readValue(contentResult, LocationInfo.class);
							locationInfolist.add(locationInfo);
							String locationName = locationInfolist.get(i).getLocationName();
							String locationId = locationInfolist.get(i).getLocationId();
							Map<String, String> listMap = new HashMap<String, String>();
							listMap.put("name", locationName);
							listMap.put("id", locationId);
							// Reading the name back at index i matches the row just added only
							// while listSheng started out empty; this keeps listSheng and
							// listShengName index-aligned for the click handler.
							listSheng.add(listMap);
							String name = listSheng.get(i).get("name");
							listShengName.add(name);
						}

						// A new adapter is built over listShengName on each run, and the click
						// listener below reads listSheng by the same position.
						adapterSheng = new ArrayAdapter<String>(PersonFocusZoneAddActivity.this,
								R.layout.locationlistitem, R.id.textView_locationlistitem_name, listShengName);
						lvSheng.setAdapter(adapterSheng);
						lvSheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								String nameSheng = listSheng.get(position).get("name");
								// The chosen id is stored before ShiTask starts, because ShiTask
								// reads IdSheng as its parentId in doInBackground.
								IdSheng = listSheng.get(position).get("id");
								tSheng.setVisibility(View.VISIBLE);
								// Moves straight to the Shi list, which stays empty until
								// ShiTask's reply fills it; the header tSheng now shows the chosen
								// name and is the way back.
								listviewVisibily(lvShi, lvSheng, lvQu, lvXiaoQu,lvJieDao);
								tSheng.setText(nameSheng);
								System.out.println("@@" + position);
								System.out.println("111111");
								ShiTask shiTask = new ShiTask();
								shiTask.execute("http://server.example/app/interface/location/list");
							}
						});
					}else{
						Toast.makeText(PersonFocusZoneAddActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			}

	}
	/**
	 *市
	 */
	public class ShiTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params){
			String result = "";
			Map<String, String> shiMap = new HashMap<String, String>();
			// Sends {"parentId": IdSheng}, so this task depends on a Sheng row having been clicked
			// first. For example, clicking the Sheng row with id "12" asks the server for the
			// locations whose parent is "12".
			shiMap.put("parentId", IdSheng);
			JSONObject shiJson = new JSONObject(shiMap);
			String s3DES = ThreeDesTools.encryptMode(sKey, shiJson+"");
			try {
				result = tool.getString("http://server.example/app/interface/location/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				// Same failure handling as ShengTask: a blank reply, including the "" left after a
				// network exception, only shows a toast.
				if (result == null || result.trim().length() == 0) {
					Toast.makeText(PersonFocusZoneAddActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
				}else{
					try{
						ObjectMapper mapper = new ObjectMapper();
						List<LocationInfo> locationInfolist = new ArrayList<LocationInfo>();
						LocationInfo locationInfo = new LocationInfo();
						JSONObject jsonObject = new JSONObject(result);
						String content = jsonObject.getString("content");
						if (!content.equals("")){
							// Both Shi lists are emptied before refilling, so picking a different
							// Sheng replaces the previous Shi rows, and get(i) in the loop reads
							// the row just added.
							listShi.clear();
							listShiName.clear();
							String sResult = ThreeDesTools.decryptMode(sKey, content);
							List list = mapper.readValue(sResult, List.class);
							for (int i = 0; i < list.size(); i++) {
								String contentResult = mapper.writeValueAsString(list.get(i));
								locationInfo = mapper.readValue(contentResult, LocationInfo.class);
								locationInfolist.add(locationInfo);
								String locationName = locationInfolist.get(i).getLocationName();
								String locationId = locationInfolist.get(i).getLocationId();
								Map<String, String> listMap = new HashMap<String, String>();
								listMap.put("name", locationName);
								listMap.put("id", locationId);
								listShi.add(listMap);
								String name = listShi.get(i).get("name");
								listShiName.add(name);
							}
							adapterShi = new ArrayAdapter<String>(PersonFocusZoneAddActivity.this,
									R.layout.locationlistitem, R.id.textView_locationlistitem_name, listShiName);
							lvShi.setAdapter(adapterShi);
							// Clicking a Shi row records IdShi, reveals the tShi header, shows
							// lvQu and requests the Qu level for that id.
							lvShi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									String nameSheng = listShi.get(position).get("name");
									IdShi = listShi.get(position).get("id");
									tShi.setVisibility(View.VISIBLE);
									listviewVisibily(lvQu, lvSheng, lvShi, lvXiaoQu,lvJieDao);
									tShi.setText(nameSheng);
									System.out.println("@@" + position);
									System.out.println("222222");
									QuTask quTask = new QuTask();
									quTask.execute("http://server.example/app/interface/location/list");
								}
							});
						}else{
							Toast.makeText(PersonFocusZoneAddActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

			}
		}
	}

	/**
	 * 区
	 */
	public class QuTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params){
			String result = "";
			Map<String, String> quMap = new HashMap<String, String>();
			// Sends {"parentId": IdShi}, the Shi id stored by the Shi list click handler.
			quMap.put("parentId", IdShi);
			JSONObject quJson = new JSONObject(quMap);
			String s3DES = ThreeDesTools.encryptMode(sKey, quJson+"");
			try {
				result = tool.getString("http://server.example/app/interface/location/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// A blank reply shows a failure toast and leaves the current Qu list unchanged.
				if (result == null || result.trim().length() == 0) {
					Toast.makeText(PersonFocusZoneAddActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
				}else{
					try{
						ObjectMapper mapper = new ObjectMapper();
						List<LocationInfo> locationInfolist = new ArrayList<LocationInfo>();
						LocationInfo locationInfo = new LocationInfo();
						JSONObject jsonObject = new JSONObject(result);
						String content = jsonObject.getString("content");
						// The Qu lists are cleared only when content is non-empty, so an empty
						// answer keeps the old rows and shows the ToastRecode message instead.
						if (!content.equals("")){
							listQu.clear();
							listQuName.clear();
							String sResult = ThreeDesTools.decryptMode(sKey, content);
							List list = mapper.readValue(sResult, List.class);
							for (int i = 0; i < list.size(); i++) {
								String contentResult = mapper.writeValueAsString(list.get(i));
								locationInfo = mapper.readValue(contentResult, LocationInfo.class);
								locationInfolist.add(locationInfo);
								String locationName = locationInfolist.get(i).getLocationName();
								String locationId = locationInfolist.get(i).getLocationId();
								Map<String, String> listMap = new HashMap<String, String>();
								listMap.put("name", locationName);
								listMap.put("id", locationId);
								listQu.add(listMap);
								String name = listQu.get(i).get("name");
								listQuName.add(name);
							}
							adapterQu = new ArrayAdapter<String>(PersonFocusZoneAddActivity.this,
									R.layout.locationlistitem, R.id.textView_locationlistitem_name, listQuName);
							lvQu.setAdapter(adapterQu);
							// Clicking a Qu row stores IdQu, shows lvJieDao, and starts JieDaoTask
							// with that id as parent.
							lvQu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									String nameSheng = listQu.get(position).get("name");
									IdQu = listQu.get(position).get("id");
									tQu.setVisibility(View.VISIBLE);
									listviewVisibily(lvJieDao, lvSheng, lvShi, lvQu,lvXiaoQu);
									tQu.setText(nameSheng);
									System.out.println("@@" + position);
									System.out.println("333333");
									JieDaoTask jieDaoTask = new JieDaoTask();
									jieDaoTask.execute("http://server.example/app/interface/location/list");
								}
							});
						}else{
							Toast.makeText(PersonFocusZoneAddActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	/**
	 * 街道
	 */
	public class JieDaoTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params){
			String result = "";
			Map<String, String> jieDaoMap = new HashMap<String, String>();
			// Sends {"parentId": IdQu}, set by the Qu list click handler just before this task is
			// executed.
			jieDaoMap.put("parentId", IdQu);
			JSONObject jiedaoJson = new JSONObject(jieDaoMap);
			String s3DES = ThreeDesTools.encryptMode(sKey, jiedaoJson+"");
			try {
				result = tool.getString("http://server.example/app/interface/location/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					if (result == null || result.trim().length() == 0) {
						Toast.makeText(PersonFocusZoneAddActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
					}else{
						try{
							ObjectMapper mapper = new ObjectMapper();
							List<LocationInfo> locationInfolist = new ArrayList<LocationInfo>();
							LocationInfo locationInfo = new LocationInfo();
							JSONObject jsonObject = new JSONObject(result);
							String content = jsonObject.getString("content");
							if (!content.equals("")){
								// Emptying both lists first keeps listJieDao and listJieDaoName
								// index-aligned after a repeated request.
								listJieDao.clear();
								listJieDaoName.clear();
								String sResult = ThreeDesTools.decryptMode(sKey, content);
								System.out.println("===========" + sResult);
								List list = mapper.readValue(sResult, List.class);
									for (int i = 0; i < list.size(); i++) {
										String contentResult = mapper.writeValueAsString(list.get(i));
										locationInfo = mapper.readValue(contentResult, LocationInfo.class);
										locationInfolist.add(locationInfo);
										String locationName = locationInfolist.get(i).getLocationName();
										String locationId = locationInfolist.get(i).getLocationId();
										Map<String, String> listMap = new HashMap<String, String>();
										listMap.put("name", locationName);
										listMap.put("id", locationId);
										listJieDao.add(listMap);
										String name = listJieDao.get(i).get("name");
										listJieDaoName.add(name);
									}
								System.out.println("======!!!" + String.valueOf(listJieDao));

								adapterJieDao = new ArrayAdapter<String>(PersonFocusZoneAddActivity.this,
										R.layout.locationlistitem, R.id.textView_locationlistitem_name, listJieDaoName);
								lvJieDao.setAdapter(adapterJieDao);
								// Clicking a JieDao row stores IdJieDao, shows lvXiaoQu, and loads
								// the last level.
								lvJieDao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										String nameSheng = listJieDao.get(position).get("name");
										IdJieDao = listJieDao.get(position).get("id");
										tJieDao.setVisibility(View.VISIBLE);
										listviewVisibily(lvXiaoQu, lvSheng, lvShi, lvQu, lvJieDao);
										tJieDao.setText(nameSheng);
										System.out.println("@@" + position);
										System.out.println("444444");
										XiaoQuTask xiaoQuTask = new XiaoQuTask();
										xiaoQuTask.execute("http://server.example/app/interface/location/list");
									}
								});
							}else{
								Toast.makeText(PersonFocusZoneAddActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
	/**
	 * 小区
	 */
	public class XiaoQuTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params){
			String result = "";
			Map<String, String> xiaoQuMap = new HashMap<String, String>();
            // Sends {"parentId": IdJieDao}; the reply fills the lowest level, whose rows are the
            // locations that can actually be chosen.
            xiaoQuMap.put("parentId", IdJieDao);
			JSONObject xiaoQuJson = new JSONObject(xiaoQuMap);
			String s3DES = ThreeDesTools.encryptMode(sKey, xiaoQuJson+"");
			try {
				result = tool.getString("http://server.example/app/interface/location/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (result == null || result.trim().length() == 0) {
					Toast.makeText(PersonFocusZoneAddActivity.this,"数据请求失败",Toast.LENGTH_SHORT).show();
				}else{
					try{
						ObjectMapper mapper = new ObjectMapper();
						List<LocationInfo> locationInfolist = new ArrayList<LocationInfo>();
						LocationInfo locationInfo = new LocationInfo();
						JSONObject jsonObject = new JSONObject(result);
						String content = jsonObject.getString("content");
						if (!content.equals("")){
							// Both XiaoQu lists are reset before the loop so repeated JieDao picks
							// do not pile up rows.
							listXiaoQu.clear();
							listXiaoQuName.clear();
							String sResult = ThreeDesTools.decryptMode(sKey, content);
							List list = mapper.readValue(sResult, List.class);
							for (int i = 0; i < list.size(); i++) {
								String contentResult = mapper.writeValueAsString(list.get(i));
								locationInfo = mapper.readValue(contentResult, LocationInfo.class);
								locationInfolist.add(locationInfo);
								String locationName = locationInfolist.get(i).getLocationName();
								String locationId = locationInfolist.get(i).getLocationId();
								Map<String, String> listMap = new HashMap<String, String>();
								listMap.put("name", locationName);
								listMap.put("id", locationId);
								listXiaoQu.add(listMap);
								String name = listXiaoQu.get(i).get("name");
								listXiaoQuName.add(name);
							}
							System.out.println("++++++++++" + String.valueOf(listXiaoQu));

							adapterXiaoQu = new ArrayAdapter<String>(PersonFocusZoneAddActivity.this,
									R.layout.locationlistitem, R.id.textView_locationlistitem_name, listXiaoQuName);
							lvXiaoQu.setAdapter(adapterXiaoQu);
							// Unlike the upper levels, a XiaoQu click starts no task; it sets the
							// shared locationName and locationId and opens the confirm dialog.
							lvXiaoQu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									locationName = listXiaoQu.get(position).get("name");
									locationId =  listXiaoQu.get(position).get("id");
									// setContentView is called after show(), once the dialog's
									// window exists, and the custom layout's views are then looked
									// up on the dialog.
									alertDialog = new AlertDialog.Builder(PersonFocusZoneAddActivity.this).create();
									alertDialog.show();
									alertDialog.setContentView(R.layout.dialogfocuszone);
									TextView tMode = (TextView) alertDialog.findViewById(R.id.textview_dialogfocuszone_mode);
									TextView tName = (TextView) alertDialog.findViewById(R.id.textview_dialogfocuszone_name);
									TextView tOk = (TextView) alertDialog.findViewById(R.id.dialogfocuszone_ok);
									TextView tCancel = (TextView) alertDialog.findViewById(R.id.dialogfocuszone_cancel);
									tName.setText(locationName);
									// mode picks the dialog title. Any other value leaves the
									// title as the layout supplies it.
									if (mode.equals("add")){
										tMode.setText("添加关注小区:");
									}else if (mode.equals("edit")){
										tMode.setText("修改居住小区:");
									}
									tOk.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// In "add" mode, the loading dialog is shown first,
											// then the follow request is sent, and the activity
											// only finishes once zoneAddTask reports success. In
											// "edit" mode, nothing is sent; the picked id and name
											// are returned to the caller at once with RESULT_OK.
											if (mode.equals("add")){
												showdialog();
												zoneAddTask addTask = new zoneAddTask();
												addTask.execute("http://server.example/app/interface/user/focus/location/add");
											}else if (mode.equals("edit")){
												Intent intent = new Intent();
												intent.putExtra("locationId",locationId);
												intent.putExtra("locationName", locationName);
												System.out.println("s=====ss" + locationId + locationName);
												setResult(RESULT_OK, intent);
												finish();
											}

										}
									});
									// Cancel only dismisses the confirm dialog, so the user can
									// pick another row; locationId and locationName keep the
									// cancelled pick until the next one.
									tCancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});

								}
							});
						}else{
							Toast.makeText(PersonFocusZoneAddActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

			}
		}

	}
	/**
	 * Shows l1 and hides the other four; callers pass all five level lists with the one to show
	 * first, so exactly one level list is visible after each call.
	 */
	public void listviewVisibily(ListView l1,ListView l2,ListView l3,ListView l4,ListView l5){
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.GONE);
		l3.setVisibility(View.GONE);
		l4.setVisibility(View.GONE);
		l5.setVisibility(View.GONE);
	}
	/**
	 * 搜索
	 */
	public class SearchTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> searchMap = new HashMap<String, String>();
			// Reads the search box when the task runs and sends {"locationName": text}. An empty
			// box is still sent as an empty string.
			searchMap.put("locationName", eSearch.getText().toString());
			JSONObject searchJson = new JSONObject(searchMap);
			String s3DES = ThreeDesTools.encryptMode(sKey, searchJson + "");
			try {
				result = tool.getString("http://server.example/app/interface/location/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A blank reply is reported with the timeout toast in the else branch at the end;
				// only a non-blank reply is parsed.
				if (result != null && result.trim().length() != 0){

					try{
						JSONObject jsonObject = new JSONObject(result);
						String content = jsonObject.getString("content");
							String sResult = ThreeDesTools.decryptMode(sKey, content);
						System.out.println("vvvvv" + sResult);
						// Here "content" is decrypted without an emptiness check. A decrypted
						// value of exactly "[]" means no match and only shows the no-results
						// toast; any other text is parsed as a JSON array.
						if (sResult.equals("[]")){
							Toast.makeText(PersonFocusZoneAddActivity.this, "没有搜索到相关小区", Toast.LENGTH_SHORT).show();
						}else{
							LocationInfo locationInfoS = new LocationInfo();

							List<LocationInfo> locationInfoslist = new ArrayList<LocationInfo>();
							ObjectMapper mapper = new ObjectMapper();
							// Each element is converted to LocationInfo the same way as for the
							// levels. Its id and name are stored under "locationId" and
							// "locationName" in listSearch, and the name alone goes into
							// listSearchName.
							List list = mapper.readValue(sResult, List.class);
							for (int i = 0; i < list.size(); i++) {
								String contentResult = mapper.writeValueAsString(list.get(i));
								locationInfoS = mapper.readValue(contentResult, LocationInfo.class);
								locationInfoslist.add(locationInfoS);
								String locationId = locationInfoslist.get(i).getLocationId();
								String locationName = locationInfoslist.get(i).getLocationName();
								Map<String, String> listMap = new HashMap<String, String>();
								listMap.put("locationId", locationId);
								listMap.put("locationName", locationName);
								listSearch.add(listMap);
								String name = listSearch.get(i).get("locationName");
								listSearchName.add(name);
							}
							adapterSearch = new ArrayAdapter<String>(PersonFocusZoneAddActivity.this,
									R.layout.locationlistitem, R.id.textView_locationlistitem_name, listSearchName);
							System.out.println("bbbbbb" + String.valueOf(listSearch));
							lvSearch.setAdapter(adapterSearch);
							// A search pick follows the same confirm flow as a XiaoQu pick: it
							// sets locationName and locationId from the row and shows the
							// mode-dependent dialog.
							lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									locationName = listSearch.get(position).get("locationName");
									locationId = listSearch.get(position).get("locationId");

									System.out.println(locationName + "||||" + locationId);
									alertDialog = new AlertDialog.Builder(PersonFocusZoneAddActivity.this).create();
									alertDialog.show();
									alertDialog.setContentView(R.layout.dialogfocuszone);
									TextView tMode = (TextView) alertDialog.findViewById(R.id.textview_dialogfocuszone_mode);
									TextView tName = (TextView) alertDialog.findViewById(R.id.textview_dialogfocuszone_name);
									TextView tOk = (TextView) alertDialog.findViewById(R.id.dialogfocuszone_ok);
									TextView tCancel = (TextView) alertDialog.findViewById(R.id.dialogfocuszone_cancel);
									tName.setText(locationName);
									if (mode.equals("add")){
										tMode.setText("添加关注小区:");
									}else if (mode.equals("edit")){
										tMode.setText("修改居住小区:");
									}
									// Same add/edit split as the XiaoQu dialog: "add" posts
									// through zoneAddTask behind the loading dialog, and "edit"
									// returns the pick via setResult and finishes.
									tOk.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (mode.equals("add")){
												showdialog();
												zoneAddTask addTask = new zoneAddTask();
												addTask.execute("http://server.example/app/interface/user/focus/location/add");
											}else if (mode.equals("edit")){
												Intent intent = new Intent();
												intent.putExtra("locationId",locationId);
												intent.putExtra("locationName", locationName);
												System.out.println("s=====ss" + locationId + locationName);
												setResult(RESULT_OK, intent);
												finish();
											}

										}
									});
									tCancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
								}
							});
						}

					}catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else{
					Toast.makeText(PersonFocusZoneAddActivity.this,"网络连接超时",Toast.LENGTH_SHORT).show();
				}
			}
		}

	/**
	 * 添加关注小区
	 */
	public class zoneAddTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";

			// Posts the current locationId together with sUserId. locationId must already have
			// been set by a XiaoQu or search pick; it starts as "".
			Map<String, String> map = new HashMap<String, String>();
			map.put("locationId", locationId);
			map.put("userId", sUserId);


			JSONObject json = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, json +"");
			try {
				result = tool.getString("http://server.example/app/interface/user/focus/location/add", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		/**
		 * Runs on the UI thread after the request. Every branch dismisses the loading dialog from
		 * showdialog, so the task must only be started after showdialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.trim().length() != 0) {
				try {
					JSONObject json = new JSONObject(result);
					String sResult = json.getString("result");
					String msg = json.getString("msg");
					// Success is the literal string "true" in the "result" field. Either way the
					// server's "msg" is shown as a toast.
					if (sResult.equals("true")){
						dialog.dismiss();
						alertDialog.dismiss();
						Toast.makeText(PersonFocusZoneAddActivity.this, msg, Toast.LENGTH_SHORT).show();
						// On success, both dialogs are closed and the followed location's id and
						// name go back to the caller with RESULT_OK before finishing, matching the
						// result shape of "edit" mode.
						Intent intent = new Intent();
						intent.putExtra("locationId",locationId);
						intent.putExtra("locationName", locationName);
						System.out.println("s=====ss" + locationId + locationName);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						dialog.dismiss();
						Toast.makeText(PersonFocusZoneAddActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(PersonFocusZoneAddActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(PersonFocusZoneAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
