/*
 * Backs a safe-range debug screen. It keeps the points the user adds in mSelectedPoints, can thin
 * a point list by distance, and parses server fence records into SafeRangeListBean objects.
 * querySafeRanges fetches the records through HttpHelper.getSafeRange, parses them with
 * parseSafeRanges and passes the first fence's points to the owning activity. The activity given
 * to the constructor must implement DebugSafeRangeImp, because the query result is delivered
 * through that cast.
 */
package com.melvidor.gps365.activity.debug;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.base.BaseViewModel;
import com.melvidor.gps365.bean.SafeRangeInfo;
import com.melvidor.gps365.bean.SafeRangeListBean;
import com.melvidor.gps365.model.SafeRangePointInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SafeRangeViewModel extends BaseViewModel {
    private List<SafeRangePointInfo> mSelectedPoints = new ArrayList<>();
    private Activity mActivity;

    public boolean isSafeRangeFromServer;

    public SafeRangeViewModel(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Returns the distance in metres from Location.distanceBetween, which writes it to results[0];
     * the other slots hold bearings.
     */
    public float calculateDistance(SafeRangePointInfo point1, SafeRangePointInfo point2) {
        float[] results = new float[3];
        Location.distanceBetween(point1.getLat(), point1.getLon(), point2.getLat(), point2.getLon(), results);
        return results[0];
    }

    /**
     * Requires a non-empty list. Index 1 and the final element are never examined. Each candidate
     * is compared with the last kept point, not with its neighbour, and the first point is
     * appended again to close the ring. If more than 60 points survive, the whole list is filtered
     * again with the threshold raised by 10, e.g. 20, then 30, then 40 metres, until 60 or fewer
     * remain.
     */
    public List<SafeRangePointInfo> removeCloseSafeRangePointInfos(List<SafeRangePointInfo> safePoints, double threshold) {
        Log.i(TAG, "threshold: " + threshold);
        List<SafeRangePointInfo> filteredList = new ArrayList<>();
        // 以第一个点为起点，从下标 2 开始遍历
        filteredList.add(safePoints.get(0));
        for (int i = 2; i < safePoints.size() - 1; i++) {
            SafeRangePointInfo lastPoint = filteredList.get(filteredList.size() - 1);
            SafeRangePointInfo currentPoint = safePoints.get(i);
            double distance = calculateDistance(lastPoint, currentPoint);
            if (distance < threshold) {
                continue;
            }
            // 如果两点之间的距离不小于阈值，则将当前点添加到新的列表中
            filteredList.add(currentPoint);
        }
        filteredList.add(safePoints.get(0));
        if (CollectionUtils.size(filteredList) > 60) {
            return removeCloseSafeRangePointInfos(safePoints, threshold + 10);
        }
        return filteredList;
    }

    /**
     * Produces one bean per record in input order; a malformed record still yields a bean with
     * default fields.
     */
    public List<SafeRangeListBean> parseSafeRanges(List<SafeRangeInfo> rangeInfos) {
        List<SafeRangeListBean> safeRangeList = new ArrayList<>();
        for (SafeRangeInfo safeRangeInfo : rangeInfos) {
            SafeRangeListBean addBean = parseSafeRange(safeRangeInfo);
            safeRangeList.add(addBean);
        }
        return safeRangeList;
    }

    /**
     * srange is comma separated. Its first field holds a two-character id followed by either
     * '@'-joined lat*lon pairs (polygon) or a single value (circle). For example,
     * "01100*200@300*200@300*100,3,P,home,1" gives id "01", three points, type "P", name "home"
     * and state "1".
     */
    public SafeRangeListBean parseSafeRange(SafeRangeInfo rangeInfo) {
        String rangeId = "";
        List<SafeRangePointInfo> safePoints = new ArrayList<>();
        String type = "C";
        String name = "";
        String state = "";
        try {
            String[] split = rangeInfo.getSrange().split(",");
            String id = split[0];
            rangeId = id.substring(0, 2);
            id = id.substring(2);
            if (id.contains("@")) {
                //多点电子围栏
                // 数据格式 100*200@300*200@300*100@100*100
                String[] latLongArray = id.split("@");
                for (String temp : latLongArray) {
                    String[] latLongs = temp.split("\\*");
                    SafeRangePointInfo pointInfo = new SafeRangePointInfo(latLongs[0], latLongs[1]);
                    safePoints.add(pointInfo);
                }
                Log.i(TAG, "points Size:" + split[1]);
                type = split[2];
                name = split[3];
                state = split[4];
            } else {
                //圆形 电子围栏
                String radiusStr = split[2];
                SafeRangePointInfo pointInfo = new SafeRangePointInfo(id, radiusStr);
                safePoints.add(pointInfo);
                name = split[3];
                state = split[4];
            }
        } catch (Exception e) {
            // Any parse error is only logged; fields set before the failure are kept and the rest
            // stay at their defaults.
            Log.i(TAG, "parseSafeRange exception:" + e);
        }
        return new SafeRangeListBean(rangeId, safePoints, name, type, state);
    }

    public void querySafeRanges() {
        HttpHelper.getSafeRange(new Observer<List<SafeRangeInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<SafeRangeInfo> rangeInfos) {
                String s = GsonUtils.toJson(rangeInfos);
                Log.i(TAG, ("getSafeRange:" + s));
                List<SafeRangeListBean> safeRangeList = parseSafeRanges(rangeInfos);
                // the debug screen (DebugSafeRangeImp) draws the points of the first fence
                if (CollectionUtils.isNotEmpty(safeRangeList)) {
                    ((DebugSafeRangeImp) mActivity).showSafeRange(safeRangeList.get(0).getPoints());
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort(e.toString());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void deleteSafeRange(List<SafeRangeListBean> rangeListBeans) {
    }

    /**
     * True only for more than three points whose last point equals the first exactly, i.e. a
     * closed ring: A,B,C,A passes, A,B,A does not. getLastLatLng cannot return null here because
     * the list is non-empty.
     */
    public boolean isNormalSafeRange() {
        if (CollectionUtils.size(mSelectedPoints) > 3) {
            if (mSelectedPoints.get(0).getLat() == getLastLatLng().getLat() &&
                    mSelectedPoints.get(0).getLon() == getLastLatLng().getLon()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no point has been added.
     */
    public SafeRangePointInfo getLastLatLng() {
        if (CollectionUtils.isNotEmpty(mSelectedPoints)) {
            return mSelectedPoints.get(mSelectedPoints.size() - 1);
        }
        return null;
    }

    public void addPoint(SafeRangePointInfo safeRangePointInfo) {
        mSelectedPoints.add(safeRangePointInfo);
    }

    public void clearPoints() {
        mSelectedPoints.clear();
    }

    /**
     * Returns the live list, so changes made by callers alter this model's state.
     */
    public List<SafeRangePointInfo> getSelectedPoints() {
        return mSelectedPoints;
    }
}
