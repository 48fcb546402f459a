/*
 * Runs a blood-pressure screen that loads the user's family members from a web service, pairs with
 * a Bluetooth monitor and connects to it over RFCOMM, asks it for a reading, then shows, grades
 * and can upload the result. init reads stored credentials and shows a loading dialog that
 * HealthPressTask dismisses once the member list arrives. It also registers a receiver that
 * collects discovered devices and connects when bonding finishes. A measurement passes from the
 * measure checkbox through handler2 to a worker thread in onClick_Search, which writes a command
 * to the socket, parses the reply into sys1/dia1/pul1 and posts to handler3 on the main thread.
 * handler3 picks a colour band and schedules delayed messages to handler, which set the status
 * text and re-enable measuring.
 */
package com.welnomex.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthPressActivity extends Activity implements OnClickListener
{
    /**
     * Set to true by connect once the RFCOMM socket has connected; it is static, so its value is
     * shared by every instance of this activity. The measure checkbox requires it together with a
     * non-null socket.
     */
    public static boolean flag = false;
    private ImageView user;
    private MyAdapter adapter;
    AlertDialog alertDialog;
    private ListView lv_list;
    private TextView iv_number,diastolicbloodpressure,systolicbloodpressure,heartrate,startmeasuring;
    private static int postion=0;
    private static int postion1=0;
    private ListView listView;
    private ImageView iv_bloodpressuremonitor_tooth;
    private ImageView bloodpressuremonitor_fanhui,bloodpressuremonitor_add;
    private RelativeLayout bloodpressuremonitor_bluetoothconnection;
    private ListView  lv_list1;
    private TextView iv_number1;
    private TextView tv_bloodpressuremonitor_tooth,textView_bloodpressuremonitor;
    private TextView tv_state;
    private ImageView img_xyj_zz2;
    private UserAdapterlist userAdapterlist;
    
    
    
    
    
    private UrlTool tool=new UrlTool();
    private int windowwidthlist;
    private int windowHeightlist;
    private popupWindow mypopupWindow;
    private popupWindow mytoothpopupWindow;
    private ToothAdapterlist toothAdapterlist;
    /**
     * Number of loaded family members, taken from listfamily.size() after loading and after each
     * successful delete, and shown as the count in the member popup.
     */
    private int FamilyCount = 0;
    private SharedPreferences preferences;
    /**
     * sName, sKey and sUserId come from the "S" preferences in init; sKey is the key for every
     * encrypt and decrypt call, and sName goes with every request.
     */
    private String sName,sKey,s3DES,sUserId;
    /**
     * sId is the id of the selected member and sFamilyName its "calls" value; an empty sId means
     * no member is selected, which blocks saving and opening the history screen.
     */
    private String sId = "",sFamilyName = "";
    private Dialog dialog;
    /**
     * Shared with MyAdapter as its backing list, so removing an entry here and calling
     * notifyDataSetChanged updates the visible rows.
     */
    private List<Map<String, String>> listfamily = new ArrayList<Map<String,String>>();
    /**
     * Row index of the selected member in listfamily, or -1 when none is selected; MyAdapter
     * highlights this row.
     */
    private int cur_pos=-1;
    private Animation animationRed, animationYellow, animationGreen, animationBlue, animationPurple, animationBrown;
    private ImageView iXuanZhuan, iMember, iBack, iBlueTooth;
    private TextView tName, tTime, tStatus, tShouSuo, tShuZhang, tXinLv, tTitle;
    private CheckBox cMeasure, cSave, cLine;
    DisplayMetrics dm ;
    private Matrix matrix=new Matrix();
    private int minWidth=80;
    private BluetoothAdapter mBluetoothAdapter;
    List<Map<String, Object>> list = null;
    /**
     * Name/address maps gathered from bonded devices on click and from discovery broadcasts;
     * entries are only ever added, and duplicates are filtered by map equality.
     */
    List<Map<String, Object>> listtooth = new ArrayList<Map<String,Object>>();
    /**
     * Assigned in connect, used by onClick_Search for each measurement and closed in onDestroy.
     */
    private BluetoothSocket socket = null;
    DataOutputStream dos = null;
    /**
     * Decimal readings parsed from the last result frame; they are reset to 0 when a measurement
     * starts, and handler3's bands skip zero values.
     */
    private int sys1 = 0,dia1 = 0,pul1 = 0;
    /**
     * Two-character hex text of the last result bytes; these stay empty until the first result
     * frame arrives, and the save button checks them.
     */
    private String sys = "",dia = "",pul = "";
    private Handler handlertooth;
    /**
     * After a row is chosen in the device popup, this holds that device's address, not its name.
     */
    private String toothname= "BB";
    /**
     * Bond state most recently read by either the receiver or bluetoothconnection.
     */
    protected int connectState;
    /**
     * Set to the last device from an ACTION_FOUND broadcast, then replaced by the device looked up
     * by address in bluetoothconnection.
     */
    BluetoothDevice toothdevice = null;
    private Boolean dialogaflag = flag;
    String press="蓝牙血压计";
    private MyThread myThread;
    MyThreadtooth myThreadtooth;
    private ImageView historicalrecord;
    /**
     * mId and mPosition hold the member chosen by long-press for deletion; familyDelTask reads mId
     * when it sends and mPosition when it finishes.
     */
    private String mId = "";
    private int mPosition = 0;

    public static final String PROTOCOL_SCHEME_RFCOMM = "btspp";

@Override
protected void onCreate(Bundle savedInstanceState) 
{
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_healthbloodpress);
        init();
    }
    public void init()
    {
        // Credentials stored under the "S" preferences; a missing key yields null, and that null
        // is then passed on into every request.
        preferences = getSharedPreferences("S", MODE_PRIVATE);
        sName=preferences.getString("name", null);
        sKey=preferences.getString("key", null);
        sUserId=preferences.getString("userId", null);
        tTitle=(TextView)findViewById(R.id.healthblood_textName);
        iXuanZhuan=(ImageView)findViewById(R.id.imageView_healthblood_xuanzhuan);
        tv_bloodpressuremonitor_tooth=(TextView)findViewById(R.id.textView_bloodpressuremonitor_tooth);
        iBack=(ImageView)findViewById(R.id.healthblood_back);
        iBlueTooth=(ImageView)findViewById(R.id.imageView_healthbloodbluetooth);
        iMember=(ImageView)findViewById(R.id.imageView_healthpressmenber);
        tName=(TextView)findViewById(R.id.textView_healthblood_name);
        tTime=(TextView)findViewById(R.id.textView_healthblood_time);
        tStatus=(TextView)findViewById(R.id.textView_healthblood_status);
        tShouSuo=(TextView)findViewById(R.id.textView_healthblood_shousuo);
        tShuZhang=(TextView)findViewById(R.id.textView_healthblood_shuzhang);
        tXinLv=(TextView)findViewById(R.id.textView_healthblood_xinlv);
        cMeasure=(CheckBox)findViewById(R.id.checkBox_healthblood_measure);
        cSave=(CheckBox)findViewById(R.id.checkBox_healthblood_save);
        cLine=(CheckBox)findViewById(R.id.checkBox_healthblood_line);
        
        // The dialog must exist before HealthPressTask runs, because each branch of its
        // onPostExecute dismisses it.
        showdialog();
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        windowwidthlist = dm.widthPixels;
        windowHeightlist = dm.heightPixels;
        // The member popup is half the screen width and about half its height; for a 1080x1920
        // screen that gives 540 by 1920/4*2 = 960, with the division done first.
        mypopupWindow = new popupWindow(HealthPressActivity.this,windowwidthlist/2,windowHeightlist/4*2,user,R.layout.bloodlist);
        mypopupWindow.setPoPupView();
        lv_list = (ListView) mypopupWindow.contentView.findViewById(R.id.lv_list);
        iv_number = (TextView) mypopupWindow.contentView.findViewById(R.id.iv_number);
        historicalrecord = (ImageView) mypopupWindow.contentView.findViewById(R.id.historicalrecord);
        
        // The device popup is two-thirds of the width, e.g. 1080/3*2 = 720, anchored to the title
        // text.
        mytoothpopupWindow=new popupWindow(HealthPressActivity.this, windowwidthlist/3*2, windowHeightlist/4*2, tTitle, R.layout.toothlist);
        mytoothpopupWindow.setPoPupView();
        lv_list1 = (ListView) mytoothpopupWindow.contentView.findViewById(R.id.lv_list1);
        iv_number1 = (TextView) mytoothpopupWindow.contentView.findViewById(R.id.iv_number1);
        tShouSuo.setText("--");
        tShuZhang.setText("--");
        tXinLv.setText("--");
        iBack.setOnClickListener(HealthPressActivity.this);
        tv_bloodpressuremonitor_tooth.setOnClickListener(this);
        cMeasure.setOnClickListener(HealthPressActivity.this);
        cSave.setOnClickListener(HealthPressActivity.this);
        cLine.setOnClickListener(HealthPressActivity.this);
        iMember.setOnClickListener(this);
        // Loads listfamily in the background; until it finishes, the member popup shows an empty
        // list and a count of 0.
        HealthPressTask htask = new HealthPressTask();
        htask.execute("http://health.example/app/interface/family/list");
        mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null){
            // The enable request is started with startActivity, so init goes on at once; the
            // receiver's STATE_ON branch restarts discovery once the adapter is actually on.
            if(!mBluetoothAdapter.isEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
                }
        // Any scan already running is cancelled so that a fresh discovery starts here.
        if(mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
        }
        getAnim();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        
        // Registered once here and unregistered in onDestroy.
        this.registerReceiver(receiver, intentFilter);
        // Created on the main thread, so messages sent from the connection threads are handled
        // where the label and icon may be changed: 1 shows connected, 2 shows not connected.
        handlertooth = new Handler() {
            @Override
            @SuppressLint("NewApi")
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if(msg.what==1)
                {
                    tv_bloodpressuremonitor_tooth.setText("蓝牙已连接");
                    iBlueTooth.setImageResource(R.drawable.ins_yiliao_btn_bt2);
                    
                }
                else if(msg.what==2){
                    tv_bloodpressuremonitor_tooth.setText("点击连接蓝牙");
                    iBlueTooth.setImageResource(R.drawable.ins_yiliao_btn_bt1);
                }
            };
                
        };
 }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId())
        {
            case R.id.healthblood_back:
            	// The activity finishes first, then the measurement output stream is closed; the
            	// socket itself is closed later in onDestroy.
            	finish();
            	try {
                    if(dos != null)
                        dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            	break;
            case R.id.imageView_healthpressmenber:
            	initPopWindow();
            break;
            case R.id.textView_bloodpressuremonitor_tooth:
            	// Bonded devices are merged into listtooth, since discovery broadcasts add only
            	// unbonded ones.
            	Set<BluetoothDevice> devices =  mBluetoothAdapter.getBondedDevices();
            	
            	if (devices.size()>0){
            		
                    Iterator<BluetoothDevice> iterator = devices.iterator();
                    while (iterator.hasNext()) {
                        BluetoothDevice bluetoothDevice =  iterator.next();
                        Map<String, Object> map = new HashMap<String, Object>();
                        if("Bluetooth BP".equals(bluetoothDevice.getName())){
                            bluetoothDevice.getName();
                        }
                        map.put("name", bluetoothDevice.getName());
                        map.put("address", bluetoothDevice.getAddress());
                        // indexOf compares whole maps with HashMap.equals, so a device with the
                        // same name and address is not added twice.
                        if(listtooth.indexOf(map)==-1)
                        {
                            listtooth.add(map);
                        }
                        System.out.println("蓝牙设备"+listtooth);
                    }
                    
                }
            	// The popup is shown first, and its list is filled in by the lines below.
            	mytoothpopupWindow.showPoPupView1(1,0,0);
            	if(listtooth==null)
                {
                	MyToast(HealthPressActivity.this, "周围无蓝牙设备");
                	break;
                }
            	// Only entries named "Bluetooth BP" are kept, each relabelled with press and
            	// keeping its address; if listtooth holds three devices and one has that name, the
            	// popup lists one row.
            	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
            	Map<String,Object> map = new HashMap<String,Object>();
                for (int i = 0; i < listtooth.size(); i++) {
                    // discovered devices may have no name
                    String name = String.valueOf(listtooth.get(i).get("name"));
                    String address = listtooth.get(i).get("address").toString();
                    if (name.equals("Bluetooth BP")) {
                    map = new HashMap<String,Object>();
                    map.put("name", press);
                    map.put("address", address);
                    list.add(map);
                    }
                }
                System.out.println(
                	"蓝牙列表"+list);
                System.out.println("sssss"+list.size());
            	toothAdapterlist=new ToothAdapterlist(this,list,postion1);
            	lv_list1.setAdapter(toothAdapterlist);
            	// Picking a row takes that row's address, closes the popup and starts pairing or
            	// connecting through bluetoothconnection.
            	lv_list1.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String, Object> map =  (Map<String, Object>) parent.getItemAtPosition(position);
						toothname = (String)map.get("address");
						mytoothpopupWindow.popup.dismiss();
						bluetoothconnection(toothname);
					}
				});
            	
            break;
        
            case R.id.checkBox_healthblood_measure:
                    // A measurement needs both flag and the socket; connect assigns the socket
                    // before connecting, so a failed connect leaves the socket set but flag false.
                    // Readings are zeroed and the checkbox disabled until message 7 re-enables it.
                    if(flag && socket != null){
                    	sys1 = 0;
                        dia1 = 0;
                        pul1 = 0;
                        System.out.println();
                        cMeasure.setEnabled(false);
                        cMeasure.setText("测量中...");
                        tShouSuo.setText("测量中...");
                        tShuZhang.setText("测量中...");
                        tXinLv.setText("测量中...");
                        tShouSuo.setTextColor(Color.rgb(0x19, 0x8c, 0xff));
                        tShuZhang.setTextColor(Color.rgb(0x19, 0x8c, 0xff));
                        tXinLv.setTextColor(Color.rgb(0x19, 0x8c, 0xff));
                        // handler2 starts the blocking read on a worker thread, keeping it off the
                        // UI thread.
                        handler2.sendEmptyMessage(1);
                    }else{
                        Toast.makeText(HealthPressActivity.this, "连接失败，请重新连接蓝牙血压计", Toast.LENGTH_SHORT).show();
                    }
                    
                
            break;
            case R.id.checkBox_healthblood_save:
            	// Saving needs a selected member and all three hex strings, which are only filled
            	// once a result frame has been parsed.
            	if(sId.equals("")){
                    Toast.makeText(HealthPressActivity.this, "选择测量的家庭成员", Toast.LENGTH_SHORT).show();
                }else{
                	if(sys.equals("")||dia.equals("")||pul.equals(""))
                	{
                		Toast.makeText(HealthPressActivity.this, "无测量数据", Toast.LENGTH_SHORT).show();
                	}
                	else{
                	SaveTask saveTask = new SaveTask();
                    // SaveTask sends the decimal values in sys1/dia1/pul1, not the hex strings
                    // checked above.
                    saveTask.execute("http://health.example/app/interface/tonometer/records/add");
                	}
                }
            break;
            case R.id.checkBox_healthblood_line:
                // The history screen receives the selected member's name and id as extras.
                if(sId.equals("")){
                    Toast.makeText(HealthPressActivity.this, "请先选择家庭成员", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentHistory = new Intent(HealthPressActivity.this,HealthPressHistoryActivity.class);
                    intentHistory.putExtra("name", sFamilyName);
                    intentHistory.putExtra("id", sId);
                    startActivity(intentHistory);
                }
            break;
            default:
                break;
        }
    }
    /**
     * Builds a new member popup on every tap, anchored to iMember, and shows the count and rows
     * loaded by HealthPressTask.
     */
    private void initPopWindow() {
    	 DisplayMetrics dm = new DisplayMetrics();   
    	 getWindowManager().getDefaultDisplay().getMetrics(dm); 
         windowwidthlist = dm.widthPixels;
         windowHeightlist = dm.heightPixels;
		mypopupWindow = new popupWindow(HealthPressActivity.this,windowwidthlist/2,windowHeightlist/4*2,iMember,R.layout.bloodlist);
		mypopupWindow.setPoPupView();
		mypopupWindow.showPoPupView(-20,15);
		ListView listView = (ListView) mypopupWindow.contentView.findViewById(R.id.lv_list);
		TextView tCount = (TextView) mypopupWindow.contentView.findViewById(R.id.iv_number);
		tCount.setText(FamilyCount+"");
		System.out.println("!!!!"+listfamily);
		if (listfamily!=null) {
		    // The adapter wraps listfamily itself rather than a copy, so later removals show up
		    // after notifyDataSetChanged.
		    adapter = new MyAdapter(this, listfamily);
		    listView.setAdapter(adapter);
		    listView.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	                // Storing cur_pos and then notifying the adapter redraws the tick on the new
	                // row and clears it from the old one.
	                cur_pos = position;
	                sFamilyName = listfamily.get(position).get("calls");
	                sId = listfamily.get(position).get("id").toString();
	                adapter.notifyDataSetChanged();
	                System.out.println(sFamilyName+"sss"+ sId);
	                mypopupWindow.popup.dismiss();
	                tName.setText(sFamilyName);
	            }
	        });
		    listView.setOnItemLongClickListener(new OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // A long press records the member's id and position, then asks for
                    // confirmation before familyDelTask runs.
                    String id = listfamily.get(position).get("id");
                    mId = id;
                    mPosition = position;
                    final AlertDialog alertDialog=new AlertDialog.Builder(HealthPressActivity.this).show();
                    alertDialog.setContentView(R.layout.dialog_update);
                    Button bComfirm=(Button)alertDialog.findViewById(R.id.button_homeset_update_comfirm);
                    Button bCancel=(Button)alertDialog.findViewById(R.id.button_homeset_update_cancel);
                    TextView tContent=(TextView)alertDialog.findViewById(R.id.textView_homeset_update);
                    tContent.setText("确定删除该家庭成员?");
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
                            // The delete request runs only after the user confirms; cancel just
                            // closes the dialog.
                            familyDelTask delTask = new familyDelTask();
                            delTask.execute("http://health.example/app/interface/family/delete");
                        }
                    });
                    // Returning true consumes the long press, so the item-click selection does not
                    // also fire.
                    return true;
                }
            });
		 }
	}
    /**
     * Loads the six animations that handler3 plays on iXuanZhuan, one per blood-pressure band.
     */
    public void getAnim(){
        animationRed = AnimationUtils.loadAnimation(HealthPressActivity.this, R.anim.rotatered);
        animationBrown = AnimationUtils.loadAnimation(HealthPressActivity.this, R.anim.rotatebrown);
        animationYellow = AnimationUtils.loadAnimation(HealthPressActivity.this, R.anim.rotateyellow);
        animationGreen = AnimationUtils.loadAnimation(HealthPressActivity.this, R.anim.rotategreen);
        animationBlue = AnimationUtils.loadAnimation(HealthPressActivity.this, R.anim.rotateblue);
        animationPurple = AnimationUtils.loadAnimation(HealthPressActivity.this, R.anim.rotatepurple);
    }
    
        /**
         * Sends {"userId": sUserId} as JSON encrypted with sKey to the family list URL and returns
         * the response text; any exception leaves the result as "", which onPostExecute reports as
         * a timeout.
         */
        public class HealthPressTask extends AsyncTask<String,Integer,String> {
            @Override
            protected String doInBackground(String... params) {
                String result ="";
                Map<String, Object>  map = new HashMap<String, Object>();
                map.put("userId", sUserId);
                System.out.println(map);
                JSONObject jsonObject = new JSONObject(map);
                System.out.println("jsonObject" + jsonObject);
                String s3DES =ThreeDesTools.encryptMode(sKey, jsonObject+"");
                try {
                    result = tool.getString(params[0],sName,s3DES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Each branch here dismisses the loading dialog, so it closes whether loading
                // succeeds, comes back empty or fails to parse.
                if(result==null||result.trim().length()==0)
                {
                    dialog.dismiss();
                    Toast.makeText(HealthPressActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        JSONObject json = new JSONObject(result);
                        String sContent = json.getString("content");
                        if (sContent.equals("")) {
                            dialog.dismiss();
                            Toast.makeText(HealthPressActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
                        } else {
                            // The "content" field is itself encrypted and is decrypted with the
                            // same sKey before parsing.
                            String sFamily = ThreeDesTools.decryptMode(sKey, sContent);
                            System.out.println("sFamily" + sFamily);
                            // A decrypted body of length 2 or less, such as "[]", is treated as no
                            // members; the dialog closes and the list stays empty.
                            if (sFamily.trim().length() > 2) {
                                JSONArray array = new JSONArray(sFamily);
                                for (int i = 0; i < array.length(); i++) {
                                    // Each member keeps seven string fields; getString throws if
                                    // one is missing, which jumps to the catch, and members added
                                    // before that stay in the list while FamilyCount is not
                                    // updated.
                                    Map<String, String> map = new HashMap<String, String>();
                                    JSONObject json2 = array.getJSONObject(i);
                                    map.put("id", json2.getString("id"));
                                    map.put("userId", json2.getString("userId"));
                                    map.put("calls", json2.getString("calls"));
                                    map.put("name", json2.getString("name"));
                                    map.put("sex", json2.getString("sex"));
                                    map.put("height", json2.getString("height"));
                                    map.put("birthday", json2.getString("birthday"));
                                    listfamily.add(map);
                                }
                                dialog.dismiss();
                                FamilyCount = listfamily.size();
                                System.out.println("!!!!!+=" + FamilyCount);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(HealthPressActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        /**
         * Shows each member's "calls" value and marks the row at cur_pos with a blue name and a
         * tick image.
         */
        public class MyAdapter extends BaseAdapter {
            private Context context;
            private List<Map<String, String>> listdata;
            private ViewHolder holder;

            public MyAdapter(Context context, List<Map<String, String>> listdata) {
                super();
                this.context = context;
                this.listdata = listdata;
            }

            @Override
            public int getCount() {
                return listdata.size();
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
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row reuses the ViewHolder stored in its tag, so only new rows are
                // inflated and looked up.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.userlist_item, null);
                    holder.tName = (TextView) convertView.findViewById(R.id.item_name1);
                    holder.flag = (ImageView) convertView.findViewById(R.id.xuanze);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                String calls = listdata.get(position).get("calls");
                holder.tName.setText(calls);
                // Row colours follow cur_pos, so a change to the selection needs
                // notifyDataSetChanged to redraw.
                if (position == cur_pos) {
                    holder.tName.setTextColor(Color.rgb(0x19, 0x8c, 0xff));
                    holder.flag.setImageResource(R.drawable.img_xyj_k_icondone);
                } else {
                    holder.tName.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                    holder.flag.setImageResource(getResources().getColor(R.color.white));
                }
                return convertView;
            }

        }

        public class ViewHolder {
            ImageView flag;
            TextView tName;
        }

        /**
         * Uploads the selected member's id and the decimal readings; the reply's "msg" is toasted
         * when "result" is "true" or "false", any other value shows nothing, and unparseable JSON
         * is only logged.
         */
        private class SaveTask extends AsyncTask<String,Integer,String> {
            @Override
            protected String doInBackground(String... params) {
                String result ="";
                Map<String, String>  map = new HashMap<String, String>();
                map.put("userId", sUserId);
                map.put("familyMemberId", sId);
                map.put("systolicPressure", sys1+"");
                map.put("diastolicPressure", dia1+"");
                map.put("heartRate", pul1+"");
                System.out.println(map);
                JSONObject jsonObject = new JSONObject(map);
                System.out.println("jsonObject" + jsonObject);
                String s3DES =ThreeDesTools.encryptMode(sKey, jsonObject+"");
                try {
                    result = tool.getString(params[0],sName,s3DES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println(result);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(result==null||result.trim().length()==0)
                {
                    Toast.makeText(HealthPressActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String sResult = jsonObject.getString("result");
                        String msg = jsonObject.getString("msg");
                        if (sResult.equals("true")) {
                            Toast.makeText(HealthPressActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (sResult.equals("false")) {
                            Toast.makeText(HealthPressActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Deletes the member with id mId; on success it removes the row at mPosition from the
         * local list and keeps the selection pointing at the same member.
         */
        public class familyDelTask extends AsyncTask<String,Integer,String> {
            @Override
            protected String doInBackground(String... params) {
                String result ="";
                Map<String, Object>  map = new HashMap<String, Object>();
                map.put("userId", sUserId);
                map.put("id", mId);
                System.out.println(map);
                JSONObject jsonObject = new JSONObject(map);
                String s3DES =ThreeDesTools.encryptMode(sKey, jsonObject+"");
                try {
                    result = tool.getString(params[0],sName,s3DES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(result==null||result.trim().length()==0)
                {
                    Toast.makeText(HealthPressActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String sResult = jsonObject.getString("result");
                        String msg = jsonObject.getString("msg");
                        if (sResult.equals("true")) {
                            // Worked case: with cur_pos 3, deleting row 1 moves the selection to
                            // 2; deleting row 3 clears it; deleting row 5 leaves it at 3.
                            listfamily.remove(mPosition);
                            if (mPosition == cur_pos) {
                                cur_pos = -1;
                                sId = "";
                                sFamilyName = "";
                            } else if (mPosition < cur_pos) {
                                cur_pos--;
                            }
                            FamilyCount = listfamily.size();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(HealthPressActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (sResult.equals("false")) {
                            Toast.makeText(HealthPressActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        /**
         * Runs on the main thread after a result frame. It shows the readings, then grades them
         * with the first matching band, testing the narrowest band first.
         */
        Handler handler3 = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    System.out.println("///////////////");	 
                    tShouSuo.setText(sys1+"mmHg");
                    tShuZhang.setText(dia1+"mmHg");
                    tXinLv.setText(pul1+"ppm");
                    // Example: 125/82 fails the first test (125 > 120) but passes the second, so
                    // the blue animation plays and handler(2) is scheduled.
                    if (sys1 <= 120 && dia1 <= 80&&sys1!=0&&dia1!=0) {
                        iXuanZhuan.startAnimation(animationGreen);
                        animationGreen.setFillAfter(true);
                        handler(1);
                    } else if (sys1 <= 130 && dia1 <= 85&&sys1!=0&&dia1!=0) {
                        iXuanZhuan.startAnimation(animationBlue);
                        animationBlue.setFillAfter(true);
                        handler(2);
                    } else if (sys1 <= 140 && dia1 <= 90&&sys1!=0&&dia1!=0) {
                        iXuanZhuan.startAnimation(animationPurple);
                        animationPurple.setFillAfter(true);
                        handler(3);
                    } else if (sys1 <= 160 && dia1 <= 100&&sys1!=0&&dia1!=0) {
                        iXuanZhuan.startAnimation(animationYellow);
                        animationYellow.setFillAfter(true);
                        handler(4);
                    } else if (sys1 <= 180 && dia1 <= 110&&sys1!=0&&dia1!=0) {
                        iXuanZhuan.startAnimation(animationBrown);
                        animationBrown.setFillAfter(true);
                        handler(5);
                    } else if (sys1 > 180 || dia1 > 110) {
                        iXuanZhuan.startAnimation(animationRed);
                        animationRed.setFillAfter(true);
                        handler(6);
                    }
                    // handler(7) is scheduled on its own timer, apart from the band message, to
                    // re-enable the measure checkbox.
                    handler(7);
                }

            }
        };
        /**
         * Waits one second on its own thread, then asks handler3 to redraw the current readings.
         */
        public class MyThread implements Runnable {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler3.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Sends message 1 to handlertooth once a second until the thread is interrupted, which
         * ends the loop through the catch.
         */
        public class MyThreadtooth extends Thread {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(1000);
                        handlertooth.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            };
        }
        /**
         * onClick_Search blocks until the monitor replies, so message 1 starts it on a new thread.
         */
        Handler handler2=new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg) 
            {
                super.handleMessage(msg);
                if(msg.what==1)
                {
                    // the monitor answers only after measuring: read off the main thread
                    new Thread() {
                        public void run() {
                            onClick_Search();
                        }
                    }.start();
                }
            }
        };
        /**
         * Messages 1 to 6 set the status label to a band text and colour; message 7 restores the
         * measure checkbox text and enables it.
         */
        Handler handler=new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg) 
            {
                super.handleMessage(msg);
                switch (msg.what) 
                {
                    case 1:
                        setText(View.VISIBLE, "最佳血压", Color.GREEN);
                    break;
                    case 2:
                        setText(View.VISIBLE, "正常血压", Color.BLUE);
                    break;
                    case 3:
                        setText(View.VISIBLE, "正常高血压", Color.CYAN);
                    break;
                    case 4:
                        setText(View.VISIBLE, "轻度高血压", Color.YELLOW);
                    break;
                    case 5:
                        setText(View.VISIBLE, "中度高血压", Color.MAGENTA);
                    break;
                    case 6:
                        setText(View.VISIBLE, "严重高血压", Color.RED);
                    break;
                    case 7:
                        cMeasure.setText("开始测量");
                        cMeasure.setEnabled(true);
                    break;
                }
            }
        };
        public void setText(int status,String text,int color)
        {
            tStatus.setVisibility(status);
            tStatus.setText(text);
            tStatus.setTextColor(color);
        }
        /**
         * Each call creates its own Timer that sends msg to handler after 3500 ms and then cancels
         * itself, so its background thread ends after one use.
         */
        public void handler(final int msg)
        {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() 
                { 
                    handler.sendEmptyMessage(msg);
                    timer.cancel();
                }
            }, 3500);
        }
	/**
	 * Unbonded devices found are added to listtooth, a bond that completes triggers a connection,
	 * and turning the adapter on restarts discovery.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            toothdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            System.out.println("得到的蓝牙" + toothdevice.getName());
	            // Bonded devices are skipped here because the device button adds them from
	            // getBondedDevices.
	            if(toothdevice.getBondState() !=BluetoothDevice.BOND_BONDED)
				{
					System.out.println("---------------" + toothdevice.getName() + '\n');
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", toothdevice.getName());
					map.put("address", toothdevice.getAddress());
					if (listtooth.indexOf(map) == -1) 
					{
						listtooth.add(map);
					}
				}
	            System.out.println("listtooth===" + listtooth);
	        } 
	        else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) 
	        {
	        	final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				connectState = device.getBondState();
				switch (connectState) {
					case BluetoothDevice.BOND_BONDING:
						break;
					// Completes the createBond path from bluetoothconnection; connect blocks, so
					// it runs on a new thread and reports success or failure through handlertooth.
					case BluetoothDevice.BOND_BONDED:
						new Thread() {
							public void run() {
						try {
							connect(device);
							handlertooth.sendEmptyMessage(1);
						} catch (IOException e) {
							e.printStackTrace();
							MyToastOnUi("连接失败");
							handlertooth.sendEmptyMessage(2);
						}
							}
						}.start();
						break;
					default:
						break;
				}
	        }
	        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
	        {
	            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
	                // Restarts the scan once the adapter reaches STATE_ON, covering the case where
	                // init asked for Bluetooth to be enabled.
	                mBluetoothAdapter.startDiscovery();
	            }
	        }
	    }

	};
	
	
	/**
	 * Takes a device address despite the parameter name; discovery is cancelled first because an
	 * ongoing scan slows connection attempts.
	 */
	public void bluetoothconnection(String   name) {
		System.out.println("---name----"+name+"---name---");
		mBluetoothAdapter.cancelDiscovery();
		System.out.println("\u9353\u5cf5oothdevice" + toothdevice + "toothdevice");
		// The toast appears only when there is no found device and the adapter is off; otherwise
		// the address is looked up directly.
		if (toothdevice == null && !mBluetoothAdapter.isEnabled()) {
			Toast.makeText(HealthPressActivity.this, "蓝牙功能未开启", Toast.LENGTH_SHORT).show();
		} else {
			toothdevice = mBluetoothAdapter.getRemoteDevice(name);
			System.out.println("toothdevice" + toothdevice + "toothdevice");
			connectState = toothdevice.getBondState();
			switch (connectState) {
			// An unpaired device is paired through the createBond method looked up by reflection;
			// the connection then happens in the receiver when the bond state becomes BONDED.
			case BluetoothDevice.BOND_NONE:
			try {
				Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
			    createBondMethod.invoke(toothdevice);
			} catch (Exception e) {
				Toast.makeText(HealthPressActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				handlertooth.sendEmptyMessage(2);
				e.printStackTrace();
			}
			break;
			// While bonding is in progress nothing is done here; the receiver connects once the
			// bond completes.
			case BluetoothDevice.BOND_BONDING:
			break;
			case BluetoothDevice.BOND_BONDED:
			// A final copy is captured so the thread connects to this device even if the receiver
			// later replaces toothdevice.
			final BluetoothDevice target = toothdevice;
			new Thread() {
			public void run() {
			try {
				connect(target);
				handlertooth.sendEmptyMessage(1);
				
			} catch (IOException e) {
				
				
				MyToastOnUi("连接失败");
				handlertooth.sendEmptyMessage(2);
				e.printStackTrace();
			}
			}
			}.start();
				break;
			}
		}
	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1, result codes 1 to 3 are only logged, with code 3 also reading the
		// "name" extra; every path passes on to the superclass.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 1:
				System.out.println("系统返回");
				super.onActivityResult(requestCode, resultCode, data);
				break;
			case 2:
				System.out.println("返回键返回");
				super.onActivityResult(requestCode, resultCode, data);
				break;
			case 3:
				String resultname = data.getStringExtra("name");
				System.out.println("resultname=" + resultname);
				super.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	
	/**
	 * Lets worker threads show a toast by posting it to the UI thread.
	 */
	public void MyToastOnUi(final String word) {
		runOnUiThread(new Runnable() {
			public void run() {
				MyToast(HealthPressActivity.this, word);
			}
		});
	}
	public void MyToast(Context context, String word) {
		Toast.makeText(context, word, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Runs on a worker thread: it writes a command to the monitor, then reads from the socket
	 * until a result frame, a listed error frame, or an IOException ends the loop.
	 */
	public void onClick_Search() 
	{

		byte buffer[];
		String error0 = "";
		String error1 = "";
		int bytes;
		InputStream mmInStream = null;
		System.out.println("再次连接");
		try {
			// command written to the monitor before reading its reply
			byte txt[] = { (byte) 0xFD, (byte) 0xFD, (byte) 0xFA, (byte) 0x05,
					(byte) 0x0D, (byte) 0x0A };
			// Without a socket it returns before writing, and no message is sent back.
			if (socket == null)
			{
				return;
			}
			System.out.println("再次连接111");
			dos = null;
			// A new output stream wrapper is made for each measurement and kept in dos, which the
			// back button closes.
			dos = new DataOutputStream(socket.getOutputStream());
			dos.write(txt);
			System.out.println("aaa");
			buffer = new byte[1024];
			 
			bytes = 0;
			try {
				// If getting the input stream fails, mmInStream stays null.
				mmInStream = socket.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			System.out.println("发送数据初始化" + error0 + "||" + error1 + "||" + bytes + "||" + dos);

		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}
		while (true) {
			try {
				bytes = mmInStream.read(buffer);
				// Each read is copied into an array of exactly the bytes received and handled as
				// one frame; frames shorter than 6 bytes (12 hex characters) are ignored and
				// reading goes on.
				if (bytes > 0) 
				{
					byte[] buf_data = new byte[bytes];
					for (int i = 0; i < bytes; i++) 
					{
						buf_data[i] = buffer[i];
					}
					String s = new String(buf_data);
					System.out.println("s=" + s);
					String ss = byte2HexString(buf_data);
					System.out.println("ss=" + ss);
					String systolic,dia,pul;
					String flag;
					if(ss.length()>=12)
					{
						// third byte marks a result frame ("fc") or an error frame ("fd")
						flag = ss.substring(4,6);
						System.out.println("flag=" + flag);
						if(flag.equals("fc"))
						{
							// Hex pairs 4 to 6 are the readings; e.g. "fdfdfc785048" gives "78",
							// "50" and "48".
							systolic = ss.substring(6,8);
							dia = ss.substring(8,10);
							pul = ss.substring(10,12);
							System.out.println(systolic+"xin");
							System.out.println(dia+"dia");
							System.out.println(pul+"pul");
							sys = systolic;
							HealthPressActivity.this.dia = dia;
							HealthPressActivity.this.pul = pul;
							// Radix 16 turns the pairs into decimal, e.g. "78" gives 120, "50"
							// gives 80 and "48" gives 72.
							sys1 = Integer.parseInt(sys,16);
							dia1 = Integer.parseInt(HealthPressActivity.this.dia,16);
							pul1 = Integer.parseInt(HealthPressActivity.this.pul,16);
							System.out.println("sys1====" + sys1);
							System.out.println("dia1====" + dia1);
							System.out.println("pul1====" + pul1);
							// handler3 updates the views on the main thread; leaving the loop
							// keeps the socket open for the next measurement.
							handler3.sendEmptyMessage(1);
							break;
						}
						else if(flag.equals("fd"))
						{
							System.out.println("flag=="+flag);
							// The fourth byte selects the message: the five listed codes give the
							// cuff message, "0c" the battery message, and any other code keeps the
							// loop reading.
							error1 = ss.substring(6,8);
							System.out.println("error1=="+error1);
							if(error1.equals("0e") || error1.equals("01") || error1.equals("02") || error1.equals("03") || error1.equals("12"))
							{
								System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
								MyToastOnUi("量测错误,请根据说明书,重新戴好CUFF,保持安静,重新量测.");
								// Here message 7 is sent directly rather than through
								// handler(int), so the checkbox is re-enabled at once.
								handler.sendEmptyMessage(7);
								break;
							}
							else if(error1.equals("0c"))
							{
								MyToastOnUi("电池电量低,请更换电池.");
								handler.sendEmptyMessage(7);
								break;
							}
						}
					}
				}
			} catch (IOException e1) {
				// A read failure closes the input stream and ends the loop.
				try {
					mmInStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
    /**
     * Masking with 0xFF avoids sign extension and one-digit values are zero-padded; e.g. byte -4
     * gives "fc" and byte 5 gives "05", which is why the frame checks compare lowercase pairs.
     */
    public static String byte2HexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i ++) {
            String stmp = Integer.toHexString(b[i] & 0XFF);
            if (stmp.length() == 1) {
                sb.append("0" + stmp);
            } else {
                sb.append(stmp);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in init; the socket opened by connect is closed after
        // it.
        if (receiver != null)
        {
            this.unregisterReceiver(receiver);
        }
        if (socket != null)
        {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE").putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 300);
    }
    /**
     * Connects to a fixed service UUID; socket.connect blocks and throws IOException on failure,
     * so callers run it off the UI thread and send handlertooth message 2 when it fails.
     */
    private void connect(BluetoothDevice device) throws IOException {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        socket = device.createRfcommSocketToServiceRecord(uuid);
        socket.connect();

        MyToastOnUi("连接成功");
        // flag is set only after a successful connect, which is why the measure check tests it
        // alongside the socket.
        flag = true;
    }
    /**
     * Shows a loading dialog whose image plays an animation at constant speed, using a linear
     * interpolator; HealthPressTask dismisses it.
     */
    public void showdialog()
    {
    	dialog = new Dialog(HealthPressActivity.this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		TextView tLoading = (TextView) dialog.findViewById(R.id.textView_loading);
		tLoading.setText("请稍候...");
		ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(animation);
    }

}
