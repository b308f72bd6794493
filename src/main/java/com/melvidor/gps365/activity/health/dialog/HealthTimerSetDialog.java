/*
 * Sets the timed measurement interval. create shows the current interval in hours, from the shared
 * health model when present or else from stored preferences. Open sends either a full-set request
 * or the entered hours converted to minutes in hex; Close sends a request with "0" and "000". All
 * requests share one observer. It shows progress and, on success, writes the new minutes to the
 * model and preferences. It dismisses the dialog whatever the outcome.
 */
package com.melvidor.gps365.activity.health.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.activity.health.utils.HealthRangeUtils;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.databinding.DialogFragmentHealthTimerSetBinding;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class HealthTimerSetDialog extends HealthBaseDialog<DialogFragmentHealthTimerSetBinding> {

    /**
     * Entered hours, set by submit or zeroed by Close and read in CallBack.onNext to compute the
     * saved minutes.
     */
    private int mHour;

    @Override
    public void create(Bundle savedInstanceState, View view) {
        super.create(savedInstanceState, view);
        setTitle(R.string.item_timer_measure_set);
        showTimeText();

        binding.btnClose.setOnClickListener(v -> {
            // Clearing full-set before the request matters: onNext checks isFullSet(), so it
            // stores mHour * 60 = 0 minutes when a model exists and records full-set as off.
            mHour = 0;
            setFullSet(false);
            HttpHelper.healthUpdateList(HealthSPMannager.getUserName(), "0", "000", callBack);
        });

        binding.btnOpen.setOnClickListener(v -> {
            submit();
        });

        // When this changes the selection, the group listener wired in super.create fires, so
        // onChangeOfSetFull updates the time field at once.
        setFullSet(HealthSPMannager.getTimerTimeFull());
    }


    private void submit() {

        if (isFullSet()) {
            HttpHelper.healthUpdateList(HealthSPMannager.getUserName(), callBack);
        } else {
            // Example: entering 2 sends 120 minutes as a hex string; unparsable text becomes 0,
            // which the range check then judges.
            mHour = getIntByEditText(binding.edtTime);

            if (!HealthRangeUtils.isRangeOfTimer(mHour)) {
                ToastUtils.showLong(getString(R.string._n_timer_range,
                        HealthRangeUtils.getTargetTimerMin(),
                        HealthRangeUtils.getTargetTimerMax()));
                return;
            }
            HttpHelper.healthUpdate(ConvertUtils.int2HexString(mHour * 60), callBack);
        }

    }

    @Override
    protected Builder builder() {
        return new Builder()
                .canceledOnTouchOutside(true)
                .gravity(Gravity.CENTER)
                .width(ConvertUtils.dp2px(282))
                .height(ConvertUtils.dp2px(245));
    }

    @Override
    protected void onConfirmCallback() {
        super.onConfirmCallback();
    }

    @Override
    protected void onChangeOfSetFull(boolean isFull) {
        super.onChangeOfSetFull(isFull);

        if (isFull) {
            // In full-set mode submit never reads this field, so it only shows "--".
            binding.edtTime.setText("--");
            binding.edtTime.setEnabled(false);
        } else {
            binding.edtTime.setEnabled(true);
            showTimeText();
        }

    }

    private void showTimeText() {
        // Example: 150 stored minutes show "2", since integer division drops the remainder; fewer
        // than 60 minutes give hour 0 and show "--".
        int timerMins = 0, hour = 0;

        if (HealthHelper.getHealthModel() != null) {
            timerMins = HealthHelper.getHealthModel().getTimerMins();
            hour = timerMins / 60;

        } else {
            timerMins = HealthSPMannager.getTimerTime();
            hour = timerMins / 60;
        }


        String time = "--";

        // 0xFFF marks the full-set timer
        if (timerMins == 0xFFF) {
            binding.edtTime.setText(time);
        } else {
            binding.edtTime.setText((hour != 0 ? "" + hour : time));
        }

    }

    /**
     * One observer serves all three requests; it reads isFullSet() and mHour when the response
     * arrives, not when the request was sent.
     */
    CallBack callBack = new CallBack();

    public class CallBack implements Observer<CommonResponse> {
        @Override
        public void onSubscribe(Disposable d) {
            getProgressDialog().showProgressDilog(getString(R.string.setting));
        }

        @Override
        public void onNext(CommonResponse commonResponse) {
            getProgressDialog().dissmissProgressDilog();

            if (commonResponse.isOK()) {

                // Minutes are stored only when a health model exists, while the full-set flag is
                // stored on every success.
                if (HealthHelper.getHealthModel() != null) {
                    if (isFullSet()) {
                        HealthHelper.getHealthModel().setTimerMins(0xFFF);
                        HealthSPMannager.saveTimerTime(0xFFF);

                    } else {
                        HealthHelper.getHealthModel().setTimerMins(mHour * 60);
                        HealthSPMannager.saveTimerTime(mHour * 60);
                    }
                }
                HealthSPMannager.putTimerTimeFull(isFullSet());
                ToastUtils.showShort(R.string.success_submit);

            } else {
                ToastUtils.showShort(R.string.fail_submit);
            }

            // Failed responses also dismiss, as does onError after hiding progress, so the user
            // must reopen the dialog to retry.
            dismiss();
        }

        @Override
        public void onError(Throwable e) {
            ToastUtils.showLong(e.toString());
            getProgressDialog().dissmissProgressDilog();
            dismiss();
        }

        @Override
        public void onComplete() {

        }
    }

}
