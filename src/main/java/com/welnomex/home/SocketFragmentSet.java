/*
 * Settings page for sockets: inflates fragment_socket_set and sends clicks on its time-setting and
 * device-management rows to onClick. Only the time-setting row has a case, which opens
 * SocketTimeActivity; the listener interface is implemented by SocketActivity.
 */
package com.welnomex.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridator.home.R;

public class SocketFragmentSet extends Fragment implements OnClickListener{
	FragmentManager fm;
	FragmentTransaction ft;
	View vSet;
	RelativeLayout rSetTime,rDevice;	
    OnArticleSelectedListener mListener;
	/**
	 * 创建View 并返回
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("SocketFragmentSet==onCreateView");
		// The view is kept in vSet and the two rows are looked up from it, so both rows must exist
		// in the layout.
		vSet = inflater.inflate(R.layout.fragment_socket_set, null);
		rSetTime = (RelativeLayout) vSet.findViewById(R.id.RelativeLayout_socketSetTime);
		rDevice = (RelativeLayout) vSet.findViewById(R.id.RelativeLayout_socketDeviceManage);
		rSetTime.setOnClickListener(this);
		rDevice.setOnClickListener(this);
		return vSet;
	}
	
	// Container Activity must implement this interface
	public interface OnArticleSelectedListener {
	public void onArticleSelected(Uri articleUri); }
		
	public void onClick(View v) {
		// A click on the device-management row matches no case and does nothing.
		switch (v.getId()) {
		case R.id.RelativeLayout_socketSetTime:
			Intent intent = new Intent(getActivity(), SocketTimeActivity.class);
			startActivity(intent);
			break;		
		}
	}
}
