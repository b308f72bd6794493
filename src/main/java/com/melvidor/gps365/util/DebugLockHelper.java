/*
 * Tracks a run of quick clicks that unlocks a debug mode, and a ten-minute window after a password
 * check. One shared instance from getInstance keeps the counter and both timestamps, so every
 * caller adds to the same count.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;

import java.util.Date;

/**
 * @description:调试模式点击辅助类
 */
public class DebugLockHelper {
    private final String TAG="RandomClickHelper";
    private static DebugLockHelper mInstance;
    public static synchronized DebugLockHelper getInstance(){
        if (mInstance==null){
            mInstance = new DebugLockHelper();
        }
        return mInstance;
    }

    public interface ClickCallBack{
        void onCallBack();
    }

    // 点击次数
    private int clickNums = 2;
    // 限制时间，超过该时间则点击次数清空，单位为ms
    private int limitTime = 3000;
    private int curClickNums = 0;
    private Date startDate;
    // 通过密码认证后直接进入调试模式的有效时间区间，单位为s
    private final int EFFECT_DURATION_MIN = 600;
    private Date enterDebugDate;

    public void setClickNums(int clickNums) {
        this.clickNums = Math.abs(clickNums);
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = Math.abs(limitTime);
    }

    /**
     * With the default clickNums 2, the first click starts the timer and the second raises the
     * count to 2. A third click within 3000 ms of the first runs the callback. Once the window has
     * passed, the count restarts.
     */
    public void click(ClickCallBack callBack) {
        if (checkTimeout()){
            curClickNums = 0;
        }

        if (curClickNums == 0){
            startDate = TimeUtils.getNowDate();
            curClickNums++;
        }else if (curClickNums < clickNums){
            curClickNums++;
        }else if (curClickNums == clickNums){
            if(!checkTimeout()){
                if (callBack != null) {
                    callBack.onCallBack();
                }
            }
            curClickNums = 0;
        }else {
            curClickNums = 0;
        }
    }

    private boolean checkTimeout(){
        // Fills startDate on first use so a fresh instance does not start out timed out.
        if (startDate == null){
            startDate = TimeUtils.getNowDate();
        }

        long s = TimeUtils.getTimeSpan(startDate, TimeUtils.getNowDate(),TimeConstants.MSEC);
        if (Math.abs(s) >= limitTime){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 通过密码验证后记录进入调试模式的时间
     */
    public void passPwd(){
        enterDebugDate = TimeUtils.getNowDate();
    }

    /**
     * 判断是否可直接进入调试模式
     */
    public boolean isDirectEnterDebug(){
        if (enterDebugDate == null){
            return false;
        }else{
            long s = TimeUtils.getTimeSpan(enterDebugDate, TimeUtils.getNowDate(),TimeConstants.SEC);
            // True for 600 seconds after passPwd; the absolute value also accepts a clock moved
            // backwards.
            if (Math.abs(s) < EFFECT_DURATION_MIN){
                return true;
            }else{
                return false;
            }
        }
    }

}
