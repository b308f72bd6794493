package com.melvidor.gps365.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 轨迹页列表适配器（轨迹页只声明该字段，未创建实例）：一行一个字符串。
 */
public class LvAdapter extends ArrayAdapter<String> {

    public LvAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
