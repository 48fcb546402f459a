/*
 * Shows the signed-in user's profile tab. onCreateView reads the nickname, followed area, ids and
 * avatar address from the preferences file "S", fills the views and routes each tap either to
 * another screen or to a bottom popup for choosing a new avatar. A chosen picture comes back
 * through onActivityResult, where it is scaled and written to a PNG on external storage. A
 * background thread then posts it with postFile and leaves the response text in str, and handler
 * parses that text on the main thread. Logging out also runs on a worker thread and reports to
 * handlerExit with what 1 for success or 2 for failure.
 */
package com.example.home;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.person.PersonAboutActivity;
import com.welnomex.person.PersonAboutAdviceActivity;
import com.welnomex.person.PersonChangePwdActivity;
import com.welnomex.person.PersonFocusZoneActivity;
import com.welnomex.person.PersonInfoActivity;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.CircularImage;
import com.welnomex.tool.UrlTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for every row of its own layout, so all taps meet in
 * one onClick switch on the view id.
 */
public class FragmentMine extends Fragment implements View.OnClickListener {
	View view;
	private LinearLayout lZone, lInfo, lAbout, lChange, lExit, lHelp;
	private TextView tZone, tName;
	private UrlTool tool = new UrlTool();
	private String nickName;
	private String focusName = "";
	private SharedPreferences preferences;
	private String sUserId = "";
	private String sHeadPic = "";
	/**
	 * Last picture taken from the camera or the album; onActivityResult sets it and handler copies
	 * it into the avatar view only after the server accepts the upload.
	 */
	private Bitmap bitmap = null;// 照片
	private ImageView iHeadPic;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private Handler handlerBitmap = new Handler();
	private CircularImage cover_user_photo;
	private String sClientId = "";
	private AlertDialog alertDialog;
	private AlertDialog alertDialogHead;

