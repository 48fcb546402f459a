/*
 * Lets the user pick a device from a server list and switch it open or closed, while a live socket
 * feed updates the shown status. init reads the stored credentials and builds the views and the
 * popup list. socketConnect then opens a socket on a background thread, and each line it receives
 * goes to the handler as message 2. Choosing a list item fills mDevId, sDeviceId, sStatus and
 * mDevName, which later socket messages and the open/close buttons read. Both HTTP requests run as
 * AsyncTasks that encrypt a JSON body with the stored key and send it through UrlTool.
 */
package com.welnomex.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.IdUtil;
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

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasWarmActivity extends Activity implements View.OnClickListener {
    private ImageView iBack;
    //添加开关按钮部分的UI
    private TextView tName;//标题栏名字
    private ImageView iSet;//设置按钮
    private ImageView iOpen;//开
    private ImageView iClose;//关
    private ImageView iSwitch;//开关按钮图片
    private TextView tStatus;//状态
    /**
     * Used only in init, to look up the title and image views by resource id.
     */
    private IdUtil idUtil;
    private MyDialog myDialog;
    private SharedPreferences preferences;
    /**
     * sKey, sName and sUserId are loaded from the "S" preferences in init and default to "" when
     * absent. sKey is the key for every encrypt and decrypt, sName goes with every UrlTool
     * request, and sUserId identifies the user to the socket server and the list request.
     */
    private String sKey;
    private String sName;
    private String sUserId;
    /**
     * One UrlTool instance is shared by GasListTask and GasOperateTask.
     */
    private UrlTool tool = new UrlTool();
    /**
     * PopupWindow
     */
    PopupWindow popupWindow;
    /**
     * Popup content inflated in init; it holds the "add" row and the device ListView.
     */
    View vPop;
    View vFoot;
    private LinearLayout lAdd;
    private ListView listView;
    /**
     * 屏幕的宽度
     **/
    int x;
    /**
     * 屏幕的高度
     **/
    int y;
    /**
     * 动画
     */
    private ObjectAnimator objectAnimator;
    private Animation aOpen;
    private Animation aClose;
    /**
     * socket所需数据
     */
    private Socket socket;
    /**
     * Created and used only on the socket thread started by socketConnect.
     */
    private BufferedReader mReader;
    private BufferedWriter mWriter;

    /**
     * Volatile because onDestroy writes it on the main thread while the socket thread polls it in
     * its read loop.
     */
    private volatile boolean running=true;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the socket thread leave its loop, send the close message and
        // close its streams.
        running=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gaswarm);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The screen size must be known before init, because init sizes the popup as a third of
        // it.
        x = wm.getDefaultDisplay().getWidth();
        y = wm.getDefaultDisplay().getHeight();
        // init must run first, since the socket thread sends sUserId, which init reads from
        // preferences.
        init();
        socketConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 创建连接
     */
    private void socketConnect() {
        // Socket I/O runs on its own thread because Android does not allow network calls on the
        // main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket("socket.server.example", 3456);
                    mReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    mWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));
                    // The first message identifies this client, e.g. user id 42 sends
                    // {"type":"phone","hostId":"42"}; no line terminator is appended.
                    mWriter.write("{\"type\":\"phone\",\"hostId\":\"" + sUserId + "\"}");
                    mWriter.flush();
                    // ready() is checked before readLine so the loop does not block and can notice
                    // running turning false; each line is handed to the handler because views may
                    // only be changed on the main thread.
                    while (running) {
                        if (mReader.ready()) {
                            String line = mReader.readLine();
                            System.out.println("=========" + line);
                            handler.obtainMessage(2, line).sendToTarget();
                        }
                    }
                    // Reached only after onDestroy clears running, so the server is told the phone
                    // is closing before the socket shuts.
                    mWriter.write("{\"type\":\"close\"}");
                    mWriter.flush();
                    mReader.close();
                    mWriter.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
        thread.start();
    }

    private void init() {
        idUtil = new IdUtil(this);
        // Credentials come from the same "S" preferences file that HealthAddActivity reads.
        preferences = getSharedPreferences("S", MODE_PRIVATE);
        sName = preferences.getString("name", "");
        sKey = preferences.getString("key", "");
        sUserId = preferences.getString("userId", "");
        myDialog = new MyDialog(this);
        tName = idUtil.textViewId(R.id.gaswarm_titlename);
        iSet = idUtil.imageViewId(R.id.imageview_gaswarmset);
        iBack = idUtil.imageViewId(R.id.gaswarm_back);
        iOpen = idUtil.imageViewId(R.id.imageView_gaswarm_open);
        iClose = idUtil.imageViewId(R.id.imageView_gaswarm_close);
        iSwitch = idUtil.imageViewId(R.id.imageView_gaswarm_switch);
        tStatus = idUtil.textViewId(R.id.textView_gaswarm_status);
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //弹出窗口的布局加载
        vPop = getLayoutInflater().inflate(R.layout.popwindow_reddevicelist, null);
        // The "add" row in the popup opens HomeSetAddActivity so a new device can be registered.
        LinearLayout lAdd = (LinearLayout) vPop.findViewById(R.id.linearlayout_reddevice_add);
        lAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GasWarmActivity.this, HomeSetAddActivity.class);
                startActivity(intent);
            }
        });
        TextView tAdd = (TextView) vPop.findViewById(R.id.textView_reddevice_add);
        tAdd.setText("添加气阀设备");
        listView = (ListView) vPop.findViewById(R.id.listView_reddevice);
        // The popup takes focus, and a background drawable is set so that touches outside it can
        // dismiss it.
        popupWindow = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources()));
        popupWindow.setOutsideTouchable(true);
        // The popup is a third of the screen each way, e.g. 1080×1920 gives 360×640.
        popupWindow.setWidth(x / 3);
        popupWindow.setHeight(y / 3);
        iSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings icon toggles the popup, and each time it opens the device list is
                // reloaded through message 1.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(v);
                    handler.sendEmptyMessage(1);
                }
            }
        });
        //开关按钮的点击事件
        iOpen.setOnClickListener(this);
        iClose.setOnClickListener(this);
    }

    /*Socket通信的handler*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 empties listGas and refreshes any current adapter first, because
            // GasListTask appends to the list instead of replacing it.
            if (msg.what == 1) {
                listGas.clear();
                if (listView.getAdapter() instanceof BaseAdapter) {
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
                GasListTask gasListTask = new GasListTask();
                gasListTask.execute(gasListUrl);
            }else if(msg.what==2){
                String data = (String) msg.obj;
                String sDevId="";
                String sInfo="";
                if (!TextUtils.isEmpty(data)) {
                    ObjectMapper om = new ObjectMapper();
                    Map<?, ?> m;
                    try {
                        // The line must be a JSON object keyed by device id. Only the last entry
                        // is kept, so {"d1":"ab:c:1"} gives sDevId "d1" and sInfo "ab:c:1".
                        m = om.readValue(data, Map.class);
                       for (Map.Entry<?, ?> p : m.entrySet()) {
                                sDevId = p.getKey().toString();
                                sInfo = p.getValue().toString();
                        }
                        // Only messages for the device chosen from the list change the UI. The
                        // match is on devId, not on the devCtrlId used for operate requests.
                        if (sDevId.equals(sDeviceId)) {//找到相同的设备ID，然后判断报警参数以及状态
                            System.out.println(sInfo);
                            // Status is read at fixed positions, so sInfo needs at least 5
                            // characters. In "ab:c:1", index 4 is ":", and in "xxxx1" it is "1".
                            String sNong = sInfo.substring(2, 3);
                            sStatus = sInfo.substring(4, 5);
                            getStatus(tStatus,sStatus);
                            // Status "1" turns the switch image from 0° to 90° over 5 s and "0"
                            // turns it back. Other codes such as "2" or "3" change only the text.
                            if (sStatus.equals("1")) {
                                objectAnimator = ObjectAnimator.ofFloat(iSwitch, "rotation", 0f, 90f);
                                objectAnimator.setDuration(5000);
                                objectAnimator.start();
                            } else if (sStatus.equals("0")) {
                                objectAnimator = ObjectAnimator.ofFloat(iSwitch, "rotation", 90f, 0f);
                                objectAnimator.setDuration(5000);
                                objectAnimator.start();
                            }

                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }else if(msg.what==3){
                // Message 3 follows a list selection and shows that item's name and its status
                // from the list, without waiting for a socket push.
                tName.setText(mDevName);
                getStatus(tStatus,sStatus);
                if (sStatus.equals("1")) {
                    objectAnimator = ObjectAnimator.ofFloat(iSwitch, "rotation", 0f, 90f);
                    objectAnimator.setDuration(5000);
                    objectAnimator.start();
                } else if (sStatus.equals("0")) {
                    objectAnimator = ObjectAnimator.ofFloat(iSwitch, "rotation", 90f, 0f);
                    objectAnimator.setDuration(5000);
                    objectAnimator.start();
                }
            }
        }
    };
    /**
     * sDeviceId holds the selected item's devId, which is matched against incoming socket keys.
     * sStatus holds the latest status code from the list or the socket.
     */
    private String sDeviceId = "";
    private String sStatus = "";
    private int mPosition = 0;

    /**
     * Maps status codes "0" to "3" to labels; any other value leaves the current text unchanged.
     */
    private void getStatus(TextView tStatus,String status) {
        if (status.equals("0")) {
            tStatus.setText("关闭");
        } else if (status.equals("1")) {
            tStatus.setText("开启");
        } else if (status.equals("2")) {
            tStatus.setText("运行中");
        } else if (status.equals("3")) {
            tStatus.setText("故障");
        }
    }
