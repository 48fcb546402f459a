/*
 * Builds the community tab. onCreateView inflates the layout and calls init(), which reads
 * locationId and focusLocationId from the "S" preferences. init() sends seven layout entries to
 * this fragment's onClick, and initNew sends six buttons to the inner clickListener. Each click
 * starts one activity. Notice, request and heart pass focusId, and second-hand passes a mode
 * extra. With no saved locationId, a toast appears and four text labels are hidden, but every
 * entry stays clickable.
 */
package com.example.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.api.MoiveActivity;
import com.baidu.api.WeatherActivity;
import com.bridator.community.CommunityActiveActivity;
import com.bridator.community.CommunityAdviceActivity;
import com.bridator.community.CommunityChargesActivity;
import com.bridator.community.CommunityDeviceRepairActivity;
import com.bridator.community.CommunityNeighbourActivity;
import com.bridator.community.CommunityWarnActivity;
import com.bridator.home.R;
import com.welnomex.community.CommunityHeartActivity;
import com.welnomex.community.CommunityNewsActivity;
import com.welnomex.community.CommunityNoticeActivity;
import com.welnomex.community.CommunityRequestActivity;
import com.welnomex.community.CommunitySecondHandActivity;

public class FragmentCommunity extends Fragment implements OnClickListener {
	/**
	 * Root view returned by onCreateView. init() and initNew() look up children through it, so
	 * they need it set first.
	 */
	View view;
	private Button bNei;
	private Button bWarn;
	private Button bMoney;
	private Button bActive;
	private Button bAdvice;
	private Button bDevice;
	private LinearLayout lHand;
	private LinearLayout lWeather;
	private LinearLayout lMoive;
	private LinearLayout lNotice;
	private LinearLayout lRequest;
	private LinearLayout lHeart;
	private LinearLayout lNews;
	private ImageView iNotice;
	private ImageView iRequest;
	private ImageView iHeart;
	private ImageView iNews;
	private TextView tNotice;
	private TextView tRequest;
	private TextView tHeart;
	private TextView tNews;
	private SharedPreferences preferences;
	/**
	 * An empty value means no community has been chosen, which triggers the hiding below.
	 */
	private String sLocationId;
	/**
	 * Read from "focusLocationId" with "" as default and sent as the focusId extra.
	 */
	private String focusId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		view = inflater.inflate(R.layout.fragment_community, container, false);
		init();
		return view;
	}

	private void initNew() {
		bDevice = (Button) view.findViewById(R.id.button_device);
		bNei = (Button) view.findViewById(R.id.button_neibour);
		bWarn = (Button) view.findViewById(R.id.button_warn);
		bMoney = (Button) view.findViewById(R.id.button_money);
		bActive = (Button) view.findViewById(R.id.button_active);
		bAdvice = (Button) view.findViewById(R.id.button_advice);
		// Each button gets its own clickListener. The class holds no state, so every instance
		// behaves the same.
		bNei.setOnClickListener(new clickListener());
		bWarn.setOnClickListener(new clickListener());
		bMoney.setOnClickListener(new clickListener());
		bActive.setOnClickListener(new clickListener());
		bAdvice.setOnClickListener(new clickListener());
		bDevice.setOnClickListener(new clickListener());

	}

	public void init() {
		preferences = getActivity().getSharedPreferences("S", getTargetRequestCode());
		// The "" default makes the equals("") check below true when nothing is saved.
		sLocationId = preferences.getString("locationId", "");
		focusId = preferences.getString("focusLocationId", "");
		System.out.println("=======" + focusId);
		lHand = (LinearLayout) view
				.findViewById(R.id.linearlayout_community_secondHand);
		lWeather = (LinearLayout) view
				.findViewById(R.id.linearlayout_community_weather);
		lMoive = (LinearLayout) view
				.findViewById(R.id.linearlayout_community_moive);

		lNotice = (LinearLayout) view
				.findViewById(R.id.linearlayout_community_notice);
		lRequest = (LinearLayout) view
				.findViewById(R.id.linearlayout_community_request);
		lHeart = (LinearLayout) view
				.findViewById(R.id.linearlayout_community_heart);
		lNews = (LinearLayout) view
				.findViewById(R.id.linearlayout_community_news);
		tNotice = (TextView) view
				.findViewById(R.id.TextView_communitymain_notice);
		tRequest = (TextView) view
				.findViewById(R.id.TextView_communitymain_request);
		tHeart = (TextView) view.findViewById(R.id.TextView_communitymain_heart);
		tNews = (TextView) view.findViewById(R.id.TextView_communitymain_news);

		iNotice = (ImageView) view
				.findViewById(R.id.ImageView_communitymain_notice);
		iRequest = (ImageView) view
				.findViewById(R.id.ImageView_communitymain_request);
		iHeart = (ImageView) view
				.findViewById(R.id.ImageView_communitymain_heart);
		iNews = (ImageView) view.findViewById(R.id.ImageView_communitymain_news);
		// Only the four TextViews are hidden. Their layouts keep their click listeners.
		if (sLocationId.equals("")) {
			Toast.makeText(getActivity(), "您还没选择小区", Toast.LENGTH_SHORT)
					.show();
			tNotice.setVisibility(View.GONE);
			tRequest.setVisibility(View.GONE);
			tHeart.setVisibility(View.GONE);
			tNews.setVisibility(View.GONE);
		}

		lNotice.setOnClickListener(this);
		lRequest.setOnClickListener(this);
		lHeart.setOnClickListener(this);
		lNews.setOnClickListener(this);
		lHand.setOnClickListener(this);
		lWeather.setOnClickListener(this);
		lMoive.setOnClickListener(this);
		// initNew runs last and binds the six buttons to the inner listener, not to this fragment.
		initNew();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Notice, request and heart pass focusId. Weather, movie and news pass no extras.
		case R.id.linearlayout_community_notice:
			Intent intentn = new Intent(getActivity(),
					CommunityNoticeActivity.class);
			intentn.putExtra("focusId", focusId);
			startActivity(intentn);
			break;
		case R.id.linearlayout_community_request:
			Intent intentq = new Intent(getActivity(),
					CommunityRequestActivity.class);
			intentq.putExtra("focusId", focusId);
			startActivity(intentq);
			break;
		case R.id.linearlayout_community_heart:
			Intent intenth = new Intent(getActivity(),
					CommunityHeartActivity.class);
			intenth.putExtra("focusId", focusId);
			startActivity(intenth);
			break;
		case R.id.linearlayout_community_weather:
			Intent i = new Intent(getActivity(), WeatherActivity.class);
			startActivity(i);
			break;
		case R.id.linearlayout_community_moive:
			Intent intent = new Intent(getActivity(), MoiveActivity.class);
			startActivity(intent);
			break;
		case R.id.linearlayout_community_secondHand:
			Intent in = new Intent(getActivity(),
					CommunitySecondHandActivity.class);
			// The second-hand screen gets mode "secondhand".
			in.putExtra("mode", "secondhand");
			startActivity(in);
			break;
		case R.id.linearlayout_community_news:
			Intent intentnew = new Intent(getActivity(),
					CommunityNewsActivity.class);
			startActivity(intentnew);
			break;
		}

	}

	/**
	 * An inner (non-static) class, so it can call the enclosing fragment's getActivity() and
	 * startActivity().
	 */
	private class clickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Handles only the six button ids set in initNew. Any other id does nothing.
			switch (v.getId()) {
			case R.id.button_device:
				Intent intentd = new Intent(getActivity(),
						CommunityDeviceRepairActivity.class);
				startActivity(intentd);
				break;
			case R.id.button_neibour:
				Intent i = new Intent(getActivity(),
						CommunityNeighbourActivity.class);
				startActivity(i);
				break;
			case R.id.button_warn:
				Intent in = new Intent(getActivity(),
						CommunityWarnActivity.class);
				startActivity(in);
				break;
			case R.id.button_money:
				Intent intent = new Intent(getActivity(),
						CommunityChargesActivity.class);
				startActivity(intent);
				break;
			case R.id.button_active:
				Intent intenta = new Intent(getActivity(),
						CommunityActiveActivity.class);
				startActivity(intenta);
				break;
			case R.id.button_advice:
				Intent intentad = new Intent(getActivity(),
						CommunityAdviceActivity.class);
				startActivity(intentad);
				break;
			}
		}
	}
}
