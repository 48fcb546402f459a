/*
 * Shows the user's switch devices in a grid and lets them turn one device, or all of them, on or
 * off through encrypted requests to a remote service. initialize reads the account name, key, user
 * ID and host ID from the "S" preferences. Each request builds a small JSON map, encrypts it with
 * that key through ThreeDesTools, and sends it with the account name. LightTask fills listlight,
 * which MyAdapter draws. A tap on an icon copies that row's device ID, way and target operation
 * into activity fields and clickPosition, then runs operateTask, which flips the row's status on
 * success. The all-on and all-off buttons run operateAllTask and then reload the whole list.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.SwitchInfo;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灯光开关控制
 */
public class LightActivity extends Activity implements OnClickListener
{
	/** 主机账号 **/
	private String sName;
	/** 用户key **/
	private String sKey;
	/** 用户ID **/
	private String sUserId;
	/** 主机ID **/
	private String sHostId;
	/** 设备ID **/
	private String sDevId;
	private String sWay;
	/** 灯名称 **/
	private String sDevName;
	/** 灯状态：开关 **/
	private String sStatus;
	private String sType;
	/** 灯操作 **/
	private String sOperate;
	private String sAreaName;
	private String sAreaId;
	private String s3DES;
	private String sActive;
	private TextView light_image_alloff;
	private TextView light_image_allon;
	private ImageView light_image_back;
	private LinearLayout lAdd;
	/**
	 * Rows the grid shows, each a map with devName, status, way and devId strings; MyAdapter keeps
	 * this same list object, so clearing or editing it changes the grid after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> listlight = new ArrayList<Map<String, String>>();
	private ListView light_listview;
	private ImageView iLightList;

	private TextView light_text;

	private MyAdapter adapter;
	private ObjectMapper objectMapper;
	private List<SwitchInfo> switchlist;
	private SwitchInfo switchInfo;
	private UrlTool tool;
	private MyDialog myDialog;

	private SharedPreferences preferences;
	private String state = "on";
	/** 背景图片 **/
	private ImageView iBg;
	/** 刷新 **/
	private TextView tRefresh;

	Map<String, String> maptask = new HashMap<String, String>();
	private Button bAllOperate;
	/** 所有开关的GridView **/
	private GridView gridView;
	private Socket socket;

