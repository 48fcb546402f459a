/*
 * Lets the user add a goods item to a shop or edit an existing one, chosen by the "mode" intent
 * extra. A camera or gallery pick arrives in onActivityResult, which stores the bitmap and signals
 * handlerPic. handlerPic scales the bitmap, writes it to a PNG on external storage and uploads it
 * on a worker thread. handler then parses the reply and records the server's filePath. Send
 * requires that filePath plus a non-empty title and details; AddOrEditTask then encrypts a JSON
 * map with the stored key and posts it to the URL chosen in onCreate. The fields url, key, rid,
 * filePath and str carry state between these steps.
 */
package com.welnomex.livezone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.AsyncImageLoader.ImageCallback;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoAddActivity extends Activity implements
		View.OnClickListener {
	// 从相册获取图片
	private static final int getAlbum = 0;
	// 从照相机或摄制器获取图片
	private static final int getCamera = 1;
	private String sMode, sTitle, sContent, sImage, sGoodId, sShopId;
	private Bitmap bitmap = null;
	private ImageView iBack, iCamera, iDel, iOk, iPic;
	private TextView tBack, tMode, tSend;
	private EditText eTitle, eDetails;
	private SharedPreferences preferences;
	/**
	 * url, key and rid are set in onCreate by mode: key is the map entry name ("shopId" or
	 * "goodsId") and rid its value, so AddOrEditTask sends whichever id fits the mode.
	 */
	private String sName, sKey, sUserId, url = "", s3DES, key = "", rid = "";
	private UrlTool tool = new UrlTool();
	/**
	 * Stays empty until an upload reply with result "true" sets it, and the send button refuses to
	 * submit while it is empty.
	 */
	private String filePath = "";
	// 拍照
	private String imageFilePath = Environment.getExternalStorageDirectory()
			.getAbsoluteFile() + "/123/" + "aaa" + ".jpg";
	private File file;
	/**
	 * Created only when the camera icon is clicked; onActivityResult calls dismiss on it, so a
	 * result is expected only after this picker dialog was shown.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopinfoadd);
		iBack = (ImageView) findViewById(R.id.shopinfoadd_back);
		// The "S" preferences supply the login name, the encryption key and the user id used by
		// AddOrEditTask.
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		// The launching intent must carry a "mode" extra; a value other than "upload" or "edit"
		// leaves url empty.
		sMode = this.getIntent().getExtras().getString("mode");
		System.out.println(sTitle + "||" + sContent + "||" + bitmap);
		// init must run before the mode branch, because that branch writes into tMode, iDel,
		// eTitle and eDetails.
		init();

		if (sMode.equals("upload")) {
			url = "http://api.example/app/interface/goods/add";
			sShopId = this.getIntent().getExtras().getString("shopId");
			rid = sShopId;
			key = "shopId";
			// A new item has no existing picture, so the delete icon is hidden in upload mode.
			iDel.setVisibility(View.GONE);
			tMode.setText("上传");

		} else if (sMode.equals("edit")) {
			url = "http://api.example/app/interface/goods/edit";
			sGoodId = this.getIntent().getExtras().getString("id");
			rid = sGoodId;
			key = "goodsId";
			tMode.setText("编辑");
			sTitle = this.getIntent().getExtras().getString("title");
			sContent = this.getIntent().getExtras().getString("content");
			// The image extra is read as any object and turned into a string, which the loader
			// uses as the picture address.
			sImage = this.getIntent().getExtras().get("image").toString();
			eTitle.setText(sTitle);
			eDetails.setText(sContent);
			// Loading the existing picture only previews it; filePath is still empty, so an edit
			// must also upload a new picture before send is accepted.
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			// 异步加载图片
			asyncImageLoader.loadDrawable(0, sImage,
					new ImageCallback() {
						@Override
						public void onImageLoad(Integer t, android.graphics.Bitmap bitmap) {
							// 从view里面获取出imageview
							ImageView iv = (ImageView) findViewById(R.id.imageView_shopinfoadd_pic);
							iv.setImageBitmap(bitmap);
						}

						@Override
						public void onError(Integer t) {
							// 从view里面获取出imageview
							ImageView iv = (ImageView) findViewById(R.id.imageView_shopinfoadd_pic);
							iv.setBackgroundResource(R.drawable.rc_item_bg);
						}
					});
		}

		System.out.println(key + "|||" + rid + "|||" + url);
		tSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: the picture first, then title and details, so only one
				// toast shows per tap.
				if (filePath.equals("")) {
					Toast.makeText(ShopInfoAddActivity.this, "请先上传图片", Toast.LENGTH_SHORT).show();
				}else if(eTitle.getText().toString().equals("")||eDetails.getText().toString().equals("")){
					Toast.makeText(ShopInfoAddActivity.this, "标题和描述不能为空哦", Toast.LENGTH_SHORT).show();
				}else {
					AddOrEditTask addOrEditTask = new AddOrEditTask();
					addOrEditTask.execute(url);
				}
				
			}
		});
		iBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Only iCamera and iDel are routed to the activity's onClick; back and send get their own
	 * listeners in onCreate.
	 */
	public void init() {
		iBack = (ImageView) findViewById(R.id.shopinfoadd_back);
		tMode = (TextView) findViewById(R.id.textView_shopinfoadd_mode);
		eTitle = (EditText) findViewById(R.id.editText_shopinfoadd_title);
		eDetails = (EditText) findViewById(R.id.editText_shopinfoadd_details);
		tSend = (TextView) findViewById(R.id.textView_shopinfoadd_send);
		iCamera = (ImageView) findViewById(R.id.imageView_shopinfoadd_camera);
		iDel = (ImageView) findViewById(R.id.imageView_shopinfoadd_del);
		iPic = (ImageView) findViewById(R.id.imageView_shopinfoadd_pic);
		iCamera.setOnClickListener(this);
		iDel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.shopinfoadd_back:
			finish();
			break;

		case R.id.imageView_shopinfoadd_camera:
			// show() comes before setContentView so the custom layout replaces the alert's default
			// content instead of being overwritten when the dialog is first built.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.setContentView(R.layout.dialog_takepic);
			LinearLayout lCamera = (LinearLayout) alertDialog
					.findViewById(R.id.linearlayout_dialog_takepic_camera);
			LinearLayout lAlbum = (LinearLayout) alertDialog
					.findViewById(R.id.linearlayout_dialog_takepic_album);
			LinearLayout lCancel = (LinearLayout) alertDialog
					.findViewById(R.id.linearlayout_dialog_takepic_cancel);
			lCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					getImageFromCamera();
				}
			});
			lAlbum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					getImageFromAlbum();
				}
			});
			lCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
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
		alertDialog.dismiss();
		// A cancelled pick returns here, so no upload is started.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == getCamera) {
			if (data != null) {
				// 得到bitmap，可以解析为文件
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Without an output location, the camera returns only a small thumbnail in the
					// "data" extra, and that thumbnail is what gets uploaded.
					bitmap = (Bitmap) bundle.get("data");
				}
			}
		} else if (requestCode == getAlbum) {

			if (data != null) {
				Uri uri = data.getData();

				ContentResolver cr = this.getContentResolver();
				try {
					InputStream in = cr.openInputStream(uri);
					try {
						// decodeStream yields null for data it cannot decode; handlerPic then
						// skips the upload because bitmap is null.
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						if (in != null) {
							in.close();
						}
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Sent for both request codes. When the camera returns no extras, bitmap keeps its
		// previous value.
		handlerPic.sendEmptyMessage(1);
	}

	/**
	 * Returns null when the content cannot be opened or read.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		try {
			// 读取uri所在的图片
			return MediaStore.Images.Media.getBitmap(
					this.getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 从相册获取
	protected void getImageFromAlbum() {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The request code getAlbum tells onActivityResult to decode the returned content URI.
		startActivityForResult(intent, getAlbum);
	}

	// 从相机获取
	protected void getImageFromCamera() {

		String state = Environment.getExternalStorageState();
		// The camera is offered only with external storage mounted, since the picture is later
		// written there before upload.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, getCamera);
		} else {
			Toast.makeText(this, "无SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the upload response; the worker thread writes it before signalling handler, which
	 * reads it on the main thread.
	 */
	private String str = "";
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					System.out.println("===================");
					System.out.println(str);
					// An empty str, which postFile returns on a non-200 status or an IO error,
					// makes this constructor throw and leads to the failure toast.
					JSONObject jsonObject = new JSONObject(str);
					System.out.println(jsonObject);
					String result = jsonObject.getString("result");
					String sMsg = jsonObject.getString("msg");
					// The preview is set only on success, so the image shown matches the one the
					// server stored.
					if (result.equals("true")) {
						filePath = jsonObject.getString("filePath");
						System.out.println("!!!!!file===" + filePath);
						iPic.setImageBitmap(bitmap);
						Toast.makeText(ShopInfoAddActivity.this, sMsg, Toast.LENGTH_SHORT)
								.show();
					} else if (result.equals("false")) {
						Toast.makeText(ShopInfoAddActivity.this, sMsg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopInfoAddActivity.this, "图片上传失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	};

	/**
	 * Builds a multipart POST with a "file" part and a "purpose" part and returns the body only
	 * for status 200, otherwise "". Each call creates its own client and shuts its connection
	 * manager down in finally.
	 */
	public String postFile(File f, String url, StringBody way) {
		String result = "";
		FileBody fileBody = null;
		// 1.得到客户端
		HttpClient httpClient = new DefaultHttpClient();
		// 2.使用POST方法
		HttpPost httpPost = new HttpPost(url);
		if (f != null) {
			// 3.得到文件内容
			fileBody = new FileBody(f);
		}

		// 4.设置表单内容（包含文件）
		MultipartEntity reqEntity = new MultipartEntity();

		// 使用StringBody添加文本内容
		reqEntity.addPart("file", fileBody);
		reqEntity.addPart("purpose", way);
		httpPost.setEntity(reqEntity);
		System.out.println("执行: " + httpPost.getRequestLine());
		try {
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			System.out.println("statusCode is " + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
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

	/**
	 * Runs on the main thread: scaling and the file write happen here, and only the network call
	 * moves to a new thread.
	 */
	Handler handlerPic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {

				if (bitmap != null) {
					Bitmap bitmapNew = UrlTool.imageZoom(bitmap);

					// The same testfile/test.png is reused, so each pick overwrites the previous
					// upload file.
					File sdCardDir = new File(Environment.getExternalStorageDirectory(), "testfile");
					if (!sdCardDir.exists()) {
						sdCardDir.mkdir();
					}
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(new File(sdCardDir,
								"test" + ".png"));

						// PNG is lossless, so the quality value 100 has no effect on the output.
						bitmapNew.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						System.out.println("11111");
						final File fileNew = new File(
								sdCardDir, "test" + ".png");
						Thread thread = new Thread() {
							@Override
							public void run() {
								super.run();
								// If StringBody creation fails, way stays null and the purpose
								// part is added as null.
								StringBody way = null;
								try {

									way = new StringBody("2");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								System.out.println("fileNew===" + fileNew);
								str = postFile(fileNew,
										"http://api.example/app/interface/file/upload",
										way);
								System.out.println("22222=" + str);
								// Signalled only after str is assigned, so handler reads the
								// finished response.
								handler.sendEmptyMessage(1);

							}
						};
						thread.start();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			}
		}
	};

	/** 改变bitmap的图片大小 */
	private Bitmap getBitmap(String pathString, boolean isLargeFlg) {
		Bitmap bitmap = null;
		// 图片的缩放方法
		// pathString为图片的绝对路径
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(pathString, ops);
		ops.inSampleSize = 1;
		// 缩放到固定大小
		// 获取这个图片的宽和高
		int oHeight = ops.outHeight;
		int oWidth = ops.outWidth;
		int contentWidth = 0;
		int contentHeight = 0;
		if (isLargeFlg) {
			contentWidth = 100;
			contentHeight = 100;
		} else {
			contentWidth = 100;
			contentHeight = 100;
		}
		float value_contentHeight = (float) oHeight / contentHeight;
		float value_contentWidth = (float) oWidth / contentWidth;
		if (value_contentHeight < value_contentWidth) {
			ops.inSampleSize = (int) Math.ceil(value_contentWidth);
		} else {
			ops.inSampleSize = (int) Math.ceil(value_contentHeight);
		}
		ops.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(pathString, ops);
		return bitmap;
	}
	/**
	 * Creates the file, writes the bitmap as JPEG at quality 100, and flushes before closing.
	 */
	public  void saveMyBitmap(Bitmap mBitmap) {
		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ "welnomex" + ".jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("=======1111"+mBitmap);
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the add or edit request off the main thread; it reads the url field rather than the
	 * execute argument.
	 */
	public class AddOrEditTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String string = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", sUserId);
			map.put("detail", eDetails.getText().toString());
			// Adds shopId or goodsId depending on the mode fixed in onCreate.
			map.put(key, rid);
			map.put("name", eTitle.getText().toString());
			map.put("image",filePath);
			System.out.println("======="+map);
			JSONObject jsonObject = new JSONObject(map);
			// The whole JSON text is encrypted with sKey, and tool.getString sends it together
			// with sName.
			s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			try {
				string = tool.getString(url, sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				System.out.println("====___"+jsonObject);
				String sResult = jsonObject.getString("result");
				String sMsg = jsonObject.getString("msg");
				if (sResult.equals("true")) {
					// The result is set before finish so the calling activity receives RESULT_OK.
					ShopInfoAddActivity.this.setResult(Activity.RESULT_OK);
					ShopInfoAddActivity.this.finish();
					Toast.makeText(ShopInfoAddActivity.this, sMsg, Toast.LENGTH_SHORT).show();
				} else if (sResult.equals("false")) {
					Toast.makeText(ShopInfoAddActivity.this, sMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ShopInfoAddActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
