/*
 * Shows one community post passed in through intent extras and manages its comments. onCreate
 * fills the header views, loads the cover image and avatar asynchronously, and starts
 * HeartDetailListTask. That task posts an encrypted request, decrypts the reply and fills
 * listDetail for MyAdapter. The send button starts HeartDetailWordTask; when the server answers
 * "true", the handler clears the input and listDetail and runs HeartDetailListTask again. Both
 * tasks use the credentials (sName, sKey) and ids read in onCreate, so onCreate must finish before
 * either task runs.
 */
package com.welnomex.community;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.CommunityInfo.LeaveWord;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.CircularImage;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区心声详情
 */
public class CommunityHeartDetailActivity extends Activity {

    private ListView listView;
    private ImageView iImage;
    private ImageView iHead;
    private TextView tName;
    private TextView tTime;
    private TextView tTitle;
    private TextView tdetail;
    private EditText eWord;
    private Button bSend;
    private TextView tBack;
    private ScrollView scrollView;

    private String[] s = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private UrlTool tool = new UrlTool();
    /**
     * Set by the send button just before HeartDetailWordTask starts; the task reads it in the
     * background as the leaveWord parameter.
     */
    private String sSend = "";// 要发送的评论文字
    /**
     * Rows shown by MyAdapter, one map per comment with keys name, content and time;
     * HeartDetailListTask appends to it and the handler clears it before a reload.
     */
    private List<Map<String, String>> listDetail = new ArrayList<Map<String, String>>();
    private List<LeaveWord> listWord = new ArrayList<LeaveWord>();
    private LeaveWord leaveWord = new LeaveWord();
    private ObjectMapper objectMapper = new ObjectMapper();
    private MyAdapter adapter;
    private SharedPreferences preferences;
    private String sName; // 用户名
    private String sKey; // 用户密钥
    private String sUserId; // 用户id
    private String s3DES; // 加密后的字符串
    private String sId; // 心声id
    /**
     * Integer form of sId, sent as heartId by both tasks.
     */
    private int iId; // 转换为int类型
    private int iUserId; // 用户id的int类型
    private String sUserName; // 心声用户名
    private String sTime; // 心声创建时间
    private String sTitle; // 心声主题
    private String sDetail; // 心声内容详情
    private String sImage; // 主题图片地址
    private String sHeadPic; // 用户头像地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_community_heartdetail);
        init();
        // 请求参数
        preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
        // Credentials come from the private preferences file "S": the name and key go with every
        // request, and userId must be a decimal integer or Integer.parseInt throws and the
        // activity fails to start.
        sName = preferences.getString("name", null);
        sKey = preferences.getString("key", null);
        sUserId = preferences.getString("userId", null);
        iUserId = Integer.parseInt(sUserId);
        // 获取传递值
        sId = getIntent().getExtras().getString("id");
        // The launching intent must carry an "id" extra holding a decimal integer; it identifies
        // the post for both the comment query and new comments.
        iId = Integer.parseInt(sId);
        System.out.println("ssssss" + iId);

        // The remaining extras are display-only: they fill the header text views and give the two
        // image URLs.
        sUserName = getIntent().getExtras().getString("name");
        sTime = getIntent().getExtras().getString("time");
        sTitle = getIntent().getExtras().getString("title");
        sDetail = getIntent().getExtras().getString("detail");
        sImage = getIntent().getExtras().getString("image");
        sHeadPic = getIntent().getExtras().getString("headPic");
        // 设置内容
        tName.setText(sUserName);
        tTime.setText(sTime);
        tTitle.setText(sTitle);
        tdetail.setText(sDetail);
        // 返回按钮事件
        tBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One loader serves both images; on failure the cover gets rc_item_bg as its background
        // and the avatar gets it as its image.
        final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        // 图片异步加载
        asyncImageLoader.loadDrawable(0, sImage, new AsyncImageLoader.ImageCallback() {

            @Override
            public void onImageLoad(Integer i, Bitmap bitmap) {

                ImageView iView = (ImageView) findViewById(R.id.imageView_heartdetail_image);
                iView.setImageBitmap(bitmap);

            }

            @Override
            public void onError(Integer t) {
                ImageView iView = (ImageView) findViewById(R.id.imageView_heartdetail_image);
                iView.setBackgroundResource(R.drawable.rc_item_bg);

            }

        });

