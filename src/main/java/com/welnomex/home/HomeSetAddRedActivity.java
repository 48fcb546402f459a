/*
 * Screen for adding an infrared remote. It reads the saved user name, key and user id from shared
 * preferences and builds an encrypted user payload. Each time it resumes, it fetches the host list
 * and the infrared type list in background tasks. Choosing a host fetches that host's remotes,
 * choosing a type fills the brand spinner from the type's embedded brand JSON, and choosing a
 * brand fills the model spinner. The chosen ids live in the string fields at the end of the class.
 * The OK button checks them and starts AddRedTask, which sends them and broadcasts a success or
 * failure action.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back and OK buttons itself; the spinners and dialogs use their own
 * anonymous listeners.
 */
public class HomeSetAddRedActivity extends Activity implements OnClickListener {

	private ImageView iBack;
	private EditText eName;
	private TextView bOk;
	private MyDialog myDialog;
	
	/**
	 * Two chains of spinners: host then remote, and type then brand then model; each choice
	 * further up the chain refills the spinner below it.
	 */
	private Spinner spHost;
	private Spinner spRemote;
	private Spinner spType;
	private Spinner spBrand;
	private Spinner spNumber;

	private SharedPreferences preferences;
	/**
	 * sKey is used both to encrypt every request payload and to decrypt the "content" field of
	 * every response; sName is sent alongside each request.
	 */
	private String sName, sKey, sUserId;
	/**
	 * Holds the encrypted {"userId":...} payload built once in init; HostListTask and RedTypeTask
	 * send it, while AddRedTask and RemoteTask build their own local payloads that shadow it.
	 */
	private String s3DES;
	
	/**
	 * Each id list is parallel to its name list: the spinner shows the names, and the selected
	 * position is used to read the matching id.
	 */
	private List<String> listhostId = new ArrayList<String>();
	private List<String> listhostName = new ArrayList<String>();
	
	private List<String> listredremoteName = new ArrayList<String>();
	private List<String> listredremoteId = new ArrayList<String>();
	
	/**
	 * Keeps every type entry whole, including its raw "irBrands" JSON string, which is parsed
	 * later when that type is selected.
	 */
	List<Map<String,String>> listredtype = new ArrayList<Map<String,String>>();
	private List<String> listredtypeName = new ArrayList<String>();
	private List<String> listredtypeId = new ArrayList<String>();
	
	private List<String> listredbrandId = new ArrayList<String>();
	private List<String> listredbrandName = new ArrayList<String>();
	
	/**
	 * Model ids and names taken from the key/value pairs of the selected brand's "models" data.
	 */
	private List<String> listrednumberId = new ArrayList<String>();
	private List<String> listrednumberName = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题

