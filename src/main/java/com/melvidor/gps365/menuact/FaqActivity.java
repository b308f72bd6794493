package com.melvidor.gps365.menuact;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;

/**
 * 网页显示（常见问题、隐私政策等）：打开 "bannerurl" 所给的网址；没有网址时页面留空。
 */
public class FaqActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        WebView webView = findViewById(R.id.webView);
        // 页内链接仍在本页打开，不跳到浏览器
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("bannerurl");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
