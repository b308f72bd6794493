/*
 * Displays an image decoded from a file path passed in the launching intent under INTENT_URL, with
 * a close control that finishes the activity. onCreate inflates the layout, wires the close
 * button, then hands the intent extra to onReload, which decodes the file and puts the bitmap on
 * the image view.
 */
package com.melvidor.gps365.titleact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;

public class FilePreviewActivity extends BaseActivity {
    public final static String INTENT_URL = "INTENT_URL";
    private String tag = getClass().getSimpleName() + ":-------";
    private WebViewClient mWebViewClient = new WebViewClient() {
        //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //如果不需要其他对点击链接事件的处理返回true，否则返回false
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* hide title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content is set only after the no-title request, because Android requires window features
        // to be requested before content is added.
        setContentView(R.layout.file_preview);

        ((ImageView)findViewById(R.id.iViewClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            String s = getIntent().getStringExtra(INTENT_URL);
            onReload(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onReload(String readPath) {
        try {
            // A missing or empty path returns early, so the image view keeps whatever the layout
            // gives it.
            if (readPath == null || readPath.isEmpty()) {
                return;
            }
            // decodeFile yields null for an unreadable or non-image file, and passing that null to
            // setImageBitmap leaves the view empty rather than throwing.
            Bitmap video_bt = BitmapFactory.decodeFile(readPath);
            ImageView imageView = (ImageView)findViewById(R.id.iView);
            imageView.setImageBitmap(video_bt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
