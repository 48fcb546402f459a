/*
 * Registers a camera account in two stages and reports the outcome through toasts. A click on the
 * register button sends the entered name and password to Business.register, and a code of 0 in its
 * reply starts register(). register() runs on a worker thread: it builds a JSON body from the
 * stored user id and the typed credentials, encrypts it with 3DES under the stored key, and posts
 * it with the stored name through UrlTool. The server reply becomes message 1 or 2 for the
 * activity's handler, which shows toasts on the main thread.
 */
package com.velvara.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import business.Business;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class dahuaRegisterActivity extends Activity{
	
	/**
	 * Preference store "S" supplies userId, name and key, which register() needs when it builds
	 * and signs the request.
	 */
	private SharedPreferences preferences;
	private String sUserId;
	private String sName;
	private String sKey;
	
	private LinearLayout lLogin;
	private EditText eName;
	private EditText ePwd;
	private Button bRegister;
	
	private UrlTool tool = new UrlTool();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dahuaregister);
		
		// The three values are read once here, so preference changes made after onCreate are not
		// picked up by register().
		preferences=getSharedPreferences("S", MODE_PRIVATE);
		sUserId=preferences.getString("userId", "");
		sName=preferences.getString("name", "");
		sKey=preferences.getString("key", "");
		
		lLogin=(LinearLayout) findViewById(R.id.linearLayout_dahuaregister_login);
		
		eName=(EditText) findViewById(R.id.editText_dahuaregister_name);
		ePwd=(EditText) findViewById(R.id.editText_dahuaregister_pwd);
		
		bRegister=(Button) findViewById(R.id.button_dahuaregister_register);
		bRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//注册
				Business.getInstance().register(eName.getText().toString(), ePwd.getText().toString(), new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Only what==0 carries a result, as an Integer code: 0 starts the
						// server-side device registration, 1 shows a user-exists toast, and other
						// codes do nothing.
						if(msg.what==0){
							int code=(Integer) msg.obj;
							switch(code){
							case 0:
								register();
								break;
							case 1:
								Toast.makeText(dahuaRegisterActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
								break;
							default:break;
							}
						}
					}
				});
			}
		});
		
		lLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Network work runs on a new thread, and the EditText contents are read again at the moment it
	 * runs.
	 */
	private void register(){
		new Thread(){
			public void run() {
				super.run();
				Map<String, String> map=new HashMap<String, String>();
				map.put("userId", sUserId);
				map.put("loginId", eName.getText().toString());
				map.put("loginPass", ePwd.getText().toString());
				// The body has the keys userId, loginId and loginPass; HashMap does not fix the
				// order in which they are written.
				JSONObject jsonObject=new JSONObject(map);
				// The string concatenation serializes the JSON through toString before it is
				// encrypted with sKey.
				String s3DES=ThreeDesTools.encryptMode(sKey, ""+jsonObject);
				System.out.println("s3DES"+s3DES);
				// If the request throws, result stays empty, so the parse block below is skipped
				// and only the message 2 from the catch is sent.
				String result="";
				try {
					//此url为服务器url（注册设备）
					result=tool.getString("http://service.example/home/interface/camera/registerCamera", sName, s3DES);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
				// A null or blank response sends no message, so the user sees no toast.
				if(result!=null && result.trim().length()!=0){
					try {
						JSONObject object=new JSONObject(result);
						String sResult=object.getString("result");
						String sMsg=object.getString("msg");
						// A "true" result sends message 1 and closes the screen, and a "false"
						// result sends message 2 with the server's msg. Any other value sends
						// nothing, and a missing result or msg key ends in the JSONException
						// branch.
						if(sResult.equals("true")){
							handler.sendEmptyMessage(1);
							finish();
						}else if(sResult.equals("false")){
							handler.obtainMessage(2, sMsg).sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			};
		}.start();
	}
	/**
	 * The handler is built while the activity is constructed on the main thread, so toasts
	 * requested from the worker thread show through here.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				Toast.makeText(dahuaRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
			}else if(msg.what==2){
				// When obj is a non-empty string such as a server msg, that text is shown; a null,
				// empty or non-string obj falls back to the generic failure text.
				String text=(msg.obj instanceof String && ((String) msg.obj).length()!=0)?(String) msg.obj:"注册失败";
				Toast.makeText(dahuaRegisterActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		};
	};
}
