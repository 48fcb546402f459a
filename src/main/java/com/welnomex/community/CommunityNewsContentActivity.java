/*
 * Shows a web page in a WebView for the URL passed in the launching intent's "link" extra, with a
 * back label that just finishes the activity.
 */
package com.welnomex.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridator.home.R;

/**
 * 查看新闻详情
 */
public class CommunityNewsContentActivity extends Activity {

    private WebView webView;

    private TextView tBack;//返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_newscontent);
        // Requires launch extras, since getExtras() is read without a check; the "link" value is
        // loaded with the WebView's default settings.
        webView = (WebView) findViewById(R.id.webView_newscontent);
        tBack = (TextView) findViewById(R.id.newscontent_back);
        // 返回按钮点击事件
        tBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 获取传递值,链接
        String link = getIntent().getExtras().getString("link");
        // 加载链接内容
        webView.loadUrl(link);
    }
}
