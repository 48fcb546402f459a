/*
 * Shows a static help list of question and answer pairs taken from string resources. onCreate
 * copies the two parallel arrays of resource ids into lists. The inner adapter pairs entry i of
 * each list into one row and turns the ids into text only when that row is drawn. The back label
 * closes the screen.
 */
package com.welnomex.person;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridator.home.R;

import java.util.ArrayList;
import java.util.List;

public class PersonAboutAdviceActivity extends Activity{
	private TextView tBack;
	private ListView listView;
	private myAdapter adapter;
	/**
	 * Parallel to sAnswer: the question at index i goes with the answer at the same index, so both
	 * arrays must keep the same order and length.
	 */
	private int[] sQuestion = {
			R.string.question1,R.string.question2,R.string.question3,
			R.string.question4,R.string.question5
	};
	private int[] sAnswer = {
			R.string.answer1,R.string.answer2,R.string.answer3,
			R.string.answer4,R.string.answer5
	};

	private List<Object> listQ = new ArrayList<Object>();
	private List<Object> listA = new ArrayList<Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personabout_advice);
		tBack = (TextView) findViewById(R.id.personAboutAdvice_back);
		listView = (ListView) findViewById(R.id.listView_advice);
		
		// The ids are boxed to Integer as they go into the Object lists; getView casts them back
		// before looking up the strings.
		for (int i = 0; i < sQuestion.length; i++) {
			listQ.add(sQuestion[i]);
		}
		for (int i = 0; i < sAnswer.length; i++) {
			listA.add(sAnswer[i]);
		}
		
		adapter = new myAdapter(this, listQ, listA);
		listView.setAdapter(adapter);
		//点击返回
		tBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	}
	
	/*
	 * myadapter
	 */
	private class myAdapter extends BaseAdapter{
		private Context context;
		private List<Object> listQ;
		private List<Object> listA;
		

		public myAdapter(Context context, List<Object> listQ, List<Object> listA){
			this.context = context;
			this.listQ = listQ;
			this.listA = listA;

		}

		@Override
		public int getCount() {
			// The row count follows the question list only, so the answer list must hold at least
			// as many entries or getView would read past its end.
			return listQ.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				// A new row is inflated only when no recycled view is offered; its two TextViews
				// are cached in a holder stored as the tag, so recycled rows skip the lookups.
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_advice, null);
				holder.tQuestion = (TextView) convertView
						.findViewById(R.id.textView_advice_question);
				holder.tAnswer = (TextView) convertView
						.findViewById(R.id.textView_advice_answer);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			holder.tQuestion.setText(getResources().getString(
					(Integer) listQ.get(position)));
			holder.tAnswer.setText(getResources().getString(
					(Integer) listA.get(position)));
			return convertView;
		}

		class viewHolder {
			TextView tQuestion;
			TextView tAnswer;
		}

	}

}
