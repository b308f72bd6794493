/*
 * Builds the popup shown when a bar in a step chart is highlighted. It reads the entry's attached
 * Date for an hour:minute label and its Y value as a step count, which is emphasized in the
 * content text. The chart library calls refreshContent before it draws the marker.
 */
package com.melvidor.gps365.activity.health.marker;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.melvidor.gps365.R;
import com.melvidor.gps365.util.TextStyleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StepsMarker extends MarkerView {

    private TextView tvMarkerDate;
    private TextView tvContent;

    public StepsMarker(Context context) {
        // Inflates the marker layout that holds the date and content text views.
        super(context, R.layout.layout_markview);
        tvMarkerDate = (TextView) findViewById(R.id.tv_marker_date);
        tvContent = (TextView) findViewById(R.id.tv_marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast requires the chart to pass bar entries; any other Entry subtype throws
        // ClassCastException.
        BarEntry chartEntity = (BarEntry) e;
        Date date = (Date) e.getData();
        // With no attached date, the date view keeps whatever text it had before.
        if (date != null) {
            // The fixed English locale keeps the 24-hour label in Latin digits, e.g. "14:05",
            // whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            tvMarkerDate.setText(TimeUtils.date2String(date, sdf));
        }

        // Truncated toward zero, e.g. 1234.0 shows as 1234, and the same digits are emphasized in
        // the text.
        int value = (int) chartEntity.getY();
        String content = StringUtils.getString(R.string._n_steps, value);
        TextStyleUtils.styleText(tvContent, 15, Color.parseColor("#2E303B"), content, value + "");
    }
}
