/*
 * Shows the account's camera channels in an expandable list where each channel is a group row with
 * exactly one child row of actions. getCameraList asks Business for the channels and, on a success
 * message, swaps the mChannelInfoList reference and refreshes the adapter, which reads that field
 * on every call. The add icon starts the add screen for request code 0, and a RESULT_OK return
 * reloads the list. Group rows show the name, the online state and a play button that opens live
 * video. Child rows offer delete, device or cloud playback, Wi-Fi settings and the alarm list,
 * each using the channel's device code.
 */
package com.velvara.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;
import business.ChannelInfo;
import business.ChannelInfo.ChannelState;

import com.velvara.hsviewclientsdkdemo.mediaplay.MediaPlayActivity;
import com.bridator.home.R;

import java.util.ArrayList;
import java.util.List;

public class dahuaCameraListActivity extends Activity implements OnClickListener {
	private ImageView iBack;
	private ImageView iAdd;
	private ListView listView;
	private ExpandableListView expandableListView;
	
	/**
	 * Shared by the Handler callbacks and the adapter; each successful load replaces it wholesale
	 * and each successful delete shrinks it in place.
	 */
	List<ChannelInfo> mChannelInfoList = new ArrayList<ChannelInfo>();
	private ChannelInfo channelInfo;
	private expanChannelAdapter channelAdapter;
	
