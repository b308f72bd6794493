/*
 * Banner image loader that loads web addresses as given and other paths as local files, stretched
 * to fill the view via Picasso.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader{
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Uri url = path.toString().toUpperCase().startsWith("HTTP://") || path.toString().toUpperCase().startsWith("HTTPS://") ? Uri.parse((String) path) : Uri.parse("file://"+(String) path);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(context).load(url).into(imageView);
    }

}
