package com.melvidor.gps365.activity.health.base;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.ChartViewUtils;
import com.melvidor.gps365.activity.health.DateMode;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.model.HealthHistoryReponse;
import com.melvidor.gps365.activity.health.model.HealthModel;
import com.melvidor.gps365.activity.health.model.HealthSummary;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.base.BaseFragment;
import com.melvidor.gps365.util.MyTimeUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.melvidor.gps365.widget.dialog.CommonCalendarDialog;
import com.melvidor.gps365.widget.formatter.DateFormatter;
import com.melvidor.gps365.widget.formatter.MonthFormatter;
import com.melvidor.gps365.widget.formatter.WeekFormatter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 健康详情页面的基类：日期栏（img_date_left / ll_date / img_date_right / tv_date）、日历、历史数据请求和柱状图
 * （chart_bar_history，可没有）。
 * 周/月页面由宿主用参数 EXTRA_MODE 传入 DateMode，翻页、日历和逐日柱状图都在这里处理，子类只给出
 * getValueOfDay 和 showTotal；没有该参数的子类（活动时长、心率、体温）自己翻页。
 */
public abstract class HealthBaseFragment<VB extends ViewBinding> extends BaseFragment<VB> {
    public static final String EXTRA_MODE = "EXTRA_MODE";

    protected Date date;
    protected List<HealthModel> historyList = new ArrayList<>();
    protected List<BarEntry> mBarList = new ArrayList<>();
    protected CommonCalendarDialog commonCalendarDialog;
    /**
     * 周/月页面的方式，其余页面为 null。
     */
    protected DateMode periodMode;

