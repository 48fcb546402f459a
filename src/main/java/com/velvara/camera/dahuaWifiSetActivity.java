/*
 * Lets the user choose a Wi-Fi network for the device whose id arrives in the intent extra "id".
 * onCreate asks Business.getWifiStatus for the device's wireless list, binds it to myAdapter, and
 * on a row click records that row's BSSID and SSID. An open network goes ahead at once with an
 * empty password; a protected one first asks for a password in a dialog. Both paths send message 1
 * to the activity handler. That handler calls Business.connectWifi with the shared fields bssid,
 * ssid, password and id, so those fields must be set by a click before the message arrives.
 */
package com.velvara.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.telberen.client.api.dms.base.GetWifiStatus;
import com.bridator.home.R;
import com.welnomex.tool.IdUtil;

import java.util.ArrayList;
import java.util.List;

public class dahuaWifiSetActivity extends Activity{
	private IdUtil idUtil;
	private ImageView iBack;
	private ListView listView;
	
	private Dialog dialog;
	/**
	 * id comes from the intent. bssid, ssid and password are written by the click and dialog code
	 * and read by the handler when it connects.
	 */
	private String id="";
	private String password="";
	private String bssid="";
	private String ssid="";
	private String devId="";
	/**
	 * This list is replaced by the one from getWifiStatus, and both the adapter and the click
	 * listener index into it by position.
	 */
	private List<GetWifiStatus.ResponseData.WLanStructElement> list=new ArrayList<GetWifiStatus.ResponseData.WLanStructElement>();
	private PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dahuawifiset);
		idUtil=new IdUtil(this);
		
		iBack=idUtil.imageViewId(R.id.dahuacameraWifiSet_back);
		iBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView=idUtil.listViewId(R.id.listView_dahuawifiset);
		
		// getExtras() must be non-null, so the activity has to be started with an "id" extra.
		id=getIntent().getExtras().getString("id");
		
		// One dialog is reused for every protected-network click; its content view is set again
		// and its listeners rebound on each show.
		dialog=new Dialog(this, R.style.Transparent);
		
		//获取设备网络接口
		Business.getInstance().getWifiStatus(id, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==0){
					// The what==0 reply carries the network list in obj, so this cast assumes that
					// element type.
					list=(List<GetWifiStatus.ResponseData.WLanStructElement>) msg.obj;
					myAdapter adapter=new myAdapter(dahuaWifiSetActivity.this, list);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// bssid and ssid are stored before the branch so that the password
							// dialog connects to this row. For example, Auth "OPEN" sets password
							// to "" and sends message 1 with no dialog.
							String auth=list.get(position).Auth;
							bssid=list.get(position).BSSID;
							ssid=list.get(position).SSID;
							if(auth.equals("OPEN")){
								password="";
								handler.sendEmptyMessage(1);
							}else{
									dialog.setContentView(R.layout.dialog_dahuawifiset);
									dialog.show();
									final EditText e=(EditText) dialog.findViewById(R.id.editText_dialog_dahuawifiset);
									Button b=(Button) dialog.findViewById(R.id.button_dialog_dahuawifiset);
									ImageView i=(ImageView) dialog.findViewById(R.id.imageView_dialog_dahuawifiset_cancel);
									b.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Empty input is rejected with a toast and the dialog
											// stays open for another try.
											if(TextUtils.isEmpty(e.getText().toString())){
												Toast.makeText(dahuaWifiSetActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
											}else{
												password=e.getText().toString();
												handler.sendEmptyMessage(1);
											}
										}
									});
									i.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							}
						}
					});
				}
			}
		});
	}
	/**
	 * getItem returns the position rather than the element, so callers read the data from the list
	 * themselves, as the click listener does.
	 */
	private class myAdapter extends BaseAdapter{

		Context context;
		List<GetWifiStatus.ResponseData.WLanStructElement> listdata;
		
		public myAdapter(Context context,List<GetWifiStatus.ResponseData.WLanStructElement> listdata) {
			super();
			this.context=context;
			this.listdata=listdata;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// Recycled rows reuse the holder kept in the view tag instead of repeating the
			// findViewById lookups.
			if(convertView==null){
				holder=new viewHolder();
				convertView= LayoutInflater.from(context).inflate(R.layout.item_dahuawifiset, null);
				holder.tSsid=(TextView) convertView.findViewById(R.id.textView_item_dahuawifiset_ssid);
				holder.iIntensity=(ImageView) convertView.findViewById(R.id.imageView_item_dahuawifiset_intensity);
				holder.iLock=(ImageView) convertView.findViewById(R.id.imageView_item_dahuawifiset_lock);
				convertView.setTag(holder);
			}else{
				holder=(viewHolder) convertView.getTag();
			}
			
			String sAuth=listdata.get(position).Auth;
			final String s=listdata.get(position).BSSID;
			final int iIntensity=listdata.get(position).Intensity;
			final int i=listdata.get(position).LinkStatus;	//LinkStatus表示无线网络是否已连接
			String sSsid=listdata.get(position).SSID;
			
			holder.tSsid.setText(sSsid);
			
			// INVISIBLE hides the lock for open networks but keeps its space, so SSIDs stay
			// aligned across rows.
			if(sAuth.equals("OPEN")){
				holder.iLock.setVisibility(View.INVISIBLE);
			}else{
				holder.iLock.setVisibility(View.VISIBLE);
			}
			// Intensity maps to bar icons: 0 and 1 give one bar, 2 gives two, 3 gives three, 4 and
			// 5 give four. Any other value leaves the image unchanged, so a recycled row keeps its
			// previous icon.
			switch(iIntensity){
			case 0:holder.iIntensity.setImageResource(R.drawable.dahua_camera_network_wifi_one);
				break;
			case 1:holder.iIntensity.setImageResource(R.drawable.dahua_camera_network_wifi_one);
				break;
			case 2:holder.iIntensity.setImageResource(R.drawable.dahua_camera_network_wifi_two);
				break;
			case 3:holder.iIntensity.setImageResource(R.drawable.dahua_camera_network_wifi_three);
				break;
			case 4:holder.iIntensity.setImageResource(R.drawable.dahua_camera_network_wifi_four);
				break;
			case 5:holder.iIntensity.setImageResource(R.drawable.dahua_camera_network_wifi_four);
				break;
			default:break;
			}
			return convertView;
		}
		private class viewHolder{
			TextView tSsid;
			ImageView iLock;
			ImageView iIntensity;
		}
	}
	/**
	 * Message 1 is sent from the item click or the password dialog once bssid, ssid and password
	 * are set.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				//连接wifi
				Business.getInstance().connectWifi(bssid, ssid, password, id, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The status string decides the outcome. "Success" shows a toast, closes
						// the dialog and ends the screen; "Timeout" and "AuthFail" only show a
						// toast and leave the dialog open for a retry; any other string is only
						// printed.
						if(msg.what==0){
							String s=(String) msg.obj;
							System.out.println("===="+s);
							if(s.equals("Success")){
								Toast.makeText(dahuaWifiSetActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
								finish();
							}else if(s.equals("Timeout")){
								Toast.makeText(dahuaWifiSetActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
							}else if(s.equals("AuthFail")){
								Toast.makeText(dahuaWifiSetActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}
	};
}
