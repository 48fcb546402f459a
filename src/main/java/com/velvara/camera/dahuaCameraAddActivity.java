/*
 * Lets the user add a camera by its serial number, typed in or filled from a scanned QR code, and
 * then choose whether to turn on cloud recording storage for it. A click on the scanner icon
 * starts CaptureActivity for request code 0, and onActivityResult reads the returned text as JSON
 * and copies its SN field into the ID field. The add action sends that ID to Business.addDevice. A
 * success result (what 0) opens a yes/no dialog. Cancelling, or a successful storage request, ends
 * the screen with RESULT_OK so the caller can reload its list.
 */
package com.velvara.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.bridator.home.R;
import com.welnomex.home.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class dahuaCameraAddActivity extends Activity implements OnClickListener{
	/**
	 * Holds the serial number, which is read both when adding the device and again when enabling
	 * storage, so the text must stay unchanged between the two calls.
	 */
	private EditText eID;
	private ImageView bScanner;
	private TextView tAdd;
	private ImageView iBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dahuacameraadd);
		
		iBack=(ImageView)findViewById(R.id.dahuacameraadd_back);
		tAdd=(TextView)findViewById(R.id.textview_dahuacameraadd_add);
		eID=(EditText)findViewById(R.id.editText_dahuacameraadd_ID);
		bScanner=(ImageView)findViewById(R.id.button_dahuacameraadd_scanner);
		
		iBack.setOnClickListener(this);
		tAdd.setOnClickListener(this);
		bScanner.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dahuacameraadd_back:
			finish();
			break;
		case R.id.button_dahuacameraadd_scanner:
			Intent intent=new Intent(this,CaptureActivity.class);
			// The extra tells the scanner which caller it serves; its result comes back to
			// onActivityResult under request code 0.
			intent.putExtra("dahua", "dahua");			
			startActivityForResult(intent, 0);
			break;
		case R.id.textview_dahuacameraadd_add:
			// The first argument is passed empty and the second is the typed or scanned ID. The
			// Handler is created on the UI thread, so its callback can safely show toasts and
			// dialogs.
			Business.getInstance().addDevice("",eID.getText().toString(), 
					new Handler(){
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							if (msg.what==0) {
								Toast.makeText(dahuaCameraAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
								// show() comes before setContentView because AlertDialog builds
								// its default content when first shown; setting the custom layout
								// afterwards replaces it, and the buttons can only be found after
								// that.
								final AlertDialog alertDialog= new AlertDialog.Builder(dahuaCameraAddActivity.this).show();
								alertDialog.setContentView(R.layout.dialog_update);
					    		    Button bComfirm = (Button)alertDialog.findViewById(R.id.button_homeset_update_comfirm);
					    		    Button bCancel = (Button)alertDialog.findViewById(R.id.button_homeset_update_cancel);
					    		    TextView tContent = (TextView)alertDialog.findViewById(R.id.textView_homeset_update);
					    		    tContent.setText("是否开启云端存储录像功能?");
					    		    tContent.setGravity(Gravity.CENTER);
					    		    // Declining storage still counts as a successful add, so
					    		    // RESULT_OK is set before finishing.
					    		    bCancel.setOnClickListener(new OnClickListener() {				    		    	
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
											setResult(RESULT_OK);
							    		    finish();
										}
									});
					    		    bComfirm.setOnClickListener(new OnClickListener() {							 
										@Override
										public void onClick(View v) {
											Business.getInstance().setStorageStrategy(eID.getText().toString(), 
													new Handler(){
												public void handleMessage(android.os.Message msg) {
													super.handleMessage(msg);
													if (msg.what==0) {
														Toast.makeText(dahuaCameraAddActivity.this, "开启云存储", Toast.LENGTH_SHORT).show();
														alertDialog.dismiss();
														setResult(RESULT_OK);
										    		    finish();
													}else{
														// On failure the dialog stays open, so the user can
														// press confirm again or cancel.
														Toast.makeText(dahuaCameraAddActivity.this, "开启失败", Toast.LENGTH_SHORT).show(); 
													}
												};
											});
										}
									});
								}else{
									Toast.makeText(dahuaCameraAddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
								}
						}
					});
			break;
		default:
			break;
		}
	}
	
	@Override        
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 		
	       super.onActivityResult(requestCode, resultCode, data);
	       // Only a scanner result returned with RESULT_OK is handled; other request codes and
	       // cancellations leave the ID field unchanged.
	       if (requestCode==0&&resultCode==RESULT_OK) {
	    	   	Bundle extras=data.getExtras();   		
	    		
				String code = extras.getString("code");
				System.out.println(code);
				
				try {
					// The scanned text must be a JSON object with an SN field. Invalid JSON and a
					// missing SN key both raise JSONException, which shows the invalid-QR-code
					// toast and leaves the field as it was.
					JSONObject 	mJSONArrayResult = new JSONObject( code );
					String sn=mJSONArrayResult.getString("SN");
					eID.setText(sn);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(dahuaCameraAddActivity.this, "二维码无效", Toast.LENGTH_SHORT).show();
				}
	       }
      }
	
}
