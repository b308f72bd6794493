package com.melvidor.gps365.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.glide.GlideUitls;

/**
 * 图片显示：显示 "bannerurl" 所指的图片。完整网址照用；一个名字（如付款页的 "sample"）
 * 指服务器上与其它横幅图片同处的 SERVER_BANNER + "adv/" + 名字 + ".jpg"。
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_preview);
        findViewById(R.id.iViewClose).setOnClickListener(v -> finish());
        String name = getIntent().getStringExtra("bannerurl");
        if (name == null || name.isEmpty()) {
            return;
        }
        String url = name.startsWith("http") ? name : Config.SERVER_BANNER + "adv/" + name + ".jpg";
        GlideUitls.load(this, url, (ImageView) findViewById(R.id.iView));
    }
}
