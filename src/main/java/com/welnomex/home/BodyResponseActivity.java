/*
 * Shows the user's linked devices of type 6 as a grid of on/off tiles, lets the user switch each
 * one, and can also turn every security zone of the chosen host on or off. onCreate reads the
 * credentials and host id from the "S" preferences. Every request builds a JSON map, encrypts it
 * with the stored key through ThreeDesTools and posts it with the user name through UrlTool.
 * onResume reloads the list through DevLinkListTask, whose result reaches the grid through
 * handler. A tile click runs OperateDevLinkTask, which flips the stored status only after the
 * server answers true. The tasks share operate, clickPosition and mId, which are set on the main
 * thread just before a task starts.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.SecuDevInfo;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人体探测器
 *
 */
public class BodyResponseActivity extends Activity implements OnClickListener{
    /**
     * Endpoints for the linkage list, a single linkage status update, setting security state and
     * listing security devices. Each task passes its own constant to UrlTool.getString and ignores
     * the argument given to execute.
     */
    private static final String DevLinkListUrl = "http://home-service.example/app/interface/devLinkage/list";
    private static final String UpdateDevLinksUrl = "http://home-service.example/app/interface/devLinkage/updateDevLinkageStatus";
    private static final String SetSecurityUrl = "http://home-service.example/app/interface/security/set";
    private static final String SecurityListUrl = "http://home-service.example/app/interface/security/list";

