/*
 * Shows a calorie total and the value of a tapped chart point in views found by id in the bound
 * layout. A chart selection passes through the base class's onMyValueSelected into showSelectText,
 * which reads the entry's date from its attached data.
 */
package com.melvidor.gps365.activity.health.calory.fragment;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.data.Entry;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.health.HealthHelper;
import com.melvidor.gps365.activity.health.base.HealthBaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CaloryBaseFragment<T extends ViewBinding> extends HealthBaseFragment<T> {

    protected void showTotalKcal(float kcal) {
        TextView tv = binding.getRoot().findViewById(R.id.tv_total_kcal);
        // Uses the default locale with two decimals, e.g. 12.345 becomes "12.35"; the number is
        // passed alone too so the helper can style that part of the sentence.
        String textKcal = String.format("%.2f", kcal);
        String text = getString(R.string._n_kcal, textKcal);
        HealthHelper.styleTextCommonOfBlack(tv, text, textKcal);
    }

    protected void showSelectText(Date date, float kcal) {
        if (date == null) {
            return;
        }

        TextView tv = binding.getRoot().findViewById(R.id.tv_select_value);
        String dateStr = TimeUtils.date2String(date, new SimpleDateFormat("MM/dd"));
        if (tv != null)
            tv.setText(dateStr + "  " + getString(R.string._n_kcal, String.format("%.2f", kcal)));

    }

    @Override
    protected void onMyValueSelected(Entry entry) {
        super.onMyValueSelected(entry);

        // The entry's data must be a Date or null; a null date makes showSelectText do nothing.
        showSelectText((Date) entry.getData(), entry.getY());
    }
}
