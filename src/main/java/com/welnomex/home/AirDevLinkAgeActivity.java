/*
 * Edits the list of subsidiary devices attached to one device linkage. On creation it reads the
 * linkage id from the launching intent and the session values from shared preferences, then starts
 * two background requests. One loads the devices already linked into devicelist; the other loads
 * the user's IR remotes and keeps the type "2" entries in listitem. Each request signals the
 * handler: message 2 binds the list adapter and message 1 fills the popup's wheels. Choosing a
 * remote in the popup appends it to devicelist, and the save button sends the whole list with the
 * linkage id, closing the screen on success.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.guozg.wheelview.views.ArrayWheelAdapter;
import com.guozg.wheelview.views.WheelView;
import com.bridator.home.R;
import com.welnomex.tool.SlideListView2;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirDevLinkAgeActivity extends Activity {
    private TextView iBack;
    private LinearLayout lAdd;
    private SlideListView2 listView;
    private PopupWindow popupWindow;
    private SharedPreferences preferences;
    /**
     * sName is passed to UrlTool.getString with every encrypted payload, and sKey is the 3DES key
     * used both to encrypt requests and to decrypt the "content" field of responses; both default
     * to empty when the preference is absent.
     */
    private String sName, sKey;
    private TextView tSave;
    private WheelView wheelViewLeft, wheelViewMid, wheelViewRight;
    private String sUserId;
    private myadapter adapter;
    private View pop;
    /**
     * Id of the linkage being edited, taken from the intent extra "id" and sent as "dlId" in both
     * the load and the update request.
     */
    private String mDevLinkId = "";
    private UrlTool tool = new UrlTool();
    /**
     * Working model of the screen; each map has the keys id, devId, devName, status and devType.
     * It is filled by the subsidiary load, appended to by the popup's OK button, changed in place
     * by the adapter (which holds this same list reference) and serialized whole on save.
     */
    private List<Map<String, String>> devicelist = new ArrayList<>();

    /**
     * Remotes whose irType is "2", each reduced to irName, devId and id; handler message 1 turns
     * them into the parallel arrays below.
     */
    private List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> listAir = new ArrayList<Map<String, String>>();

    /**
     * Single-entry label arrays for the left and middle wheels; the OK handler reads only the
     * right wheel, so selections here do not affect what is added.
     */
    private String[] arrayRed = {"红外遥控器"};
    private String[] arrayAir = {"空调"};

    /**
     * Parallel arrays indexed by the right wheel's position, so index i gives the remote's id and
     * its display name. They stay null until handler message 1 runs, which is why the OK handler
     * checks for null.
     */
    private String[] arrDeviceName = null;
    private String[] arrDeviceId = null;
    /**
     * Id and name of the remote most recently confirmed in the popup.
     */
    private String mDeviceId = "";
    private String mDeviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_airdevlinkage);

        // The launching intent must carry extras with an "id" string, because getExtras returns
        // null when there are none and this call would then throw.
        mDevLinkId = getIntent().getExtras().getString("id");

        // Reads the session values saved under the name "S"; name, key and userId feed every
        // request made by this screen.
        preferences = getSharedPreferences("S", MODE_APPEND);
        sName = preferences.getString("name", "");
        sKey = preferences.getString("key", "");
        sUserId = preferences.getString("userId", "");

        // Runs before the listeners are wired and before any handler message, because the add
        // button shows popupWindow and message 1 fills the wheel views found in it.
        initPopWindow();

        lAdd = (LinearLayout) findViewById(R.id.linearlayout_airdevlinkageadd_add);
        iBack = (TextView) findViewById(R.id.airdevlinkage_back);
        listView = (SlideListView2) findViewById(R.id.listView_airdevlinkage);
        // Puts the list into its right-side slide mode; each row's delete view is wired in
        // getView.
        listView.initSlideMode(SlideListView2.MOD_RIGHT);
        tSave = (TextView) findViewById(R.id.textView_airdevlinkage_save);

        lAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows the popup anchored to the bottom of the root layout, centered
                // horizontally, at full width.
                popupWindow.showAtLocation((View) findViewById(R.id.linearlayout_airdevlinkage), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("save==" + String.valueOf(devicelist));
                // Creates a new task for each click because an AsyncTask instance can execute only
                // once. The URL argument is not read; doInBackground uses its own literal.
                DevLinkEditTask devLinkEditTask = new DevLinkEditTask();
                devLinkEditTask.execute("http://home-server.example/app/interface/devLinkage/updateDevLinkage");
            }
        });


        // Loads the devices already linked to this linkage, sending {"dlId": id} as 3DES-encrypted
        // JSON.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... arg0) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("dlId", mDevLinkId);
                System.out.println(map);
                JSONObject jsonObject = new JSONObject(map);
                // Concatenation calls JSONObject.toString, giving JSON text such as {"dlId":"12"}
                // for encryption.
                String s = "" + jsonObject;
                String s3DES = "";
                s3DES = ThreeDesTools.encryptMode(sKey, s);
                System.out.println("s3DES" + s3DES);
                String result = "";
                try {
                    // Any exception is printed and leaves result empty, which onPostExecute
                    // reports with the timeout toast.
                    result = tool.getString("http://home-server.example/app/interface/devLinkage/subsidiaryList", sName, s3DES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null || result.trim().length() == 0) {
                    Toast.makeText(AirDevLinkAgeActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String sResult = object.getString("content");
                        // An empty "content" means no data: a toast is shown and nothing is
                        // decrypted.
                        if (sResult.equals("")) {
                            Toast.makeText(AirDevLinkAgeActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
                        } else {
                            sResult = ThreeDesTools.decryptMode(sKey, sResult);
                            // A decrypted "[]" has length 2, so an empty array is not parsed and
                            // no handler message is sent; in that case no adapter is set here.
                            if (sResult.trim().length() > 2) {
                                JSONArray jsonArray = new JSONArray(sResult);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject objectItem = jsonArray.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    // getString throws JSONException when a key is missing; the
                                    // loop then stops, maps added earlier remain in devicelist,
                                    // and message 2 is never sent.
                                    map.put("id", objectItem.getString("id"));
                                    map.put("devId", objectItem.getString("devId"));
                                    map.put("devName", objectItem.getString("devName"));
                                    map.put("status", objectItem.getString("status"));
                                    map.put("devType", objectItem.getString("devType"));
                                    devicelist.add(map);
                                }
                                // onPostExecute already runs on the main thread, so the message
                                // only defers the adapter binding to the next pass of the main
                                // looper.
                                handler.sendEmptyMessage(2);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }.execute("http://home-server.example/app/interface/devLinkage/subsidiaryList");


        // Loads the user's IR remotes, sending {"userId": id} encrypted the same way as the
        // subsidiary request.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... arg0) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userId", sUserId);
                System.out.println(map);
                JSONObject jsonObject = new JSONObject(map);
                System.out.println("jsonObject" + jsonObject);
                String s = "" + jsonObject;
                String s3DES = "";
                s3DES = ThreeDesTools.encryptMode(sKey, s);
                System.out.println("s3DES" + s3DES);
                String result = "";
                try {
                    result = tool.getString("http://home-server.example/app/interface/ir/list", sName, s3DES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null || result.trim().length() == 0) {
                    Toast.makeText(AirDevLinkAgeActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String sResult = object.getString("content");
                        if (sResult.equals("")) {
                            Toast.makeText(AirDevLinkAgeActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
                        } else {
                            sResult = ThreeDesTools.decryptMode(sKey, sResult);
                            System.out.println(sResult);
                            if (sResult.trim().length() > 2) {
                                // Holds every parsed remote; only the type "2" entries are copied
                                // into listitem, with just three keys.
                                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                JSONArray array = new JSONArray(sResult);
                                for (int i = 0; i < array.length(); i++) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    JSONObject json = array.getJSONObject(i);
                                    map.put("id", json.getString("id"));
                                    map.put("hostId", json.getString("hostId"));
                                    map.put("devId", json.getString("devId"));
                                    map.put("irName", json.getString("irName"));
                                    map.put("irType", json.getString("irType"));
                                    map.put("brand", json.getString("brand"));
                                    map.put("model", json.getString("model"));
                                    list.add(map);
                                    System.out.println(list);

                                    // list.get(i) is the map added just above, because list gains
                                    // exactly one entry per iteration.
                                    if (list.get(i).get("irType").equals("2")) {
                                        String sIrName = list.get(i).get("irName");
                                        String sDevId = list.get(i).get("devId");
                                        String sIrId = list.get(i).get("id");
                                        System.out.println("!!!!" + sIrName + sDevId);

                                        Map<String, String> mapItem = new HashMap<String, String>();
                                        mapItem.put("irName", sIrName);
                                        mapItem.put("devId", sDevId);
                                        mapItem.put("id", sIrId);
                                        listitem.add(mapItem);
                                    }
                                }
                                // Sent even when no remote has type "2"; the arrays are then
                                // empty, and the OK handler returns early because index 0 >=
                                // length 0.
                                handler.sendEmptyMessage(1);
                            } else {
                                // A decrypted array of two characters or fewer, such as "[]",
                                // means the user has no remotes.
                                Toast.makeText(AirDevLinkAgeActivity.this, "该主机下没有遥控器设备", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute("http://home-server.example/app/interface/ir/list");

    }

    /**
     * Builds the bottom popup once: three wheels for choosing a remote, a cancel button that
     * dismisses it and an OK button that adds the chosen remote to devicelist.
     */
    private void initPopWindow() {
        pop = getLayoutInflater().inflate(R.layout.popwindow_modeadd, null);
        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        // A non-null background, together with setOutsideTouchable, lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_down);
        wheelViewLeft = (WheelView) pop.findViewById(R.id.wheelview_left);
        wheelViewMid = (WheelView) pop.findViewById(R.id.wheelview_mid);
        wheelViewRight = (WheelView) pop.findViewById(R.id.wheelview_right);
        Button bCancel = (Button) pop.findViewById(R.id.button_cancel);
        Button bOk = (Button) pop.findViewById(R.id.button_ok);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the right wheel's position selects the remote; the left and middle wheels
                // each hold a single fixed label.
                int index = wheelViewRight.getCurrentItem();
                // no remote control loaded yet, nothing to add
                if (arrDeviceId == null || index < 0 || index >= arrDeviceId.length) {
                    return;
                }
                // Both arrays were filled in the same loop, so the same index gives the matching
                // id and name.
                mDeviceId = arrDeviceId[index];
                mDeviceName = arrDeviceName[index];

                // Duplicate check: the remote's "id" is stored as devId in devicelist, so the
                // selected id is compared with each row's devId, and the loop stops at the first
                // match.
                Boolean bCommon=false;
                for (int i = 0; i < devicelist.size(); i++) {
                    String devId=devicelist.get(i).get("devId");
                    System.out.println(devId);
                    if (devId.equals(mDeviceId)){
                        bCommon=true;
                        break;
                    }else{
                        bCommon=false;
                    }
                }

                if (bCommon==false) {
                    Map<String, String> map = new HashMap<String, String>();
                    // A null id marks a row that is not yet a saved link; new rows start with
                    // status "1" (checked) and devType "3".
                    map.put("id", null);
                    map.put("devId", mDeviceId);
                    map.put("devName", mDeviceName);
                    map.put("status", "1");
                    map.put("devType", "3");
                    devicelist.add(map);
                    // The new adapter wraps the same devicelist reference, so deletions and
                    // toggles made in the rows write straight into the list that save sends.
                    adapter = new myadapter(AirDevLinkAgeActivity.this, devicelist);
                    listView.setAdapter(adapter);
                }else if (bCommon==true){
                    // A remote already in the list is not added twice; the user gets a toast
                    // instead.
                    Toast.makeText(AirDevLinkAgeActivity.this, "遥控器已存在不能添加", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so the default constructor
     * binds it to the main looper. Message 1 comes from the remote load and message 2 from the
     * subsidiary load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                wheelViewLeft.setAdapter(new ArrayWheelAdapter<String>(arrayRed));
                wheelViewMid.setAdapter(new ArrayWheelAdapter<String>(arrayAir));
                // The arrays are rebuilt from listitem on every message 1 and sized to it, keeping
                // ids and names aligned by index.
                arrDeviceId = new String[listitem.size()];
                arrDeviceName = new String[listitem.size()];
                for (int i = 0; i < listitem.size(); i++) {
                    String id = listitem.get(i).get("id");
                    String name = listitem.get(i).get("irName");
                    arrDeviceId[i] = id;
                    arrDeviceName[i] = name;
                }
                wheelViewRight.setAdapter(new ArrayWheelAdapter<String>(arrDeviceName));
                // Resets the selection to the first remote so the OK button's index is in range
                // whenever the arrays are non-empty.
                wheelViewRight.setCurrentItem(0);

            } else if (msg.what == 2) {
                System.out.println("devicelist==" + String.valueOf(devicelist));
                adapter = new myadapter(AirDevLinkAgeActivity.this, devicelist);
                listView.setAdapter(adapter);
            }
        }
    };

    /**
     * Sends the full edited devicelist for the linkage. Jackson serializes the list to a JSON
     * array string, which is placed as a string value under "subsidiaryDevs" next to "dlId", so
     * the encrypted payload carries nested JSON in escaped form.
     */
    public class DevLinkEditTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String s = "";

            ObjectMapper mapper = new ObjectMapper();
            try {
                // Each map becomes a JSON object and a null id becomes JSON null, for example
                // [{"id":null,"devId":"7","status":"1",...}]; key order follows HashMap iteration.
                // If serialization fails, s stays empty and is sent as is.
                s = mapper.writeValueAsString(devicelist);
            } catch (JsonGenerationException e1) {
                e1.printStackTrace();
            } catch (JsonMappingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            Map<String, Object> map = new HashMap<>();
            map.put("dlId", mDevLinkId);
            map.put("subsidiaryDevs", s);
            System.out.println("devicetask="+map);
            JSONObject jsonObject = new JSONObject(map);
            // The whole object is encrypted with the same key and sent under the session name,
            // just like the load requests.
            String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
            try {
                result = tool.getString("http://home-server.example/app/interface/devLinkage/updateDevLinkage", sName, s3DES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.trim().length() == 0) {
                Toast.makeText(AirDevLinkAgeActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    // The save response is read from plain top-level "result" and "msg" fields,
                    // not from encrypted content; if either is missing, JSONException is printed
                    // and no toast appears.
                    String sResult = object.getString("result");
                    String msg = object.getString("msg");
                    if (sResult.equals("true")) {
                        // Reports RESULT_OK to the launching activity before closing; the message
                        // from the response is still shown as a toast.
                        setResult(RESULT_OK);
                        finish();
                        Toast.makeText(AirDevLinkAgeActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (sResult.equals("false")) {
                        // On failure the screen stays open so the list can be changed and saved
                        // again.
                        Toast.makeText(AirDevLinkAgeActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Binds each map in listdata to a row with a name, a status checkbox and a delete view.
     * Because it keeps the caller's list reference, removals and status changes change that list
     * directly.
     */
    private class myadapter extends BaseAdapter {
        private Context context;
        private List<Map<String, String>> listdata;

        public myadapter(Context context, List<Map<String, String>> listdata) {
            super();
            this.context = context;
            this.listdata = listdata;
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId both return the position itself, not the row's map.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View converview, ViewGroup arg2) {
            // View-holder pattern: the child views are looked up once when a row view is inflated
            // and reused through the tag when the view is recycled.
            viewHolder holder = null;
            if (converview == null) {
                holder = new viewHolder();
                converview = LayoutInflater.from(context).inflate(R.layout.item_airdevlinkage, null);
                holder.tName = (TextView) converview.findViewById(R.id.textView_item_airdevlinkage);
                holder.cStatus = (CheckBox) converview.findViewById(R.id.checkBox_item_airdevlinkage);
                holder.rDel = (RelativeLayout) converview.findViewById(R.id.delete_item_airdevlinkage);
                converview.setTag(holder);
            } else {
                holder = (viewHolder) converview.getTag();
            }

            String name = listdata.get(position).get("devName");
            String status = listdata.get(position).get("status");
            // Status "0" and "1" choose the off and on backgrounds; any other value leaves the
            // background from the view's earlier use.
            if (status.equals("0")) {
                holder.cStatus.setBackgroundResource(R.drawable.dahua_cameracircleadd_btn_off);
            } else if (status.equals("1")) {
                holder.cStatus.setBackgroundResource(R.drawable.dahua_cameracircleadd_btn_on);
            }
            String s = listdata.get(position).get("devId");
            holder.tName.setText(name);
            // The delete listener captures the position at bind time; notifyDataSetChanged rebinds
            // the visible rows, so later listeners capture the shifted positions.
            holder.rDel.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listdata.remove(position);
                    notifyDataSetChanged();
                }
            }));
            // The listener is cleared first so that setChecked on a recycled view does not fire
            // the previous row's listener and rewrite that row's status.
            holder.cStatus.setOnCheckedChangeListener(null);
            holder.cStatus.setChecked("1".equals(status));
            holder.cStatus.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean b) {
                    String name = listdata.get(position).get("devName");
                    String s1 = listdata.get(position).get("status");
                    String id = listdata.get(position).get("devId");
                    String linkId = listdata.get(position).get("id");
                    String devType = listdata.get(position).get("devType");
                    if (b == true) {
                        Map<String, String> map = new HashMap<>();
                        map.put("id", linkId);
                        map.put("devId", id);
                        map.put("devName", name);
                        map.put("status", "1");
                        map.put("devType", devType);
                        listdata.set(position, map);
                    } else if (b == false) {
                        Map<String, String> map = new HashMap<>();
                        map.put("id", linkId);
                        map.put("devId", id);
                        map.put("devName", name);
                        map.put("status", "0");
                        map.put("devType", devType);
                        listdata.set(position, map);
                    }
                    notifyDataSetChanged();
                }
            }));

            return converview;
        }

        /**
         * Holds the three child views of one row so getView does not look them up again when it
         * reuses a view.
         */
        private class viewHolder {
            CheckBox cStatus;
            TextView tName;
            RelativeLayout rDel;
        }
    }

}
