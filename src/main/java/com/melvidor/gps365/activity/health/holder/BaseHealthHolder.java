/*
 * Holds the shared setup for the health-summary rows. The constructor keeps the row's context and
 * looks up an icon and two text views. Subclasses then implement refresh() to fill them. The
 * setters put an emphasized value in the first text view and a plain caption in the second.
 */
package com.melvidor.gps365.activity.health.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.base.adapter.BaseHolder;
import com.melvidor.gps365.util.TextStyleUtils;

public abstract class BaseHealthHolder<T> extends BaseHolder<T> {
    /**
     * Taken from the item view in the constructor, so it is set before any subclass code runs.
     */
    protected Context mContext;
    ImageView icon;
    TextView tvContent1;
    TextView tvContent2;


    public BaseHealthHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        // Views are looked up inside the base constructor, so subclass constructors can use icon
        // and the text views as soon as super returns.
        initViews();
    }

    private void initViews() {
        icon = itemView.findViewById(R.id.icon);
        tvContent1 = itemView.findViewById(R.id.tv_content1);
        tvContent2 = itemView.findViewById(R.id.tv_content2);
    }

    /**
     * Implementations re-read current health values and rewrite both text views.
     */
    public abstract void refresh();

    /**
     * @param styleText 被放大的字体
     */
    protected void setTvContent1(String content, String styleText) {
        // Emphasizes the styleText part of content at size 22 in black, e.g. content "2.50 km"
        // with styleText "2.50".
        TextStyleUtils.styleText(tvContent1, 22, Color.BLACK, content, styleText);
    }

    protected void setTvContent2(String content) {
        tvContent2.setText(content);
    }

    /**
     * Also writes the first text view, but emphasizes two substrings, such as the hour and minute
     * figures.
     */
    protected void setTvContent3(String content, String styleText1, String styleText2) {
        TextStyleUtils.styleTexts(tvContent1, 22, Color.BLACK, content, styleText1, styleText2);

    }

    protected String getString(int res) {
        return StringUtils.getString(res);
    }

    protected String getString(int res, Object... objs) {
        return StringUtils.getString(res, objs);
    }

}