	/**
	 * Runs on the thread that built the fragment, normally the main thread, so the worker in
	 * exit() can change the UI through it: what 1 opens the login screen and finishes the host
	 * activity, what 2 shows a failure toast only while still attached.
	 */
	private Handler handlerExit = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Intent intent = new Intent(getActivity(), DengLuActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else if (msg.what == 2 && getActivity() != null) {
				Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Written by the upload thread just before it sends what 1 to handler, which then reads it;
	 * the message order is what makes the new value visible.
	 */
	String str = "";// 上传照片返回响应
	private String filePath = "";

	/**
	 * Expects JSON with "result" and "msg", plus "filePath" when result is "true". A missing key,
	 * or the empty string postFile returns on any non-200 status, makes the JSONObject call throw,
	 * so a server 500 ends in the failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && getActivity() != null) {
				try {
					System.out.println("===================");
					System.out.println(str);
					JSONObject jsonObject = new JSONObject(str);
					System.out.println(jsonObject);
					String result = jsonObject.getString("result");
					String sMsg = jsonObject.getString("msg");
					if (result.equals("true")) {
						filePath = jsonObject.getString("filePath");
						System.out.println("!!!!!file===" + filePath);
						// The avatar changes only here, after a successful reply, so a rejected
						// upload leaves the old picture on screen.
						cover_user_photo.setImageBitmap(bitmap);
						Toast.makeText(getActivity(), sMsg, Toast.LENGTH_SHORT).show();
					} else if (result.equals("false")) {
						Toast.makeText(getActivity(), sMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*--------------------从Sharedpreferences获取文件-----------------*/
		preferences = getActivity().getSharedPreferences("S",
				getTargetRequestCode());
		nickName = preferences.getString("nickname", "");
		focusName = preferences.getString("focusLocationName", "");
		// Unlike the other keys, userId defaults to null rather than an empty string, and that
		// value is later sent with the upload and the logout request.
		sUserId = preferences.getString("userId", null);
		sClientId = preferences.getString("clientId", "");
		sHeadPic = preferences.getString("headPic", "");
		/*--------------------从Sharedpreferences获取文件-----------------*/

		view = inflater.inflate(R.layout.fragment_mine, container, false);

		/*--------------------获取页面元素-----------------*/
		cover_user_photo = (CircularImage) view
				.findViewById(R.id.cover_user_photo);
		lZone = (LinearLayout) view
				.findViewById(R.id.linearlayout_person_focuszone);
		lInfo = (LinearLayout) view.findViewById(R.id.linearlayout_person_info);
		lAbout = (LinearLayout) view
				.findViewById(R.id.linearlayout_person_about);
		lChange = (LinearLayout) view
				.findViewById(R.id.linearlayout_person_changepwd);
		lExit = (LinearLayout) view.findViewById(R.id.linearlayout_person_exit);
		lHelp = (LinearLayout) view.findViewById(R.id.linearlayout_person_help);
		tZone = (TextView) view
				.findViewById(R.id.textView_person_focuszone);
		tName = (TextView) view
				.findViewById(R.id.textView_person_nickname);
		/*--------------------获取页面元素-----------------*/

		/*--------------------显示用户名-----------------*/
		tName.setText(nickName);
		/*--------------------显示用户名-----------------*/

		/*--------------------显示头像-----------------*/
		if (!sHeadPic.equals("")) {
			// Runs only when a head picture address is stored; otherwise the layout's own image
			// stays. A load error switches to the default portrait icon.
			asyncImageLoader.loadDrawable(null, sHeadPic,
					new AsyncImageLoader.ImageCallback() {
						public void onImageLoad(Integer t, Bitmap bitmap) {
							cover_user_photo.setImageBitmap(bitmap);
						}

						@Override
						public void onError(Integer t) {
							cover_user_photo
									.setImageResource(R.drawable.percenter_head_portrait_icon);
						}
					});
		}
		/*--------------------显示头像-----------------*/

		initPopwindow();
		/*--------------------显示关注小区-----------------*/
		if (!focusName.equals("")) {
			tZone.setText(focusName);
		}else {
			tZone.setText("当前无关注小区");
		}
		/*--------------------显示关注小区-----------------*/

		
		/*--------------------监听-----------------*/
		lZone.setOnClickListener(this);
		// All rows pass this fragment as listener, so a new row needs both a setOnClickListener
		// call here and a case in onClick.
		lInfo.setOnClickListener(this);
		lAbout.setOnClickListener(this);
		lChange.setOnClickListener(this);
		lExit.setOnClickListener(this);
		lHelp.setOnClickListener(this);
		cover_user_photo.setOnClickListener(this);
		/*--------------------监听-----------------*/

		return view;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cover_user_photo:
			// The same tap toggles the popup, which is anchored to the activity's root layout and
			// slides in at the bottom.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow
						.showAtLocation(
								(View) getActivity().findViewById(
										R.id.linearlayout_fragment_mine),
								Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.linearlayout_person_focuszone:// 关注小区
			Intent intent0 = new Intent(getActivity(),
					PersonFocusZoneActivity.class);
			// Request code 0 is also used for the help screen below, so both results go through
			// the same requestCode 0 branch in onActivityResult.
			startActivityForResult(intent0, 0);
			break;
		case R.id.linearlayout_person_info:// 个人信息
			Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
			// Request code 1 makes onActivityResult copy the returned "nickname" extra into the
			// name label.
			startActivityForResult(intent, 1);
			break;
		case R.id.linearlayout_person_changepwd:// 修改密码
			Intent intent2 = new Intent(getActivity(),
					PersonChangePwdActivity.class);
			startActivity(intent2);
			break;
		case R.id.linearlayout_person_help:// 帮助与反馈
			Intent intent3 = new Intent(getActivity(),
					PersonAboutAdviceActivity.class);
			startActivityForResult(intent3, 0);
			break;
		case R.id.linearlayout_person_about:// 关于亲居
			Intent intent4 = new Intent(getActivity(), PersonAboutActivity.class);
			startActivity(intent4);
			break;
		case R.id.linearlayout_person_exit:// 退出
			// setContentView comes after show() because the dialog builds its own content when
			// first shown and would replace a layout set earlier; the buttons can only be found
			// once the layout is in place.
			alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.show();
			alertDialog.setContentView(R.layout.dialogexit);
			TextView tOk = (TextView) alertDialog
					.findViewById(R.id.dialogexit_ok);
			TextView tCancel = (TextView) alertDialog
					.findViewById(R.id.dialogexit_cancel);
			tOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("sClientId" + sClientId);
					System.out.println("sUserId" + sUserId);
					alertDialog.dismiss();
					// The dialog is closed first; the outcome arrives later through handlerExit.
					exit();
				}
			});
			tCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			break;
		}
	}

	private PopupWindow popupWindow;

	
	/*-----------------------------------相机---------------------*/
	public void initPopwindow() {
		// Built once per onCreateView. The background drawable together with setOutsideTouchable
		// lets a touch outside the popup dismiss it.
		View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_takepic, null);
		popupWindow = new PopupWindow(views, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_down);
		LinearLayout lCamera = (LinearLayout) views
				.findViewById(R.id.linearlayout_dialog_takepic_camera);
		LinearLayout lAlbum = (LinearLayout) views
				.findViewById(R.id.linearlayout_dialog_takepic_album);
		LinearLayout lCancel = (LinearLayout) views
				.findViewById(R.id.linearlayout_dialog_takepic_cancel);
		// Each option dismisses the popup before starting the next screen, so it is not still open
		// when the user comes back.
		lCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				getImageFromCamera();
			}
		});
		lAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				getImageFromAlbum();
			}
		});
		lCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
	}

	/**
	 * 全局变量
	 */
	private static final int getCamera = 3;
	/**
	 * Request codes 3 and 4 are kept apart from 0 and 1, which the profile screens use, so
	 * onActivityResult can tell the sources apart.
	 */
	private static final int getAlbum = 4;

	/**
	 * 从相册获取图片
	 */
	protected void getImageFromAlbum() {
		// Lets any app that offers images respond; the result is a content Uri that
		// onActivityResult opens through the ContentResolver.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, getAlbum);

	}

	/**
	 * 通过拍照获取图片
	 */
	protected void getImageFromCamera() {

		String state = Environment.getExternalStorageState();
		// The camera is offered only when external storage is mounted, because the upload step
		// later writes its PNG there.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// No output Uri is given, so the camera app returns only a small thumbnail in the
			// "data" extra, which the getCamera branch reads.
			startActivityForResult(cameraIntent, getCamera);
		} else {
			Toast.makeText(getActivity(), "无SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/*-----------------------------------相机处理---------------------*/


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {// 关注小区PersonFocusZoneActivity
			// Requests 0 and 1 act only on RESULT_OK and update only the labels, not the stored
			// preferences.
			if (resultCode == getActivity().RESULT_OK) {
				Bundle bundle = data.getExtras();
				String name = bundle.getString("focusLocationName");
				tZone.setText(name);
			}
		} else if (requestCode == 1) {
			if (resultCode == getActivity().RESULT_OK) {// 个人信息PersonInfoActivity
				Bundle bundle = data.getExtras();
				String name = bundle.getString("nickname");
				tName.setText(name);

			}
		} else if (requestCode == getCamera) {// 相机
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					bitmap = (Bitmap) extras.get("data");
				}
			}
		} else if (requestCode == getAlbum) {// 相册
			if (data != null) {
				Uri uri = data.getData();
				// 得到bitmap图片
				ContentResolver cr = getActivity().getContentResolver();
				try {
					// The stream is closed in the finally block, so it is released even when
					// decoding throws.
					InputStream is = cr.openInputStream(uri);
					try {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The upload needs a photo request, RESULT_OK and a bitmap. A cancelled pick or a stream
		// that does not decode into an image (decodeStream returns null) sends nothing.
		if ((requestCode == getCamera || requestCode == getAlbum)
				&& resultCode == getActivity().RESULT_OK && bitmap != null) {
			Bitmap bitmapNew = UrlTool.imageZoom(bitmap);
			// Every upload overwrites the same testfile/test.png on external storage, and the
			// directory is created on first use.
			File file = new File(Environment.getExternalStorageDirectory(), "testfile");
			if (!file.exists()) {
				file.mkdir();
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(new File(file, "test.png"));
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmapNew.compress(Bitmap.CompressFormat.PNG, 100, fos); // 把位图输出到指定的文件中
				fos.close();
				System.out.println("11111");

				final File fileNew = new File(file, "test.png");

				// The network call runs off the main thread; postFile blocks until the server
				// answers or fails.
				new Thread() {
					public void run() {
						super.run();
						StringBody way = null;
						StringBody userId = null;
						try {
							// "1" goes out as the multipart "purpose" part and the user id as
							// "refId", matching the part names in postFile.
							way = new StringBody("1");
							userId = new StringBody(sUserId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						System.out.println("fileNew===" + fileNew);
						str = postFile(fileNew,
								"http://server.example/app/interface/file/upload", way, userId);
						System.out.println("22222=" + str);
						handler.sendEmptyMessage(1);
					};
				}.start();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends one multipart POST with the parts file, purpose and refId on a new client each call,
	 * and returns the body only for status 200. Any other status or an I/O error returns "", and
	 * the finally block shuts the connection manager down on every path.
	 */
	public String postFile(File file, String urlPost, StringBody way,
			StringBody uId) {
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlPost);

		FileBody fileBody = null;
		if (file != null) {
			fileBody = new FileBody(file);
		}
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart("file", fileBody);
		reqEntity.addPart("purpose", way);
		reqEntity.addPart("refId", uId);

		httpPost.setEntity(reqEntity);
		System.out.println("执行: " + httpPost.getRequestLine());
		try {
			final HttpResponse response = httpClient.execute(httpPost);
			System.out.println("statusCode is "
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				System.out.println(result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// handlerBitmap has no handleMessage override, so this message reaches only Handler's
		// default handling.
		handlerBitmap.sendEmptyMessage(1);
	}

	/*-----------------------------------退出---------------------*/
	private void exit() {
		// Posts userId and clientId as a UTF-8 form. A non-200 status leaves result empty, so the
		// JSON parse throws and what 2 follows. A "result" of "true" sends what 1, and any other
		// value sends no message at all, so the dialog closes with nothing shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					String result = "";
					HttpPost httpPost = new HttpPost(
							"http://server.example/app/interface/exit");
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("userId", sUserId));
					list.add(new BasicNameValuePair("clientId", sClientId));
					httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
					HttpResponse response = client.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(response.getEntity());
					}
					System.out.println(result);
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					if (sResult.equals("true")) {
						handlerExit.sendEmptyMessage(1);
					} else if (sResult.equals("false")) {

					}
				} catch (IOException e) {
					e.printStackTrace();
					handlerExit.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
					handlerExit.sendEmptyMessage(2);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/*-----------------------------------退出---------------------*/
}
