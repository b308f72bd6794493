/*
 * Edits the body temperature and heart-rate ranges and the full-set flag kept in HealthSPMannager.
 * create fills the four fields from stored values. OK then runs onConfirmCallback, which reads the
 * fields and checks order and bounds. Only after that does it save all three settings and dismiss.
 * A failed check shows a toast and leaves the dialog open with nothing saved.
 */
package com.melvidor.gps365.activity.health.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import java.util.Locale;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.activity.health.utils.HealthRangeUtils;
import com.melvidor.gps365.databinding.DialogFragmentHealthDataSetBinding;

public class HealthDataSetDialog extends HealthBaseDialog<DialogFragmentHealthDataSetBinding> {
    @Override
    public void create(Bundle savedInstanceState, View view) {
        super.create(savedInstanceState, view);

        setTitle(R.string.item_health_data_set);

        // Index 0 is the minimum and 1 the maximum in both arrays; Locale.US keeps a dot separator
        // so Float.valueOf can parse the text back.
        float[] rage = HealthSPMannager.getBodyTmpRange();
        binding.tmpMin.setText(String.format(Locale.US, "%.1f", rage[0]));
        binding.tmpMax.setText(String.format(Locale.US, "%.1f", rage[1]));

        int[] heartRate = HealthSPMannager.getHeartRateRange();
        binding.heartMin.setText("" + heartRate[0]);
        binding.heartMax.setText("" + heartRate[1]);

        setFullSet(HealthSPMannager.getTmpFull());

    }

    @Override
    protected Builder builder() {
        return new Builder()
                .canceledOnTouchOutside(true)
                .gravity(Gravity.CENTER)
                .width(ConvertUtils.dp2px(282))
                .height(ConvertUtils.dp2px(291));
    }
    @Override
    protected void onConfirmCallback() {
        super.onConfirmCallback();

        float tmpMin = getTmpMin();
        float tmpMax = getTmpMax();
        int heartMin = getHeartMin();
        int heartMax = getHeartMax();


        // Order is checked before bounds, so a min of 37.5 and a max of 37.5 is rejected here as
        // not less. Unparsable fields read as 0, so an empty min with a valid max passes this test
        // and is left to the range checks.
        if (tmpMin >= tmpMax) {
            ToastUtils.showShort(R.string.min_tmp_great_max_tmp);
            return;
        }
        if (heartMin >= heartMax) {
            ToastUtils.showShort(R.string.min_heart_great_max_tmp);
            return;
        }

        if (!HealthRangeUtils.isRangeOfTmp(tmpMin) || !HealthRangeUtils.isRangeOfTmp(tmpMax)) {
            ToastUtils.showLong(getString(R.string._n_tmp_range,
                    HealthRangeUtils.getTmpMin(),
                    HealthRangeUtils.getTmpMax()));
            return;
        }

        if (!HealthRangeUtils.isRangeOfHeart(heartMin) || !HealthRangeUtils.isRangeOfHeart(heartMax)) {
            ToastUtils.showLong(getString(R.string._n_heart_range,
                    HealthRangeUtils.getHeartMin(),
                    HealthRangeUtils.getHeartMax()));
            return;
        }

        // Values reach this point only after all four checks pass, so what is saved here satisfies
        // min < max within the allowed bounds.
        HealthSPMannager.saveBodyTmpRange(tmpMin, tmpMax);

        HealthSPMannager.saveHeartRateRange(heartMin, heartMax);

        HealthSPMannager.putTmpFull(isFullSet());

        dismiss();

    }

    /**
     * The four getters read the fields at confirm time; nothing is cached.
     */
    private int getHeartMax() {
        return getIntByEditText(binding.heartMax);
    }

    private int getHeartMin() {
        return getIntByEditText(binding.heartMin);
    }

    private float getTmpMax() {
        return getFloatByEditText(binding.tmpMax);
    }

    private float getTmpMin() {
        return getFloatByEditText(binding.tmpMin);
    }

}
