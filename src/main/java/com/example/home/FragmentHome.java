/*
 * Builds the home screen fragment that lets the user pick a device category, open device screens
 * and switch scene profiles. onCreateView reads the saved login fields from two SharedPreferences
 * stores, looks up the views, and fills three concentric CircleLayouts: device icons, indicator
 * dots and category labels. Tapping a category label empties all three rings and rebuilds them for
 * that category, with its label highlighted and its dot lit. Tapping a device icon opens the
 * matching activity or starts the camera login. The mode popup loads the profile list over HTTP
 * with 3DES-encrypted JSON into listmode and shows it in a GridView; a grid tap sends which
 * profile to open and which to close, then reloads the list.
 */
package com.example.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.velvara.camera.dahuaCameraListActivity;
import com.duguang.baseanimation.ui.customview.circlemenu.CircleImageView;
import com.duguang.baseanimation.ui.customview.circlemenu.CircleLayout;
import com.bridator.home.R;
import com.welnomex.home.AirActivity;
import com.welnomex.home.BodyResponseActivity;
import com.welnomex.home.GasCheckActivity;
import com.welnomex.home.GasWarmActivity;
import com.welnomex.home.HealthAddActivity;
import com.welnomex.home.HealthBlueToothPressActivity;
import com.welnomex.home.HealthFatActivity;
import com.welnomex.home.HealthSugarActivity;
import com.welnomex.home.HomeSetActivity;
import com.welnomex.home.LightActivity;
import com.welnomex.home.RedAirActivity;
import com.welnomex.home.RedAudioActivity;
import com.welnomex.home.RedBoxActivity;
import com.welnomex.home.RedShadowActivity;
import com.welnomex.home.RedTvActivity;
import com.welnomex.home.RedWebTvActivity;
import com.welnomex.home.RedWindActivity;
import com.welnomex.home.SocketActivity;
import com.welnomex.home.SoundWarnActivity;
import com.welnomex.home.WaterWarmActivity;
import com.welnomex.home.WindowActivity;
import com.welnomex.home.WindowOpenerActivity;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the settings and add-member icons and as the item listener for
 * the profile grid in the popup.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	View vHome;
	View vPageOne;
	private ImageView iMode;
	private TextView tModeName;
	ImageView iSet;
	ImageView iAddMenber;
	CircleLayout circleLayout,circleLayoutPoint,circleLayoutType;
	/**
	 * Filled in onCreateView from SharedPreferences, with "" when a key is absent. sName is sent
	 * as the request code and also forms the camera account. sKey is the 3DES key for encrypting
	 * requests and decrypting the profile list.
	 */
	private String sName, sPwd, sUserId, sKey, s3DES;  // 用户名
	/**
	 * Name of the preferences store that holds the password; every other login field comes from
	 * the store named "S".
	 */
	public static final String LOGINDATA = "LD";  // 登陆时的数据
	private SharedPreferences preferences;
	private SharedPreferences preferences2;

	private PopupWindow popupWindow;
	private CheckBox cWindow, cSound, cDoor, cPress, cFat, cAir, cBody, cSocket, cSwitch,
					cRemote, cAudio, cCamera, cSmoke,cSugar;
	
	private MyAdapter adapter;
	private GridView gridView;
	/**
	 * Set by onItemClick's scan of listmode: true once a profile with status "1" is found.
	 */
	private boolean bState = false;
	private LinearLayout lMode;
	private int popX = 0;
	private int popY = 0;
	private UrlTool tool = new UrlTool();
	private Dialog dialog;
	String sHostId ="";
	/**
	 * Server passed to the camera login in login().
	 */
	private String host = "www.lechange.cn";  // 域名或IP地址
	/**
	 * Preferences are read first because the network tasks and the camera login use these fields.
	 * init must run before listener and before the rings are drawn, since both use the views it
	 * looks up. showPopWindow creates popupWindow before the mode icon can be tapped.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		preferences = getActivity().getSharedPreferences("S", Context.MODE_PRIVATE);
		preferences2 = getActivity().getSharedPreferences(LOGINDATA, Context.MODE_PRIVATE);
		sName = preferences.getString("name", "");
		sPwd = preferences2.getString("pwd", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		sHostId = preferences.getString("hostId", "");
		vHome = inflater.inflate(R.layout.fragment_home, container, false);
		init();
		listener();
		showPopWindow();
		myFirstThread firstT = new myFirstThread();
		// Calling run directly runs the ring building on the current thread, so the rings are
		// filled before vHome is returned.
		firstT.run();
		return vHome;
	}
	
	/**
	 * Draws the starting state: the "light" device icons, the first label in the checked colour
	 * and the first dot turned on. These are the same arguments the label handler passes for
	 * "light".
	 */
	public class myFirstThread extends Thread
	{
		public void run()
		{
			super.run();
			recyleView("light");
    		// set default text color
    		recyleType(R.color.checktext, R.color.defaulttext, 
    				R.color.defaulttext, R.color.defaulttext, R.color.defaulttext);
    		recylePoint(R.drawable.home_yuandian_on, R.drawable.home_yuandian_off,R.drawable.home_yuandian_off,
					R.drawable.home_yuandian_off,R.drawable.home_yuandian_off);
		}
	}
	
	/**
	 * Adds eight CircleImageViews to circleLayout, one per slot, and sets each one's icon and name
	 * from the category. For example, "light" gives slot 6 "socket" and slot 7 "switch". Slots 0,
	 * 2, 3, 4 and 5 get background 0 and an empty name. Slot 1 falls to the default branch and is
	 * hidden. Any type not listed leaves every slot blank.
	 */
	public void recyleView(final String type)
	{
		for (int i = 0; i < 8; i++)
        {
        	Button b = getButton(getActivity());
        	CircleImageView imageview = new CircleImageView(getActivity());
        	switch (i)
        	{
        	case 0:
        		if (type.equals("red"))
        		{
        			setCircleImageView(imageview, R.drawable.click_shadow, "shadow");
        		}
				else if (type.equals("safe"))
				{
					setCircleImageView(imageview, R.drawable.click_camera, "camera");
				}
				else
				{
					// Background resource 0 leaves the slot without an image. The empty name
					// matches no branch in the click handler, so tapping it does nothing.
					setCircleImageView(imageview, 0, "");
				}
				break;
			case 2:
				if (type.equals("safe"))
        		{
        			setCircleImageView(imageview, R.drawable.click_waterwarm, "waterwarn");
        		}
				else if (type.equals("red"))
				{
					setCircleImageView(imageview, R.drawable.click_networktv, "web");
				}
				else
				{
					setCircleImageView(imageview, 0, "");
				}
				break;
			case 3:
				if (type.equals("red"))
        		{
        			setCircleImageView(imageview, R.drawable.click_audio, "audio");
        		}
				else if (type.equals("safe"))
				{
					setCircleImageView(imageview, R.drawable.click_gascheck, "gascheck");
				}
				else
				{
					setCircleImageView(imageview, 0, "");
				}
				break;
			case 4:
				if (type.equals("red"))
        		{
        			setCircleImageView(imageview, R.drawable.click_tv, "tv");
        		}
				else if (type.equals("window"))
				{
					setCircleImageView(imageview, R.drawable.click_windowopener, "openwindow");
				}
				else if (type.equals("safe"))
        		{
        			setCircleImageView(imageview, R.drawable.click_gaswarm, "gaswarn");
        		}
				else if (type.equals("health"))
				{
					setCircleImageView(imageview, R.drawable.click_airquailty, "airquailty");
				}
				else
				{
					setCircleImageView(imageview, 0, "");
				}
				break;
			case 5:
				if (type.equals("red"))
        		{
        			setCircleImageView(imageview, R.drawable.click_air, "air");
        		}
				else if (type.equals("window"))
				{
					setCircleImageView(imageview, R.drawable.content_door_contact_off, "doorwarn");
				}
				else if (type.equals("safe"))
				{
					setCircleImageView(imageview, R.drawable.click_soundwarn, "soundwarn");
				}
				else if (type.equals("health"))
				{
					setCircleImageView(imageview, R.drawable.click_sugar, "sugar");
				}
				else
				{
					setCircleImageView(imageview, 0, "");
				}
				break;
			case 6:
				if (type.equals("light"))
        		{
        			setCircleImageView(imageview, R.drawable.click_socket, "socket");
        		}
				else if (type.equals("red"))
				{
					setCircleImageView(imageview, R.drawable.click_wind, "wind");
				}
				else if (type.equals("window"))
        		{
        			setCircleImageView(imageview, R.drawable.click_window, "window");
        		}
				else if (type.equals("safe"))
				{
					setCircleImageView(imageview, R.drawable.content_smoke_off, "smokewarn");
				}
				else if (type.equals("health"))
				{
					setCircleImageView(imageview, R.drawable.click_press, "press");
				}
				else
				{
					setCircleImageView(imageview, 0, "");
				}
				break;
			case 7:
				if (type.equals("light"))
        		{
        			setCircleImageView(imageview, R.drawable.click_light, "switch");
        		}
				else if (type.equals("red"))
				{
					setCircleImageView(imageview, R.drawable.click_box, "box");
				}
				else if (type.equals("window"))
				{
					setCircleImageView(imageview, R.drawable.content_door_lock_off, "lock");
				}
				else if (type.equals("safe"))
        		{
        			setCircleImageView(imageview, R.drawable.click_bodywarn, "bodywarn");
        		}
				else if (type.equals("health"))
				{
					setCircleImageView(imageview, R.drawable.click_scale, "scale");
				}
				else
				{
					setCircleImageView(imageview, 0, "");
				}
				break;
            // Only i == 1 reaches here, because every other index from 0 to 7 has its own case.
            default:
            	imageview.setName("");
            	imageview.setVisibility(View.INVISIBLE);
                break;
            }
        	circleLayout.addView(imageview);
        	// Dispatches on both slot position and slot name, because one slot means different
        	// devices in different categories. For example, position 4 is "tv" under "red" but
        	// "gaswarn" under "safe". The name is the string stored by setCircleImageView.
        	circleLayout.setOnItemClickListener(new CircleLayout.OnItemClickListener()
        	{
				
				@Override
				public void onItemClick(View view, int position, long id, final String name)
				{
					switch (position)
					{
					case 2:
						if (name.equals("waterwarn"))
						{
							Intent intent = new Intent(getActivity(), WaterWarmActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("web"))
						{
							Intent intent = new Intent(getActivity(), RedWebTvActivity.class);
	        				startActivity(intent);
						}
						// Slots 2 and 3, and positions with no case, make the tapped view
						// non-clickable after dispatch. Slots 0, 4, 5, 6 and 7 leave it clickable.
						view.setClickable(false);
						break;
					case 0:
						if (name.equals("shadow"))
						{
							Intent intent = new Intent(getActivity(), RedShadowActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("camera"))
						{
							// The camera slot opens no activity directly. login() opens the camera
							// list only after the sign-in reports success.
							login();
						}
						break;
					case 4:
						if (name.equals("tv"))
						{
							Intent intent = new Intent(getActivity(), RedTvActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("openwindow"))
						{
							Intent intent = new Intent(getActivity(), WindowOpenerActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("gaswarn"))
						{
							Intent intent = new Intent(getActivity(), GasWarmActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("airquailty"))
						{
							Intent intent = new Intent(getActivity(), AirActivity.class);
	        				startActivity(intent);
						}
						break;
					case 5:
						if (name.equals("air"))
						{
							Intent intent = new Intent(getActivity(), RedAirActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("doorwarn"))
						{
							// "doorwarn", "smokewarn" and "lock" show this short toast instead of
							// opening a screen.
							Toast.makeText(getActivity(), "即将推出,敬请期待", Toast.LENGTH_SHORT).show();
						}
						else if (name.equals("soundwarn"))
						{
							Intent intent = new Intent(getActivity(), SoundWarnActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("sugar"))
						{
							Intent intent = new Intent(getActivity(), HealthSugarActivity.class);
	        				startActivity(intent);
						}
						break;
					case 3:
						if (name.equals("audio"))
						{
							Intent intent = new Intent(getActivity(), RedAudioActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("gascheck"))
						{
							Intent intent = new Intent(getActivity(), GasCheckActivity.class);
	        				startActivity(intent);
						}
						view.setClickable(false);
						break;
					case 6:
						if (name.equals("socket"))
						{
							Intent intent = new Intent(getActivity(), SocketActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("wind"))
						{
							Intent intent = new Intent(getActivity(), RedWindActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("window"))
						{
							Intent intent = new Intent(getActivity(), WindowActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("smokewarn"))
						{
							Toast.makeText(getActivity(), "即将推出,敬请期待", Toast.LENGTH_SHORT).show();
						}
						else if (name.equals("press"))
						{
							Intent intent = new Intent(getActivity(), HealthBlueToothPressActivity.class);
	        				startActivity(intent);
						}
						break;
					case 7:
						if (name.equals("switch"))
						{
							Intent intent = new Intent(getActivity(), LightActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("box"))
						{
							Intent intent = new Intent(getActivity(), RedBoxActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("lock"))
						{
							Toast.makeText(getActivity(), "即将推出,敬请期待", Toast.LENGTH_SHORT).show();
						}
						else if (name.equals("bodywarn"))
						{
							Intent intent = new Intent(getActivity(), BodyResponseActivity.class);
	        				startActivity(intent);
						}
						else if (name.equals("scale"))
						{
							Intent intent = new Intent(getActivity(), HealthFatActivity.class);
	        				startActivity(intent);
						}
						break;
					default:
						view.setClickable(false);
						break;
					}
				}
			});
        }
	}
	
	/**
	 * The name set here is the key the ring's item listener compares against, so icon and name
	 * must be set together.
	 */
	public void setCircleImageView(final CircleImageView cImageView, final int iImage, final String text)
	{
		cImageView.setBackgroundResource(iImage);
    	cImageView.setName(text);
	}
	
	/**
	 * Fills circleLayoutType with ten slots. Only slots 5 to 9 hold visible labels: slot 9 light,
	 * 8 red, 7 window, 6 safe, 5 health. Each parameter's number is the slot it colours, so
	 * passing R.color.checktext as the first argument highlights slot 9.
	 */
	public void recyleType(int color9, int color8, int color7, int color6, int color5)
	{
		for (int i = 0; i < 10; i++)
        {
        	TextView t = new TextView(getActivity());
        	CircleImageView cImageView = new CircleImageView(getActivity());
        	switch (i)
        	{
			case 9:
				t.setTextColor(getResources().getColor(color9));
				setTextView(t, cImageView, "照明", "light", Gravity.CENTER);
				break;
			case 8:
				t.setTextColor(getResources().getColor(color8));
				setTextView(t, cImageView, "红外", "red", Gravity.CENTER);
				break;
			case 7:
				t.setTextColor(getResources().getColor(color7));
				setTextView(t, cImageView, "门窗", "window", Gravity.CENTER);
				break;
			case 6:
				t.setTextColor(getResources().getColor(color6));
				setTextView(t, cImageView, "安全", "safe", Gravity.CENTER);
				break;
			case 5:
				t.setTextColor(getResources().getColor(color5));
				setTextView(t, cImageView, "健康", "health", Gravity.CENTER);
				break;
			default:
				t.setVisibility(View.INVISIBLE);
				break;
			}
			// Every label, even a hidden one, is wrapped in its own CircleImageView, so the ring
			// always gets ten evenly spaced children.
			cImageView.addView(t);
			circleLayoutType.addView(cImageView);
        }
	}
	
	/**
	 * Fills circleLayoutPoint with twelve slots and shows dots only in slots 7 to 11. The first
	 * argument goes to slot 11 and the last to slot 7, each parameter's number being two above its
	 * slot. The label handler passes home_yuandian_on in the same argument position as the
	 * highlighted label, e.g. fourth for "safe", which lights slot 8.
	 */
	public void recylePoint(int color13,int color12,int color11,int color10,int color9)
	{
        for (int i = 0; i < 12; i++)
        {
        	ImageView pic = new ImageView(getActivity());
        	CircleImageView cImageView = new CircleImageView(getActivity());
        	switch (i)
        	{
			case 11:
				pic.setImageResource(color13);
				break;
			case 10:
				pic.setImageResource(color12);
				break;
			case 9:
				pic.setImageResource(color11);
				break;
			case 8:
				pic.setImageResource(color10);
				break;
			case 7:
				pic.setImageResource(color9);
				break;
			default:
				pic.setVisibility(View.INVISIBLE);
			}
			cImageView.setGravity(Gravity.CENTER);
        	cImageView.addView(pic);
        	circleLayoutPoint.addView(cImageView);
        }
	}
	
	/**
	 * Gives the label wrapper the visible text as its name, while type, the internal key, is kept
	 * only by the click handler. Tapping the label rebuilds all three rings for that category.
	 */
	public void setTextView(TextView t, final CircleImageView cImageView,
			final String text,  final String type, int gravity)
	{
		cImageView.setGravity(gravity);
    	cImageView.setName(text);
		t.setText(text);
		t.setTextSize(17);
		t.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// All three rings are filled together, so a non-empty icon ring means the others
				// need emptying too. Without this, every rebuild would append more children to
				// each ring.
				int child = circleLayout.getChildCount();
				if (child > 0)
				{
					circleLayout.removeAllViews();
					circleLayoutPoint.removeAllViews();
					circleLayoutType.removeAllViews();
				}
				
        		// Icons are rebuilt first, then dots and labels. The dots and labels are chosen by
        		// the same type string so that their highlight matches the icons shown.
        		recyleView(type);
        		
        		// set point and color
        		if (type.equals("light"))
        		{
        			recylePoint(R.drawable.home_yuandian_on, R.drawable.home_yuandian_off,R.drawable.home_yuandian_off,
    						R.drawable.home_yuandian_off,R.drawable.home_yuandian_off);
        			
        			recyleType(R.color.checktext, R.color.defaulttext, 
            				R.color.defaulttext, R.color.defaulttext, R.color.defaulttext);
        			
        		}
        		else if (type.equals("red"))
        		{
        			recylePoint(R.drawable.home_yuandian_off, R.drawable.home_yuandian_on,R.drawable.home_yuandian_off,
    						R.drawable.home_yuandian_off,R.drawable.home_yuandian_off);
        			recyleType(R.color.defaulttext, R.color.checktext, 
    						R.color.defaulttext, R.color.defaulttext, R.color.defaulttext);
        		}
        		else if (type.equals("window"))
        		{
        			recylePoint(R.drawable.home_yuandian_off, R.drawable.home_yuandian_off,R.drawable.home_yuandian_on,
    						R.drawable.home_yuandian_off,R.drawable.home_yuandian_off);
        			recyleType(R.color.defaulttext, R.color.defaulttext, 
    						R.color.checktext, R.color.defaulttext, R.color.defaulttext);
        		}
        		else if (type.equals("safe"))
        		{
        			recylePoint(R.drawable.home_yuandian_off, R.drawable.home_yuandian_off,R.drawable.home_yuandian_off,
    						R.drawable.home_yuandian_on,R.drawable.home_yuandian_off);
        			recyleType(R.color.defaulttext, R.color.defaulttext, 
    						R.color.defaulttext, R.color.checktext, R.color.defaulttext);
        		}
        		else if (type.equals("health"))
        		{
        			recylePoint(R.drawable.home_yuandian_off, R.drawable.home_yuandian_off,R.drawable.home_yuandian_off,
    						R.drawable.home_yuandian_off,R.drawable.home_yuandian_on);
        			recyleType(R.color.defaulttext, R.color.defaulttext, 
    						R.color.defaulttext, R.color.defaulttext, R.color.checktext);
        		}
			}
		});
	}	
	
	public void setButton(Button b, final int iImage,
			final String text,  final String type, final Class<?> activity)
	{
		b.setBackgroundResource(iImage);
		b.setText(text);
	}
	
	/**
	 * Makes a button with its text at bottom centre and 20 px of bottom padding.
	 */
	public Button getButton(Context context)
	{
		Button b = new Button(context);
		b.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		b.setPadding(0, 0, 0, 20);
		b.setTextSize(15);
		return b;
	}

	/**
	 * Paints the first label in the checked colour and the other four in the default colour.
	 */
	public void setTextColor(TextView tCheck, TextView tOther1, TextView tOther2,
			TextView tOther3, TextView tOther4)
	{
		tCheck.setTextColor(getResources().getColor(R.color.checktext));
		tOther1.setTextColor(getResources().getColor(R.color.defaulttext));
		tOther2.setTextColor(getResources().getColor(R.color.defaulttext));
		tOther3.setTextColor(getResources().getColor(R.color.defaulttext));
		tOther4.setTextColor(getResources().getColor(R.color.defaulttext));
	}

	/**
	 * Builds the mode popup once; its grid and layout are kept in fields for initGridView to fill
	 * later. A background drawable together with focusable and outside-touchable lets a touch
	 * outside the popup dismiss it. The close text dismisses it explicitly.
	 */
	public void showPopWindow()
	{
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_home_mode, null);
		TextView tv = (TextView) v.findViewById(R.id.textView_modepopwindow_close);
		gridView = (GridView) v.findViewById(R.id.gridView_home_popwindow_mode);
		lMode = (LinearLayout) v.findViewById(R.id.linearlayout_home_popwindow_mode);
		tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});
		// WRAP_CONTENT sizing lets the popup take the width initGridView later gives the grid.
		popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.mypoowindow_anim_style);
	}

	/**
	 * Looks up the views from vHome, so it needs vHome already inflated. The mode icon toggles the
	 * popup.
	 */
	public void init()
	{
		iMode = (ImageView) vHome.findViewById(R.id.imageView_home_mode);
		tModeName = (TextView) vHome.findViewById(R.id.textView_home_modename);
		circleLayout = (CircleLayout) vHome.findViewById(R.id.circle_layout_large);
		circleLayoutPoint= (CircleLayout) vHome.findViewById(R.id.main_circle_layout_point);
		circleLayoutType= (CircleLayout) vHome.findViewById(R.id.main_circle_layout_type);
		iSet = (ImageView) vHome.findViewById(R.id.button_homePageSet);
		iAddMenber = (ImageView) vHome.findViewById(R.id.imageView_home_addmenber);
		System.out.println("measure" + iMode.getMeasuredHeight());
		iMode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				else
				{
					// ModeListTask appends to listmode, so the list is emptied first or each
					// opening would repeat every profile. The popup is shown at once; the grid
					// fills when the task finishes.
					listmode.clear();
					ModeListTask modelistTask = new ModeListTask();
	        		modelistTask.execute(new String[]{"http://service.example/home/interface/profiles/list"});
					popupWindow.showAsDropDown(getActivity().findViewById(R.id.textView_home_mode_popwindow_show_down), 0, 0);
				}
			}
		});
	}
	
	/**
	 * Sizes the grid as a single row with one 60 dp column per profile. For example, six profiles
	 * at density 2.0 give columns 120 px wide and a grid 720 px wide. NO_STRETCH keeps the columns
	 * at exactly that width.
	 */
	public void initGridView()
	{
		int column = listmode.size();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		float density = dm.density;
		int gridviewWidth = (int) (column * 60 * density);
		int itemWidth = (int) (60 * density);
		LayoutParams params = new LayoutParams(gridviewWidth, LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(0);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(column); // 设置列数量=列表集合数
		gridView.setOnItemClickListener(this);  // 网格中item的点击事件
		// The adapter holds listmode itself rather than a copy, so clearing the list also empties
		// what the adapter reports.
		adapter = new MyAdapter(getActivity(), listmode);
		gridView.setAdapter(adapter); // 设置适配器
	}
	
	public void listener()
	{
		iAddMenber.setOnClickListener(this);
		iSet.setOnClickListener(this);
	}
	
	/**
	 * Opens settings for the settings icon and the member-add screen for the add-member icon.
	 * Those are the two views listener() registers.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.button_homePageSet:
			intent = new Intent(getActivity(), HomeSetActivity.class);
			break;
		case R.id.imageView_home_addmenber:
			intent = new Intent(getActivity(), HealthAddActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}
	
	private int iSelectMmode = -1;
	private String[] arrModeName = {"回家", "离家", "起床", "睡眠", "会客", "影院"};
	private String[] arrModeId = {"1", "2", "3", "4", "5", "6"};
	/**
	 * One map per profile with keys "id", "name" and "status", where "1" marks the active profile.
	 * Shared by the adapter, onItemClick and both network tasks.
	 */
	private List<Map<String, String>> listmode = new ArrayList<Map<String,String>>();
	/**
	 * Sent as "closeId" and "pbId"; set in onItemClick and read when ProfileOperateTask's
	 * background work runs.
	 */
	private String mCloseModeId = "";
	private String mOpenModeId = "";
	private int clickTime = 0;
	private int mPosition = 0;
	
	/**
	 * Adapter for the profile grid. It reuses each cell through a ViewHolder kept in the view's
	 * tag, and getItem returns the position rather than the map.
	 */
	private class MyAdapter extends BaseAdapter
	{
		Context context;
		List<Map<String, String>> listdata;
		public MyAdapter(Context context, List<Map<String, String>> listdata)
		{
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount()
		{
			return listdata.size(); // 返回数组的长度
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int id)
		{
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vHolder = null;
			if (convertView == null)
			{
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_modelist, null);
				vHolder.t = (TextView) convertView.findViewById(R.id.textView_item_modelist);
				convertView.setTag(vHolder); // 将viewHolder存储在View中
			}
			else
			{
				vHolder = (ViewHolder) convertView.getTag(); // 重新获取ViewHolder
			}
			String status = listdata.get(position).get("status");
			String s = listdata.get(position).get("id");
			String sName = listdata.get(position).get("name");
			vHolder.t.setText(sName); // 设置文本
			// Active profiles ("1") are blue and inactive ones ("0") white. Any other status keeps
			// whatever colour a recycled cell already had.
			if (status.equals("0"))
			{
				vHolder.t.setTextColor(Color.WHITE);
			}
			else if (status.equals("1"))
			{
				vHolder.t.setTextColor(Color.BLUE);
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView t;
		}
	}
	
	/**
	 * Works out which profile to open and which to close, then sends the change. If no profile is
	 * active, both ids are the tapped one. If the tapped one is active, both ids are also the
	 * tapped one. Otherwise the active one is closed and the tapped one opened. For example, ids
	 * 1, 2, 3 with 2 active and position 2 tapped give closeId 2 and pbId 3.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
			mCloseModeId = "";
			mOpenModeId = "";
			int index = 0;
			mPosition = position;
			// Stops at the first profile with status "1", so if several are active only the first
			// is treated as the one to close.
			for (int i = 0; i < listmode.size(); i++)
			{
				String state = listmode.get(i).get("status");
				if (state.equals("0"))
				{
					bState = false;
				}
				else if (state.equals("1"))
				{	
					bState = true;
					index = i;
					break;
				}
			}
			System.out.println(index);
			System.out.println(bState);
			if (bState == false)  // 没有被点亮的情景模式时
			{
				System.out.println("false");
				mOpenModeId = listmode.get(position).get("id");
				mCloseModeId = mOpenModeId;
				System.out.println(mOpenModeId);
				System.out.println(mCloseModeId);
			}
			else if (bState == true)  // 已经有点亮的情景模式时
			{
				System.out.println("true");
				String state = listmode.get(position).get("status");
				if (state.equals("1"))  // 当前点亮的情景模式等于被点亮的情景模式
				{
					mCloseModeId = listmode.get(position).get("id");
					mOpenModeId = mCloseModeId;
				}
				else if (state.equals("0"))  // 当前点亮的情景模式不等于被点亮的情景模式
				{
					mCloseModeId = listmode.get(index).get("id");
					mOpenModeId = listmode.get(position).get("id");
				}
			}
		
        ProfileOperateTask modechangeTask = new ProfileOperateTask();
        modechangeTask.execute(new String[]{"http://service.example/home/interface/profiles/change"});
	}
	
	/**
	 * Sends the profile change with a loading dialog shown. Each result path dismisses the dialog,
	 * except when the fragment has lost its activity.
	 */
	public class ProfileOperateTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// 显示进度条
			showdialog();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			// Stays "" when the request throws, which onPostExecute reports as a timeout.
			String result = "";
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("userId", sUserId);
			m.put("pbId", mOpenModeId);
			m.put("closeId", mCloseModeId);
			System.out.println(m);
			JSONObject jsonObject = new JSONObject(m);
			System.out.println("jsonObject" + jsonObject);
			// The JSON body is encrypted with sKey. getString sends sName as the request code next
			// to this ciphertext.
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+ ""); // 3des加密后的请求内容
			try
			{
				result = getString("http://service.example/home/interface/profiles/change", sName, s3DES);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran; touching UI then would
			// fail.
			if (getActivity() == null)
			{
				return;
			}
			if (result == null || result.trim().length() == 0)
			{
				dialog.dismiss();
				Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
				return;
			}
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				// Expects "result" as the string "true" plus a "msg" text. A missing key throws
				// JSONException, which is caught and closes the dialog.
				String successByJson = jsonObject.getString("result");
				String messageByJson = jsonObject.getString("msg");
				if (successByJson.equals("true"))
				{
					// On success the list is cleared and fetched again so the grid shows the new
					// statuses.
					listmode.clear();
					ModeListTask modelistTask = new ModeListTask();
	        		modelistTask.execute(new String[]{"http://service.example/home/interface/profiles/list"});
					Toast.makeText(getActivity(), messageByJson, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				else
				{
					dialog.dismiss();
					Toast.makeText(getActivity(), messageByJson, Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e)
			{
				dialog.dismiss();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the profile list without a dialog. The response holds "content", a 3DES ciphertext;
	 * once decrypted it is JSON whose "profilesMsg" field is a string holding a JSON array of
	 * profiles.
	 */
	private class ModeListTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("userId", sUserId);  // 这里需要账户
			System.out.println(m);
			JSONObject jsonObject = new JSONObject(m);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + ""); // 3des加密后的请求内容
			try
			{
				result = getString("http://service.example/home/interface/profiles/list", sName, s3DES);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (getActivity() == null)
			{
				return;
			}
			if (result == null || result.trim().length() == 0)
			{
				Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
				return;
			}
			try
        	{
				JSONObject jsonObject = new JSONObject(result);
				String content = jsonObject.getString("content");
				// An empty "content" shows a toast and leaves the list and grid untouched.
				if (content.equals(""))
				{
					Toast.makeText(getActivity(), R.string.ToastRecode, Toast.LENGTH_SHORT).show();
				}
				else
				{
					String sResult = ThreeDesTools.decryptMode(sKey, content); // 解密内容
					String sentityByJson = new JSONObject(sResult).getString("profilesMsg");
					// The length check skips a bare "[]" (length 2), so an empty array leaves the
					// old grid in place.
					if (sentityByJson.trim().length() > 2)
					{
						JSONArray jsonArray = new JSONArray(sentityByJson);
						System.out.println(jsonArray);
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject objectItem = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", objectItem.getString("id"));
							map.put("name", objectItem.getString("name"));
							map.put("status", objectItem.getString("status"));
							// Entries are appended, so callers clear listmode first, as both the
							// mode icon and a successful change do.
							listmode.add(map);
						}
						System.out.println("listmode===" + listmode);
						initGridView();
					}
				}
        	}
        	catch (JSONException e)
        	{
        	}

		}
	}

	/**
	 * Creates a new dialog on each call and stores it in the field that the change task later
	 * dismisses. The linear interpolator keeps the loading spin at a constant speed.
	 */
	public void showdialog()
	{
		dialog = new Dialog(getActivity(), R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		TextView t = (TextView) dialog.findViewById(R.id.textView_loading);
		t.setText("请稍候...");
		ImageView i = (ImageView)dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(operatingAnim);
		
	}
	
	/**
	 * Sends reqCode and content as a UTF-8 URL-encoded query string on a GET to path. For example,
	 * "u1" and "a b" give "?reqcode=u1&content=a+b". A 200 returns the body. A 302 that carries a
	 * Location header repeats the same request to path. Any other status returns null.
	 */
	public String getString(String path, String reqCode, String content) throws Exception
	{
		final HttpParams httpParams = new BasicHttpParams();
		HttpPost httpPost = new HttpPost(path);
		httpPost.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		try
		{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reqcode", reqCode));
		params.add(new BasicNameValuePair("content", content));
		String paramsString = URLEncodedUtils.format(params, "UTF-8");
		HttpGet httpGet = new HttpGet(path + "?" + paramsString);
		long l = System.currentTimeMillis();
		HttpResponse httpResponse = httpClient.execute(httpGet);
		System.out.println("请求方式httpGet");
		System.out.println("response==" + httpResponse.getStatusLine().getStatusCode());
		if (httpResponse.getStatusLine().getStatusCode() == 200)
		{
			String strResult = EntityUtils.toString(httpResponse.getEntity());
			System.out.println("该条请求耗时：" + (System.currentTimeMillis() - l) + "ms");
			return strResult;}
		else if (httpResponse.getStatusLine().getStatusCode() == 302)
		{
			Header[] headers = httpResponse.getHeaders("Location");
			if (headers.length > 0)
			{
				return getString(path, reqCode, content);
			}
		}
		return null;
		}
		finally
		{
			// Each call builds its own client and shuts its connections down here, on return or
			// exception and inside each repeated call too.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 视频监控部分
	 */
	private void login()
	{
		// Signs in with sName plus a fixed suffix and the saved password. The Handler binds to the
		// calling thread, the UI thread for a ring tap. A what of 0 opens the camera list; any
		// other value logs the error code from arg1.
		Business.getInstance().login(host, sName+"_homeapp", sPwd, new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				int state = msg.what;
				if (state == 0)
				{
					Intent liveviewIntent = new Intent(getActivity(), dahuaCameraListActivity.class);
					startActivity(liveviewIntent);
				}
				else
				{
					int error = msg.arg1;
					String eStr = "登陆失败。错误码" + error;
					Log.d("login", eStr);
				}
			}
		});
	}

}
