package com.welnomex.tool;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

public class IdUtil {
	private Activity activity;
	
	public IdUtil(Activity activity){
		this.activity = activity;
	}
	
	public TextView textViewId(int id){
		TextView textView = (TextView)activity.findViewById(id);
		return textView;
	}
	
	public ImageView imageViewId(int id){
		ImageView imageView = (ImageView)activity.findViewById(id);
		return imageView;
	}		
	
	public Button buttonId(int id){
		Button button = (Button)activity.findViewById(id);
		return button;
	}
		
	public ListView listViewId(int id){
		ListView listView = (ListView)activity.findViewById(id);
		return listView;
	}
	
	public GridView gridViewId(int id){
		GridView gridView = (GridView)activity.findViewById(id);
		return gridView;
	}
	
	public ScrollView scrollViewId(int id){
		ScrollView scrollView = (ScrollView)activity.findViewById(id);
		return scrollView;
	}
	
	public EditText editTextId(int id){
		EditText editText = (EditText)activity.findViewById(id);
		return editText;
	}
	
	public CheckBox checkBoxId(int id){
		CheckBox checkBox = (CheckBox)activity.findViewById(id);
		return checkBox;
	}
	
	public RadioButton radioButtonId(int id){
		RadioButton radioButton = (RadioButton)activity.findViewById(id);
		return radioButton;
	}
	
	public Spinner spinnerId(int id){
		Spinner spinner = (Spinner)activity.findViewById(id);
		return spinner;
	}
	
	public ProgressBar progressBarId(int id){
		ProgressBar progressBar = (ProgressBar)activity.findViewById(id);
		return progressBar;
	}
		
	public LinearLayout linearLayoutId(int id){
		LinearLayout linearLayout = (LinearLayout)activity.findViewById(id);
		return linearLayout;
	}
	
	public RelativeLayout relativeLayoutId(int id){
		RelativeLayout relativeLayout = (RelativeLayout)activity.findViewById(id);
		return relativeLayout;
	}
	
	public FrameLayout frameLayoutId(int id){
		FrameLayout frameLayout = (FrameLayout)activity.findViewById(id);
		return frameLayout;
	}
}