        asyncImageLoader.loadDrawable(0, sHeadPic, new AsyncImageLoader.ImageCallback() {

            @Override
            public void onImageLoad(Integer i, Bitmap bitmap) {

                CircularImage cImage = (CircularImage) findViewById(R.id.cover_user_photo_heartdetail);
                cImage.setImageBitmap(bitmap);

            }

            @Override
            public void onError(Integer t) {
                CircularImage cImage = (CircularImage) findViewById(R.id.cover_user_photo_heartdetail);
                cImage.setImageResource(R.drawable.rc_item_bg);

            }

        });

        // The initial comment load starts as soon as the header is set up; doInBackground posts to
        // a fixed address of its own, not to the execute argument.
        HeartDetailListTask detailListTask = new HeartDetailListTask();
        detailListTask.execute("http://service.example:8099/qjzn-web/interface/heart/queryLeaveWord");
        // 发送评论按钮事件
        bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sSend = eWord.getText().toString();
                // Only a completely empty field is rejected; any other text, including spaces, is
                // posted as typed.
                if (sSend.equals("")) {
                    Toast.makeText(CommunityHeartDetailActivity.this, "请输入评论", Toast.LENGTH_SHORT).show();
                } else {
                    HeartDetailWordTask detailWordTask = new HeartDetailWordTask();
                    detailWordTask.execute("http://service.example:8099/qjzn-web/interface/heart/addLeaveWord");
                }
            }
        });
    }

    // 初始化控件
    public void init() {
        scrollView = (ScrollView) findViewById(R.id.scrollView_heartdetail);
        tBack = (TextView) findViewById(R.id.heartdetail_back);
        eWord = (EditText) findViewById(R.id.editText_heartdetail);
        bSend = (Button) findViewById(R.id.button_heartdetail);
        listView = (ListView) findViewById(R.id.listView_heartdetail);
        iImage = (ImageView) findViewById(R.id.imageView_heartdetail_image);
        tName = (TextView) findViewById(R.id.textView_heartdetail_name);
        tTime = (TextView) findViewById(R.id.textView_heartdetail_time);
        tTitle = (TextView) findViewById(R.id.textView_heartdetail_title);
        tdetail = (TextView) findViewById(R.id.textView_heartdetail_detail);

    }

    // 获取心声详情评论列表
    public class HeartDetailListTask extends AsyncTask<String, Integer, String> {
        /**
         * Builds {heartId, startRow 0, pageSize 100}, so at most the first 100 comments are
         * requested, encrypts the JSON with sKey and sends it with sName through
         * UrlTool.getString. Any exception leaves the result empty, which onPostExecute reports as
         * a connection timeout.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String aString = "";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("heartId", iId);
            param.put("startRow", 0);
            param.put("pageSize", 100);
            JSONObject jsonObject = new JSONObject(param);
            s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
            try {
                aString = tool.getString("http://service.example:8099/qjzn-web/interface/heart/queryLeaveWord", sName, s3DES);
            } catch (Exception e) {
            }
            System.out.println("=====" + aString);
            return aString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("")) {
                Toast.makeText(CommunityHeartDetailActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The reply is a JSON object whose "content" field holds the encrypted
                    // payload; after decrypting with the same key, its "rows" field is a JSON
                    // array of comments.
                    JSONObject jsonObject = new JSONObject(result);
                    String content = jsonObject.getString("content");
                    String sResult = ThreeDesTools.decryptMode(sKey, content);
                    JSONObject object = new JSONObject(sResult);
                    String s = object.getString("rows");
                    System.out.println("rows==" + s);
                    // The rows text is compared literally, so only an exact "[]" counts as no
                    // comments.
                    if (!s.equals("[]")) {
                        String userName = "";
                        String s_content = "";
                        String nowTime = "";
                        List<LeaveWord> listWord = new ArrayList<LeaveWord>();
                        LeaveWord leaveWord = new LeaveWord();
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Rows are first read as generic objects, then each is written back to
                        // JSON and read again as LeaveWord, mapping one row at a time onto the
                        // bean.
                        List<Object> listValue = objectMapper.readValue(s, List.class);
                        for (int i = 0; i < listValue.size(); i++) {
                            String id_content = objectMapper.writeValueAsString(listValue.get(i));
                            leaveWord = objectMapper.readValue(id_content, LeaveWord.class);
                            listWord.add(leaveWord);
                            userName = listWord.get(i).getUserName();
                            s_content = listWord.get(i).getContent();
                            // createDate is epoch milliseconds as text; formatting to second
                            // precision and parsing back drops the milliseconds, e.g.
                            // 1500000000123 comes back as a Date ending in 000, before
                            // UrlTool.compareDate turns it into the shown time text. A non-numeric
                            // createDate throws here, and the outer catch ends the whole update
                            // before the adapter is set.
                            String localTime = listWord.get(i).getCreateDate();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String d = sdf.format(new Date(Long.parseLong(localTime)));
                            System.out.println("创建时间" + d);
                            Date date = sdf.parse(d);
                            System.out.println("date====" + date);
                            nowTime = UrlTool.compareDate(date);
                            System.out.println("time====" + nowTime);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", userName);
                            map.put("content", s_content);
                            map.put("time", nowTime);
                            listDetail.add(map);
                        }

                        // A new adapter is built over the shared listDetail each time; the outer
                        // scroll view is then moved back to the top.
                        adapter = new MyAdapter(CommunityHeartDetailActivity.this, listDetail);
                        listView.setAdapter(adapter);
                        scrollView.smoothScrollTo(0, 0);
                    } else {
                        Toast.makeText(CommunityHeartDetailActivity.this, "该心声没有评论", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 添加评论
    public class HeartDetailWordTask extends AsyncTask<String, Integer, String> {
        /**
         * Sends heartId, the numeric userId and the comment text, encrypted with sKey, to the
         * add-comment address; as in the list task, a failure yields an empty string.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String aString = "";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("heartId", iId);
            param.put("userId", iUserId);
            param.put("leaveWord", sSend);
            JSONObject jsonObject = new JSONObject(param);
            System.out.println("aaaaaaa" + jsonObject + "");
            String car = ThreeDesTools.encryptMode(sKey, jsonObject + "");
            try {

                aString = tool.getString("http://service.example:8099/qjzn-web/interface/heart/addLeaveWord", sName, car);
            } catch (Exception e) {
            }
            System.out.println("=====" + aString);
            return aString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("")) {
                Toast.makeText(CommunityHeartDetailActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply here is plain JSON with "result" and "msg"; "true" triggers the
                    // reload through the handler and "false" only shows msg. Any other value does
                    // nothing, and a missing field throws JSONException, which is only printed.
                    String sResult = jsonObject.getString("result");
                    String sMsg = jsonObject.getString("msg");
                    if (sResult.equals("true")) {
                        handler.sendEmptyMessage(1);
                        Toast.makeText(CommunityHeartDetailActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    } else if (sResult.equals("false")) {
                        Toast.makeText(CommunityHeartDetailActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 自定义handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent only after a comment was accepted: it empties the input, clears
            // listDetail and refreshes the adapter, then reloads. Clearing first matters because
            // HeartDetailListTask appends to listDetail, so without it the old comments would
            // appear twice.
            if (msg.what == 1) {
                eWord.setText("");
                if (listDetail.size() > 0) {
                    listDetail.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                HeartDetailListTask detailListTask = new HeartDetailListTask();
                detailListTask.execute("http://service.example:8099/qjzn-web/interface/heart/queryLeaveWord");
            }
        }
    };

    // 自定义Adapter
    public class MyAdapter extends BaseAdapter {

        Context context;
        List<Map<String, String>> listdata;

        ViewHolder holder;

        /**
         * The adapter keeps the same list object passed in, so changes to listDetail show after
         * notifyDataSetChanged.
         */
        public MyAdapter(Context context, List<Map<String, String>> listdata) {
            super();
            this.context = context;
            this.listdata = listdata;
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map; getView reads listdata directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converview, ViewGroup parent) {
            // Rows are inflated once and their TextViews cached in a ViewHolder tag; recycled
            // views reuse the cached holder. The holder field only carries the current row's
            // holder between the branches.
            if (converview == null) {
                holder = new ViewHolder();
                converview = LayoutInflater.from(context).inflate(R.layout.heartdetailitem, null);
                holder.tName = (TextView) converview.findViewById(R.id.textView_heartdetailitem_name);
                holder.tTime = (TextView) converview.findViewById(R.id.textView_heartdetailitem_time);
                holder.tContent = (TextView) converview.findViewById(R.id.textView_heartdetailitem_content);
                converview.setTag(holder);
            } else {
                holder = (ViewHolder) converview.getTag();
            }
            String name = listdata.get(position).get("name");
            String content = listdata.get(position).get("content");
            String time = listdata.get(position).get("time");
            holder.tName.setText(name);
            holder.tTime.setText(time);
            holder.tContent.setText(content);
            return converview;
        }
    }


    /**
     * Per-row cache of the three comment TextViews, stored as the row view's tag.
     */
    public class ViewHolder {
        TextView tName;
        TextView tTime;
        TextView tContent;
    }
}
