/*
 * Password-recovery screen: the check button sends the typed phone to an SMS endpoint, and on
 * success locks itself behind a 60-second countdown driven by a Timer that posts ticks to handler.
 * The OK button posts phone, code and new password; when the server answers "true", loginDeveloper
 * signs into Business with the fixed account fields, and then findPwdBack calls modifyChildUser to
 * set the new password and closes the screen. sPhone is captured only when the check button is
 * tapped, so the SMS request must come first or the reset sends an empty phone.
 */
package com.example.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.telberen.client.TelberenClient;
import com.bridator.home.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PwdFindBackActivity extends Activity{
	private ImageView iBack;//返回
	private EditText eNewPwd,ePhone, eYan;// 新密码，手机号,验证码
	private TextView tYan;
	private String sYan = "",newPwd="";// 验证码,新密码
	private Button bCheck,bOk;// 获取验证码,找回密码
	private String sPhone = "";// 手机号
	/**
	 * Created by showdialog in RegisterSmsTask.onPreExecute and dismissed on every outcome of that
	 * task's onPostExecute.
	 */
	private Dialog dialog;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Seconds left in the countdown, decremented by handler on each tick.
	 */
	private int time = 0;
	/**
	 * Host and account used only by loginDeveloper.
	 */
	private String host="www.lechange.cn",userName="<DEVELOPER_USERNAME>",userPwd="<DEVELOPER_PASSWORD>";
	private TelberenClient m_client;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findbackpwd);
		iBack = (ImageView) findViewById(R.id.pwdfindback_back);//返回
		eNewPwd = (EditText) findViewById(R.id.editText_pwdfindback_newpwd);//新密码
		ePhone = (EditText) findViewById(R.id.editText_pwdfindback_phone);//电话号
		eYan = (EditText) findViewById(R.id.editText_pwdfindback_yan);//验证码
		bCheck = (Button) findViewById(R.id.button_findbackpwd_check);//获取验证码
		bOk = (Button) findViewById(R.id.button_pwdfindback_ok);
		// A daemon timer; checkWordButtonLock cancels it and startTimer replaces it with a new
		// non-daemon one.
		timer = new Timer(true);
		iBack.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only place sPhone is set; both tasks read it from their background threads.
				sPhone=ePhone.getText().toString();
				RegisterSmsTask registerSmsTask = new RegisterSmsTask();
				String smsUrl = "http://app.example/api/interface/user/register/sms";
				registerSmsTask.execute(new String[] { smsUrl });
				
			}
		});
		
		bOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code and password are read on the UI thread before the task starts, so the
				// request uses the values at tap time.
				sYan = eYan.getText().toString();
				newPwd=eNewPwd.getText().toString();
				PwdReturnTask pwdReturnTask=new PwdReturnTask();
				String url="http://app.example/api/interface/user/password/new/phone";
				pwdReturnTask.execute(new String[]{url});
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		// Stopping the timer and dropping queued ticks keeps handler from touching the button
		// after the activity is gone.
		stopTimer();
		handler.removeMessages(1);
		super.onDestroy();
	}
	/**
	 * 找回密码请求
	 */
	public class PwdReturnTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// An exception leaves the empty string, and a non-200 reply returns null;
			// onPostExecute treats both as "数据请求失败".
			String data = "";
			try {
				data = getStringPwdReturn("http://app.example/api/interface/user/password/new/phone",sPhone,sYan,newPwd);
				System.out.println(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.trim().length() != 0) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing "result" or "msg" key throws JSONException, which is only printed,
					// so no toast appears.
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						// The Business password change starts only after the server accepts the
						// verification code.
						loginDeveloper();
					} else if(sResult.equals("false")) {
						Toast.makeText(PwdFindBackActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(PwdFindBackActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 获取短信验证码
	 */
	public class RegisterSmsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread, so the loading dialog is up before the request begins.
			showdialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String data = "";
			try {
				// "2" is sent as the purpose field of the SMS request.
				data = getStringRegisterSMS("http://app.example/api/interface/user/register/sms", sPhone, "2");
				System.out.println(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.trim().length() != 0) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// Every branch dismisses the dialog; only a "true" result starts the countdown
					// lock.
					if (sResult.equals("true")) {
						dialog.dismiss();
						checkWordButtonLock();
						Toast.makeText(PwdFindBackActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else if(sResult.equals("false")) {
						dialog.dismiss();
						Toast.makeText(PwdFindBackActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(PwdFindBackActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	// 60秒倒计时，点击重新获取验证码
		public void checkWordButtonLock() {
			// The button first reads "(60)"; the first tick fires at once and shows 59, and after
			// 60 ticks time is 0, so the next tick about 60 seconds in re-enables the button.
			time = 60;
			bCheck.setClickable(false);// 将短信验证按钮锁定
			bCheck.setText("(" + time + ")后重新获取");
			// A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded here
			// and rebuilt by startTimer; this also prevents two countdowns running at once.
			stopTimer();
			startTimer();
		}

		// 停止计数器
		private void stopTimer() {
			// Nulling both fields is what lets startTimer create fresh ones.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
		}

		// 开始计数
		private void startTimer() {
			if (timer == null) {
				timer = new Timer();
			}
			if (timerTask == null) {
				timerTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer thread; it only sends a message, so button changes
						// happen on handler's thread, the main thread the activity was built on.
						PwdFindBackActivity.this.handler.sendEmptyMessage(1);
					}
				};
			}
			if (timer != null && timerTask != null)
				timer.schedule(timerTask, 0, 1000);
		}

		// 用于发送信息到改变本界面msg等控件的属性
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 这部分是倒计时执行的
				case 1:
					// At zero the button text and clickability are restored and the timer is
					// released.
					if (time == 0) {
						bCheck.setText("点击获取验证码");
						bCheck.setClickable(true);
						stopTimer();
					} else {
						time--;
						bCheck.setText("(" + time + ")后重新获取");
					}
					break;
				default:
					break;
				}
			}
		};
		//密码找回请求
		public String getStringPwdReturn(String url,String phone,String check,String newpwd) throws Exception {
			String result = null;
			// Body is form-encoded UTF-8 with phoneNumber, verifyCode and pwdNew.
			HttpPost httppost = new HttpPost(url);
			DefaultHttpClient httpclient = new DefaultHttpClient();

			// 设置httppost 的 HttpEntiy实体
			List<NameValuePair> l1 = new ArrayList<NameValuePair>();
			l1.add(new BasicNameValuePair("phoneNumber", phone));
			l1.add(new BasicNameValuePair("verifyCode", check));
			l1.add(new BasicNameValuePair("pwdNew", newpwd));
			httppost.setEntity(new UrlEncodedFormEntity(l1, "UTF-8"));

			try {
				HttpResponse httpResponse = httpclient.execute(httppost);
				System.out.println(httpResponse);
				// Only a 200 reply yields a body; any other status returns null.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
					System.out.println(result);
				}
			} finally {
				// Runs on success and on exception, releasing the client's connections either way.
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}
	//短信请求
	public String getStringRegisterSMS(String url,String phone,String check) throws Exception {
		String result = null;
		HttpPost httppost = new HttpPost(url);
		DefaultHttpClient httpclient = new DefaultHttpClient();

		// 设置httppost 的 HttpEntiy实体
		List<NameValuePair> l1 = new ArrayList<NameValuePair>();
		// The purpose code and the phone number are the only form fields sent.
		l1.add(new BasicNameValuePair("purpose", check));
		l1.add(new BasicNameValuePair("phoneNumber", phone));
		httppost.setEntity(new UrlEncodedFormEntity(l1, "UTF-8"));

		try {
			HttpResponse httpResponse = httpclient.execute(httppost);
			System.out.println(httpResponse);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				System.out.println(result);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	// 过渡动画开始
		public void showdialog() {
			// A new dialog is built on each call, overwriting the field.
			dialog = new Dialog(this, R.style.Transparent);
			dialog.setContentView(R.layout.loading);
			dialog.show();
			Animation loadingAnimation = AnimationUtils.loadAnimation(
					PwdFindBackActivity.this, R.anim.loading);
			// 匀速旋转，也可以使用AccelerateInterpolator 加速旋转
			LinearInterpolator lin = new LinearInterpolator();
			loadingAnimation.setInterpolator(lin);

			TextView tView = (TextView) dialog.findViewById(R.id.textView_loading);
			tView.setText("请稍候...");
			ImageView imageView = (ImageView) dialog
					.findViewById(R.id.imageView_loading);
			// The loading image spins at constant speed because of the linear interpolator.
			imageView.startAnimation(loadingAnimation);

		}
		/**登陆开发者账户，成功后修改密码
		 */
		private void loginDeveloper(){
			// Business reports back through this handler; what 0 carries is treated as success and
			// leads to findPwdBack, and anything else only logs arg1.
			Business.getInstance().login(this.host,this.userName, this.userPwd,new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						findPwdBack();
						break;
					default:
						String m="登陆失败"+msg.arg1;
						Log.d("login",m);
						break;
					}
				};
			});
		}
		/**找回密码
		 */
		private void findPwdBack(){
			// The account name is the phone plus "_homeapp", so phone "123" changes the password
			// of "123_homeapp".
			Business.getInstance().modifyChildUser(sPhone+"_homeapp", newPwd,new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						// finish is called before the toast, which still shows because the
						// activity context stays usable until destruction.
						finish();
						Toast.makeText(PwdFindBackActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						break;
					default:
						String m="登陆失败"+msg.arg1;
						Log.d("login",m);
						break;
					}
				};
			});
		}
	
}
