/*
 * Adds a family member: it collects name, age, height and sex, converts the age into a birthday,
 * and posts the data encrypted with the stored key. The activity closes once the server reports
 * success. The credentials come from the shared "S" preferences, and the encrypted body is kept in
 * a field for taskHealthAdd to send.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthAddActivity extends Activity implements View.OnClickListener {
    private SharedPreferences preferences;
    private RadioGroup rGroup;
    private RadioButton rMale;
    private RadioButton rFemale;
    private ImageView iBack;
    private EditText eName;//用户名
    private EditText eAge;//年龄
    private EditText eHeight;//身高
    private Button bSave;//保存

    private String sUserId;
    private String sKey;
    private String sName;
    private String sCall;
    private String sAge;
    private String sSex;
    private String sHeight;
    private String s3DES;//加密的字符串
    private UrlTool urlTool = new UrlTool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_healthadd);
        preferences = getSharedPreferences("S", MODE_PRIVATE);
        // Missing preferences give null here, where GasWarmActivity defaults to "".
        sUserId = preferences.getString("userId", null);
        sKey = preferences.getString("key", null);
        sName = preferences.getString("name", null);
        System.out.println(sUserId + "@" + sName);
        rGroup = (RadioGroup) findViewById(R.id.radioGroup_healthadd);
        rMale = (RadioButton) findViewById(R.id.radiobutton_healthadd_male);
        rFemale = (RadioButton) findViewById(R.id.radiobutton_healthadd_female);
        iBack = (ImageView) findViewById(R.id.healthadd_back);
        eName = (EditText) findViewById(R.id.editText_healthaddname);
        eAge = (EditText) findViewById(R.id.editText_healthadd_age);
        eHeight = (EditText) findViewById(R.id.editText_healthadd_height);
        bSave = (Button) findViewById(R.id.button_healthadd_save);
        // Checking male stores 1 and female stores 0. If the user never touches the group, sex
        // keeps its initial 0.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton_healthadd_male) {
                    sex = 1;
                } else if (checkedId == R.id.radiobutton_healthadd_female) {
                    sex = 0;
                }
                System.out.println(sex);
            }
        });
        iBack.setOnClickListener(this);
        bSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.healthadd_back:
                this.finish();
                break;
            case R.id.button_healthadd_save:
                sCall = eName.getText().toString();
                sAge = eAge.getText().toString();
                sHeight = eHeight.getText().toString();
                // All three fields are required; the sex choice is not checked.
                if (sCall.equals("") || sAge.equals("") || sHeight.equals("")) {
                    Toast.makeText(this, "信息填写不完整", Toast.LENGTH_SHORT).show();
                } else {
                    int iAge;//年龄
                    try {
                        // Non-numeric age shows the same "incomplete" toast, and break leaves the
                        // switch without sending.
                        iAge = Integer.parseInt(sAge);
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, "信息填写不完整", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    System.out.println("age" + iAge);
                    Calendar c = Calendar.getInstance();
                    int cYear = c.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based
                    int cMonth = c.get(Calendar.MONTH) + 1;
                    int cDay = c.get(Calendar.DAY_OF_MONTH);
                    System.out.println(cYear + cMonth + cDay);
                    // The birthday is today's month and day in the year the age gives, with no
                    // zero padding. For age 30 on month 3, day 7, it is (current year − 30)-3-7.
                    int year = cYear - iAge;
                    String y = String.valueOf(year);
                    String sBirth = y + "-" + cMonth + "-" + cDay;
                    System.out.println(sBirth);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("userId", sUserId);
                    map.put("calls", sCall);
                    // sex is sent as a number, while height is sent as the raw text typed.
                    map.put("sex", sex);
                    map.put("birthday", sBirth);
                    map.put("height", sHeight);
                    System.out.println(map);
                    JSONObject jsonObject = new JSONObject(map);
                    System.out.println("jsonObject" + jsonObject);
                    // Stored in a field because taskHealthAdd.doInBackground reads it instead of
                    // taking it as a parameter.
                    s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
                    System.out.println("s3DES" + s3DES);
                    taskHealthAdd task = new taskHealthAdd();
                    task.execute("http://server.example/home/interface/family/add");
                }

                break;
        }
    }

    private int sex = 0;

    /**
     * 添加成员的异步加载
     */
    public class taskHealthAdd extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Any exception from the request leaves result as "", which onPostExecute reports as a
            // failure.
            String result = "";
            try {
                result = urlTool.getString(params[0], sName, s3DES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println(result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null or blank reply means the request failed. A reply without "result" or "msg"
            // raises JSONException and gives the same toast.
            if (s != null && s.trim().length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String sResult = jsonObject.getString("result");
                    String sMsg = jsonObject.getString("msg");
                    // Only "true" closes the screen. On "false" the form stays open with the
                    // server's message, so the user can correct it.
                    if (sResult.equals("true")) {
                        Toast.makeText(HealthAddActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                        HealthAddActivity.this.finish();
                    } else if (sResult.equals("false")) {
                        Toast.makeText(HealthAddActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HealthAddActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(HealthAddActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
