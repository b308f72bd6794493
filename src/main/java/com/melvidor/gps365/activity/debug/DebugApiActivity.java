/*
 * Debug screen whose public View handlers each fire one HttpHelper request with fixed or stored
 * arguments. Results arrive through RxJava Observers, and several handlers log the reply or error
 * under the activity tag. Only queryNotice acts on the reply beyond logging, by showing it in a
 * notice dialog.
 */
package com.melvidor.gps365.activity.debug;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.bean.HealthInfo;
import com.melvidor.gps365.bean.NoticeResponse;
import com.melvidor.gps365.bean.SafeRangeInfo;
import com.melvidor.gps365.model.SafeRangePointInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.widget.dialog.NoticeDialogFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DebugApiActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_api);
    }

    public void getHealth(View view) {
        // The only argument is null, so no callback from this screen is given for this request.
        HttpHelper.refreshHealth(null);
    }

    public void getHealthList(View view) {
        // The window is a fixed pair of timestamp strings on the same day, each with a trailing
        // space, sent exactly as written.
        HttpHelper.getHealthList("2018-05-10 00:00:00 ", "2018-05-10 15:59:59 ", "d", new Observer<List<HealthInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<HealthInfo> healthInfos) {
                // Gson serializes the whole list, so every record appears in one log line.
                Log.i(tag, "getHealthList onNext: " + GsonUtils.toJson(healthInfos));
            }

            @Override
            public void onError(Throwable e) {
                Log.e(tag, "onError: " + e);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    public void healthUpdate(View view) {
        HttpHelper.startMeasure(new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommonResponse commonResponse) {
                Log.i(tag, "onNext: " + GsonUtils.toJson(commonResponse));
            }

            @Override
            public void onError(Throwable e) {
                Log.i(tag, "onError: " + e);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    public void healthUpdateList(View view) {
        // The user name is read from stored preferences under the "userName" key at click time,
        // not when the screen opens.
        HttpHelper.healthUpdateList(preferenceUtil.getString("userName"), new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommonResponse commonResponse) {
                Log.i(tag, "onNext: " + GsonUtils.toJson(commonResponse));
            }

            @Override
            public void onError(Throwable e) {
                Log.i(tag, "onError: " + e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void getSafeRange(View view) {
        HttpHelper.getSafeRange(new Observer<List<SafeRangeInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<SafeRangeInfo> safeRangeInfos) {

            }

            @Override
            public void onError(Throwable e) {
                Log.i(tag, "getSafeRange onError:" + e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void saveSafeRange(View view) {
        // Builds a two-point sample outline at (0,0) and (1,1) and sends it with two sample names
        // under the fixed first argument.
        List<SafeRangePointInfo> safeRangeInfos = new ArrayList<>();
        safeRangeInfos.add(new SafeRangePointInfo(0, 0));
        safeRangeInfos.add(new SafeRangePointInfo(1, 1));
        HttpHelper.saveIrregularSafeRange("b", new String[]{"学校1", "学校2"}, safeRangeInfos, new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommonResponse commonResponse) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
    public void queryNotice(View view) {
        HttpHelper.queryNotice(new Observer<NoticeResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Logged on subscription, so the log shows when the request started even if no
                // reply follows.
                Log.i(tag, "queryNotice onSubscribe");
            }

            @Override
            public void onNext(NoticeResponse data) {
                Log.i(tag, "queryNotice onNext: " + GsonUtils.toJson(data));
                // The cast requires mContext to be an AppCompatActivity at runtime; otherwise
                // onNext throws ClassCastException.
                NoticeDialogFragment.showNoticeDialog((AppCompatActivity) mContext,data);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(tag, "queryNotice onError: "+e);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