	private BufferedReader mReader;
	private BufferedWriter mWriter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_light);
		objectMapper = new ObjectMapper();
		switchlist = new ArrayList<SwitchInfo>();
		switchInfo = new SwitchInfo();
		tool = new UrlTool();
		initialize();

	}

	/**
	 * Loop flag for the socket reader thread; the thread keeps polling for input while this stays
	 * true.
	 */
	private boolean running = true;

	/**
	 * Opens a socket on a background thread and sends a JSON object that identifies this phone by
	 * sUserId. It then polls the reader and stores each line it receives in data until running
	 * becomes false; an IOException ends the thread after printing the trace.
	 */
	private void socketConnect()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				try
				{
					socket = new Socket("socket.server.example", 3456);
					mReader = new BufferedReader(new InputStreamReader(
							socket.getInputStream(), "utf-8"));
					mWriter = new BufferedWriter(new OutputStreamWriter(
							socket.getOutputStream(), "utf-8"));
					mWriter.write("{" + "\"type\":\"phone\",\"hostId\":\""
							+ sUserId + "\"}");
					// BufferedWriter keeps the greeting in memory until it is flushed, so without
					// this the server would not receive it.
					mWriter.flush();
					while (running)
					{
						// ready() reports whether buffered input exists, so readLine is only
						// called when data has arrived; otherwise the loop checks again at once.
						if (mReader.ready())
						{
							data = mReader.readLine();
							System.out.println("=========" + data);
						}

					}

				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reloads the list each time the activity returns to the foreground, so devices added in
	 * HomeSetAddActivity appear on return. Rows are cleared and the adapter notified first, so old
	 * rows are not shown while the request runs and are not appended twice.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		myDialog.showLoadingDialog();
		listlight.clear();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		LightTask lightTask = new LightTask();
		lightTask.execute("http://server.example/app/interface/switch/list");

	}

	/**
	 * Binds views and listeners and loads the stored credentials. The myDialog created here is
	 * used by onResume and by every task, so this must run from onCreate before any of them.
	 */
	private void initialize()
	{
		myDialog = new MyDialog(this);
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		gridView = (GridView) findViewById(R.id.gridView_light);
		iBg = (ImageView) findViewById(R.id.imageView_light_bg);
		iBg.setScaleType(ScaleType.FIT_XY);
		light_image_back = (ImageView) findViewById(R.id.light_image_back);
		light_text = (TextView) findViewById(R.id.light_text);
		light_listview = (ListView) findViewById(R.id.light_listview);
		light_image_alloff = (TextView) findViewById(R.id.light_image_alloff);
		light_image_allon = (TextView) findViewById(R.id.light_image_allon);
		tRefresh = (TextView) findViewById(R.id.textView_light_refresh);
		lAdd = (LinearLayout) findViewById(R.id.linearlayout_light_add);
		lAdd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(LightActivity.this,
						HomeSetAddActivity.class);
				startActivity(intent);
			}
		});
		// Missing preferences fall back to empty strings, so an unset host reaches onClick as ""
		// rather than null.
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		sHostId = preferences.getString("hostId", "");
		System.out.println(sName + sUserId + "@");

		light_image_alloff.setOnClickListener(this);
		light_image_allon.setOnClickListener(this);
		light_image_back.setOnClickListener(this);
		// Refresh repeats the same clear, notify and reload steps as onResume.
		tRefresh.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				myDialog.showLoadingDialog();
				listlight.clear();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				LightTask lightTask = new LightTask();
				lightTask
						.execute("http://server.example/app/interface/switch/list");

			}
		});

	}

	/**
	 * Handles all-off, all-on and back. Both bulk actions need a host ID because operateAllTask
	 * sends sHostId. Each sets sOperate to "0" (off) or "1" (on) before starting the task, which
	 * reads that field on its worker thread.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.light_image_alloff:
			if (sHostId.equals(""))
			{
				Toast.makeText(this, "请先选择操作主机", Toast.LENGTH_SHORT).show();
			} else
			{

				sOperate = "0";
				operateAllTask task = new operateAllTask();
				task.execute("http://server.example/app/interface/switch/operate");
			}

			break;
		case R.id.light_image_allon:
			if (sHostId.equals(""))
			{
				Toast.makeText(this, "请先选择操作主机", Toast.LENGTH_SHORT).show();
			} else
			{

				sOperate = "1";
				operateAllTask task1 = new operateAllTask();
				task1.execute("http://server.example/app/interface/switch/operate");
			}

			break;
		case R.id.light_image_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 开关列表查询
	 */
	public class LightTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		/**
		 * Sends {"userId": sUserId}, encrypted with sKey, to the list endpoint through UrlTool
		 * under the account name. Any exception leaves result as "", which onPostExecute treats
		 * like no response.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);

			String result = "";
			try
			{

				result = tool
						.getString(
								"http://server.example/app/interface/switch/list",
								sName, s3DES);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * The reply is JSON whose content field holds the encrypted device list. An empty content
		 * shows a toast. A decrypted text longer than two characters is parsed into rows; a
		 * shorter one, for example "[]" with exactly two characters, opens a dialog offering to
		 * add a device. A blank reply shows a retry dialog tied to handlerRefresh.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null && result.trim().length() != 0)
			{
				try
				{
					// 解析返回内容
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when content is absent; the catch below then
					// dismisses the loading dialog.
					String content = jsonObject.getString("content");
					if (content.equals(""))
					{
						myDialog.dismissLoadingDialog();
						Toast.makeText(LightActivity.this, R.string.ToastRecode,
								Toast.LENGTH_SHORT).show();

					} else
					{
						String sList = ThreeDesTools.decryptMode(sKey, content);
						System.out.println("@@@" + sList);
						if (sList.trim().length() > 2)
						{
							// Jackson first reads the plaintext as a generic List; each element is
							// written back to JSON and read again as SwitchInfo so its typed
							// getters can be used.
							List list = objectMapper.readValue(sList,
									List.class);
							ObjectMapper objectMapper = new ObjectMapper();
							List<SwitchInfo> switchlist = new ArrayList<SwitchInfo>();
							SwitchInfo switchInfo = new SwitchInfo();
							for (int i = 0; i < list.size(); i++)
							{
								String contentResult = objectMapper
										.writeValueAsString(list.get(i));
								switchInfo = objectMapper.readValue(
										contentResult, SwitchInfo.class);
								switchlist.add(switchInfo);

								switchlist.get(i).getRemark();
								String sStatus = switchlist.get(i).getStatus();
								String sWay = switchlist.get(i).getWay();
								String sDevName = switchlist.get(i)
										.getDevName();
								String sDevId = switchlist.get(i)
										.getDevId();

								// Only these four keys are kept per row; the adapter and
								// operateTask look rows up by these exact names.
								Map<String, String> map = new HashMap<String, String>();
								map.put("devName", sDevName);
								map.put("status", sStatus);
								map.put("way", sWay);
								map.put("devId", sDevId);
								// Rows are appended, so listlight must be cleared before this task
								// starts or every device would be listed twice.
								listlight.add(map);

							}
							// A new adapter is built on each successful load, over the same
							// listlight object.
							adapter = new MyAdapter(LightActivity.this,
									listlight);
							gridView.setAdapter(adapter);
							myDialog.dismissLoadingDialog();

						} else
						{
							myDialog.dismissLoadingDialog();
							// The dialog is shown before setContentView, so the custom layout
							// replaces the builder's default content and findViewById then finds
							// its buttons and text.
							final AlertDialog alertDialog = new AlertDialog.Builder(
									LightActivity.this).show();
							alertDialog.setContentView(R.layout.dialog_update);
							Button bComfirm = (Button) alertDialog
									.findViewById(R.id.button_homeset_update_comfirm);
							Button bCancel = (Button) alertDialog
									.findViewById(R.id.button_homeset_update_cancel);
							TextView tContent = (TextView) alertDialog
									.findViewById(R.id.textView_homeset_update);
							tContent.setText("没有开关设备,马上去添加?");
							tContent.setGravity(Gravity.CENTER);
							bCancel.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									alertDialog.dismiss();

								}

							});
							bComfirm.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									alertDialog.dismiss();
									Intent intent = new Intent(
											LightActivity.this,
											HomeSetAddActivity.class);
									startActivity(intent);
								}

							});
						}

					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				} catch (JsonParseException e)
				{
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				} catch (JsonMappingException e)
				{
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				} catch (IOException e)
				{
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				}

			} else
			{
				myDialog.dismissLoadingDialog();

				// Even with a blank reply the grid gets an adapter over whatever listlight holds,
				// and the refresh dialog is given handlerRefresh to request a retry.
				adapter = new MyAdapter(LightActivity.this, listlight);
				gridView.setAdapter(adapter);
				myDialog.showRefreshDialog(handlerRefresh);

			}
		}

	}

	/**
	 * Receives messages from MyDialog's refresh dialog; only what == 1 starts another list
	 * request, and other values are ignored.
	 */
	private Handler handlerRefresh = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				LightTask task = new LightTask();
				task.execute("http://server.example/app/interface/switch/list");
			}

		}
	};

	/**
	 * 所有开关操作
	 * 
	 */
	public class operateAllTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			myDialog.showLoadingDialog();

		}

		/**
		 * Builds {userId, operate, hostId}, encrypts it with sKey and sends it through
		 * getStringAll rather than UrlTool; operate is whatever onClick last wrote to sOperate.
		 */
		@Override
		protected String doInBackground(String... params)
		{

			Map<String, String> maptask = new HashMap<String, String>();
			maptask.put("userId", sUserId);
			maptask.put("operate", sOperate);
			maptask.put("hostId", sHostId);
			JSONObject jsonObject = new JSONObject(maptask);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);

			String result = "";
			try
			{

				result = getStringAll(
						"http://server.example/app/interface/switch/operate",
						sName, s3DES);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			System.out.println(result);
			return result;

		}

		/**
		 * Expects JSON with result and msg. On "true" or "false" it clears the rows, reloads the
		 * list so the grid matches the host, and shows msg; any other result value changes
		 * nothing.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (result != null && result.trim().length() != 0)
			{
				try
				{

					JSONObject jsonObject = new JSONObject(result);
					System.out.println(jsonObject);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true"))
					{
						if (listlight.size() > 0)
						{
							listlight.clear();
						}
						LightTask task = new LightTask();
						task.execute("http://server.example/app/interface/switch/list");

						myDialog.dismissLoadingDialog();
						Toast.makeText(LightActivity.this, msg,
								Toast.LENGTH_SHORT).show();

					} else if (sResult.equals("false"))
					{
						if (listlight.size() > 0)
						{
							listlight.clear();
						}
						myDialog.dismissLoadingDialog();
						Toast.makeText(LightActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						LightTask task = new LightTask();
						task.execute("http://server.example/app/interface/switch/list");
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				}

			} else
			{
				// A blank result covers both an exception in doInBackground ("") and getStringAll
				// returning null for a non-200 status.
				myDialog.dismissLoadingDialog();
				Toast.makeText(LightActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 开关列表适配器
	 */
	public class MyAdapter extends BaseAdapter
	{

		private Context context;
		private List<Map<String, String>> listdata;
		/**
		 * Holder for the row being bound; it is reassigned on every getView call.
		 */
		private ViewHolder holder;

		/**
		 * Stores the given list itself, not a copy, so later changes to listlight show after
		 * notifyDataSetChanged.
		 */
		public MyAdapter(Context context, List<Map<String, String>> list)
		{
			this.context = context;
			this.listdata = list;

		}

		@Override
		public int getCount()
		{
			return listdata.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses convertView when the grid passes one and takes its ViewHolder from the tag, so
		 * the lookups in findViewById run only once for each inflated view.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.ligtitem, null);
				holder.iSwitch = (ImageView) convertView
						.findViewById(R.id.imageView_item_light);
				holder.tName = (TextView) convertView
						.findViewById(R.id.textView_item_light);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final String way = listdata.get(position).get("way");
			final String Status = listdata.get(position).get("status");
			final String DevName = listdata.get(position).get("devName");
			final String devId = listdata.get(position).get("devId");

			System.out.println("=============" + sWay + "@@@" + Status + "@@@"
					+ sDevName + "@@@");

			holder.tName.setText(DevName);
			// Status "1" shows the on icon and "0" the off icon; any other value leaves the image
			// the reused view already had.
			if (Status.equals("1"))
			{
				holder.iSwitch.setImageResource(R.drawable.home_light_on);
			} else if (Status.equals("0"))
			{
				holder.iSwitch.setImageResource(R.drawable.home_light_off);
			}
			// The listener reads the row again at click time, then hands the device ID, way and
			// inverted status to operateTask through activity fields. clickPosition tells
			// operateTask which row to update when the reply arrives.
			holder.iSwitch.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String Status = listdata.get(position).get("status");
					String devName = listdata.get(position).get("devName");

					String DevId = listdata.get(position).get("devId");
					String Way = listdata.get(position).get("way");
					System.out.println("###########" + Status + sDevName
							+ sDevId + sWay);
					// A row with status "0" sends operate "1" and "1" sends "0"; any other status
					// leaves sOperate at its previous value.
					if (Status.equals("0"))
					{
						sOperate = "1";

					} else if (Status.equals("1"))
					{
						sOperate = "0";

					}
					clickPosition = position;
					sDevId = DevId;
					sWay = Way;
					System.out.println("ssssssss===" + Status + "|" + sDevName
							+ "|" + sDevId + "|" + sWay + "|" + sOperate + "|" + clickPosition);
					operateTask task = new operateTask();
					task.execute("http://server.example/app/interface/switch/operate");

				}
			});

			return convertView;
		}

	}

	/**
	 * 开关Item
	 */
	public class ViewHolder
	{
		ImageView iSwitch;
		TextView tName;
		ImageView iLightLogo;
		LinearLayout lBg;
	}

	/**
	 * Row index of the last tapped icon, written by the icon listener and read by
	 * operateTask.onPostExecute when its reply arrives.
	 */
	private int clickPosition;

	/**
	 * 单个开关操作
	 */
	public class operateTask extends AsyncTask<String, Integer, String>
	{
		int i = 0;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			myDialog.showLoadingDialog();

		}

		/**
		 * Sends {userId, devId, way, operate} from the fields the click listener just set,
		 * encrypted with sKey, through UrlTool; any exception leaves result empty.
		 */
		@Override
		protected String doInBackground(String... arg0)
		{
			System.out.println("time=====");
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", sUserId);
			map.put("devId", sDevId);
			map.put("way", sWay);
			map.put("operate", sOperate);
			System.out.println("map" + map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);

			try
			{
				result = tool.getString(
						"http://server.example/app/interface/switch/operate",
						sName, s3DES);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * On result "true" the tapped row's status is flipped locally instead of reloading the
		 * whole list; on "false" only msg is shown.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (result != null && result.trim().length() != 0)
			{
				try
				{
					// 解析返回内容
					JSONObject jsonObject = new JSONObject(result);

					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true"))
					{

						Toast.makeText(LightActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						myDialog.dismissLoadingDialog();

						String Status = listlight.get(clickPosition).get(
								"status");
						String DevName = listlight.get(clickPosition).get(
								"devName");
						String DevId = listlight.get(clickPosition).get("devId");
						String Way = listlight.get(clickPosition).get("way");
						if (Status.equals("0"))
						{
							// A new map replaces the row rather than editing the old one; it also
							// carries userId, which the adapter never reads.
							Map<String, String> map = new HashMap<String, String>();
							map.put("status", "1");
							map.put("devName", DevName);
							map.put("userId", sUserId);
							map.put("devId", DevId);
							map.put("way", Way);
							listlight.set(clickPosition, map);

						} else if (Status.equals("1"))
						{
							Map<String, String> map = new HashMap<String, String>();
							map.put("status", "0");
							map.put("userId", sUserId);
							map.put("devName", DevName);
							map.put("devId", DevId);
							map.put("way", Way);
							listlight.set(clickPosition, map);
						}

						// Rebinds the grid so the tapped icon follows the new status.
						adapter.notifyDataSetChanged();

					} else if (sResult.equals("false"))
					{
						Toast.makeText(LightActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						myDialog.dismissLoadingDialog();

					}

				} catch (JSONException e)
				{
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				}

			} else
			{
				myDialog.dismissLoadingDialog();
				Toast.makeText(LightActivity.this, "数据请求失败",
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	/**
	 * Most recent line read by the socket thread.
	 */
	private String data = "";

	/**
	 * Handles no message types; every message falls to the empty default.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			default:
				break;
			}

		}
	};

	/**
	 * GET请求
	 * 
	 * @param url
	 *            访问连接
	 * @param sReqCode
	 *            消息管理编码
	 * @param sContent
	 *            加密的字符串JSON
	 */

	public String getStringAll(String url, String sReqCode, String sContent)
			throws Exception
	{

		HttpPost httpPost = new HttpPost(url);

		httpPost.getParams().setParameter("http.protocol.allow-circular-redirects", true);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reqcode",sReqCode));
		params.add(new BasicNameValuePair("content",sContent));
		// URLEncodedUtils encodes both values as UTF-8 and joins them as reqcode=...&content=...,
		// which is appended after "?" to form the GET URL.
		String param = URLEncodedUtils.format(params, "UTF-8");
		HttpGet httpGet = new HttpGet(url + "?" + param);

		long t2 = System.currentTimeMillis();
		
		// Blocks until the server replies, so this must run off the main thread, as it does from
		// operateAllTask.doInBackground.
		HttpResponse response = client.execute(httpGet);
		
		System.out.println("请求方式httpGet");
		System.out.println("response==" + response.getStatusLine().getStatusCode());
		String result;
		// Only status 200 returns a body; every other status returns null, which operateAllTask
		// reports as a connection timeout.
		if (response.getStatusLine().getStatusCode() == 200)
		{
			result = EntityUtils.toString(response.getEntity());
			// Each call creates its own client, and shutting down its connection manager after
			// reading the body releases that client's connections.
			client.getConnectionManager().shutdown();
			System.out.println("该条请求耗时："
					+ (System.currentTimeMillis() - t2) + "ms");
			
		}else
		{
			client.getConnectionManager().shutdown();
			// On a 302 that carries a Location header, the same request is sent again to the
			// original url through a recursive call, and this repeats until another status comes
			// back.
			if (response.getStatusLine().getStatusCode() == 302)
			{
				
				Header[] hs = response.getHeaders("Location");
				if (hs.length > 0)
				{
					return result = getStringAll(url,sReqCode,sContent);

				}
			}
			result = null;
		}

		return result;
				
		}
}
