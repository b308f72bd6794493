package com.melvidor.gps365.activity.health.dialog;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.sp.HealthSPMannager;
import com.melvidor.gps365.databinding.DialogFragmentStepsTargetSetBinding;

/**
 * Edits the step target and the weight and stride that kcal and distance are computed from, plus
 * the full-set flag. Nothing is stored until every check passes.
 */
public class StepsOfTargetSetDialog extends HealthBaseDialog<DialogFragmentStepsTargetSetBinding> {
    @Override
    public void create(Bundle savedInstanceState, View view) {
        super.create(savedInstanceState, view);
        setTitle(R.string.item_step_target_set);
        binding.edtTargetSteps.setText("" + HealthSPMannager.getTargetSteps());
        binding.edtWeight.setText("" + HealthSPMannager.getWeight());
        binding.edtBufu.setText("" + HealthSPMannager.getBufu());
        setFullSet(HealthSPMannager.getStepsFull());
    }

    @Override
    protected void onConfirmCallback() {
        super.onConfirmCallback();
        int target = getIntByEditText(binding.edtTargetSteps);
        int weight = getIntByEditText(binding.edtWeight);
        int bufu = getIntByEditText(binding.edtBufu);
        // 目标步数同步数上限 99999，体重（kg）和步幅（cm）须大于 0
        if (target <= 0 || target > 99999 || weight <= 0 || bufu <= 0) {
            ToastUtils.showShort(R.string.input_error);
            return;
        }
        HealthSPMannager.saveTargetSteps(target);
        HealthSPMannager.saveWeight(weight);
        HealthSPMannager.saveBufu(bufu);
        HealthSPMannager.putStepsFull(isFullSet());
        dismiss();
    }
}
