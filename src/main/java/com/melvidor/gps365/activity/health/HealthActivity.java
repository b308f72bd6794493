/*
 * Runs the daily health screen: a two-column grid of health cards, an hourly steps bar chart and a
 * step progress ring for one selected day. Each day change from the arrows or the calendar goes
 * through httpData. httpData stores the date, shares it with HealthHelper and requests that day's
 * history. The reply is parsed, sorted and filtered, the latest record and the latest non-zero
 * heart and temperature readings are published to HealthHelper, and then the chart, the ring and
 * the cards are redrawn. refresh fetches current health, which the settings popup needs before it
 * opens a settings dialog.
 */
package com.melvidor.gps365.activity.health;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.active.ActiveDurationActivity;
import com.melvidor.gps365.activity.health.adapter.HealthItem;
import com.melvidor.gps365.activity.health.calory.HealthCaloryActivity;
import com.melvidor.gps365.activity.health.dialog.HealthBaseDialog;
import com.melvidor.gps365.activity.health.dialog.HealthDataSetDialog;
import com.melvidor.gps365.activity.health.dialog.HealthTimerSetDialog;
import com.melvidor.gps365.activity.health.dialog.StepsOfTargetSetDialog;
import com.melvidor.gps365.activity.health.distance.HealthDistanceActivity;
import com.melvidor.gps365.activity.health.heart.HealthHeartRateActivity;
import com.melvidor.gps365.activity.health.marker.StepsMarker;
import com.melvidor.gps365.activity.health.model.HealthHistoryReponse;
import com.melvidor.gps365.activity.health.model.HealthModel;
import com.melvidor.gps365.activity.health.pop.PopupArrow;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.activity.health.steps.HealthStepsActivity;
import com.melvidor.gps365.activity.health.tmp.HealthTmpActivity;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.bean.HealthInfo;
import com.melvidor.gps365.databinding.ActivityHealthBinding;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Device365GPSUtils;
import com.melvidor.gps365.util.MyTimeUtils;
import com.melvidor.gps365.util.TextStyleUtils;
import com.melvidor.gps365.widget.SpaceItemDecoration;
import com.melvidor.gps365.widget.dialog.CommonCalendarDialog;
import com.melvidor.gps365.widget.formatter.DateFormatter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HealthActivity extends BaseActivity<ActivityHealthBinding> {
    HealthAdapter mAdapter;
    PopupArrow mPopupArrow;

    /**
     * Created once in onCreate and reused for every date pick.
     */
    private CommonCalendarDialog commonCalendarDialog;
    private Date date;


    /**
     * Filtered history of the selected day, set only by replies to getHealthHistory; it stays null
     * until the first reply arrives.
     */
    private List<HealthModel> mHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen opens on today.
        date = TimeUtils.getNowDate();

        commonCalendarDialog = new CommonCalendarDialog();


        setHeaderBackgroundColor(Color.WHITE);
        setMyTitleText(Color.BLACK, getString(R.string.health));

        // The adapter must exist before initListener, which attaches the card click listener to
        // it.
        mAdapter = new HealthAdapter(getHealthItems());
        binding.list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        binding.list.setAdapter(mAdapter);
        // Seven units of spacing on all four sides of every card.
        int offset = 7;
        binding.list.addItemDecoration(new SpaceItemDecoration(offset, offset, offset, offset));

        initListener();

        showUI();
        httpData(date);

        // setChartData only fills the chart once this call has installed its data set; a history
        // reply handled before it would leave the chart empty.
        initChartStyle();

        // A null item means a silent fetch: no progress dialog and no settings dialog afterwards.
        refresh(null);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen refreshes only the heart-rate and temperature cards; the others
        // are refreshed through showUI.
        mAdapter.notifyData(HealthEnum.TYPE_HEART);
        mAdapter.notifyData(HealthEnum.TYPE_TMP);
    }

    private void initChartStyle() {
        ChartViewUtils.initBarChartStyle(getBarChart(),new StepsMarker(mContext),new DateFormatter(getBarChart()));
    }

    private void initListener() {
        setRightButton(ImageUtils.scale(ImageUtils.getBitmap(R.mipmap.ic_shezhi), 0.8f, 0.8f), v -> showPop(v));

        // Maps a tapped card's type to its detail screen. Active and rest share one screen and are
        // told apart by the EXTRA_TYPE flag (true for active, false for rest). Any type not listed
        // leaves the intent null, and startNextPage then ignores the tap.
        mAdapter.setOnItemClickListener((view, viewType, data, position) -> {
            HealthHolderItem item = (HealthHolderItem) data;
            Intent intent = null;
            switch (item.getType()) {
                case TYPE_ACTIVE:

                    intent = new Intent(mContext, ActiveDurationActivity.class);
                    intent.putExtra("EXTRA_TYPE", true);

                    break;
                case TYPE_REST:
                    intent = new Intent(mContext, ActiveDurationActivity.class);
                    intent.putExtra("EXTRA_TYPE", false);

                    break;
                case TYPE_CAL:
                    intent = new Intent(mContext, HealthCaloryActivity.class);

                    break;
                case TYPE_HEART:
                    intent = new Intent(mContext, HealthHeartRateActivity.class);
                    break;
                case TYPE_TMP:
                    intent = new Intent(mContext, HealthTmpActivity.class);


                    break;
                case TYPE_DISTANCE:
                    intent = new Intent(mContext, HealthDistanceActivity.class);

                    break;
            }

            startNextPage(intent);

        });
        binding.includeCommonDateBar.imgDateLeft.setOnClickListener(v -> {
            // The local variable shadows the field, so the field is read through this.date. Going
            // back one day from a selected day D gives D minus 1, which httpData then stores.
            Date date = MyTimeUtils.getFutureDate(this.date, -1);
            httpData(date);
        });

        binding.includeCommonDateBar.imgDateRight.setOnClickListener(v -> {
            Date date = MyTimeUtils.getFutureDate(this.date, 1);
            httpData(date);
        });

        binding.circleProgress.setOnClickListener(v -> startNextPage(new Intent(mContext, HealthStepsActivity.class)));

        binding.includeCommonDateBar.llDate.setOnClickListener(v -> {
            // Here date is the field, so the calendar opens on the day now shown.
            commonCalendarDialog.setDate(date);
            commonCalendarDialog.show(getSupportFragmentManager(), "commonDateDialog");
        });
        // Picking a day closes the calendar and loads the chosen day as the new selection.
        commonCalendarDialog.setDataChangeListener((v, year, month, dayOfMonthToString) -> {
            commonCalendarDialog.dismiss();
            Date date1 =  commonCalendarDialog.convertDate(year,month,dayOfMonthToString);
            httpData(date1);
        });

    }

    /**
     * Every detail screen gets the selected day as the "date" extra; a null intent is ignored.
     */
    private void startNextPage(Intent intent) {
        if(intent!= null) {
            intent.putExtra("date", date);
            ActivityUtils.startActivity(intent);
        }
    }


    /**
     * The popup and its listener are built on the first tap only, then reused. If HealthHelper has
     * no current model yet, refresh fetches one first and opens the dialog from its reply.
     * Otherwise the dialog opens at once.
     */
    private void showPop(View anchor) {
        if (mPopupArrow == null) {
            mPopupArrow = new PopupArrow(anchor.getContext());
            mPopupArrow.setListener((view, viewType, data, position) -> {
                mPopupArrow.dismiss();
                HealthItem item = (HealthItem) data;
                HealthModel health = HealthHelper.getHealthModel();
                if (health == null) {
                    refresh(item);
                    return;
                }
                showHealthDialog(item);
            });
        }
        mPopupArrow.setBlurBackgroundEnable(false);
        mPopupArrow.showPopupWindow(anchor);
    }

    /**
     * The data and timer dialogs open only when the device supports them, otherwise a toast is
     * shown; the step-target dialog always opens. Confirming any dialog reruns showUI so the cards
     * pick up the new settings.
     */
    private void showHealthDialog(HealthItem item) {
        HealthBaseDialog healthBaseDialog = null;
        switch (item.getTextId()) {
            case R.string.item_health_data_set:
                if (Device365GPSUtils.isSupportHealthDataSetting()) {
                    healthBaseDialog = new HealthDataSetDialog();
                    healthBaseDialog.show(getSupportFragmentManager(), "HealthDataSetDialog");
                } else {
                    ToastUtils.showShort(R.string.not_support);
                }
                break;

            case R.string.item_step_target_set:
                healthBaseDialog = new StepsOfTargetSetDialog();
                healthBaseDialog.show(getSupportFragmentManager(), "showStepsTarget");
                break;

            case R.string.item_timer_measure_set:
                if (Device365GPSUtils.isSupportHealthTimingMeasure()) {
                    healthBaseDialog = new HealthTimerSetDialog();
                    healthBaseDialog.show(getSupportFragmentManager(), "HealthTimerSetDialog");

                } else {
                    ToastUtils.showShort(R.string.not_support);
                }


                break;
        }

        if (healthBaseDialog != null) {
            healthBaseDialog.setConfirmCallback(() -> showUI());
        }

    }

    /**
     * Sets both the screen's date and HealthHelper's date before the request, so the date label
     * moves even if the request later fails. The request covers the start to the end of that one
     * day in Day mode.
     */
    private void httpData(Date date) {
        this.date = date;
        HealthHelper.setCurrentSelectedDate(date);
        getHealthHistory(MyTimeUtils.getStartOfOneDay(date), MyTimeUtils.getEndOfOneDay(date), DateMode.Day);
    }

    private void showUI() {
        mAdapter.notifyData();
        // An English locale keeps the yyyy-MM-dd label in ASCII digits whatever the device
        // language is.
        binding.includeCommonDateBar.tvDate.setText(TimeUtils.date2String(date, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)));
    }


    /**
     * The list order sets the grid order. Active, rest and calories always appear. Distance
     * appears if either device flag is set. Heart rate and temperature appear only with the
     * combined flag.
     */
    private List<HealthHolderItem> getHealthItems() {
        List<HealthHolderItem> list = new ArrayList<>();

        list.add(new HealthHolderItem(HealthEnum.TYPE_ACTIVE));

        list.add(new HealthHolderItem(HealthEnum.TYPE_REST));

        list.add(new HealthHolderItem(HealthEnum.TYPE_CAL));
        if (Device365GPSUtils.isShowHealthSteps() || Device365GPSUtils.isShowHealthStepsHeartRateTmp())
            list.add(new HealthHolderItem(HealthEnum.TYPE_DISTANCE));
        if (Device365GPSUtils.isShowHealthStepsHeartRateTmp()) {
            list.add(new HealthHolderItem(HealthEnum.TYPE_HEART));

            list.add(new HealthHolderItem(HealthEnum.TYPE_TMP));
        }


        return list;
    }

    protected void getHealthHistory(Date startDate, Date endDate, DateMode mode) {
        HttpHelper.getHealthHistoryList(TimeUtils.date2String(startDate, HealthHelper.getSimpleDateFormat()),
                TimeUtils.date2String(endDate, HealthHelper.getSimpleDateFormat()),
                mode.getMode(), new Observer<List<HealthHistoryReponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        getProgressDialog().showProgressDilog(getString(R.string.loadding_data));
                    }

                    @Override
                    public void onNext(List<HealthHistoryReponse> list) {

                        // Returning here skips the redraw; the progress dialog is still closed in
                        // onComplete.
                        if (isNullForView()) return;

                        List<HealthModel> historyList = new ArrayList<>();
                        // An empty reply clears all shared state to blank models, and then blank
                        // chart and cards are shown.
                        if (CollectionUtils.isEmpty(list)) {
                            mHistory = new ArrayList<>();
                            HealthHelper.setHeartTmpData(new HealthModel(), new HealthModel());
                            HealthHelper.setHealth(new HealthModel());
                        } else {
                            for (HealthHistoryReponse historyReponse : list) {
                                // Records that fail to parse are dropped rather than passed on as
                                // nulls.
                                HealthModel historyHealth = HealthHelper.parseHealth(historyReponse.getHealth());
                                if (historyHealth !=null)
                                historyList.add(historyHealth);
                            }

                            //排序
                            HealthHelper.sortHistoryHealth(historyList);
                            // Only the chart and getmHistory use the filtered list; the heart,
                            // temperature and latest-record values below are taken from the
                            // unfiltered sorted list.
                            mHistory =HealthHelper.filterErrorData(historyList);

                            // Either argument can be null when no record has a positive value,
                            // unlike the empty-reply branch, which passes blank models.
                            HealthHelper.setHeartTmpData(findNotZeroHeartData(historyList), findNotZeroTempData(historyList));
                            // every record may have failed to parse
                            if (historyList.isEmpty()) {
                                HealthHelper.setHealth(new HealthModel());
                            } else {
                                // The last element after sorting becomes the current health model.
                                HealthHelper.setHealth(historyList.get(historyList.size() - 1));
                            }

                        }
                        showStepsChart(mHistory);
                        showUI();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shared state is reset before the view check, so HealthHelper is cleared
                        // even when the screen is already gone.
                        getProgressDialog().dissmissProgressDilog();
                        mHistory = new ArrayList<>();
                        HealthHelper.setHeartTmpData(new HealthModel(), new HealthModel());
                        HealthHelper.setHealth(new HealthModel());
                        if (isNullForView()) return;
                        showStepsChart(mHistory);
                        showUI();
                    }

                    @Override
                    public void onComplete() {
                        getProgressDialog().dissmissProgressDilog();

                    }
                });
    }

    /**
     * Scans from the end and returns the last record with a temperature above zero, or null. For
     * temperatures [36.5, 0, 0] it returns the first record.
     */
    private HealthModel findNotZeroTempData(List<HealthModel> historyList) {
        for (int i = historyList.size()-1; i >=0 ; i--) {
            HealthModel healthModel = historyList.get(i);
            Log.i(tag,"healthModel:"+healthModel);
            if (healthModel.getTmp() > 0) {
                Log.i(tag,"findNotZeroTempData:"+healthModel);
                return healthModel;
            }
        }
        return null;
    }
    /**
     * Same backward scan for a heart rate above zero; it returns null when every record is zero.
     */
    private HealthModel findNotZeroHeartData(List<HealthModel> historyList) {
        for (int i = historyList.size()-1; i >=0 ; i--) {
            HealthModel healthModel = historyList.get(i);
            Log.i(tag,"healthModel:"+healthModel);
            if (healthModel.getHeartRate() > 0) {
                Log.i(tag,"findNotZeroHeartData:"+healthModel);
                return healthModel;
            }
        }
        return null;
    }


    /**
     * Builds 24 bars, x = 0 to 23, each carrying its hour's start time as entry data. Only a rise
     * above the running maximum counts. For cumulative readings 100, 100, 250, 200, 300 the bars
     * are 100, 0, 150, 0, 50, and the total is 300. A drop, like 200 after 250, gives a zero bar
     * and is not counted until the readings pass the old maximum again. The total therefore equals
     * the day's highest reading.
     */
    private void showStepsChart(List<HealthModel> data) {
        List<BarEntry> strings = new ArrayList<>();
        int totalSteps = 0;
        int yh = 0;
        for (int j = 0; j < 24; j++) {
            // steps per hour are cumulative; only the increase over the highest value so far counts
            int hourSteps = HealthHelper.getStepsByHour(j, data);
            int temp =0;
            if (hourSteps > yh) {
                temp = hourSteps - yh;
            }
            BarEntry barEntry = new BarEntry(j, temp);
            Date date = HealthHelper.getHourStartDate(HealthActivity.this.date, j);
            barEntry.setData(date);
            strings.add(barEntry);
            // The maximum never goes down, so bars can never be negative.
            if (hourSteps >= yh) {
                yh = hourSteps;
            }

            totalSteps += temp;
        }


        ChartViewUtils.setChartData(getBarChart(), strings);

        int finalTotalSteps = totalSteps;
        showSteps(finalTotalSteps);
    }

    /**
     * Returns the filtered history of the selected day, or null before any reply.
     */
    public List<HealthModel> getmHistory() {
        return mHistory;
    }


    /**
     * Looked up from the root view on every call, not cached.
     */
    protected BarChart getBarChart() {
        return (BarChart) binding.getRoot().findViewById(R.id.chart_bar_history);

    }

    /**
     * Fetches the current health reading into HealthHelper. When item is set, a progress dialog
     * covers the fetch and the matching settings dialog opens afterwards.
     */
    private void refresh(final HealthItem item) {

        HttpHelper.refreshHealth(new Observer<List<HealthInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (item != null) {
                    getProgressDialog().showProgressDilog(getString(R.string.loadding_data));
                }
            }

            @Override
            public void onNext(List<HealthInfo> list) {
                // Only the first entry is read. A watch with no reading yet sends an empty list,
                // which counts as a blank model, as an empty history day does.
                HealthModel health = list.isEmpty() ? new HealthModel() : HealthHelper.parseHealth(list.get(0).getHealth());
                HealthHelper.setHealth(health);

                // a screen left before the reply can no longer show a dialog
                if (item != null && !getSupportFragmentManager().isStateSaved())
                    showHealthDialog(item);
            }

            @Override
            public void onError(Throwable e) {
                if (item != null)
                    getProgressDialog().dissmissProgressDilog();
                // The error text is shown even for the silent fetch made from onCreate.
                ToastUtils.showShort(e.toString());
            }

            @Override
            public void onComplete() {
                if (item != null)
                    getProgressDialog().dissmissProgressDilog();
            }


        });
    }

    /**
     * Progress is the truncated percentage of the target, capped at 100. 4500 of 6000 gives 75,
     * and 9000 of 6000 gives 150, which is capped to 100. With a target of 0, float division gives
     * Infinity, which the cast turns into a large int, so any steps show 100, while 0 steps give
     * NaN, which casts to 0.
     */
    private void showSteps(int steps) {
        int targetSteps = HealthSPMannager.getTargetSteps();
        String steps1 = getString(R.string._n_steps, steps);
        String s = steps + "";
        int progress = (int) (steps / (targetSteps * 1.0f) * 100);
        progress = Math.min(progress, 100);

        binding.circleProgress.setProgress(progress);
        // Passes the full sentence and the bare number, so the number is styled at size 30 in
        // #333333 inside the sentence.
        TextStyleUtils.styleText(binding.tvCurrentSteps,
                30,
                Color.parseColor("#333333"),
                steps1, s);

        binding.tvTargetSteps.setText(getString(R.string._n_target_steps, targetSteps));


    }

}
