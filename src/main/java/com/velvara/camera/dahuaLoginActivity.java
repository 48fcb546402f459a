/*
 * Signs in to the camera service through Business.login and remembers the typed credentials when
 * asked. init reads the preferences file S, and when the flag dahuaR is true the saved name and
 * password fill the fields. The login button shows a loading dialog and runs login(), which on a
 * success message updates the preferences and opens the camera list. The register link instead
 * signs in with the class's fixed account fields and, on success, opens the registration screen.
 */
package com.velvara.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.bridator.home.R;
import com.welnomex.tool.MyDialog;

public class dahuaLoginActivity extends Activity implements OnClickListener {
	private CheckBox cRemember;
	private ImageView iBack;
	private EditText eName,ePwd;
	private Button bLogin;
	private TextView bResiter;
	
	private SharedPreferences preferences;
	/**
	 * host is used by both sign-in paths; userName and userPwd are used only by the register path.
	 */
	private String host = "www.lechange.cn";
	private String userName = "YOUR_USER_NAME";
	private String userPwd = "YOUR_PASSWORD";
	private String sName="",sPwd="";
	private MyDialog myDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dahualogin);
		init();
	}

	private void init() {
		myDialog=new MyDialog(this);
		// The same preferences file is read here and written after a successful login.
		preferences=getSharedPreferences("S", Context.MODE_PRIVATE);
		cRemember=(CheckBox)findViewById(R.id.checkBox_dahualogin_rememberPwd);
		iBack=(ImageView)findViewById(R.id.dahualogin_back);
		eName=(EditText)findViewById(R.id.editText_dahualogin_name);
		ePwd = (EditText)findViewById(R.id.editText_dahualogin_pwd);
		bLogin=(Button)findViewById(R.id.button_dahualogin_login);
		bResiter = (TextView)findViewById(R.id.textView_dahualogin_register);
		
		boolean bCheck = preferences.getBoolean("dahuaR",false);
		if (bCheck) {
			sName=preferences.getString("dahuaName", "");
			sPwd=preferences.getString("dahuaPwd", "");
			eName.setText(sName);
			ePwd.setText(sPwd);
			cRemember.setChecked(true);
		} else {
			eName.setText("");
			ePwd.setText("");
			cRemember.setChecked(false);
		}
		
		bLogin.setOnClickListener(this);
		bResiter.setOnClickListener(this);
		iBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_dahualogin_login:
			// Both buttons show the loading dialog, and each callback dismisses it on success and
			// on failure alike.
			myDialog.showLoadingDialog();
			login();						
			break;
		case R.id.textView_dahualogin_register:
			loginDeveloper();
			myDialog.showLoadingDialog();
			break;
		default:
			break;
		}
	}
	
	private void loginDeveloper(){
		Business.getInstance().login(host , userName, userPwd,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (msg.what == 0) {
							myDialog.dismissLoadingDialog();
							Intent intent = new Intent(dahuaLoginActivity.this,dahuaRegisterActivity.class);							
							startActivity(intent);
						} else {
							// A failure here only logs the error code and closes the dialog, with
							// no toast, unlike login().
							String message = "登陆失败"+ msg.arg1;
							Log.d("login", message);
							myDialog.dismissLoadingDialog();
						}
					}
				});
	}
	
	private void login() {
		Business.getInstance().login(host , eName.getText().toString(), ePwd.getText().toString(),
				new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						// Preferences are touched only on success, so a failed attempt keeps the
						// previous remember-me state.
						if (msg.what == 0) {
							myDialog.dismissLoadingDialog();
							SharedPreferences.Editor editor = preferences.edit();
							if (cRemember.isChecked()) {
								editor.putBoolean("dahuaR", true);
								editor.putString("dahuaName", eName.getText().toString());
								editor.putString("dahuaPwd", ePwd.getText().toString());
							} else {
								// Unchecking clears only the flag; the stored name and password
								// stay in the file, but init ignores them while the flag is false.
								editor.putBoolean("dahuaR", false);
							}
							// commit() writes synchronously before the list screen starts.
							editor.commit();
							Intent intent = new Intent(dahuaLoginActivity.this,dahuaCameraListActivity.class);							
							startActivity(intent);	
						} else {
							myDialog.dismissLoadingDialog();
							// The error code from arg1 goes only to the log, and the user sees a
							// generic failure toast.
							String message = "登陆失败。错误码" + msg.arg1;
							Log.d("login", message);
							Toast.makeText(dahuaLoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
