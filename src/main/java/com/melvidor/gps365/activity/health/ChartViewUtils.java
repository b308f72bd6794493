/*
 * Styles an MPAndroidChart bar chart for hourly history and swaps new bar values into it.
 * initBarChartStyle sets the axes, the marker and the colours, then installs one empty data set.
 * setChartData fills that data set later, so the style call must come first; until it has run,
 * setChartData does nothing.
 */
package com.melvidor.gps365.activity.health;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class ChartViewUtils {
    /**
     * Passes a null left-axis formatter, so the left axis keeps the chart's default labels.
     */
    public static void initBarChartStyle(BarChart chart, MarkerView markerView, IAxisValueFormatter formatter){
        initBarChartStyle(chart,markerView,formatter,null);
    }
    public static void initBarChartStyle(BarChart chart, MarkerView markerView, IAxisValueFormatter formatter, IAxisValueFormatter leftForm){
        // A null chart is skipped silently rather than throwing.
        if(chart == null)return;
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setScaleEnabled(true);


        chart.setDrawGridBackground(false);

        // The marker is linked in both directions: the chart draws it, and the marker gets a
        // reference to the chart it sits in.
        if (markerView!= null) {
            // Set the marker to the chart
            chart.setMarker(markerView);
            markerView.setChartView(chart);
        }
        chart.setDrawMarkers(true);//启用绘制标记

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1);
        // The x axis starts a little left of 0, so the bar at x = 0 has room on its left instead
        // of being clipped at the edge.
        xAxis.setAxisMinimum(-0.4f);
        xAxis.setAxisLineColor(Color.parseColor("#DFE2E6"));
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setValueFormatter(formatter);
        xAxis.setTextSize(9);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setAxisLineColor(Color.parseColor("#DFE2E6"));
        // With no bottom space and a minimum of 0, bars rise straight from the x axis line.
        leftAxis.setSpaceBottom(0);
        leftAxis.setAxisLineWidth(1);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextColor(Color.parseColor("#999999"));
        leftAxis.setTextSize(9);
        leftAxis.enableGridDashedLine(10f,10f,0f);
        leftAxis.setDrawGridLines(true);
        if (leftForm!= null) {
            leftAxis.setValueFormatter(leftForm);
        }
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.getLegend().setEnabled(false);


        // Placeholder set with no entries. setChartData later replaces the entries of this set,
        // which is data set index 0.
        BarDataSet set1 = new BarDataSet(new ArrayList<BarEntry>(), "");

        //设置柱形图颜色
        set1.setDrawIcons(false);
        set1.setColor(Color.parseColor("#5FA1F7"));
        // Bar values stay hidden, even though values above bars and a value text size are set.
        set1.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);


        chart.setData(data);
    }

    public static void setChartData(BarChart chart, List<BarEntry> values){

        // Needs the data installed by initBarChartStyle; a chart without it, or without a data
        // set, is left unchanged.
        if (chart != null &&chart.getData() != null &&
                ((BarData) chart.getData()).getDataSetCount() > 0) {

            BarDataSet set1 = (BarDataSet) ((BarData) chart.getData()).getDataSetByIndex(0);
            // The new entries replace the old ones. The data bounds are then recomputed, the chart
            // recalculates its axes, and the view is redrawn, in that order.
            set1.setEntries(values);
            ((BarData) chart.getData()).notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }
}
