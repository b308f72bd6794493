package com.melvidor.gps365.menuact;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.databinding.CalBinding;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择：按月显示日历，标出 Config.ALLROUTER（[{"d":"yyyy-MM-dd"}...]）中有记录的日子；
 * 点选一天写入 Config.ROUTERDATE（yyyy-MM-dd）后关闭，由打开它的页面在 onResume 中读取。
 */
public class CalActivity extends BaseActivity<CalBinding> {

    /** 当前显示月份的第一天 */
    private final Calendar month = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从当前已选的日期所在月份开始，没有时为本月
        try {
            String[] d = Config.SELDATE.split("-");
            month.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, 1);
        } catch (Exception e) {
            month.set(Calendar.DAY_OF_MONTH, 1);
        }
        binding.hint.setText(Config.ALLROUTER.length() > 10 ? "" : UIUtils.getString(R.string.nodata));
        binding.previous.setOnClickListener(v -> changeMonth(-1));
        binding.next.setOnClickListener(v -> changeMonth(1));
        binding.tvcancel.setOnClickListener(v -> finish());
        binding.gridview.setOnItemClickListener((parent, view, position, id) -> {
            String day = (String) parent.getItemAtPosition(position);
            if (!day.isEmpty()) {
                Config.ROUTERDATE = day;
                finish();
            }
        });
        showMonth();
    }

    private void changeMonth(int n) {
        month.add(Calendar.MONTH, n);
        showMonth();
    }

    private void showMonth() {
        binding.title.setText(String.format(Locale.US, "%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        // 每格是 yyyy-MM-dd，月初前的空格为 ""
        List<String> days = new ArrayList<>();
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            days.add("");
        }
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add(String.format(Locale.US, "%04d-%02d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, d));
        }
        binding.gridview.setAdapter(new ArrayAdapter<String>(this, 0, days) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                String day = getItem(position);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 16, 0, 16);
                tv.setText(day.isEmpty() ? "" : String.valueOf(Integer.parseInt(day.substring(8))));
                boolean marked = GpsFieldParser.hasRouteOnDate(Config.ALLROUTER, day);
                tv.setTextColor(marked ? Color.RED : Color.BLACK);
                tv.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
                return tv;
            }
        });
    }
}