//开关按钮的点击事件
    @Override
    public void onClick(View v) {
        // The tapped button sets the requested status, "1" for open and "0" for close. It is
        // stored even when no device is selected and no request goes out.
        switch (v.getId()) {
            case R.id.imageView_gaswarm_open:
                mStatus = "1";
                break;
            case R.id.imageView_gaswarm_close:
                mStatus = "0";
                break;
        }
        // mDevId stays empty until a list item is chosen, so no operate request can be sent before
        // that.
        if (TextUtils.isEmpty(mDevId)) {
            Toast.makeText(this, "请先选择阀门设备", Toast.LENGTH_SHORT).show();
        } else {
            GasOperateTask gasOperateTask = new GasOperateTask();
            gasOperateTask.execute(gasOperateUrl);
        }
    }
    /**
     * 获取气阀列表
     */
    private String gasListUrl = "http://server.example/home/interface/devGas/quryGasList";
    /**
     * Shared by GasListTask, the adapter and the item click listener. Every adapter holds this
     * same list, so clearing it empties whatever is shown.
     */
    private List<Map<String, String>> listGas = new ArrayList<Map<String, String>>();

    /**
     * Fetches the user's devices: posts {"userId": sUserId} encrypted with sKey, then decrypts the
     * "content" field of the reply into a JSON array.
     */
    private class GasListTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", sUserId);
            System.out.println(map);
            JSONObject jsonObject = new JSONObject(map);
            System.out.println("jsonObject" + jsonObject);
            // The JSON body is encrypted with sKey and sent with sName. Any exception leaves
            // result as "", which onPostExecute treats as a timeout.
            String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
            System.out.println("s3DES" + s3DES);
            try {
                result = tool.getString(params[0], sName, s3DES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean empty = TextUtils.isEmpty(result);
            if (empty) {
                Toast.makeText(GasWarmActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            }
            try {
                if (!empty) {
                    JSONObject jsonObject = new JSONObject(result);
                    String sContent = jsonObject.getString("content");
                    // An empty "content" shows the ToastRecode message, and the list stays empty.
                    if (sContent.equals("")) {
                        Toast.makeText(GasWarmActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
                    } else {
                        String sList = ThreeDesTools.decryptMode(sKey, sContent);
                        // A decrypted text of two characters or fewer, such as "[]", is treated as
                        // no devices, and no adapter or click listener is set.
                        if (sList.trim().length() > 2) {
                            JSONArray jsonArray = new JSONArray(sList);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObject = jsonArray.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("devCtrlId", jObject.getString("devCtrlId"));
                                map.put("status", jObject.getString("status"));
                                map.put("devName", jObject.getString("devName"));
                                map.put("devId", jObject.getString("devId"));//设备识别码
                                listGas.add(map);
                            }
                            // A new adapter is built on each load but wraps the same listGas, so
                            // message 1's clear and notify affect it too.
                            myAdapter adapter = new myAdapter(GasWarmActivity.this, listGas);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Position indexes listGas directly. devCtrlId becomes the id
                                    // for operate requests, and devId the key for socket matching.
                                    mDevId = listGas.get(position).get("devCtrlId");
                                    sStatus = listGas.get(position).get("status");
                                    mDevName = listGas.get(position).get("devName");
                                    sDeviceId = listGas.get(position).get("devId");
                                    popupWindow.dismiss();
                                    handler.sendEmptyMessage(3);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 操作气阀
     */
    private String gasOperateUrl = "http://server.example/home/interface/devGas/operate";
    private String mDevName = "", mDevId = "";
    private String mStatus = "";

    /**
     * Sends the open/close command {"devId": mDevId, "status": mStatus} and shows the server's
     * message. The status display itself changes only when the socket later reports it.
     */
    private class GasOperateTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is dismissed first thing in onPostExecute, so it closes whatever
            // the outcome.
            myDialog.showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Map<String, Object> map = new HashMap<String, Object>();
            // The "devId" key carries the devCtrlId of the selected item.
            map.put("devId", mDevId);
            map.put("status", mStatus);
            System.out.println(map);
            JSONObject jsonObject = new JSONObject(map);
            System.out.println("jsonObject" + jsonObject);
            String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
            System.out.println("s3DES" + s3DES);
            try {
                result = tool.getString(params[0], sName, s3DES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean empty = TextUtils.isEmpty(result);
            myDialog.dismissLoadingDialog();
            if (empty) {
                Toast.makeText(GasWarmActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
            try {
                if (!empty) {
                    JSONObject jsonObject1 = new JSONObject(result);
                    System.out.println(jsonObject1);
                    String sResult = jsonObject1.getString("result");
                    String sMsg = jsonObject1.getString("msg");
                    // Both "true" and "false" show the server's msg; any other result value shows
                    // nothing.
                    if (sResult.equals("true")) {
                        Toast.makeText(GasWarmActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    } else if (sResult.equals("false")) {
                        Toast.makeText(GasWarmActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows each device's devName in one row layout. getItem returns the position rather than the
     * row's map.
     */
    private class myAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, String>> listdata;
        private ViewHolder holder;

        public myAdapter(Context context, List<Map<String, String>> listdata) {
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

        // 此方法可以决定每个子项的样子
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // once per new row.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_device_item, null);
                // 拿到一个view就可以直接通过它拿到其中的其他UI组件
                holder.tName = (TextView) convertView.findViewById(R.id.textView_device_item);
                holder.iDel = (ImageView) convertView.findViewById(R.id.imageView_device_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String sIndex = listdata.get(position).get("devId");
            String sName = listdata.get(position).get("devName");
            holder.tName.setText(sName);
            return convertView;
        }

        public class ViewHolder {
            TextView tName;
            ImageView iDel;
        }
    }
}
