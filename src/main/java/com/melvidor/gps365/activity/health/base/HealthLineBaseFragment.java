/*
 * Drives a health screen that shows either body temperature or heart rate, depending on what a
 * subclass returns from isTmp(). History data arrives through the base-class callbacks, is
 * range-filtered and sorted, then fills a line chart, a list and a circular gauge whose headline
 * text shows the first reading. A start button asks the server to begin a measurement; on success
 * a one-shot 30 s delay fetches today's readings and shows the newest. A repeating 15 s handler
 * message reloads the selected day while it is today, and is cancelled when the view is destroyed.
 */
package com.melvidor.gps365.activity.health.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.model.HealthModel;
import com.melvidor.gps365.activity.health.model.HeartModel;
import com.melvidor.gps365.activity.health.model.TmpModel;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.base.adapter.BaseHolder;
import com.melvidor.gps365.base.adapter.DefaultAdapter;
import com.melvidor.gps365.bean.HealthInfo;
import com.melvidor.gps365.util.MyTimeUtils;
import com.melvidor.gps365.util.TextStyleUtils;
import com.melvidor.gps365.widget.CircleProgressView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the ViewBinding type and the isTmp() switch; the layout must contain views
 * with ids chart_line_history, list, btn_start, tv_content and progress, since every getter looks
 * them up from the binding root on each call.
 */
public abstract class HealthLineBaseFragment<T extends ViewBinding> extends HealthBaseFragment<T> {
    /**
     * Row adapter for the reading list; its items are a mix of HealthModel, TmpModel and
     * HeartModel, because the single-item setDataToAdapter overloads append the converted models.
     */
    public class MyAdapter extends DefaultAdapter<Object> {

        public MyAdapter(List<Object> infos) {
            super(infos);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_health_heart;
        }

        @Override
        public BaseHolder<Object> getHolder(View v, int viewType) {
            return new Holder(v);
        }

        /**
         * Binds one row: a "yyyy/MM/dd HH:mm" timestamp and a value text styled by HealthHelper
         * with the number as the highlighted substring.
         */
        public class Holder extends BaseHolder<Object> {


            TextView mTvDate;
            TextView mTvContent;

            public Holder(View v) {
                super(v);
                mTvDate = v.findViewById(R.id.tv_date);
                mTvContent = v.findViewById(R.id.tv_content);
            }

