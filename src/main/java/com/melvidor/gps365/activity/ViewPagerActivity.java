package com.melvidor.gps365.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：左右滑动翻看 "imagepath"（聊天目录下的图片文件名列表）中的图片，点图片关闭。
 */
public class ViewPagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        List<String> paths = getIntent().getStringArrayListExtra("imagepath");
        final List<String> images = paths != null ? paths : new ArrayList<>();
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // 调用方传的是聊天目录（FtpUtil 的下载目录）下的文件名；文件不存在或不是图片时 decodeFile 返回 null，该页为空
                iv.setImageBitmap(BitmapFactory.decodeFile(new java.io.File(com.melvidor.gps365.util.IOUtils.DataLoc(ViewPagerActivity.this, "chat"), images.get(position)).getPath()));
                iv.setOnClickListener(v -> finish());
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }
}