	private String ssid = "";
	private String bSsid = "";
	private WifiInfo mWifiInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dahuacameralist);
		
		listView=(ListView)findViewById(R.id.listView_dahuacameralist);
		expandableListView=(ExpandableListView)findViewById(R.id.expandableListView_dahuacameralist);		
		iBack=(ImageView)findViewById(R.id.dahuacameralist_back);
		iAdd=(ImageView)findViewById(R.id.imageView_dahuacameralist_add);		
		
		iBack.setOnClickListener(this);
		iAdd.setOnClickListener(this);
		
		// The adapter is attached before the first load, so the success callback's
		// notifyDataSetChanged has a list view to refresh.
		channelAdapter = new expanChannelAdapter(this);
		expandableListView.setAdapter(channelAdapter);
		
		getCameraList();
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        //create a WifiInfo object
        mWifiInfo = mWifiManager.getConnectionInfo();
        System.out.println("wifiinfo=="+mWifiInfo);
        // Strips the quotes that getSSID puts around a UTF-8 network name, e.g. "Home" becomes
        // Home.
        ssid = mWifiInfo.getSSID().replaceAll("\"", "");
        // String.valueOf turns a null BSSID, which is reported when no network is connected, into
        // the text null before the quotes are removed.
        bSsid = String.valueOf(mWifiInfo.getBSSID()).replaceAll("\"", "");
	}
	
	@Override        
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 		
	       super.onActivityResult(requestCode, resultCode, data);
	       // Request code 0 is the add screen, which returns RESULT_OK only after a device was
	       // added, so the list is fetched again only then.
	       if (requestCode==0&&resultCode==RESULT_OK) {
	    	   getCameraList();
	       }
	}
	
	/*
	 * 获取摄像头列表
	 */
	private void getCameraList(){		
		Business.getInstance().getChannelList(new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// A what of 0 means success and obj carries the new list; the unchecked cast
				// relies on Business putting a List of ChannelInfo there.
				if(msg.what == 0){
					mChannelInfoList = (List<ChannelInfo>)msg.obj;										
					channelAdapter.notifyDataSetChanged();
				}else{
					// On failure only a debug log with the error code from arg1 is written, and
					// the list already shown stays as it is.
					String message="加载通道列表失败，请点击列表区域刷新。"+"错误码"+ msg.arg1;
					Log.d("device",message);
				}
			}
		});		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dahuacameralist_back:
			finish();
			break;
		case R.id.imageView_dahuacameralist_add:
			Intent intent=new Intent(this,dahuaCameraAddActivity.class);
			startActivityForResult(intent, 0);
			break;		
		default:
			break;
		}
	}
	
	private class expanChannelAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;		
		public expanChannelAdapter(Context context) {
			mInflater=LayoutInflater.from(context);
		}
		
		/**
		 * Ids can be stable because getGroupId derives them from the channel uuid rather than from
		 * the position.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getGroupCount() {
			// Guards against a null list, since the reference comes from the load callback's
			// message object.
			return mChannelInfoList != null ? mChannelInfoList.size():0;
		}

		/**
		 * Every channel has one action row, so each group expands to a single child.
		 */
		@Override
		public int getChildrenCount(int position) {
			return 1;
		}

		@Override
		public ChannelInfo getGroup(int position) {
			return mChannelInfoList.get(position);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// The id is the hash of the uuid text; String.valueOf maps a null uuid to the text
			// null, so all such channels share one id.
			return String.valueOf(getGroup(groupPosition).getUuid()).hashCode();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			
			return true;
		}

		@Override
		public View getGroupView(int position, boolean isExpanded, View converview, ViewGroup parent) {
			final ChannelInfo info = getGroup(position);
			final viewHolder holder;
			
			// Rows are recycled: a fresh view gets a new holder stored in its tag, and a reused
			// view returns the holder saved earlier.
			if (converview == null) {
				holder = new viewHolder();
				converview=mInflater.inflate(R.layout.item_dahuacameralist_group, null);
				holder.iPlay = (ImageView) converview.findViewById(R.id.imageView_item_dahuacameralist_play);
				holder.iStatus = (ImageView) converview.findViewById(R.id.imageView_item_dahuacameralist_state);
				holder.tStatus= (TextView) converview.findViewById(R.id.textView_item_dahuacameralist_state);
				holder.iExpand = (ImageView) converview.findViewById(R.id.imageView_item_dahuacameralist_expand);
				holder.tName = (TextView) converview.findViewById(R.id.textView_item_dahuacameralist_name);
				converview.setTag(holder);
			}else{
				holder=(viewHolder) converview.getTag();
			}			
			String sName=info.getName();			
			final String name;
			// Names of 17 or more characters lose their last two characters, so a 17-character
			// name shows 15 while shorter names show unchanged. The trimmed name is also what the
			// play button passes on as devId.
			if (sName.length()>=17) {
				name=sName.substring(0, sName.length()-2);
			}else {
				name=sName;
			}
			holder.tName.setText(name);
			// The arrow icon follows the expanded state that the list passes in.
			if (isExpanded) {				
				holder.iExpand.setImageResource(R.drawable.dahua_camera_management_more_btn_on);
			}else {				
				holder.iExpand.setImageResource(R.drawable.dahua_camera_management_more_btn_off);
			}					
			if (info.getState()==ChannelState.Online) {
				holder.iStatus.setImageResource(R.drawable.dahua_camera_management_lamp_online);
				holder.tStatus.setText("在线");
			}else if (info.getState()==ChannelState.Offline) {
				holder.iStatus.setImageResource(R.drawable.dahua_camera_management_lamp_offline);
				holder.tStatus.setText("离线");
			}
			// A new listener is set on every bind so it captures this row's channel, not the one
			// the recycled view showed before.
			holder.iPlay.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {				
					Intent intent=new Intent(dahuaCameraListActivity.this,MediaPlayActivity.class);
					// The player receives the channel uuid as its channel id and a flag marking
					// the stream as live.
					intent.putExtra("IS_VIDEO_ONLINE", true);
					intent.putExtra("MEDIA_PLAY_CHANNEL_ID",info.getUuid());	
					intent.putExtra("MEDIA_TITLE", "实时视频");
					intent.putExtra("devId", name);
	    			startActivity(intent);	
				}
			});
			return converview;
		}

		@Override
		public View getChildView(final int groupposition, int childposition, boolean isLastChild, View converview,
				ViewGroup parent) {
			final ChannelInfo info = getGroup(groupposition);
									
			final viewHolder holder;
			if (converview == null) {					
				holder = new viewHolder();
				converview = mInflater.inflate(R.layout.item_dahuacameralist_child, null);
				holder.iDelete = (LinearLayout) converview.findViewById(R.id.imageView_item_dahuacameralist_delete);
				holder.iRecord = (LinearLayout) converview.findViewById(R.id.imageView_item_dahuacameralist_record);
				holder.iWifiSet = (LinearLayout) converview.findViewById(R.id.imageView_item_dahuacameralist_wifiset);
				holder.iWarmCircle = (LinearLayout) converview.findViewById(R.id.imageView_item_dahuacameralist_warmcircle);
				converview.setTag(holder);
			}else {
				holder=(viewHolder)converview.getTag();
			}
			// The uuid is fixed at bind time for the playback intents, while the device code is
			// looked up by group position when a button is pressed.
			final String uuid=info.getUuid();			
			
			holder.iDelete.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {					
					// The device code, not the uuid, identifies the device to delete.
					final String devId = mChannelInfoList.get(groupposition).getDeviceCode();
					final AlertDialog alertDialog= new AlertDialog.Builder(dahuaCameraListActivity.this).show();
					alertDialog.setContentView(R.layout.dialog_update);
		    		    Button bComfirm = (Button)alertDialog.findViewById(R.id.button_homeset_update_comfirm);
		    		    Button bCancel = (Button)alertDialog.findViewById(R.id.button_homeset_update_cancel);
		    		    TextView tContent = (TextView)alertDialog.findViewById(R.id.textView_homeset_update);
		    		    tContent.setText("确定删除摄像头?");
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
								// The first argument is passed as true. On success the entry at
								// the captured group position is removed locally and the adapter
								// is refreshed, without reloading from the server.
								Business.getInstance().delDevice(true,devId,new Handler(){
									public void handleMessage(android.os.Message msg) {
										super.handleMessage(msg);
										if (msg.what==0) {
											Toast.makeText(dahuaCameraListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
											mChannelInfoList.remove(groupposition);
											notifyDataSetChanged();	
										}else{
											Toast.makeText(dahuaCameraListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
										}
									};
								});
								// The dialog closes as soon as the request is sent, before its
								// result arrives.
								alertDialog.dismiss();
							}
						});
				}
			});
			
			holder.iRecord.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {
					View 	v = LayoutInflater.from(dahuaCameraListActivity.this)
		    				.inflate(R.layout.popwindow_item_dahuacameralist_record, null);
					TextView tLocal = (TextView) v.findViewById(R.id.textView_popwindow_item_dahuacameralist_record_local);
					TextView tCloud = (TextView) v.findViewById(R.id.textView_popwindow_item_dahuacameralist_record_cloud);
					
					// The last constructor argument makes the popup focusable, so it takes touch
					// and key input while it is shown.
					PopupWindow popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, true);
					popupWindow.setFocusable(true);
					// A background drawable is set so that, together with outside-touchable, a tap
					// outside the popup dismisses it.
					popupWindow.setBackgroundDrawable(
							new BitmapDrawable(getResources()));
					popupWindow.setOutsideTouchable(true);
					// The vertical offset of minus 250 pixels lifts the popup from below the
					// record button to overlap it and the space above its bottom edge.
					popupWindow.showAsDropDown(holder.iRecord, 0,
							-250);					
					
					tLocal.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							final String devId = mChannelInfoList.get(groupposition).getDeviceCode();
							Intent intent=new Intent(dahuaCameraListActivity.this,dahuaCloudActivity.class);
							intent.putExtra("id", devId);
							// Both playback entries open the same screen and differ only in the
							// type extra, local or cloud, and in the title.
							intent.putExtra("type","local");
							intent.putExtra("uuid", uuid);
							intent.putExtra("MEDIA_TITLE", "设备录像回放");
			    			startActivity(intent);	
						}
					});
					tCloud.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View view) {
							final String devId = mChannelInfoList.get(groupposition).getDeviceCode();
							Intent intent=new Intent(dahuaCameraListActivity.this,dahuaCloudActivity.class);
							intent.putExtra("id", devId);
							intent.putExtra("type","cloud");
							intent.putExtra("uuid", uuid);
							intent.putExtra("MEDIA_TITLE", "云录像回放");
			    			startActivity(intent);	
						}
					});
				}
			});
			holder.iWifiSet.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {
					String id = mChannelInfoList.get(groupposition).getDeviceCode();
					// The Wi-Fi screen receives only the device code, under the id extra.
					Intent intent=new Intent(dahuaCameraListActivity.this,dahuaWifiSetActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);	
				}
			});
			holder.iWarmCircle.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {
					final String devId = mChannelInfoList.get(groupposition).getDeviceCode();
					// The alarm list receives the device code under devId, not under the id extra
					// the other screens use.
					Intent intent=new Intent(dahuaCameraListActivity.this,dahuaAlarmListActivity.class);
					intent.putExtra("devId", devId);
					startActivity(intent);	
				}
			});						
			return converview;
		}	
				
		/**
		 * Holds the views of both row layouts; group rows fill only the first five fields and
		 * child rows only the four layouts.
		 */
		private class viewHolder{
			ImageView iExpand;
			TextView tName;
			ImageView iPlay;
			ImageView iStatus;
			TextView tStatus;
			LinearLayout iDelete;
			LinearLayout iRecord;
			LinearLayout iWifiSet;
			LinearLayout iWarmCircle;
		}	
	}
}
