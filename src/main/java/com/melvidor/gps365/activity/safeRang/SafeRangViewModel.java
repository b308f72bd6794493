/*
 * Runs the safe-range network calls for one screen and reports back through SafeRangImp. The
 * Activity given to the constructor must implement that interface, because every callback casts
 * it. querySafeRanges and editSafeRange show a loading indicator on subscribe and hide it on the
 * first result or on error. They then either push a list to the screen or report whether the edit
 * succeeded. The class also holds a list of selected points, which isNormalSafeRange and
 * getLastLatLng check, and a distance helper.
 */
package com.melvidor.gps365.activity.safeRang;

import android.app.Activity;
import android.location.Location;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.base.BaseViewModel;
import com.melvidor.gps365.bean.SafeRangeInfo;
import com.melvidor.gps365.bean.SafeRangeListBean;
import com.melvidor.gps365.model.SafeRangePointInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SafeRangViewModel extends BaseViewModel {

    private Activity mActivity;
    private List<SafeRangePointInfo> mSelectedPoints = new ArrayList<>();

    public SafeRangViewModel(Activity activity) {
        mActivity = activity;
    }


    public float calculateDistance(SafeRangePointInfo source, SafeRangePointInfo target) {
        float[] results = new float[3];
        // distanceBetween writes the distance in meters to results[0] and bearings to the other
        // slots; only the distance is returned.
        Location.distanceBetween(source.getLat(), source.getLon(), target.getLat(), target.getLon(), results);
        return results[0];
    }

    public void querySafeRanges() {
        querySafeRanges(true);
    }

    public void querySafeRanges(boolean isShowWaitDialog) {
        HttpHelper.getSafeRange(new Observer<List<SafeRangeInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (isShowWaitDialog) {
                    showWaitDialog();
                }
            }

            @Override
            public void onNext(List<SafeRangeInfo> response) {
                // The list shown comes from the SafeRangeHelper cache, not from the response
                // argument, so the screen shows whatever that cache holds at this moment, or an
                // empty list if it holds none.
                hideDialog();
                List<SafeRangeListBean> safeRangeList = SafeRangeHelper.getSafeRangeList();
                ((SafeRangImp) mActivity).showSafeRangeList(safeRangeList);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort(e.toString());
                // The cached list is pushed even on failure, and that push also ends the
                // swipe-refresh spinner on the screen.
                hideDialog();
                ((SafeRangImp) mActivity).showSafeRangeList(SafeRangeHelper.getSafeRangeList());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void hideDialog() {
        ((SafeRangImp) mActivity).hideLoading();
    }

    private void showWaitDialog() {
        ((SafeRangImp) mActivity).showLoading();
    }

    public boolean isNormalSafeRange() {
        // A closed shape needs more than three points, with the last point equal to the first. For
        // example, A,B,C,A gives true, while A,B,A (only three points) or A,B,C,D (not closed)
        // gives false.
        if (CollectionUtils.size(mSelectedPoints) > 3) {
            SafeRangePointInfo firstLatLng = mSelectedPoints.get(0);
            SafeRangePointInfo endLatLng = getLastLatLng();
            if (firstLatLng.getLat() == endLatLng.getLat() && firstLatLng.getLon() == endLatLng.getLon()) {
                return true;
            }
        }
        return false;
    }

    public SafeRangePointInfo getLastLatLng() {
        // Returns null when no point is selected.
        return CollectionUtils.isNotEmpty(mSelectedPoints) ? mSelectedPoints.get(mSelectedPoints.size() - 1) : null;

    }

    public void editSafeRange(List<SafeRangeListBean> ranges) {
        HttpHelper.saveSafeRanges(ranges, new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                showWaitDialog();
            }

            @Override
            public void onNext(CommonResponse commonResponse) {
                hideDialog();
                // Only on success is the submitted list stored as the new cache, so a later
                // querySafeRanges shows it.
                if (commonResponse.isOK()) {
                    SafeRangeHelper.setSafeRange(ranges);
                    ((SafeRangImp) mActivity).onCallbackEdit(true);
                    return;
                }
                // On a rejected edit, the server's result text is shown as a toast and the screen
                // is told the edit failed.
                ToastUtils.showShort(commonResponse.getResult());
                ((SafeRangImp) mActivity).onCallbackEdit(false);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort(e.toString());
                hideDialog();
                ((SafeRangImp) mActivity).onCallbackEdit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
