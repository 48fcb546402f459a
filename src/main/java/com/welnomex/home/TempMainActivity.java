/*
 * Opens the temperature main screen and fetches the user's temperature device list. onCreate first
 * calls init, which finds the views, reads the stored credentials and encrypts a userId payload
 * into s3DES. TempDeviceTask then sends that payload with the user name and decrypts the content
 * field of the reply. Only the back button has a click action.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TempMainActivity extends Activity implements OnClickListener{

	private ImageView iBack,iSet,iUp,iDown,iWork,iOnOff,iLock;
	private SharedPreferences preferences;
	private UrlTool urlTool=new UrlTool();
	/**
	 * s3DES is built once in init, and TempDeviceTask reads it on its worker thread.
	 */
	private String s3DES,sName,sKey,sUserId;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 非标题栏
		setContentView(R.layout.activity_tempmain);
		init();
		// Must run after init, because doInBackground reads sName and s3DES, which init sets.
		TempDeviceTask tempDeviceTask=new TempDeviceTask();
		tempDeviceTask.execute("http://homeapi.example/app/interface/temperature/list");
	}
	public void init(){
		iBack=(ImageView) findViewById(R.id.tempmain_back);
		iSet=(ImageView) findViewById(R.id.imageview_tempmainset);
		iUp=(ImageView) findViewById(R.id.imageView_tempmain_up);
		iDown=(ImageView) findViewById(R.id.imageView_tempmain_down);
		iWork=(ImageView) findViewById(R.id.imageView_tempmain_work);
		iOnOff=(ImageView) findViewById(R.id.imageView_tempmain_onoff);
		iLock=(ImageView) findViewById(R.id.imageView_tempmain_lock);
		iBack.setOnClickListener(this);
		preferences=getSharedPreferences("S", Activity.MODE_PRIVATE);
		// A missing preference gives null here, not an empty string.
		sName=preferences.getString("name", null);
		sKey=preferences.getString("key", null);
		sUserId=preferences.getString("userId", null);
		System.out.println(sName+sUserId+"@");
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("userId",sUserId);
		System.out.println(map);
		JSONObject jsonObject=new JSONObject(map);
		System.out.println("jsonObject"+jsonObject);
		s3DES=ThreeDesTools.encryptMode(sKey, ""+jsonObject);
		System.out.println("s3DES"+s3DES);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tempmain_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Shows a transparent loading dialog whose image spins. The linear interpolator keeps the
	 * rotation at a constant speed instead of easing in and out.
	 */
	public void showdialog(){
		dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		TextView t=(TextView) dialog.findViewById(R.id.textView_loading);
		t.setText("请稍候...");
		ImageView i=(ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(animation);
	}
	private class TempDeviceTask extends AsyncTask<String, Integer, String>{

		
		
		@Override
		protected String doInBackground(String... params) {
			// An exception in the request leaves "", which onPostExecute reports as a network
			// timeout.
			String result="";
			try {
				result=urlTool.getString("http://homeapi.example/app/interface/temperature/list",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("")){
				Toast.makeText(TempMainActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject=new JSONObject(result);
					String content=jsonObject.getString("content");
					// The decrypted reply is only printed; the screen is not updated from it.
					String sFamily=ThreeDesTools.decryptMode(sKey, content);
					System.out.println("sFamily"+sFamily);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		
	}
	
}
