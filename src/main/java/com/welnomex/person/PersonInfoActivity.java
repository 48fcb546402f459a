/*
 * Shows the user's profile values loaded from the "S" preferences, lets each row open an editing
 * screen whose returned value is written into the matching text view, and submits the edited
 * profile to the server. Each row click calls startActivityForResult with a request code from 0 to
 * 5, and onActivityResult uses that same code to pick the view to fill. The OK button requires all
 * six text views to be non-empty and then runs EditUserTask. That task builds a JSON body from the
 * views and locationId, encrypts it with the stored key and sends it through UrlTool. When the
 * server answers "true", the task saves the values back to preferences, returns the nickname to
 * the caller and closes the screen.
 */
package com.welnomex.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends Activity implements OnClickListener{
	private LinearLayout lNick,lZone,lLou,lDan,lDoor,lEmail;
	private TextView tNick,tZone,tLou,tDan,tDoor,tEmail,tBack;
	private String sNickName,sZone,sEmail,sName,sKey,sBuild,sUnit,sDoor,s3DES,sUserId;
	/**
	 * These start from preferences and are replaced only by the zone picker's result (request code
	 * 1); they are written back to preferences after a successful edit.
	 */
	private String locationId="",locationName="";
	private Button bOk;
	private SharedPreferences preferences;
	private UrlTool tool=new UrlTool();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_info);
		
		init();
	}
	public void init(){
		// name, key and userId default to null; sKey and sName are later handed to the encryption
		// and request calls as read here.
		preferences=getSharedPreferences("S",MODE_PRIVATE);
		sNickName=preferences.getString("nickname", "无昵称");
		// The zone label and locationName read the same key with different defaults, so an unset
		// key shows a placeholder in the view while locationName stays empty.
		sZone=preferences.getString("locationName", "没有选择小区");
		locationId=preferences.getString("locationId", "");
		locationName=preferences.getString("locationName", "");
		System.out.println("llllll"+sZone);
		sEmail=preferences.getString("email", "");
		sName=preferences.getString("name", null);
		sKey=preferences.getString("key", null);
		sUserId=preferences.getString("userId", null);
		bOk=(Button) findViewById(R.id.button_personinfo_ok);
		tBack=(TextView) findViewById(R.id.personInfo_back);
		tNick=(TextView) findViewById(R.id.textView_personinfo_nickname);
		tZone=(TextView) findViewById(R.id.textView_personinfo_zone);
		tLou=(TextView) findViewById(R.id.textView_personinfo_lou);
		tDan=(TextView) findViewById(R.id.textView_personinfo_danyuan);
		tDoor=(TextView) findViewById(R.id.textView_personinfo_door);
		tEmail=(TextView) findViewById(R.id.textView_personinfo_email);
		lNick=(LinearLayout) findViewById(R.id.linearlayout_personinfo_nickname);
		lZone=(LinearLayout) findViewById(R.id.linearlayout_personinfo_zone);
		lLou=(LinearLayout) findViewById(R.id.linearlayout_personinfo_lou);
		lDan=(LinearLayout) findViewById(R.id.linearlayout_personinfo_danyuan);
		lDoor=(LinearLayout) findViewById(R.id.linearlayout_personinfo_door);
		lEmail=(LinearLayout) findViewById(R.id.linearlayout_personinfo_email);
		
		lNick.setOnClickListener(this);
		lZone.setOnClickListener(this);
		lLou.setOnClickListener(this);
		lDan.setOnClickListener(this);
		lDoor.setOnClickListener(this);
		lEmail.setOnClickListener(this);
		tNick.setText(sNickName);
		tZone.setText(sZone);
		tEmail.setText(sEmail);
		// The hint is visible only while the email text is empty.
		tEmail.setHint("没有绑定邮箱");
		
		tBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonInfoActivity.this.finish();
			}
		});
		bOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All six views must be non-empty, and init never gives tLou, tDan or tDoor any
				// text, so each of them must be filled through its edit screen before a request is
				// sent.
				if(tNick.getText().toString().equals("")||tZone.getText().toString().equals("")
						||tLou.getText().toString().equals("")||tDan.getText().toString().equals("")
						||tDoor.getText().toString().equals("")||tEmail.getText().toString().equals("")){
					Toast.makeText(PersonInfoActivity.this, "信息填写不完整", Toast.LENGTH_SHORT).show();
				}else{
					EditUserTask task=new EditUserTask();
					task.execute(new String[]{"http://service.example/app/interface/user/edit"});					
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Request codes route the returned value in onActivityResult: 0 tNick, 1 tZone, 2 tLou, 3
		// tDan, 4 tDoor, 5 tEmail.
		switch (v.getId()) {
			case R.id.linearlayout_personinfo_nickname:
				intent=new Intent(PersonInfoActivity.this, PersonInfoEditActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.linearlayout_personinfo_zone:
				intent=new Intent(PersonInfoActivity.this, PersonFocusZoneAddActivity.class);
				// The zone picker gets mode "edit" and returns locationId and locationName rather
				// than an "info" extra.
				intent.putExtra("mode", "edit");
				startActivityForResult(intent, 1);
				break;
			case R.id.linearlayout_personinfo_lou:
				intent=new Intent(PersonInfoActivity.this, PersonInfoEditActivity.class);
				startActivityForResult(intent, 2);
				break;
			case R.id.linearlayout_personinfo_danyuan:
				intent=new Intent(PersonInfoActivity.this, PersonInfoEditActivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.linearlayout_personinfo_door:
				intent=new Intent(PersonInfoActivity.this, PersonInfoEditActivity.class);
				startActivityForResult(intent, 4);
				break;
			case R.id.linearlayout_personinfo_email:
				intent=new Intent(PersonInfoActivity.this, PersonInfoEditActivity.class);
				startActivityForResult(intent, 5);
				break;
			default:
				break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent leaves every view unchanged; resultCode is not checked, so any non-null
		// Intent is applied.
		if(data!=null){
			String str=data.getExtras().getString("info");
			switch (requestCode) {
			case 0:
				tNick.setText(str);
				break;
			case 1:
				// Only this case changes the fields that EditUserTask sends and saves; the other
				// cases change view text only.
				locationId=data.getExtras().getString("locationId");
				locationName=data.getExtras().getString("locationName");
				System.out.println(locationId+"||"+locationName);
				tZone.setText(locationName);
				break;
			case 2:
				tLou.setText(str);
				break;
			case 3:
				tDan.setText(str);
				break;
			case 4:
				tDoor.setText(str);
				break;
			case 5:
				tEmail.setText(str);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Reads the activity's views and fields directly when doInBackground runs and applies the
	 * server's answer on the UI thread in onPostExecute.
	 */
	public class EditUserTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result="";
			
			// The body holds userId, the nickname text under "realname", the email text and
			// locationId, for example userId 7 and locationId 12.
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", sUserId);
			map.put("realname", tNick.getText().toString());
			map.put("email", tEmail.getText().toString());
			map.put("locationId", locationId);
			
			JSONObject jsonObject=new JSONObject(map);
			// jsonObject+"" gives the JSON text, which is encrypted with sKey; the request carries
			// that encrypted string together with sName.
			String s3DES=ThreeDesTools.encryptMode(sKey, jsonObject+"");
			try {
				result=tool.getString("http://service.example/app/interface/user/edit", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String sResult;
			String msg;
			if(result!=null && result.trim().length()!=0){
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing "result" or "msg" key throws JSONException and shows the bad-data
					// toast; a result other than "true" or "false" shows nothing.
					sResult = jsonObject.getString("result");
					msg=jsonObject.getString("msg");
					if(sResult.equals("true")){
						// Preferences change only after the server accepts the edit, so a rejected
						// or failed request leaves the stored profile as it was.
						Editor editor=preferences.edit();
						editor.putString("locationId", locationId);
						editor.putString("locationName", locationName);
						editor.putString("nickname", tNick.getText().toString());
						editor.putString("email", tEmail.getText().toString());
						editor.commit();
						Toast.makeText(PersonInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						intent.putExtra("nickname", tNick.getText().toString());
						// The caller receives the new nickname with RESULT_OK just before this
						// screen finishes.
						setResult(RESULT_OK, intent);
						PersonInfoActivity.this.finish();
					}else if(sResult.equals("false")){
						Toast.makeText(PersonInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PersonInfoActivity.this, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(PersonInfoActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
