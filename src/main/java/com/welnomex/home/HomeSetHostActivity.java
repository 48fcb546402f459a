/*
 * Shows the signed-in user's hosts in a list, lets the user pick an online host as the current
 * one, and deletes hosts ticked by checkbox. Credentials come from the "S" preferences. The userId
 * is wrapped in JSON and 3DES-encrypted with the stored key, and HostTask fetches and decrypts the
 * host list into hostlist, a list of string maps shared by the activity and MyAdapter. Each map
 * holds hostId, hostName and isLive, plus two UI flags: state ("0" normal, "1" delete mode) and
 * check ("1" when ticked). DeleteTask sends one request per ticked host, and on success its
 * message to the handler removes that host from hostlist.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.HostInfo;
import com.welnomex.tool.MyDialog;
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

public class HomeSetHostActivity extends Activity implements OnClickListener {
	private ListView listView;
	private LinearLayout lAdd;
	private ImageView iBack, iDel ;
	private TextView tDel;
	private ImageView iAnim;
	private SharedPreferences preferences;
	/**
	 * s3DES is the encrypted list-request payload, built once in onCreate and reused by every
	 * HostTask run.
	 */
	private String sName, sKey, sUserId, s3DES;
	private UrlTool urlTool;
	private MyAdapter adapter;
	private MyDialog myDialog;
	private Handler handler;
	/**
	 * sHostId is overwritten with each host id sent for deletion; getView declares locals with the
	 * same names, which shadow these fields inside the adapter.
	 */
	private String sHostName, sIsLive, sHostId = "";
	private boolean bIsCheck = false;
	/**
	 * Records the index of the row last sent for deletion; the handler removes rows by hostId, not
	 * by this index.
	 */
	private int delIndex=0;
	
	/**
	 * MyAdapter wraps this same list object, so changes made by the activity or by the adapter's
	 * checkbox listener are seen by both; only notifyDataSetChanged redraws.
	 */
	private List<Map<String, String>> hostlist = new ArrayList<Map<String, String>>();

	/**
	 * Caches one row's views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView tName, tId, tLive;
		CheckBox cDel, cHost;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homesethost);

		urlTool = new UrlTool();
		init();

		// The preferences object is kept in a field because choosing a host later writes hostId
		// back into the same file.
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		System.out.println(sName+sUserId+"@");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", sUserId);
		System.out.println(params);
		JSONObject jsonObject = new JSONObject(params);
		System.out.println("jsonObject" + jsonObject);
		// The plain payload is the JSON text of the params map, e.g. {"userId":"42"}, encrypted
		// with sKey before sending.
		s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
		System.out.println("s3DES" + s3DES);

		// First load; hostlist is still empty, so HostTask only appends fresh rows.
		HostTask ht = new HostTask();
		ht.execute("http://api.example/app/interface/host/list");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the add-host screen started from onClick, and only a RESULT_OK
		// return reloads. Clearing comes first because HostTask appends without clearing, so every
		// host would otherwise appear twice.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			hostlist.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			HostTask ht = new HostTask();
			ht.execute("http://api.example/app/interface/host/list");
		}
	}

	public void init() {
		myDialog = new MyDialog(HomeSetHostActivity.this);
		tDel = (TextView) findViewById(R.id.textView_homesethost_del);
		listView = (ListView) findViewById(R.id.listView_host);
		lAdd = (LinearLayout) findViewById(R.id.linearlayout_homesethostadd);
		iBack = (ImageView) findViewById(R.id.homesethost_back);
		iDel = (ImageView) findViewById(R.id.imageView_homesethost_del);
		LinearLayout lRefresh = (LinearLayout) findViewById(R.id.linearlayout_homesethost_refresh);
		Animation operatingAnim = AnimationUtils.loadAnimation(HomeSetHostActivity.this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		lRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same clear-then-fetch sequence as onActivityResult, for the same reason.
				hostlist.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				HostTask ht = new HostTask();
				ht.execute("http://api.example/app/interface/host/list");
			}
		});
		lAdd.setOnClickListener(this);
		iBack.setOnClickListener(this);
		if (hostlist.size() == 0) {
			iDel.setClickable(false);
		}
		// Toggles delete mode: every row's state flips between "0" and "1" while its check flag is
		// kept, by putting a new map copy at that index. Example: two rows in state "0" both
		// become "1", the back button hides and the delete text shows; a second press flips them
		// back.
		iDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hostlist.size()>0) {
					for(int i = 0;i<hostlist.size();i++){
						String hostId =hostlist.get(i).get("hostId");
						String hostName =hostlist.get(i).get("hostName");
						String isLive =hostlist.get(i).get("isLive");
						String state =hostlist.get(i).get("state");
						String check =hostlist.get(i).get("check");
						// All rows are flipped together, so they share one state and each
						// iteration sets the same visibilities.
						if (state.equals("0")) {
							Map<String,String> map =new HashMap<String,String>();
							map.put("hostId", hostId);
							map.put("hostName", hostName);
							map.put("isLive", isLive);
							map.put("state", "1");
							map.put("check", check);
							hostlist.set(i, map);
							iBack.setVisibility(View.GONE);
							tDel.setVisibility(View.VISIBLE);
						}else if(state.equals("1")){
							Map<String,String> map =new HashMap<String,String>();
							map.put("hostId", hostId);
							map.put("hostName", hostName);
							map.put("isLive", isLive);
							map.put("state", "0");
							map.put("check", check);
							hostlist.set(i, map);
							iBack.setVisibility(View.VISIBLE);
							tDel.setVisibility(View.GONE);
						}
					}
					// The adapter exists here because hostlist is only non-empty after HostTask
					// has created it.
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(HomeSetHostActivity.this, "当前用户没主机", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks from the last row to the first and starts one DeleteTask per ticked row,
				// passing the hostId and row index as params[1] and params[2]. Example: with rows
				// 0 and 2 ticked, tasks start for row 2 and then row 0. Nothing is removed here;
				// removal waits for each server reply.
				for(int i =hostlist.size()-1;i>=0;i--){
					String check = hostlist.get(i).get("check");
					String hostId =hostlist.get(i).get("hostId");
					if(check.equals("1")){
						// Because the loop runs backward, sHostId and delIndex end holding the
						// lowest ticked row.
						sHostId=hostId;
						delIndex=i;
						System.out.println(sHostId+"||"+i);
						System.out.println(sHostId+"||"+delIndex);
						DeleteTask dt = new DeleteTask();
						dt.execute("http://api.example/app/interface/host/delete", hostId, String.valueOf(i));
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only the back button and the add row are registered to this listener; the other views
		// use their own anonymous listeners.
		switch (v.getId()) {
		case R.id.homesethost_back:
			finish();
			break;
		case R.id.linearlayout_homesethostadd:
			Intent addintent = new Intent(HomeSetHostActivity.this, HomeSetHostAddActivity.class);
			startActivityForResult(addintent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a loading dialog, fetches the encrypted host list off the UI thread, then decrypts and
	 * parses it on the UI thread into hostlist rows.
	 */
	public class HostTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is shown again only after a new adapter is set in the success branch of
			// onPostExecute.
			listView.setVisibility(View.INVISIBLE);
			myDialog.showLoadingDialog();

		}

		@Override
		protected String doInBackground(String... params) {
			// If the request throws, the empty result makes onPostExecute take its no-response
			// branch.
			String result = "";
			try {
				// Sends sName and the s3DES built in onCreate, so every refresh sends the same
				// encrypted payload.
				result = urlTool.getString("http://api.example/app/interface/host/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.trim().length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						myDialog.dismissLoadingDialog();
						Toast.makeText(HomeSetHostActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						String hostListcontent3DES = ThreeDesTools.decryptMode(sKey, content);
						System.out.println("a||" + hostListcontent3DES);
						// An empty JSON array "[]" has length 2 and takes the no-hosts branch; any
						// longer text is parsed as a list.
						if (hostListcontent3DES.trim().length() > 2) {
							new HostInfo();
							System.out.println("==========||||==========");
							List<HostInfo> hostInfoslist = new ArrayList<HostInfo>();
							ObjectMapper objectMapper = new ObjectMapper();
							System.out.println("====================");
							// Parses into generic maps first, then each element is written back to
							// JSON and read as HostInfo, so Jackson binds fields by name.
							List list = objectMapper.readValue(hostListcontent3DES, List.class);
							System.out.println("bbbbb=="+list.toString());
							System.out.println("aaa=="+list.size());

							for(int i =0 ;i<list.size();i++){
								String contentResult = objectMapper.writeValueAsString(list.get(i));
								System.out.println("contentResult"+ contentResult);
								HostInfo hostInfo = objectMapper.readValue(contentResult, HostInfo.class);
								hostInfoslist.add(hostInfo);
								// Index i lines up with hostInfoslist because exactly one HostInfo
								// is added per iteration.
								String hostId = hostInfoslist.get(i).getHostId();
								String hostName = hostInfoslist.get(i).getHostName();
								String isLive = hostInfoslist.get(i).getIsLive();
								System.out.println("||" + hostName + "||" + hostId + "||" + isLive);
								Map<String, String> hostmap = new HashMap<String, String>();
								hostmap.put("hostId", hostId);
								hostmap.put("hostName", hostName);
								hostmap.put("isLive", isLive);
								// New rows start in normal mode and unticked.
								hostmap.put("state", "0");
								hostmap.put("check", "0");
								hostlist.add(hostmap);
							}

							System.out.println("====||"+hostlist.size());
							System.out.println("====||"+hostlist);
							// Each load builds a new adapter around the same hostlist object.
							adapter = new MyAdapter(HomeSetHostActivity.this, hostlist);
							listView.setAdapter(adapter);
							myDialog.dismissLoadingDialog();
							listView.setVisibility(View.VISIBLE);
						} else {
							myDialog.dismissLoadingDialog();
							Toast.makeText(HomeSetHostActivity.this, "当前用户没有主机,赶紧添加吧", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					// Parse failures close the dialog without a toast, and the list stays hidden.
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				} catch (JsonParseException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				} catch (JsonMappingException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				} catch (IOException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				}

			} else {
				myDialog.dismissLoadingDialog();
				Toast.makeText(HomeSetHostActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes one host. Params are the URL, the hostId, and the row index as a decimal string.
	 */
	public class DeleteTask extends AsyncTask<String, Integer, String> {
		private int row;// 本任务删除的主机所在行
		/**
		 * Kept for onPostExecute, which hands the id to the handler as the message object.
		 */
		private String hostId;
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> params_del = new HashMap<String, Object>();
			params_del.put("userId", sUserId);
			params_del.put("hostId", params[1]);
			// The caller passes String.valueOf(i), so this parse gets a plain integer.
			row = Integer.parseInt(params[2]);
			hostId = params[1];
			System.out.println(params_del);
			JSONObject jsonObject = new JSONObject(params_del);
			System.out.println("jsonObject" + jsonObject);
			// This local s3DES shadows the field, so the stored list-request payload is left
			// unchanged.
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");

			try {
				result = urlTool.getString("http://api.example/app/interface/host/delete", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.trim().length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when a key is missing; that is caught below
					// and shows no toast.
					String sJsonResult = jsonObject.getString("result");
					String sJsonMsg = jsonObject.getString("msg");

					if (sJsonResult.equals("true")) {
						// Message what=1, arg1=row, obj=hostId; the handler matches on obj only.
						// The handler is the one most recently assigned in getView.
						handler.sendMessage(handler.obtainMessage(1, row, 0, hostId));
						Toast.makeText(HomeSetHostActivity.this, "主机删除成功", Toast.LENGTH_SHORT).show();
					} else if (sJsonResult.equals("false")) {
						Toast.makeText(HomeSetHostActivity.this, sJsonMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(HomeSetHostActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Renders each map in listdata (the shared hostlist) as a row, and writes checkbox changes
	 * back into those maps.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private ViewHolder holder;
		private List<Map<String, String>> listdata;

		public MyAdapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the row map; nothing here calls it for data.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.hostlistitem, null);
				holder.cHost = (CheckBox) convertView.findViewById(R.id.checkBox_HostItem);
				holder.tId = (TextView) convertView.findViewById(R.id.textView_hostid);
				holder.tLive = (TextView) convertView.findViewById(R.id.textView_hostlive);
				holder.tName = (TextView) convertView.findViewById(R.id.textView_hostname);
				holder.cDel = (CheckBox) convertView.findViewById(R.id.checkBox_hostdelselect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String sHostName = listdata.get(position).get("hostName");
			String sIsLive = listdata.get(position).get("isLive");
			String sHostId = listdata.get(position).get("hostId");
			String state = listdata.get(position).get("state");
			String sCheck = listdata.get(position).get("check");
			
			System.out.println(sHostName+"--");
			System.out.println(sIsLive+"--");
			System.out.println(sHostId+"--");
			holder.tId.setText(sHostId);
			if (sHostName.equals("")) {
				holder.tName.setText("未命名");
			} else {
				holder.tName.setText(sHostName);
			}
			// The listener is set before the setChecked calls below. Those calls fire it, so the
			// flag written is for this position, not the position a recycled view last showed.
			// Example: row 3 reusing row 0's ticked box with check "0" gets setChecked(false), and
			// the listener writes "0" into row 3.
			holder.cDel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						String sHostName = listdata.get(position).get("hostName");
						String sIsLive = listdata.get(position).get("isLive");
						String sHostId = listdata.get(position).get("hostId");
						String state = listdata.get(position).get("state");
						Map<String,String> map =new HashMap<String,String>();
						map.put("hostName", sHostName);
						map.put("isLive", sIsLive);
						map.put("hostId", sHostId);
						map.put("state",state);
						map.put("check","1");
						// Replaces the row with a copy instead of editing the map; there is no
						// notifyDataSetChanged, so the list is not redrawn.
						listdata.set(position, map);
					}else if(!isChecked){
						String sHostName = listdata.get(position).get("hostName");
						String sIsLive = listdata.get(position).get("isLive");
						String sHostId = listdata.get(position).get("hostId");
						String state = listdata.get(position).get("state");
						Map<String,String> map =new HashMap<String,String>();
						map.put("hostName", sHostName);
						map.put("isLive", sIsLive);
						map.put("hostId", sHostId);
						map.put("state",state);
						map.put("check","0");
						listdata.set(position, map);
					}
					System.out.println(listdata);
				}
				
			});
			if (sCheck.equals("0")) {
				holder.cDel.setChecked(false);
			}else if(sCheck.equals("1")){
				holder.cDel.setChecked(true);
			}
			// In normal mode the box is hidden and forced unticked, which through the listener
			// resets check to "0". Leaving delete mode therefore clears the selection of each row
			// that is drawn again.
			if (state.equals("0")) {
				holder.cHost.setVisibility(View.VISIBLE);
				holder.cDel.setVisibility(View.GONE);
				holder.cDel.setChecked(false);
			}else if (state.equals("1")) {
				holder.cHost.setVisibility(View.GONE);
				holder.cDel.setVisibility(View.VISIBLE);
			}
			// isLive values other than "0" and "1" leave the label text and colour as the recycled
			// view had them.
			if (sIsLive.equals("0")) {
				holder.tLive.setText(R.string.hostoffline);
				holder.tLive.setTextColor(getResources().getColor(R.color.color_black));
			} else if (sIsLive.equals("1")) {
				holder.tLive.setText(R.string.hostonline);
				holder.tLive.setTextColor(getResources().getColor(R.color.activegreen));
			}
			System.out.println("!!!" + sIsLive);
			// Offline rows get a click that only shows a toast; the host cannot be selected.
			if (sIsLive.equals("0")) {
				holder.cHost.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(HomeSetHostActivity.this, "主机不在线,不能操作该主机", Toast.LENGTH_SHORT).show();
					}
				});
			} else if (sIsLive.equals("1")) {
				holder.cHost.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// commit writes hostId synchronously, and the same id goes back to the
						// caller in the result intent before the activity finishes.
						Editor editor = preferences.edit();
						editor.putString("hostId", listdata.get(position).get("hostId").toString());
						editor.commit();
						Toast.makeText(HomeSetHostActivity.this, "主机选择成功，您可以操作该主机下的设备了", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("hostId", listdata.get(position).get("hostId").toString());
						HomeSetHostActivity.this.setResult(Activity.RESULT_OK, intent);
						HomeSetHostActivity.this.finish();
					}
				});
			}

				// Removes the deleted host from the list once the server confirms the deletion
				handler = new Handler() {
					// Finds the first row whose hostId equals msg.obj, removes it, and refreshes.
					// Matching by id rather than arg1 keeps it correct after earlier removals:
					// with rows 0 and 2 deleted, removing row 0 first shifts row 2 to index 1, but
					// its id still matches. String.valueOf turns a null id into "null" instead of
					// throwing.
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							for (int i = 0; i < hostlist.size(); i++) {
								if (String.valueOf(msg.obj).equals(String.valueOf(hostlist.get(i).get("hostId")))) {
									hostlist.remove(i);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				};

			return convertView;
		}
	}

}
