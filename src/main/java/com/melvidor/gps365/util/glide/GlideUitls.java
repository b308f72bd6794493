package com.melvidor.gps365.util.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUitls {

    /** path: 本地文件路径或网址。 */
    public static void load(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