    private GridView gridView;
    private bodyResponseAdapter adapter;
    /**
     * Grid index of the last tapped tile. The update tasks read it in onPostExecute to find which
     * entry to flip, so a second tap before the answer arrives changes which entry is updated.
     */
    private int clickPosition;//点击的位置
    private ImageView iBg;//背景图片
    private TextView tAllOn,tAllOff,tBack;//全开，全关、返回
    private ImageView iDevLinkAge;//联动设备
    private LinearLayout lAdd;//添加设备
    private SharedPreferences preferences;
    /**
     * Filled in onCreate from preferences, with an empty string when a key is missing; an empty
     * sHostId makes the all-on and all-off buttons stop with a toast.
     */
    private String sUserId,sName,sKey,sHostId,s3DES;
    private UrlTool tool = new UrlTool();
    private MyDialog myDialog;
    /**
     * Target state read by the running task: "on" or "off" for the whole host, "1" or "0" for a
     * single linkage. It is set before execute and read later in doInBackground, so its value is
     * not fixed when the task object is created.
     */
    private String operate = "";
    /**
     * Sent as the devId field by bodyResponseOperateTask.
     */
    private String devId = "";//用来传给防区或者门磁禁用表的devid字段
    /**
     * Set from the tapped entry's id just before OperateDevLinkTask runs, and sent as dlId.
     */
    private String mId = ""; //用来传给联动设备的DevLinkage表的id字段
    /**
     * Filled by bodyResponseTask with devName, hostName, devId, hostId and status for each device;
     * operateAllTask clears it before each reload so entries are not appended twice.
     */
    List<Map<String,String>> listBody=new ArrayList<Map<String,String>>();//存放选定主机防区或门磁禁用的设备的对象
    /**
     * Backing list of the grid; each map holds id, devId, status and devName. The adapter keeps
     * this same list object, so changes made here show after notifyDataSetChanged.
     */
    private List<Map<String,String>> listDevLink = new ArrayList<Map<String,String>>();//存放联动设备的对象

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bodyresponse);
        myDialog = new MyDialog(BodyResponseActivity.this);
        // Private preferences named "S"; each of the four values falls back to an empty string.
        preferences=getSharedPreferences("S", Context.MODE_PRIVATE);
        sName=preferences.getString("name", "");//取出用户名
        sKey=preferences.getString("key", "");//取出秘钥
        sUserId=preferences.getString("userId", "");//取出用户id
        sHostId=preferences.getString("hostId", "");//取出操作主机id

        iBg = (ImageView) findViewById(R.id.imageView_bodyresponse_bg);//设置图标全屏显示
        iBg.setScaleType(ScaleType.FIT_XY);
        gridView=(GridView) findViewById(R.id.gridView_bodyresponse);
        // The field tAllOff is bound to the allon id and tAllOn to the alloff id; onClick picks
        // the operation from the view id, not from the field.
        tAllOff=(TextView) findViewById(R.id.bodywarm_image_allon);
        tAllOn=(TextView) findViewById(R.id.bodywarm_image_alloff);
        //全关、全开按钮点击事件
        iDevLinkAge=(ImageView) findViewById(R.id.imageview_bodyresponse_devlinkage);
        tAllOff.setOnClickListener(this);
        tAllOn.setOnClickListener(this);
        /**
         * 返回
         */
        tBack=(TextView) findViewById(R.id.bodyresponse_back);
        tBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        //联动设备
        iDevLinkAge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BodyResponseActivity.this,DevLinkAgeActivity.class);
                // Opens the linkage screen for device type "6", the type every request here sends.
                intent.putExtra("type", "6");
                startActivity(intent);
            }
        });
        lAdd=(LinearLayout) findViewById(R.id.linearlayout_bodyresponse_add);
        lAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // After returning from the add screen, onResume reloads the list, so a newly added
                // device appears.
                Intent intent=new Intent(BodyResponseActivity.this,HomeSetAddActivity.class);
                startActivity(intent);
            }
        });

    }
    //operateAllTask 全开，全关任务
    public class operateAllTask extends AsyncTask<String, Integer, String>{
        /**
         * Runs on a worker thread and sends an empty userId with the host id and operate ("on" or
         * "off") to the security set endpoint. Any exception from the call leaves result empty,
         * which onPostExecute reports as a timeout.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> maptask=new HashMap<String, String>();
            maptask.put("userId","");
            maptask.put("operate", operate);
            maptask.put("hostId", sHostId);
            maptask.put("type", "6");
            JSONObject jsonObject=new JSONObject(maptask);
            System.out.println("jsonObject"+jsonObject);
            String s3DES=ThreeDesTools.encryptMode(sKey, jsonObject+"");
            System.out.println("s3DES"+s3DES);
            String result = "";
            try {
                result = tool.getString(SetSecurityUrl, sName, s3DES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println(result);
            return result;
        }

        /**
         * On either "true" or "false", listBody is cleared and bodyResponseTask reloads it, so the
         * state is refreshed whether or not the command worked. Any other result value leaves the
         * loading dialog showing, while a JSON error dismisses it.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result == null || result.trim().length() == 0){
                myDialog.dismissLoadingDialog();
                Toast.makeText(BodyResponseActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println(jsonObject);
                    String sResult = jsonObject.getString("result");// 操作结果
                    String msg = jsonObject.getString("msg");// 操作信息
                    if(sResult.equals("true")){
                        if(listBody.size()>0){
                            listBody.clear();
                        }
                        bodyResponseTask responseTask=new bodyResponseTask();//信息更新
                        responseTask.execute(SecurityListUrl);
                        myDialog.dismissLoadingDialog();
                        Toast.makeText(BodyResponseActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else if(sResult.equals("false")){
                        if(listBody.size()>0){
                            listBody.clear();
                        }
                        myDialog.dismissLoadingDialog();
                        Toast.makeText(BodyResponseActivity.this, msg, Toast.LENGTH_SHORT).show();
                        bodyResponseTask responseTask=new bodyResponseTask();//信息更新
                        responseTask.execute(SecurityListUrl);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myDialog.dismissLoadingDialog();
                }
            }
        }

    }

    //获取选定主机下的开启防区，门磁禁用的设备信息
    private class bodyResponseTask extends AsyncTask<String, Integer, String>{

        /**
         * Asks for this user's security devices of type 6 on the chosen host, with the same
         * encrypt-and-post steps as the other tasks.
         */
        @Override
        protected String doInBackground(String... arg0) {

            Map<String, Object> map=new HashMap<String, Object>();
            map.put("userId", sUserId);
            map.put("hostId", sHostId);
            map.put("type", "6");
            System.out.println(map);
            JSONObject jsonObject = new JSONObject(map);
            System.out.println("jsonObject"+jsonObject);
            //加密
            String key=sKey;
            String s3DES=ThreeDesTools.encryptMode(key, jsonObject+"");
            System.out.println("s3DES"+s3DES);
            String result = "";
            try {
                result = tool.getString(SecurityListUrl, sName, s3DES);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return result;
        }
        /**
         * An empty content field means there is no record and shows ToastRecode. Otherwise content
         * is decrypted: a text of two characters or fewer, such as "[]", sends message 2, and
         * anything longer is parsed with Jackson.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if(result == null || result.trim().length() == 0){
                myDialog.dismissLoadingDialog();
                Toast.makeText(BodyResponseActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            }else{
                try {
                    System.out.println(result);
                    JSONObject jsonObject1 = new JSONObject(result);
                    String content=jsonObject1.getString("content");
                    if(content.equals("")){
                        myDialog.dismissLoadingDialog();
                        Toast.makeText(BodyResponseActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
                    }else{
                        //解密
                        String key=sKey;
                        String sResult=ThreeDesTools.decryptMode(key, content);
                        System.out.println(sResult);
                        //当返回json串的长度大于2的时候，有数据
                        if(sResult.trim().length()>2){
                            SecuDevInfo secuDevInfo=new SecuDevInfo();
                            List<SecuDevInfo> secuDevInfoslist=new ArrayList<SecuDevInfo>();
                            ObjectMapper objectMapper = new ObjectMapper();
                            // Each element is written back to JSON and read as SecuDevInfo so that
                            // Jackson maps the fields. For example, a three-element array adds
                            // three maps to listBody, in server order.
                            List list = objectMapper.readValue(sResult,List.class);
                            for(int i=0;i<list.size();i++){
                                String contentResult = objectMapper.writeValueAsString(list.get(i));
                                SecuDevInfo devInfo = objectMapper.readValue(contentResult, SecuDevInfo.class);
                                secuDevInfoslist.add(devInfo);
                                //获取设备信息
                                String sHostId=secuDevInfoslist.get(i).getHostId();//主机id
                                String sHostName=secuDevInfoslist.get(i).getHostName();//主机名字
                                String sDevName=secuDevInfoslist.get(i).getDevName();//设备名字
                                String sDevId=secuDevInfoslist.get(i).getDevId();//设备id
                                String sStatus=secuDevInfoslist.get(i).getStatus();//设备状态
                                Map<String,String> map1=new HashMap<String, String>();
                                map1.put("devName",sDevName );
                                map1.put("hostName",sHostName );
                                map1.put("devId",sDevId);
                                map1.put("hostId",sHostId);
                                map1.put("status",sStatus);
                                listBody.add(map1);
                                map1=null;

                            }
                            System.out.println(listBody);
                            // Message 1 makes handler build a new adapter over listDevLink and
                            // dismiss the loading dialog.
                            handler.sendEmptyMessage(1);

                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                } catch (JSONException e) {
                    // Parse failures are only printed; these paths do not dismiss the loading
                    // dialog.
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

    //设置单个防区设备的开关状态
    private class bodyResponseOperateTask extends AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... arg0) {
            // Sends the shared devId and operate with empty host and user ids, so only devId
            // identifies the device in the request.
            Map<String, Object> map=new HashMap<String, Object>();
            map.put("devId", devId);
            map.put("hostId", "");
            map.put("userId", "");
            map.put("operate", operate);
            map.put("type", "6");
            System.out.println(map);
            JSONObject jsonObject = new JSONObject(map);
            System.out.println("jsonObject"+jsonObject);
            String s3DES=ThreeDesTools.encryptMode(sKey, jsonObject+"");
            System.out.println("s3DES"+s3DES);
            String result = "";
            try {
                result = tool.getString(SetSecurityUrl, sName, s3DES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result == null || result.trim().length() == 0){
                myDialog.dismissLoadingDialog();
                Toast.makeText(BodyResponseActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String sResult = jsonObject.getString("result");// 操作结果
                    String msg = jsonObject.getString("msg");// 操作信息
                    if(sResult.equals("true")){
                        Toast.makeText(BodyResponseActivity.this, msg, Toast.LENGTH_SHORT).show();
                        myDialog.dismissLoadingDialog();
                        // On success the entry at clickPosition is replaced, not edited, by a map
                        // with the opposite status. The new map keeps devName and devId, adds
                        // userId, and has no hostName or hostId. A status other than "0" or "1"
                        // leaves the entry as it was.
                        String Status=listBody.get(clickPosition).get("status");
                        String DevName=listBody.get(clickPosition).get("devName");
                        String DevId=listBody.get(clickPosition).get("devId");
                        if(Status.equals("0")){
                            Map<String,String> map=new HashMap<String, String>();
                            map.put("status", "1");
                            map.put("devName", DevName);
                            map.put("userId", sUserId);
                            map.put("devId", DevId);
                            listBody.set(clickPosition, map);
                        }else if(Status.equals("1")){
                            Map<String,String> map=new HashMap<String, String>();
                            map.put("status", "0");
                            map.put("userId", sUserId);
                            map.put("devName", DevName);
                            map.put("devId", DevId);
                            listBody.set(clickPosition, map);
                        }
                        adapter.notifyDataSetChanged();
                    }else if(sResult.equals("false")){
                        myDialog.dismissLoadingDialog();
                        Toast.makeText(BodyResponseActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Grid adapter over a list of maps. It holds the caller's list object, not a copy, and getItem
     * and getItemId both return the position itself.
     */
    private class bodyResponseAdapter extends BaseAdapter{
        Context context;
        List<Map<String,String>> listdata=new ArrayList<Map<String,String>>();
        public class viewHolder{
            ImageView iv;
            TextView tName;
        }
        public bodyResponseAdapter(Context context,List<Map<String,String>> listdata){
            this.context=context;
            this.listdata=listdata;
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View converview, ViewGroup arg2) {
            final viewHolder holder;
            // Holder pattern: a newly inflated view stores its holder as the tag, and a recycled
            // view reuses that holder instead of looking up its children again.
            if (converview == null) {
                holder=new viewHolder();
                converview=LayoutInflater.from(context).inflate(R.layout.item_bodyresponse, null);
                holder.iv=(ImageView) converview.findViewById(R.id.imageView_item_bodywarm);
                holder.tName=(TextView) converview.findViewById(R.id.textView_item_bodywarm);
                converview.setTag(holder);
            }else{
                holder=(viewHolder) converview.getTag();
            }
            // Status "0" draws the off image and "1" the on image; any other value keeps whatever
            // image the recycled view last showed. The devId and id read here are not used in the
            // rendering.
            String s=listdata.get(position).get("devId");
            String sDevName=listdata.get(position).get("devName");
            String sStatus=listdata.get(position).get("status");
            final String s1=listdata.get(position).get("id");
            //设置名字
            holder.tName.setText(sDevName);
            //设置开关
            if(sStatus.equals("0")){
                holder.iv.setImageResource(R.drawable.home_rtgy__bg_off);
            }else if(sStatus.equals("1")){
                holder.iv.setImageResource(R.drawable.home_rtgy__bg_on);
            }
            //开关事件
            holder.iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Values are read again at click time, because the entry at this position may
                    // have been replaced since the view was bound.
                    String sStatus=listdata.get(position).get("status");
                    String s2=listdata.get(position).get("devName");
                    String s3=listdata.get(position).get("devId");
                    String sId =listdata.get(position).get("id");
                    //设置开关状态
                    if(sStatus.equals("0")){
                        // The requested state is the opposite of the current one: "0" becomes "1"
                        // and "1" becomes "0". Any other status leaves operate at its previous
                        // value.
                        operate="1";
                    }else if(sStatus.equals("1")){
                        operate="0";
                    }
                    mId = sId;
                    // Kept in fields because OperateDevLinkTask reads mId, operate and
                    // clickPosition while it runs, not when it is created.
                    clickPosition=position;
                    OperateDevLinkTask operateDevLinkTask = new OperateDevLinkTask();
                    operateDevLinkTask.execute(UpdateDevLinksUrl);
                }
            });
            return converview;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        listDevLink.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        myDialog.showLoadingDialog();
        DevLinkListTask devLinkListTask = new DevLinkListTask();
        devLinkListTask.execute(DevLinkListUrl);
    }

    public class DevLinkListTask extends AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... params) {
            // Requests the linkage list by user id and device type only; the chosen host is not
            // part of this request.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", sUserId);
            map.put("devType", "6");
            System.out.println(map);
            JSONObject jsonObject = new JSONObject(map);
            String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
            System.out.println("s3DES"+s3DES);
            String result = "";
            try {
                result = tool.getString(DevLinkListUrl, sName, s3DES);
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // With no response, the grid is bound to the now empty list, and the refresh dialog
            // gets handlerRefresh, whose message 1 runs this task again.
            if(result == null || result.trim().length() == 0){
                myDialog.dismissLoadingDialog();
                adapter = new bodyResponseAdapter(BodyResponseActivity.this, listDevLink);
                gridView.setAdapter(adapter);
                myDialog.showRefreshDialog(handlerRefresh);
            }else{
                try{
                    System.out.println("1111"+result);
                    JSONObject jsonObject = new JSONObject(result);
                    String content = jsonObject.getString("content");
                    if(content.equals("")){
                        myDialog.dismissLoadingDialog();
                        Toast.makeText(BodyResponseActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
                    }else{
                        //解密
                        String sResult = ThreeDesTools.decryptMode(sKey, content);
                        System.out.println(sResult);
                        //当返回json串的长度大于2的时候，有数据
                        if(sResult.trim().length()>2){
                            // Reached only when the decrypted text is longer than two characters.
                            // getString throws if an object lacks any of the four keys; that stops
                            // the loop, keeps the entries already added and skips handler.
                            JSONArray jsonArray = new JSONArray(sResult);
                            for (int i = 0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                Map<String,String> map = new HashMap<String, String>();
                                map.put("id", object.getString("id"));//查询联动设备返回的数据中出现的主键
                                map.put("devId", object.getString("devId"));//查询联动设备返回的数据中出现的设备id
                                map.put("status", object.getString("status"));//查询联动设备返回的数据中出现的状态
                                map.put("devName", object.getString("devName"));
                                listDevLink.add(map);
                            }
                            System.out.println("listdevLink"+listDevLink);
                            // The grid is bound through handler rather than here; message 1
                            // creates the adapter and dismisses the dialog.
                            handler.sendEmptyMessage(1);
                        }else{
                            myDialog.dismissLoadingDialog();
                            // Nothing is linked yet, so the user is offered a way to open
                            // HomeSetAddActivity.
                            myDialog.showAddDeviceDialog(R.string.bodyresponseaddcontent, HomeSetAddActivity.class);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    myDialog.dismissLoadingDialog();
                }
            }
        }
    }
    /**
     * Built while the activity is created on the main thread, so its messages run there; only what
     * == 1 starts a reload.
     */
    private Handler handlerRefresh = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                DevLinkListTask devLinkListTask = new DevLinkListTask();
                devLinkListTask.execute(DevLinkListUrl);
            }
        }
    };
    /**
     * Applies list results to the screen. Message 2 reports that there are no security devices.
     * Message 1 binds a new adapter over listDevLink, replacing any earlier one, and dismisses the
     * dialog.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2){
                myDialog.dismissLoadingDialog();
                Toast.makeText(BodyResponseActivity.this, "当前无安防设备", Toast.LENGTH_SHORT).show();
            }else if(msg.what==1){
                //存在设备
                adapter=new bodyResponseAdapter(BodyResponseActivity.this,listDevLink);
                gridView.setAdapter(adapter);
                myDialog.dismissLoadingDialog();
            }

        }
    };


    @Override
    public void onClick(View v) {
        // A new task is created on every click because an AsyncTask instance can be executed only
        // once; it runs only when a host id is set.
        operateAllTask task = new operateAllTask();
        switch (v.getId()){
            case R.id.bodywarm_image_allon:
                myDialog.showLoadingDialog();
                // The loading dialog is shown before the check and dismissed at once when no host
                // has been chosen.
                if(sHostId.equals("")){
                    myDialog.dismissLoadingDialog();
                    Toast.makeText(BodyResponseActivity.this, "请先选择操作主机", Toast.LENGTH_SHORT).show();
                }else{
                    operate="on";
                    task.execute(SetSecurityUrl);
                }
                break;
            case R.id.bodywarm_image_alloff:
                myDialog.showLoadingDialog();
                if(sHostId.equals("")){
                    myDialog.dismissLoadingDialog();
                    Toast.makeText(BodyResponseActivity.this, "请先选择操作主机", Toast.LENGTH_SHORT).show();
                }else{
                    operate="off";
                    task.execute(SetSecurityUrl);
                }
                break;
        }
    }
    public class OperateDevLinkTask extends AsyncTask<String, Integer, String>{
        /**
         * Shows the loading dialog on the main thread before the request, so every tile click
         * shows it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myDialog.showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the linkage id and the requested "0" or "1" state, read from the shared fields
            // at this moment.
            Map<String,Object> map = new HashMap<>();
            map.put("dlId",mId);//设备联动id
            map.put("status", operate);//操作设备状态
            System.out.println(map);
            JSONObject jsonObject = new JSONObject(map);
            String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
            System.out.println("s3DES"+s3DES);
            String result = "";
            try {
                result = tool.getString(UpdateDevLinksUrl, sName, s3DES);
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result == null || result.trim().length() == 0){
                myDialog.dismissLoadingDialog();
                Toast.makeText(BodyResponseActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();

            }else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String sResult = jsonObject.getString("result");// 操作结果
                    String msg = jsonObject.getString("msg");// 操作信息
                    // Only a true answer changes the list. The entry at clickPosition is replaced
                    // with the same id, devId and devName and the flipped status, for example "1"
                    // becomes "0", and then the grid redraws.
                    if (sResult.equals("true")) {
                        String id = listDevLink.get(clickPosition).get("id");//操作的设备联动id
                        String devId = listDevLink.get(clickPosition).get("devId");//操作的设备id
                        String status = listDevLink.get(clickPosition).get("status");//设备状态
                        String devName = listDevLink.get(clickPosition).get("devName");//操作的设备名
                        if (status.equals("0")) {//关的情况
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("devId", devId);
                            map.put("devName", devName);
                            map.put("status", "1");
                            listDevLink.set(clickPosition, map);
                        } else if (status.equals("1")) {//开的的情况
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("devId", devId);
                            map.put("devName", devName);
                            map.put("status", "0");
                            listDevLink.set(clickPosition, map);
                        }
                        adapter.notifyDataSetChanged();
                        myDialog.dismissLoadingDialog();
                        Toast.makeText(BodyResponseActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (sResult.equals("false")) {
                        // A false answer or a JSON error only dismisses the dialog, so the tile
                        // keeps showing its previous state.
                        myDialog.dismissLoadingDialog();//操作失败时列表状态保持不变
                        Toast.makeText(BodyResponseActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myDialog.dismissLoadingDialog();
                }
            }
        }
    }

}