    @Override
    public void initData(Bundle savedInstanceState) {
        // HealthActivity 传入当前显示的日期，没有时为今天
        Date d = (Date) getActivity().getIntent().getSerializableExtra("date");
        date = d != null ? d : TimeUtils.getNowDate();
        if (getArguments() != null) {
            periodMode = (DateMode) getArguments().getSerializable(EXTRA_MODE);
        }

        commonCalendarDialog = new CommonCalendarDialog();
        commonCalendarDialog.setDataChangeListener((view, year, month, day) -> {
            commonCalendarDialog.dismiss();
            onCallBackOfCalendar(commonCalendarDialog.convertDate(year, month, day));
        });

        BarChart chart = getBarChart();
        if (chart != null) {
            ChartViewUtils.initBarChartStyle(chart, null, getXFormatter(chart), getYFormatter());
            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    onMyValueSelected(e);
                }

                @Override
                public void onNothingSelected() {
                }
            });
        }
        initData2();
        if (periodMode != null) {
            reload();
        }
    }

    @Override
    public void initListener() {
        binding.getRoot().findViewById(R.id.img_date_left).setOnClickListener(v -> onClickDateLeft());
        binding.getRoot().findViewById(R.id.img_date_right).setOnClickListener(v -> onClickDateRight());
        binding.getRoot().findViewById(R.id.ll_date).setOnClickListener(v -> {
            onClickDate();
            // 子类可能已在 onClickDate 里打开日历：先执行完它的事务，没打开才打开
            getChildFragmentManager().executePendingTransactions();
            if (!commonCalendarDialog.isAdded()) {
                commonCalendarDialog.show(getChildFragmentManager(), "commonCalendar");
            }
        });
    }

    /**
     * 页面数据之外的初始化，在 initData 的最后调用。
     */
    protected void initData2() {
    }

    protected void onClickDateLeft() {
        movePeriod(-1);
    }

    protected void onClickDateRight() {
        movePeriod(1);
    }

    private void movePeriod(int n) {
        if (periodMode == null) return;
        date = periodMode == DateMode.Month ? MyTimeUtils.getFutureNMonthDay(date, n) : MyTimeUtils.getFutureDate(date, 7 * n);
        reload();
    }

    protected void onClickDate() {
        commonCalendarDialog.setDate(date);
    }

    protected void onCallBackOfCalendar(Date d) {
        date = d;
        reload();
    }

    private void reload() {
        if (periodMode == DateMode.Week) {
            getDataOfWeek(date);
        } else if (periodMode == DateMode.Month) {
            getDataOfMonth(date);
        } else {
            getDataOfDay(date);
        }
    }

    protected void getDataOfDay(Date d) {
        getDataOfDay(d, true);
    }

    protected void getDataOfDay(Date d, boolean showProgress) {
        getHistory(MyTimeUtils.getStartOfOneDay(d), MyTimeUtils.getEndOfOneDay(d), DateMode.Day, showProgress);
    }

    /**
     * 所在周（周一起）的数据。
     */
    protected void getDataOfWeek(Date d) {
        Date first = MyTimeUtils.getCurWeekFirstDay(d);
        getHistory(first, MyTimeUtils.getEndOfOneDay(MyTimeUtils.getFutureDate(first, 6)), DateMode.Week, true);
    }

    /**
     * 所在月（1 号起）的数据。
     */
    protected void getDataOfMonth(Date d) {
        Date first = MyTimeUtils.getFirstDayOfMonth(d);
        Date last = MyTimeUtils.getFutureDate(first, MyTimeUtils.getDaysOfMonth(first) - 1);
        getHistory(first, MyTimeUtils.getEndOfOneDay(last), DateMode.Month, true);
    }

    private void getHistory(Date start, Date end, DateMode mode, boolean showProgress) {
        // 请求开始时取进度框，页面中途被换掉也能关掉它
        MProgressDilog progress = showProgress ? getProgressDialog() : null;
        HttpHelper.getHealthHistoryList(TimeUtils.date2String(start, HealthHelper.getSimpleDateFormat()),
                TimeUtils.date2String(end, HealthHelper.getSimpleDateFormat()),
                mode.getMode(), new Observer<List<HealthHistoryReponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (progress != null) progress.showProgressDilog(getString(R.string.loadding_data));
                    }

                    @Override
                    public void onNext(List<HealthHistoryReponse> list) {
                        if (!isCreate()) return;
                        List<HealthModel> models = new ArrayList<>();
                        for (HealthHistoryReponse reponse : list) {
                            HealthModel model = HealthHelper.parseHealth(reponse.getHealth());
                            if (model != null) models.add(model);
                        }
                        HealthHelper.sortHistoryHealth(models);
                        onCallBackOfHistory(models, start, end);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progress != null) progress.dissmissProgressDilog();
                        if (!isCreate()) return;
                        ToastUtils.showShort(e.toString());
                        onCallBackOfHistory(new ArrayList<>(), start, end);
                    }

                    @Override
                    public void onComplete() {
                        if (progress != null) progress.dissmissProgressDilog();
                    }
                });
    }

    /**
     * 历史数据已按时间升序排好；start/end 为所查时段的首尾。周/月页面在这里画逐日柱状图。
     */
    protected void onCallBackOfHistory(List<HealthModel> list, Date start, Date end) {
        historyList = list;
        if (periodMode == null) return;

        int days = 7;
        if (periodMode == DateMode.Month) {
            days = MyTimeUtils.getDaysOfMonth(start);
            setDateTitleOfMonth(start);
        } else {
            setDateTitleOfWeek(start);
        }
        float total = 0;
        // 每天一根带日期的柱子，后跟一根空柱（同活动时长页面）
        for (int i = 0; i < days; i++) {
            Date day = MyTimeUtils.getFutureDate(start, i);
            float y = getValueOfDay(day);
            total += y;
            BarEntry entry = new BarEntry(mBarList.size(), y);
            entry.setData(day);
            mBarList.add(entry);
            mBarList.add(new BarEntry(mBarList.size(), 0));
        }
        setChartData(mBarList);
        showTotal(total);
    }

    /**
     * 周/月页面某一天的柱子数值。
     */
    protected float getValueOfDay(Date day) {
        return 0;
    }

    /**
     * 周/月页面整段的合计。
     */
    protected void showTotal(float total) {
    }

    /**
     * 某天的步数：步数是当天累计值，取当天记录的最大值。
     */
    protected int getStepsOfDay(Date day) {
        int steps = 0;
        for (HealthModel model : historyList) {
            if (MyTimeUtils.isThesameDay(day, model.getDate())) {
                steps = Math.max(steps, model.getSteps());
            }
        }
        return steps;
    }

    /**
     * 运动时长合计（分钟）。
     */
    protected HealthSummary getHealthSummaryOfDay(List<HealthModel> list) {
        int total = 0;
        for (HealthModel model : list) {
            total += model.getSportMins();
        }
        return new HealthSummary(total);
    }

    protected void setDateTitleOfDay(Date d) {
        setDateTitle(TimeUtils.date2String(d, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)));
    }

    protected void setDateTitleOfWeek(Date d) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.ENGLISH);
        Date first = MyTimeUtils.getCurWeekFirstDay(d);
        setDateTitle(TimeUtils.date2String(first, format) + " - " + TimeUtils.date2String(MyTimeUtils.getFutureDate(first, 6), format));
    }

    protected void setDateTitleOfMonth(Date d) {
        setDateTitle(TimeUtils.date2String(d, new SimpleDateFormat("yyyy-MM", Locale.ENGLISH)));
    }

    private void setDateTitle(String text) {
        TextView tv = binding.getRoot().findViewById(R.id.tv_date);
        tv.setText(text);
    }

    /**
     * 图表持有传入的列表，之后 mBarList 换成新列表，下次刷新从空列表开始。
     */
    protected void setChartData(List<BarEntry> list) {
        ChartViewUtils.setChartData(getBarChart(), list);
        mBarList = new ArrayList<>();
    }

    protected BarChart getBarChart() {
        return binding.getRoot().findViewById(R.id.chart_bar_history);
    }

    protected IAxisValueFormatter getXFormatter(Chart chart) {
        if (periodMode == DateMode.Week) return new WeekFormatter(chart);
        if (periodMode == DateMode.Month) return new MonthFormatter(chart);
        return new DateFormatter(chart);
    }

    protected IAxisValueFormatter getYFormatter() {
        return null;
    }

    protected void onMyValueSelected(Entry e) {
    }
}
