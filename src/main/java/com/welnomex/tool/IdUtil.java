/*
 * Wraps findViewById on one activity with one method per widget type, each casting the found view.
 * Every method returns null when the id is absent from the current layout and throws
 * ClassCastException when the view there is of another type, so setContentView must have run
 * first.
 */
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
		// The cast happens here, so a mismatched id fails at this call rather than at a later use
		// of the view.
		return (TextView)activity.findViewById(id);
	}
	
	public ImageView imageViewId(int id){
		return (ImageView)activity.findViewById(id);
	}		
	
	public Button buttonId(int id){
		return (Button)activity.findViewById(id);
	}
		
	public ListView listViewId(int id){
		return (ListView)activity.findViewById(id);
	}
	
	public GridView gridViewId(int id){
		return (GridView)activity.findViewById(id);
	}
	
	public ScrollView scrollViewId(int id){
		return (ScrollView)activity.findViewById(id);
	}
	
	public EditText editTextId(int id){
		return (EditText)activity.findViewById(id);
	}
	
	public CheckBox checkBoxId(int id){
		return (CheckBox)activity.findViewById(id);
	}
	
	public RadioButton radioButtonId(int id){
		return (RadioButton)activity.findViewById(id);
	}
	
	public Spinner spinnerId(int id){
		return (Spinner)activity.findViewById(id);
	}
	
	public ProgressBar progressBarId(int id){
		return (ProgressBar)activity.findViewById(id);
	}
		
	public LinearLayout linearLayoutId(int id){
		return (LinearLayout)activity.findViewById(id);
	}
	
	public RelativeLayout relativeLayoutId(int id){
		return (RelativeLayout)activity.findViewById(id);
	}
	
	public FrameLayout frameLayoutId(int id){
		return (FrameLayout)activity.findViewById(id);
	}
}