		setContentView(R.layout.activity_homesetaddred);
		// init must run here, before onResume starts the tasks, because those tasks read sName,
		// sKey and s3DES.
		init();
	}

	private UrlTool tool = new UrlTool();
	
	// 控件初始化函数
	public void init() {
		myDialog = new MyDialog(HomeSetAddRedActivity.this);

		iBack = (ImageView) findViewById(R.id.homesetaddred_back);
		eName = (EditText) findViewById(R.id.editText_homesetaddred);
		bOk = (TextView) findViewById(R.id.button_homesetaddred_ok);
		
		spHost = (Spinner)findViewById(R.id.spinner_host);
		spRemote = (Spinner)findViewById(R.id.spinner_remote);
		spType = (Spinner)findViewById(R.id.spinner_type);
		spBrand = (Spinner)findViewById(R.id.spinner_brand);
		spNumber = (Spinner)findViewById(R.id.spinner_number);

		// 读取本地配置
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);

		// Each value is null when the preference has never been saved.
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		System.out.println(sName + sUserId+"@");
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", sUserId);
		System.out.println(map);
		
		JSONObject jsonObject = new JSONObject(map);
		
		System.out.println("jsonObject"+jsonObject);
		 // For example, userId "42" gives the text {"userId":"42"}, which is then encrypted with
		 // sKey.
		 s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
		System.out.println("s3DES"+s3DES);
		

		// 单机事件
		iBack.setOnClickListener(this);
		bOk.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs when the user comes back from the add-host or add-device screens
		// opened by the dialogs below, so the lists are emptied first to keep the spinners from
		// showing duplicate entries.
		listhostId.clear();
		listhostName.clear();
		
		listredremoteName.clear();
		listredremoteId.clear();
		
		listredtype.clear();
		listredtypeName.clear();
		listredtypeId.clear();
		listredbrandId.clear();
		listredbrandName.clear();
		listrednumberId.clear();
		listrednumberName.clear();
		
		//获取本端机列表
		HostListTask hostListTask = new HostListTask();
		// The host list and the type list fill separate spinners, so it does not matter which of
		// these two requests finishes first.
		hostListTask.execute("http://server.example/app/interface/host/list");
		
		//获取红外类型列表
		RedTypeTask redTypeTask = new RedTypeTask();
		redTypeTask.execute("http://server.example/app/interface/ir/type/list");
		
		
	}



	// 单机事件函数
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only the back button and the OK button are
		// registered.
		switch (v.getId()) {
		
		case R.id.homesetaddred_back:
			finish();
			break;
		case R.id.button_homesetaddred_ok:
			sRedName = eName.getText().toString();
			
			//获取型号spinner选中的值
			int index = spNumber.getSelectedItemPosition();
			String number;
			// Types "1" and "6" have no models, so the model is sent as "". For example, with
			// sType "3" and two models loaded, position 1 selects listrednumberId.get(1).
			if (listrednumberId.size()>0&&!sType.equals("1")&&!sType.equals("6")) {
				number = listrednumberId.get(index);
				
			} else {
				number = "";
			}
			
			System.out.println(number);
			sNumber = number;

			System.out.println(sHost+"||"+sRemote+"||"+sType+"||"+sBrand+"||"+sNumber+"||"+sRedName+"");
			// Because && binds tighter than ||, brand and model are required only when the type is
			// neither "1" nor "6". For example, sType "6" with sBrand "" still passes, as long as
			// host, remote and name are filled.
			if (!sHost.equals("")&&!sRemote.equals("")&&!sType.equals("")&&(sType.equals("1")||sType.equals("6")||!sBrand.equals("")&&!sNumber.equals(""))&&!sRedName.equals("")) {
				AddRedTask addRedTask = new AddRedTask();
				addRedTask.execute("http://server.example/app/interface/ir/add");
				
				// The activity closes at once; the task's result is reported later through a toast
				// and a broadcast, both using this activity as the context.
				finish();
				Toast.makeText(this, "遥控器添加中,请稍候...", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, "资料填写不完整", Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	/**
	 * Sends the user's selections to the add endpoint and reports the server's verdict through a
	 * broadcast.
	 */
	public class AddRedTask extends AsyncTask<String, Integer, String> {

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			// 单独将参数添加到map里
			Map<String, Object> map = new HashMap<String, Object>();
			// The values are read when the background thread runs, so they reflect the selections
			// at the moment OK was pressed.
			map.put("userId", sUserId);
			map.put("hostId", sHost);
			map.put("devId", sRemote);
			map.put("typeId", sType);
			map.put("brandId", sBrand);
			map.put("model", sNumber);
			map.put("irName", sRedName);
			System.out.println(map);

			// 将map,转成json字符串,再加密
			JSONObject jsonObject = new JSONObject(map);

			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");

			// Stays "" if the request throws; onPostExecute treats "" as failure.
			String s = "";
			try {
				s = tool.getString("http://server.example/app/interface/ir/add", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;

		}

		// doInBackground方法内部执行后的结果传递给onPostExecute，这里什么数据类型由自己指定
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!result.equals("")) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// Broadcasts sActionTrue only for a "result" of exactly "true"; any other
					// value, including an unexpected one, sends sActionFalse.
					sendBroadcast(new Intent(sResult.equals("true") ? sActionTrue : sActionFalse));
					// The server's "msg" is shown only when "result" is literally "true" or
					// "false".
					if (sResult.equals("true")) {
						Toast.makeText(HomeSetAddRedActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(HomeSetAddRedActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// An empty response, such as one left after a failed request, is reported as a
				// failure without a toast.
				sendBroadcast(new Intent(sActionFalse));
			}
		}
	}
	
	/**
	 * Fetches the user's hosts, fills the host spinner and wires host selection to the remote
	 * lookup.
	 */
	public class HostListTask extends AsyncTask<String, Integer, String> {
			
			// 可变长的输入参数，与AsyncTask.exucute()对应
			@Override
			protected String doInBackground(String... params) {
				String s = "";
			
				try {
					s = tool.getString("http://server.example/app/interface/host/list", sName, s3DES);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(s);
				return s;

			}

			// doInBackground方法内部执行后的结果传递给onPostExecute，这里什么数据类型由自己指定
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，
				// 后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户

				if (result != null && result.trim().length() != 0) {

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// The response is a JSON envelope whose "content" field carries a
						// 3DES-encrypted JSON array; an empty "content" shows the ToastRecode
						// message instead.
						String content = jsonObject.getString("content");
						if (content.equals("")) {
							Toast.makeText(HomeSetAddRedActivity.this,
									R.string.ToastRecode, Toast.LENGTH_SHORT)
									.show();
						} else {
							String sHostList = ThreeDesTools.decryptMode(sKey,
									content);

							System.out.println(sHostList);
							
							// A decrypted empty array "[]" is only two characters long, so this
							// test sends the "no hosts" case to the dialog branch below.
							if (sHostList.trim().length()>2) {
								
							
							JSONArray array = new JSONArray(sHostList);
							System.out.println(array+"aaaaaaaaa");
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();

							// Every element must have all five keys; a missing key makes getString
							// throw JSONException, which ends the whole parse in the catch at the
							// bottom.
							for (int i = 0; i < array.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject json = array.getJSONObject(i);
								map.put("hostId", json.getString("hostId"));
								map.put("hostName", json.getString("hostName"));
								map.put("isLive", json.getString("isLive"));
								map.put("type", json.getString("type"));
								map.put("userId", json.getString("userId"));
								System.out.println("vvvvvv");
								list.add(map);

								String sHostName = list.get(i).get("hostName");
								String sHostId = list.get(i).get("hostId");
								
								listhostId.add(sHostId);
								listhostName.add(sHostName);

							}
							
							System.out.println(listhostId+"|"+listhostName);
							if (!listhostId.equals("[]")) {
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										HomeSetAddRedActivity.this,
										R.layout.spinneritem, R.id.textView_spinner,
										listhostName);
								spHost.setAdapter(adapter);
								
								// Presets sHost to the first host, so that a value exists even
								// before the listener reports a selection.
								sHost = listhostId.get(0);
								// A Spinner reports its initial selection to a newly set listener
								// once it is laid out, so this also triggers the first remote
								// lookup without any user action.
								spHost.setOnItemSelectedListener(new OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> arg0, View arg1,
											int position, long id) {
										sHost = listhostId.get(position);
										System.out.println("hostselect=="+sHost);
										
										// Cleared before the new request, since RemoteTask appends
										// to these lists and would otherwise mix in the previous
										// host's remotes.
										if (listredremoteName.size()>0) {
											listredremoteName.clear();
											listredremoteId.clear();
										}
										
										RemoteTask remoteTask = new RemoteTask();
										remoteTask.execute("http://server.example/app/interface/ir/remote/list");
																				
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
								

							}
							
							} else {
								// show() creates and displays the dialog, and setContentView then
								// replaces its body with the custom layout whose views are looked
								// up next.
								final AlertDialog alertDialog = new AlertDialog.Builder(
										HomeSetAddRedActivity.this).show();
								alertDialog.setContentView(R.layout.dialog_update);

								Button bComfirm = (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
								Button bCancel = (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);
								
								
								TextView tContent = (TextView) alertDialog.findViewById(R.id.textView_homeset_update);

								tContent.setText("没有主机设备,马上去添加?");
								tContent.setGravity(Gravity.CENTER);

								bCancel.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
									}
								});

								// Opens the add-host screen; when the user returns, onResume
								// reloads every list.
								bComfirm.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										alertDialog.dismiss();

										// 跳转到添加本端机页
										Intent intent = new Intent(
												HomeSetAddRedActivity.this,
												HomeSetHostAddActivity.class);
										startActivity(intent);

									}
								});
							
							}
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
					}					
			}
			}
	}
	
	/**
	 * Fetches the infrared types, fills the type spinner and wires the type, brand and model
	 * cascade.
	 */
	public class RedTypeTask extends AsyncTask<String, Integer, String> {

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			String s = "";
			try {
				s = tool.getString("http://server.example/app/interface/ir/type/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(s);
			return s;

		}

		// doInBackground方法内部执行后的结果传递给onPostExecute，这里什么数据类型由自己指定
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，
			// 后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户

			if (result != null && result.trim().length() != 0) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						Toast.makeText(HomeSetAddRedActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();
					} else {
						String sHostList = ThreeDesTools.decryptMode(sKey,
								content);

						System.out.println(sHostList);

						// Unlike the host and remote tasks, there is no length check here, so "[]"
						// simply gives an empty type spinner.
						JSONArray array = new JSONArray(sHostList);
						System.out.println(array+"aaaaaaaaa");
						
						// Each type needs "typeName", "id" and "irBrands"; "irBrands" is kept as
						// text and parsed only when the type is chosen.
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject json = array.getJSONObject(i);
							map.put("typeName", json.getString("typeName"));
							map.put("id", json.getString("id"));
							map.put("irBrands", json.getString("irBrands"));

							System.out.println("vvvvvv");

							listredtype.add(map);

							String sId = listredtype.get(i).get("id");
							String sTypeName = listredtype.get(i).get("typeName");
							

							listredtypeName.add(sTypeName);
							listredtypeId.add(sId);

						}
						System.out.println("list======"+listredtype.size());
						System.out.println(listredtype);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								HomeSetAddRedActivity.this,
								R.layout.spinneritem, R.id.textView_spinner,
								listredtypeName);
						spType.setAdapter(adapter);
						
						spType.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								
								sType = listredtypeId.get(position);
								System.out.println("sType==="+sType);
								
								// 类型1和6没有品牌和型号
								if (sType.equals("1")||sType.equals("6")) {
								List<String> listBrand = new ArrayList<String>();
								listBrand.add("暂无");
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(HomeSetAddRedActivity.this, R.layout.spinneritem, R.id.textView_spinner, listBrand);    
								spBrand.setAdapter(adapter);
								
								List<String> listNumber = new ArrayList<String>();
								listNumber.add("暂无");
								ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(HomeSetAddRedActivity.this, R.layout.spinneritem, R.id.textView_spinner, listNumber);    
								spNumber.setAdapter(adapter2);
								
								sBrand = "";
								sNumber = "";
								} else {
									
									//先清一下品牌型号信息
									if (listredbrandName.size()>0) {
										listredbrandName.clear();
										listredbrandId.clear();
										
										listrednumberId.clear();
										listrednumberName.clear();
									}
									
									
								// Type id "2" reads the entry at position 1 of listredtype, "3"
								// reads position 2, and so on up to "9" at position 8. Any other
								// id leaves sIrBrands with whatever value it held before.
								if (sType.equals("2")) {
									sIrBrands = listredtype.get(1).get("irBrands");
								} else if (sType.equals("3")) {
									sIrBrands = listredtype.get(2).get("irBrands");
								} else if (sType.equals("4")) {
									sIrBrands = listredtype.get(3).get("irBrands");
								} else if (sType.equals("5")) {
									sIrBrands = listredtype.get(4).get("irBrands");
								} else if (sType.equals("6")) {
									
								} else if (sType.equals("7")) {
									sIrBrands = listredtype.get(6).get("irBrands");
								} else if (sType.equals("8")) {
									sIrBrands = listredtype.get(7).get("irBrands");
								} else if (sType.equals("9")) {
									sIrBrands = listredtype.get(8).get("irBrands");
								} 
								
								
								
								try {
									// irBrands is parsed as an array of brand objects, each with
									// "id", "models" and "brandName".
									JSONArray array = new JSONArray(sIrBrands);
									System.out.println("array=="+array);
									List<Map<String, String>> list = new ArrayList<Map<String, String>>();
									for (int i = 0; i < array.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject json = array.getJSONObject(i);
										map.put("id", json.getString("id"));
										map.put("models", json.getString("models"));
										map.put("brandName", json.getString("brandName"));
										
										list.add(map);

										String sBrandId = list.get(i).get("id");
										String sBrandName = list.get(i).get("brandName");
										
										listredbrandId.add(sBrandId);
										listredbrandName.add(sBrandName);

									}
									System.out.println("listredbrandId"+listredbrandId);
									// The first brand is preselected so sBrand has a value before
									// the brand listener fires.
									sBrand = listredbrandId.get(0);
									System.out.println("list=="+list);
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(HomeSetAddRedActivity.this, R.layout.spinneritem, R.id.textView_spinner, listredbrandName);    
									
									 spBrand.setAdapter(adapter);
									 spBrand.setOnItemSelectedListener(new OnItemSelectedListener() {

											

											@Override
											public void onItemSelected(AdapterView<?> arg0,
													View arg1, int position, long arg3) {
												
												// The model lists are cleared before each brand's
												// models are appended.
												if (listredbrandName.size()>0) {
													
													listrednumberId.clear();
													listrednumberName.clear();
												}
												
												if (sType.equals("1")||sType.equals("6")) {
													List<String> listNumber = new ArrayList<String>();
													listNumber.add("暂无");
													ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(HomeSetAddRedActivity.this, R.layout.spinneritem, R.id.textView_spinner, listNumber);    
													spNumber.setAdapter(adapter2);
													
													sBrand = "";
													sNumber = "";
													} else {
													// The enclosing list holds the brands in the same
													// order as listredbrandId, so the same position
													// indexes both.
													sBrand = listredbrandId.get(position);
													
													// The models data is wrapped in brackets to form a
													// JSON array. For example, {"101":"A"} becomes
													// [{"101":"A"}], which yields model id "101" and
													// name "A".
													String models = "["+list.get(position).get("models")+"]";
													ObjectMapper mapper = new ObjectMapper();
													try {
														// Jackson maps the array to a list of maps; each
														// key/value pair becomes one model, with the id and
														// name added to the parallel lists in map iteration
														// order.
														List<Map<String, String>> listTest = mapper.readValue(models, List.class);
														for (Map<String, String> l : listTest) {
															for (Entry<String, String> m : l.entrySet()) {
																listrednumberId.add(m.getKey());
																listrednumberName.add(m.getValue());
															}
														}
														ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(HomeSetAddRedActivity.this, R.layout.spinneritem, R.id.textView_spinner, listrednumberName);    
														 spNumber.setAdapter(adapter2);
														
													} catch (JsonParseException e) {
														e.printStackTrace();
													} catch (JsonMappingException e) {
														e.printStackTrace();
													} catch (IOException e) {
														e.printStackTrace();
													}
													}
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> arg0) {
												
											}

										 
										 });
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(HomeSetAddRedActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Fetches the infrared remotes of the currently selected host and fills the remote spinner.
	 */
	public class RemoteTask extends AsyncTask<String, Integer, String> {

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			String s = "";
	
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			// sHost is read on the background thread, so it is the host chosen when this task
			// started running.
			map.put("hostId", sHost);
			System.out.println(map);

			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);

			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			
			try {
				s = tool.getString("http://server.example/app/interface/ir/remote/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(s);
			return s;
		}

		// doInBackground方法内部执行后的结果传递给onPostExecute，这里什么数据类型由自己指定
		@Override
		protected void onPostExecute(String result) {
			// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，
			// 后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户
			
			super.onPostExecute(result);

			if (result != null && result.trim().length() != 0) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						Toast.makeText(HomeSetAddRedActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						String sHostList = ThreeDesTools.decryptMode(sKey,
								content);
						
						// As with hosts, a decrypted "[]" of length 2 leads to the "no remotes"
						// dialog instead of an empty spinner.
						if (sHostList.trim().length()>2) {
							
							
							System.out.println(sHostList);

							JSONArray array = new JSONArray(sHostList);
							System.out.println(array+"aaaaaaaaa");
							
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (int i = 0; i < array.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject json = array.getJSONObject(i);
								// All eight keys must be present in each element, or the parse
								// stops with a JSONException, although only "devName" and "devId"
								// are used afterwards.
								map.put("devId", json.getString("devId"));
								map.put("hostId", json.getString("hostId"));
								map.put("devName", json.getString("devName"));
								map.put("areaId", json.getString("areaId"));
								map.put("areaName", json.getString("areaName"));
								map.put("type", json.getString("type"));
								map.put("active", json.getString("active"));
								map.put("remark", json.getString("remark"));
								System.out.println("vvvvvv");
								list.add(map);

								String sRemoteName = list.get(i).get("devName");
								String sRemoteId = list.get(i).get("devId");
								System.out.println("sRemoteName="+sRemoteName);
								listredremoteName.add(sRemoteName);
								listredremoteId.add(sRemoteId);

							}

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									HomeSetAddRedActivity.this,
									R.layout.spinneritem, R.id.textView_spinner,
									listredremoteName);
							spRemote.setAdapter(adapter);
							// Presets the first remote so the OK check passes even if the user
							// never touches this spinner.
							sRemote = listredremoteId.get(0);
							spRemote.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> arg0,
										View arg1, int position, long arg2) {
									sRemote = listredremoteId.get(position);
									System.out.println("sRemoteselect=="+sRemote);	
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});

						} else {
							final AlertDialog alertDialog = new AlertDialog.Builder(
									HomeSetAddRedActivity.this).show();
							alertDialog.setContentView(R.layout.dialog_update);

							Button bComfirm = (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
							Button bCancel = (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);
							
							
							TextView tContent = (TextView) alertDialog.findViewById(R.id.textView_homeset_update);

							tContent.setText("没有红外转发器,马上去添加?");
							tContent.setGravity(Gravity.CENTER);

							bCancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});

							bComfirm.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									alertDialog.dismiss();

									// 跳转到添加设备页
									Intent intent = new Intent(
											HomeSetAddRedActivity.this,
											HomeSetAddActivity.class);
									// Opens the add-device screen; onResume reloads the lists when
									// the user returns.
									startActivity(intent);

								}
							});
						
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(HomeSetAddRedActivity.this, "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

/**
 * The selection fields start as "" rather than null, so the equals checks in onClick are safe to
 * call before anything is chosen.
 */
private String sHost = "";
private String sRemote = "";
private String sType = "";
private String sBrand = "";
private String sModels = "";
private String sTypeName = "";
private String sBrandName = "";
private String sBrandAll = "";
private String sNumber = "";
private String sRedName = "";
String sIrBrands = "";

/**
 * Actions broadcast by AddRedTask after the add request, one for success and one for failure.
 */
private String sActionTrue = "com.welnomex.home.RedAddReceiver.true";
private String sActionFalse = "com.welnomex.home.RedAddReceiver.false";
}
