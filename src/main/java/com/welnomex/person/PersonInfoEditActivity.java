/*
 * Edits one text value: OK returns the typed text as "info" with RESULT_OK, while back finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.welnomex.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.bridator.home.R;

/**
 * 编辑个人信息的一项：确定后以 extra "info" 返回输入的文字
 */
public class PersonInfoEditActivity extends Activity {
	private EditText eInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_info_edit);
		eInfo = (EditText) findViewById(R.id.editText_personinfoedit);
		findViewById(R.id.personinfoedit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_personinfoedit_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The text is returned as typed, untrimmed and possibly empty; the caller decides
				// whether to accept it.
				intent.putExtra("info", eInfo.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
