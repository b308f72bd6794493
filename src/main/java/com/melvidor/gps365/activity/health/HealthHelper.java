/*
 * Decodes one fixed-width device health string into a HealthModel and keeps the latest readings in
 * static fields that every screen shares. The full reading is stored by setHealth, and heart rate
 * and temperature are stored separately by setHeart and setTmp. Most getters hand data back only
 * when the stored IMEI matches the current one from HealthSPMannager, ignoring case, and return
 * null or 0 otherwise. Calories and distance are derived from the step count with CalculatorUtils
 * and then scaled down. The remaining helpers convert, sort and bucket history lists for the
 * charts.
 */
package com.melvidor.gps365.activity.health;

import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.activity.health.model.HealthModel;
import com.melvidor.gps365.activity.health.model.HeartModel;
import com.melvidor.gps365.activity.health.model.TmpModel;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.activity.health.utils.CalculatorUtils;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.NumberUtils;
import com.melvidor.gps365.util.StringUtils;
import com.melvidor.gps365.util.TextStyleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HealthHelper {
    private static final String TAG = "HealthHelper";
    /**
     * Latest full reading, replaced only by a non-null argument to setHealth; getHealthModel,
     * getCurrentCal and getDistance read it through the IMEI check.
     */
    private static HealthModel healthModel;
    /**
     * Heart and temperature readings are held apart from healthModel, so they can come from
     * different records than the step data.
     */
    private static HealthModel mHeartData;
    private static HealthModel mTempData;

    //当前选中的日期
    private static Date currentSelectedDate;

    /**
     * Returns a new instance on each call, so callers never share one SimpleDateFormat, which is
     * not thread-safe.
     */
    public static SimpleDateFormat getSimpleDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
    /**
     * Layout after the 14-digit yyyyMMddHHmmss timestamp: 4 decimal digits of temperature, 2 hex
     * digits of heart rate, 3 hex digits of timer minutes, 5 hex digits of steps, and 4 optional
     * hex digits of sport minutes. Returns null on empty input.
     */
    public static HealthModel parseHealth(String content) {
        if (StringUtils.isEmpty(content)) return null;
        try {
            HealthModel heartModel = new HealthModel();
            heartModel.setImei(HealthSPMannager.getIMEI());
            // Input shorter than 14 characters throws here and ends in the catch below.
            final String startTime = content.substring(0, 14);
            Date date = TimeUtils.string2Date(startTime, "yyyyMMddHHmmss");

            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String formatDateStr = TimeUtils.date2String(date, sf);
            // The parsed time is formatted, passed through DateUtil.transform and parsed again, so
            // the stored date is whatever transform returns.
            String transform = DateUtil.transform(formatDateStr);
            date = TimeUtils.string2Date(transform, sf);

            heartModel.setDate(date);
            String data = content.substring(14);
            String value = data.substring(0, 4);
            // Temperature is read in base 10 and divided by 100, so "3650" gives 36.5.
            int v = Integer.valueOf(value);
            heartModel.setTmp(v / 100f);

            // Base 16: "48" gives a heart rate of 72.
            heartModel.setHeartRate(Integer.valueOf(data.substring(4, 6), 16));
            String knowSleepTime = data.substring(6, 9);
            short time = Short.parseShort(knowSleepTime, 16);
            heartModel.setTimerMins(time);
            // Five hex digits of steps: "003E8" gives 1000.
            String sleep = data.substring(9, 14);
            int s = Integer.parseInt(sleep, 16);
            heartModel.setSteps(s);
            // Sport minutes are read only when at least 18 characters follow the timestamp;
            // otherwise the model keeps its default.
            if (data.length() > 17) {
                String sportMins = data.substring(14, 18);
                byte[] bytes = ConvertUtils.hexString2Bytes(sportMins);
                short sports = NumberUtils.bytesToShort(bytes);
                heartModel.setSportMins(sports);
            }
            System.out.println("=======out:" + heartModel);
            return heartModel;
        } catch (Exception e) {
            // Any parse failure, such as a short string or a non-numeric field, shows the message
            // as a toast and yields null.
            ToastUtils.showLong(e.toString());
            return null;
        }
    }


    /**
     * 目前原样返回
     */
    public static List<HealthModel> filterErrorData(List<HealthModel> healthModels) {
        return healthModels;
    }

    /**
     * 给定数据显示格式
     */
    public static void styleTextCommonOfBlack(TextView textView, String commonText, String hilightText) {
        TextStyleUtils.styleText(textView, 22, Color.BLACK, commonText, hilightText);
    }

    public static float getCurrentCal() {
        HealthModel healthModel = getHealthModel();
        return getCal(healthModel != null ? healthModel.getSteps() : 0);
    }

    /**
     * The stored weight feeds the calculator, and its result is divided by 1000 as a float.
     */
    public static float getCal(int steps) {
        float cal = CalculatorUtils.calculateCal(steps, HealthSPMannager.getWeight());
        return cal / 1000;
    }

    public static int getDistance() {
        HealthModel healthModel = getHealthModel();
        return getDistance(healthModel != null ? healthModel.getSteps() : 0);
    }

    /**
     * Integer division truncates: a calculated 250 becomes 2.
     */
    public static int getDistance(int steps) {
        int step = CalculatorUtils.calDistance(steps, HealthSPMannager.getBufu());
        return step / 100;
    }

    /**
     * A null argument is ignored, so the previous reading stays in place.
     */
    public static void setHealth(HealthModel heartModel) {
        Log.i(TAG, "setHealth:" + heartModel);
        if (null != heartModel) {
            healthModel = heartModel;
        }
    }


    public static int getHeart() {
        if (null != mHeartData && com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(mHeartData.getImei(), HealthSPMannager.getIMEI())) {
            return mHeartData.getHeartRate();
        } else {
            return 0;
        }
    }

    public static float getTmp() {
        if (null != mTempData && com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(mTempData.getImei(), HealthSPMannager.getIMEI())) {
            return mTempData.getTmp();
        } else {
            return 0;
        }
    }

    /**
     * Reads healthModel without the IMEI comparison that getHealthModel makes, and returns 0 when
     * nothing is stored.
     */
    public static int getSteps() {
        if (healthModel == null) {
            return 0;
        }
        return healthModel.getSteps();
    }

    public static HealthModel getHealthModel() {
        if (healthModel != null && com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(healthModel.getImei(), HealthSPMannager.getIMEI())) {
            return healthModel;
        }
        return null;
    }

    /**
     * healthModel must be non-null. The IMEI and user id come from preferences, not from the
     * model.
     */
    public static TmpModel convertTmpModel(HealthModel healthModel) {
        TmpModel test = new TmpModel();
        test.setTmp(healthModel.getTmp());
        test.setImei(HealthSPMannager.getIMEI());
        test.setDate(healthModel.getDate());
        test.setUsrId(HealthSPMannager.getUserName());
        return test;
    }

    public static HeartModel convertHeartModel(HealthModel healthModel) {
        HeartModel test = new HeartModel();
        test.setHeart(healthModel.getHeartRate());
        test.setImei(HealthSPMannager.getIMEI());
        test.setDate(healthModel.getDate());
        test.setUsrId(HealthSPMannager.getUserName());
        return test;
    }

    /**
     * Same calendar day, truncated to the start of the given hour in the default time zone: hour 9
     * gives 09:00:00.000.
     */
    public static Date getHourStartDate(Date date, int hour) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTime();
    }

    /**
     * The result is the steps of the last model in list order whose hour matches, not a sum, so
     * the list order decides the value. It is 0 when no model matches or the list is empty.
     */
    public static int getStepsByHour(int hour, List<HealthModel> oneDayHistoryHealth) {
        int steps = 0;
        if (!CollectionUtils.isEmpty(oneDayHistoryHealth)) {
            for (HealthModel model : oneDayHistoryHealth
            ) {
                if (TimeUtils.getValueByCalendarField(model.getDate(), Calendar.HOUR_OF_DAY) == hour) {
                    steps = model.getSteps();
                }
            }
        }
        return steps;
    }

    /**
     * Sorts ascending by timestamp, in place. Every model needs a non-null date.
     */
    public static void sortHistoryHealth(List<HealthModel> oneDayHistoryHealth) {
        Collections.sort(oneDayHistoryHealth, (o1, o2) -> {
            if (o1.getDate().getTime() > o2.getDate().getTime()) {
                return 1;
            } else return o1.getDate().getTime() == o2.getDate().getTime() ? 0 : -1;
        });
    }

    /**
     * Same as sortHistoryHealth but descending, newest first.
     */
    public static void sortHistoryHealth2(List<HealthModel> oneDayHistoryHealth) {
        Collections.sort(oneDayHistoryHealth, (o1, o2) -> {
            if (o1.getDate().getTime() > o2.getDate().getTime()) {
                return -1;
            } else return o1.getDate().getTime() == o2.getDate().getTime() ? 0 : 1;
        });
    }


    /**
     * The first argument becomes the heart reading and the second the temperature reading. A null
     * argument clears that slot.
     */
    public static void setHeartTmpData(HealthModel healthModel, HealthModel healthModel1) {
        setHeart(healthModel);
        setTmp(healthModel1);
    }

    public static void setCurrentSelectedDate(Date date) {
        currentSelectedDate = date;
    }

    public static Date getCurrentSelectedDate() {
        return currentSelectedDate;
    }


    /**
     * Unlike setHealth, null is stored, and getHeart then returns 0.
     */
    public static void setHeart(HealthModel data) {
        mHeartData = data;
    }

    public static void setTmp(HealthModel data) {
        mTempData = data;
    }
}