            /**
             * The type is checked in order HealthModel, then TmpModel; anything else is cast to
             * HeartModel, so an item of another type throws ClassCastException.
             */
            @Override
            public void setData(Object data, int position) {

                if (data instanceof HealthModel) {
                    HealthModel model = (HealthModel) data;
                    mTvDate.setText(TimeUtils.date2String(model.getDate(), new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH)));
                    String strValue;
                    // A HealthModel carries both values, so the fragment's mode picks which field
                    // is shown; for example a temperature of 36.54 formats as "36.5".
                    if (isTmp()) {
                        strValue = String.format("%.1f", model.getTmp());
                    } else {
                        strValue = model.getHeartRate() + "";
                    }
                    // The heart text is built from the int rate directly, while strValue is only
                    // its string form, passed so the number can be styled inside the sentence.
                    String content = isTmp() ? getString(R.string._n_sheshi, strValue) : getString(R.string._n_heart_per_min, model.getHeartRate());
                    HealthHelper.styleTextCommonOfBlack(mTvContent, content, strValue);

                } else if (data instanceof TmpModel) {
                    // A TmpModel row always shows temperature with one decimal, whatever the
                    // fragment mode.
                    TmpModel model1 = (TmpModel) data;
                    mTvDate.setText(TimeUtils.date2String(model1.getDate(), new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH)));
                    String strValue = String.format("%.1f", model1.getTmp());
                    String content = getString(R.string._n_sheshi, strValue);
                    HealthHelper.styleTextCommonOfBlack(mTvContent, content, strValue);
                } else {
                    // HeartModel rows show beats per minute from getHeart().
                    HeartModel model2 = (HeartModel) data;
                    mTvDate.setText(TimeUtils.date2String(model2.getDate(), new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH)));
                    String strValue = model2.getHeart() + "";
                    String content = getString(R.string._n_heart_per_min, model2.getHeart());
                    HealthHelper.styleTextCommonOfBlack(mTvContent, content, strValue);
                }
            }
        }
    }


    protected MyAdapter adapter;
    /**
     * Reused chart point list: cleared and refilled by every setChartBarUI call, then handed to
     * the chart's single data set.
     */
    protected List<Entry> mLineBarList = new ArrayList<>();//折线图数据


    /**
     * What-code of the repeating day-refresh message; localHandleMessage matches on it and
     * cancelTimerOfGetDayData removes it.
     */
    private final int MSG_WHAT_DAY_TIMER_GET = 0x547;
    /**
     * Delay in milliseconds between day refreshes, so a reload is scheduled 15 s after each
     * message.
     */
    private final int DURATION_DAY_DATA_GET = 15000;//定时获取当前日期数据时间间隔

    /**
     * Each refresh message reschedules the next one even when the selected date is not today, so
     * polling keeps running while the user views another day and reloads again once today is
     * shown.
     */
    @Override
    protected void localHandleMessage(Message msg) {
        super.localHandleMessage(msg);
        if (msg.what == MSG_WHAT_DAY_TIMER_GET) {
            Log.i(TAG, "timer get data of day");
            if (TimeUtils.isToday(date)) {
                getDataOfDay(date, false);
            }

            startTimerOfGetDayData();

        }
    }

    /**
     * Order matters: the chart must be initialised first so it already holds a data set before
     * showUI passes real entries, and the adapter must exist before showUI writes to it. The empty
     * showUI call shows placeholders and a zero gauge until getDataOfDay(date) answers.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initLineChart(getLineChart());
        adapter = new MyAdapter(new ArrayList<>());
        getList().setLayoutManager(new LinearLayoutManager(mContext));
        getList().setAdapter(adapter);
        showUI(new ArrayList<>(), TimeUtils.getNowDate());
        getDataOfDay(date);
    }

    @Override
    public void initListener() {
        super.initListener();
        // A tap runs startMeasure, which ignores further taps with a toast once a measurement is
        // confirmed.
        getBtnStart().setOnClickListener(v -> {
            startMeasure();
        });
    }

    @Override
    protected void onClickDateLeft() {
        super.onClickDateLeft();
        // Moves the selected day one day back, then reloads it; onClickDateRight moves one day
        // forward the same way.
        date = MyTimeUtils.getFutureDate(date, -1);
        getDataOfDay(date);
    }

    @Override
    protected void onClickDateRight() {
        super.onClickDateRight();
        date = MyTimeUtils.getFutureDate(date, 1);
        getDataOfDay(date);
    }

    /**
     * Opens the shared calendar dialog; its choice comes back through onCallBackOfCalendar.
     */
    @Override
    protected void onClickDate() {
        super.onClickDate();
        commonCalendarDialog.show(getChildFragmentManager(), "commonCalendar");
    }

    /**
     * Only resets the screen to an empty state titled with the picked date; no load is started
     * here.
     */
    @Override
    protected void onCallBackOfCalendar(Date firstDate) {
        super.onCallBackOfCalendar(firstDate);
        showUI(new ArrayList<>(), firstDate);
    }

    /**
     * History results from the base class replace everything shown, titled with the first date of
     * the range.
     */
    @Override
    protected void onCallBackOfHistory(List<HealthModel> list, Date firstDate, Date lastDate) {
        super.onCallBackOfHistory(list, firstDate, lastDate);
        showUI(list, firstDate);
    }

    /**
     * Filters by the mode's valid range, sorts, then updates the title, chart, gauge and list in
     * that order.
     */
    private void showUI(List<HealthModel> list, Date firstDate) {
        List<HealthModel> list2;

        if (!isTmp()) {//心率
            list2 = filterHeartRate(list);
        } else {//体温
            list2 = filterTmp(list);
        }

        // Sorting before the chart is built matters, because setChartBarUI assigns x positions by
        // list order.
        HealthHelper.sortHistoryHealth2(list2);
        setDateTitleOfDay(firstDate);
        setChartBarUI(list2);

        if (!CollectionUtils.isEmpty(list2)) {
            // The list is sorted newest first, so the headline is its first, latest reading. An
            // empty list resets the gauge and text to 0.
            HealthModel model = list2.get(0);
            showLocalUI(model);
        } else {
            showLocalUI(null);
        }

        // showLocalUI above appends its converted reading to the adapter, but this call clears the
        // list and refills it with list2, so the list ends up holding only list2.
        setDataToAdapter(list2);

    }

    /**
     * Returns a new list with only readings whose temperature HealthSPMannager.isRangeOfTemp
     * accepts; the input is untouched and an empty input gives an empty list.
     */
    private List<HealthModel> filterTmp(List<HealthModel> list) {

        List<HealthModel> list1 = new ArrayList<>();
        for (HealthModel model : list) {
            if (!HealthSPMannager.isRangeOfTemp(model.getTmp())) {
                continue;
            }
            list1.add(model);
        }
        return list1;
    }

    /**
     * Same as filterTmp but checks the heart rate with isRangeOfHeart.
     */
    private List<HealthModel> filterHeartRate(List<HealthModel> list) {

        List<HealthModel> list1 = new ArrayList<>();
        for (HealthModel model : list) {
            if (!HealthSPMannager.isRangeOfHeart(model.getHeartRate())) {
                continue;
            }
            list1.add(model);
        }
        return list1;
    }


    /**
     * 折线图数据
     */
    private void setChartBarUI(List<HealthModel> list) {

        // Cleared first so points from the previous day never mix with the new ones.
        mLineBarList.clear();
        if (!CollectionUtils.isEmpty(list)) {

            // Walks the list from its end while index counts up, so with three readings [c, b, a]
            // the entries become a at x=0, b at x=1, c at x=2; a newest-first list is thus drawn
            // oldest to newest from left to right. Each entry keeps its reading's Date as data for
            // the x-axis formatter.
            for (int i = list.size() - 1, index = 0; i >= 0; i--, index++) {
                HealthModel model = list.get(i);
                Entry entry = new Entry(index, 0);
                entry.setY(isTmp() ? model.getTmp() : model.getHeartRate());
                entry.setData(model.getDate());
                mLineBarList.add(entry);

            }

        } else {//无数据时按小时填充占位点

            // With no readings, 24 points are added at x 0 to 23, one per hour of the selected
            // day, each carrying that hour's time (x=13 holds 13:00) so the axis still shows hour
            // labels.
            for (int i = 0; i < 24; i++) {
                // The y value -1 sits below the left axis minimum of 0.
                Entry entry = new Entry(i, -1);
                Date dateStart = MyTimeUtils.getStartOfOneDay(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateStart);
                calendar.set(Calendar.HOUR_OF_DAY, i);
                entry.setData(calendar.getTime());
                mLineBarList.add(entry);
            }

        }
        setLineChartData(mLineBarList);
    }

    /**
     * One-time chart setup: touch on but no drag or zoom, only bottom x-axis and left y-axis, no
     * legend or description, and an empty styled data set that later updates fill.
     */
    private void initLineChart(LineChart chart) {

        chart.setDrawGridBackground(false);
        Description description = chart.getDescription();
        description.setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        LimitLine ll = new LimitLine(10f);
        ll.setLineWidth(4f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll.setTextSize(10f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);
        // Both axes start at 0, so the x positions assigned in setChartBarUI start at the left
        // edge.
        xAxis.setAxisMinimum(0);
        xAxis.setDrawLabels(true);
        xAxis.setValueFormatter(getXFormatter(chart));
        xAxis.setTextColor(Color.parseColor("#CCCCCC"));
        xAxis.setTextSize(8);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawLimitLinesBehindData(true);
        // Extra space is added below (50%) and above (10%) the data range on the left axis.
        leftAxis.setSpaceBottom(50f);
        leftAxis.setSpaceTop(10f);

        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(true);
        leftAxis.setAxisMinimum(0);
        // This later call overrides the false set a few lines up, so horizontal grid lines are
        // drawn, dashed as configured above.
        leftAxis.setDrawGridLines(true);
        int color = Color.GRAY;
        leftAxis.setTextColor(color);
        leftAxis.setDrawLabels(true);


        chart.getAxisRight().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setClipValuesToContent(false);


        // Creates the chart's only data set now, so every later setLineChartData call takes the
        // update path.
        setLineChartData(chart, null);//空白数据
        chart.getLegend().setEnabled(false);

    }

    /**
     * 获取折线图控件
     *
     * @return LineChart
     */
    protected LineChart getLineChart() {
        // Looked up on each call rather than cached, so it is only valid while the binding's view
        // exists.
        return binding.getRoot().findViewById(R.id.chart_line_history);
    }

    /**
     * 设置数据到折线图
     *
     * @param entries
     */
    protected void setLineChartData(List<Entry> entries) {
        LineChart chart = getLineChart();
        setLineChartData(chart, entries);

    }

    /**
     * Updates data set 0 in place and refreshes when a data set exists; otherwise it only creates
     * an empty styled data set and the entries passed in are not used. Real entries therefore show
     * only after initLineChart has run.
     */
    protected void setLineChartData(LineChart chart, List<Entry> entries) {
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData().getDataSetByIndex(0)).setEntries(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();

        } else {
            // The first call builds one data set with no points; it is kept as index 0 for all
            // later updates.
            ArrayList<Entry> noDataEntries = new ArrayList<>();

            LineDataSet set1 = new LineDataSet(noDataEntries, "");

            initLinearChartDataSetStyle(set1);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets


            // create a data object with the data sets
            LineData data = new LineData(dataSets);


            // set data
            chart.setData(data);

        }
    }

    /**
     * 初始化LineDataSet的样式
     *
     * @param set1
     */
    private void initLinearChartDataSetStyle(LineDataSet set1) {

        // Green line with hollow circles, a light green fill under the line, and the left axis as
        // its scale.
        set1.setDrawIcons(false);

        set1.setColor(Color.parseColor("#01C94B"));
        set1.setLineWidth(2f);
        set1.setDrawCircleHole(true);
        set1.setDrawCircles(true);

        set1.setCircleColor(Color.parseColor("#01C94B"));

        // text size of values
        set1.setValueTextSize(9f);

        set1.setMode(LineDataSet.Mode.LINEAR);


        set1.setDrawValues(false);


        set1.setDrawFilled(true);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawHighlightIndicators(false);
        // set color of filled area

        set1.setFillColor(Color.parseColor("#E3FFED"));


        // customize legend entry
        set1.setFormLineWidth(1f);
        set1.setFormSize(15.f);


        // This later call overrides setDrawValues(false) above, so each point's value is drawn in
        // green at size 9.
        set1.setDrawValues(true);
        set1.setValueTextColor(Color.parseColor("#01C94B"));

    }

    protected RecyclerView getList() {
        return binding.getRoot().findViewById(R.id.list);
    }

    /**
     * Replaces the whole list and hides the RecyclerView when the new list is empty.
     */
    protected void setDataToAdapter(List<HealthModel> list) {
        adapter.getInfos().clear();
        adapter.getInfos().addAll(list);
        adapter.notifyDataSetChanged();
        getList().setVisibility(CollectionUtils.isEmpty(list) ? View.GONE : View.VISIBLE);
    }

    /**
     * The single-item overloads append without clearing; the TmpModel and HeartModel forms also
     * make the list visible, while the HealthModel form leaves visibility as is.
     */
    protected void setDataToAdapter(TmpModel model) {

        adapter.getInfos().add(model);
        adapter.notifyDataSetChanged();
        getList().setVisibility(View.VISIBLE);

    }

    protected void setDataToAdapter(HeartModel model) {

        adapter.getInfos().add(model);
        adapter.notifyDataSetChanged();
        getList().setVisibility(View.VISIBLE);

    }

    protected void setDataToAdapter(HealthModel model) {

        adapter.getInfos().add(model);
        adapter.notifyDataSetChanged();


    }

    /**
     * True only after the server accepted a start request; reset by stopMeasure.
     */
    private boolean isStartMeasure = false;

    /**
     * 开始测量
     */
    protected void startMeasure() {

        // When not measuring, a start request is sent; while measuring, a tap only shows a toast.
        if (!isStartMeasure) {//非测量状态

            // The label is switched before the request goes out; stopMeasure sets it back if the
            // start fails.
            getBtnStart().setText(R.string.measure_doing);
            HttpHelper.startMeasure(new Observer<CommonResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Hook for subclasses, called when the request is subscribed;
                    // onCompleteMeasure is its counterpart on completion or error.
                    onStartMeasure();
                }

                @Override
                public void onNext(CommonResponse response) {

                    // Only an OK reply marks the fragment as measuring and schedules the 30 s
                    // result fetch.
                    if (response.isOK()) {
                        isStartMeasure = true;
                        startTimer();
                        getBtnStart().setText(getString(R.string.measure_doing));

                    } else {
                        stopMeasure();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On network failure the button is reset and the completion hook still runs,
                    // since onComplete will not follow an error.
                    stopMeasure();
                    onCompleteMeasure();
                }

                @Override
                public void onComplete() {
                    onCompleteMeasure();
                }
            });


        } else {//测量中,弹出提示
            ToastUtils.showShort(R.string.measure_doing);
        }


    }

    /**
     * Empty by default; subclasses override to react to the start and end of a start request.
     */
    protected void onStartMeasure() {
    }

    protected void onCompleteMeasure() {
    }

    private Button getBtnStart() {
        return binding.getRoot().findViewById(R.id.btn_start);
    }

    /**
     * 开启获取测量结果倒计时
     */
    private void startTimer() {
        // Fetches after 30 s and always asks for the current day, not the selected date. Only the
        // newest returned item is shown, and it is appended to the list without clearing it.
        mHandler.postDelayed(() -> {

            // Both bounds are built from the current time, giving the whole of today.
            Date startOfOneDay = MyTimeUtils.getStartOfOneDay(TimeUtils.getNowDate());
            Date endOfOneDay = MyTimeUtils.getEndOfOneDay(TimeUtils.getNowDate());

            HttpHelper.getHealthList(TimeUtils.date2String(startOfOneDay, HealthHelper.getSimpleDateFormat()),
                    TimeUtils.date2String(endOfOneDay, HealthHelper.getSimpleDateFormat()), DateMode.Day.getMode(), new Observer<List<HealthInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<HealthInfo> list) {
                            // isCreate() must hold before the result touches the views; measuring
                            // ends either way.
                            if (!CollectionUtils.isEmpty(list) && isCreate()) {
                                // The reply runs oldest first: the newest reading is the one shown.
                                List<HealthModel> models = new ArrayList<>();
                                for (HealthInfo healthInfo : list) {
                                    HealthModel model = HealthHelper.parseHealth(healthInfo.getHealth());
                                    if (model != null) {
                                        models.add(model);
                                    }
                                }
                                HealthHelper.sortHistoryHealth2(models);
                                showLocalUI(models.isEmpty() ? null : models.get(0));
                            }
                            // Called on every reply, including an empty one, so the button always
                            // leaves the measuring state.
                            stopMeasure();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showShort(e.toString());
                            stopMeasure();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        }, 30000);
    }

    /**
     * UI展示
     *
     * @param model
     */
    protected void showLocalUI(HealthModel model) {
        // A non-null model updates text, gauge and list for the current mode; null only zeroes the
        // gauge and the headline text.
        if (model != null) {

            HealthModel healthModel = new HealthModel();
            if (isTmp()) {//体温
                TmpModel tmpModel = HealthHelper.convertTmpModel(model);
                setTmpUI(model.getTmp());
                setDataToAdapter(tmpModel);
                // The gauge works in tenths so one decimal of temperature survives the int cast:
                // with a range maximum of 42.0 the max is 420 and a reading of 36.5 animates to
                // 365.
                int maxValue = (int) (HealthSPMannager.getBodyTmpRange()[1] * 10);//最大值乘以10
                getMyProgress().setMax(maxValue);
                getMyProgress().showAnimation((int) (tmpModel.getTmp() * 10));
                healthModel.setTmp(tmpModel.getTmp());
                if (healthModel.getHeartRate() != 0) {
                    HealthHelper.setHeart(healthModel);
                }
            } else {//心率
                HeartModel heartModel = HealthHelper.convertHeartModel(model);
                setHeartUI(heartModel.getHeart());
                setDataToAdapter(heartModel);
                // Heart rate uses the same tenths scale as temperature: with a range maximum of
                // 180 the max is 1800 and a rate of 72 animates to 720.
                int maxValue = HealthSPMannager.getHeartRateRange()[1] * 10;//最大值乘以10
                getMyProgress().setMax(maxValue);
                getMyProgress().showAnimation(heartModel.getHeart() * 10);//将解析的心率数值乘以10显示动画
                healthModel.setHeartRate(heartModel.getHeart());
                if (healthModel.getTmp() != 0) {
                    HealthHelper.setTmp(healthModel);
                }

            }
        } else {
            // The gauge animates back to 0; the gauge max is left as it was.
            getMyProgress().showAnimation(0);

            if (isTmp()) {//体温
                setTmpUI(0);
            } else {//心率
                setHeartUI(0);
            }

        }
    }

    /**
     * 设置心率数值
     *
     * @param heart
     */
    private void setHeartUI(int heart) {

        // The number is passed as its own string so it can be styled inside the localized
        // sentence.
        String strValue = heart + "";
        String content = getString(R.string._n_heart_per_min, heart);
        setStyleText(strValue, content);
    }

    private void setStyleText(String strValue, String content) {
        // Styles the number within the headline text at size 25 in black.
        TextStyleUtils.styleText(getTvContent(), 25, Color.BLACK, content, strValue);
    }

    private void setTmpUI(float tmp) {
        // One decimal, matching the list rows; 0 shows as "0.0".
        String strValue = String.format("%.1f", tmp);
        String content = getString(R.string._n_sheshi, strValue);
        setStyleText(strValue, content);
    }

    private TextView getTvContent() {
        return binding.getRoot().findViewById(R.id.tv_content);
    }


    private CircleProgressView getMyProgress() {

        return binding.getRoot().findViewById(R.id.progress);
    }

    /**
     * getString needs an attached context, so when the fragment is detached neither the flag nor
     * the label is touched.
     */
    private void stopMeasure() {
        if (isAdded() && getContext() != null) {
            isStartMeasure = false;
            getBtnStart().setText(getString(R.string.start_measure));
        }
    }

    /**
     * True makes the fragment show temperature throughout (list text, chart y values, gauge);
     * false shows heart rate.
     */
    protected abstract boolean isTmp();

    /**
     * 开启定时查询
     */
    protected void startTimerOfGetDayData() {
        // Schedules the next day refresh on the base-class handler; each handled message calls
        // this again.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_DAY_TIMER_GET, DURATION_DAY_DATA_GET);
    }

    protected void cancelTimerOfGetDayData() {
        // Removes any pending refresh message, which stops the self-rescheduling loop.
        mHandler.removeMessages(MSG_WHAT_DAY_TIMER_GET);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop so no reload is scheduled after the view is gone.
        cancelTimerOfGetDayData();
    }
}
