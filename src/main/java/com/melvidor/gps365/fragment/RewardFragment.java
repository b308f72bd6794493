/*
 * Reward-setup screen. A button click validates the reward text and count, sends them to the
 * server as a GET request, and on a "Y" result records the reward locally under the current IMEI.
 * It then asks the hosting RewardActivity to switch to a RewardingFragment. The fields bonus,
 * number and time are set during validation and read again inside the asynchronous response.
 */
package com.melvidor.gps365.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.menuact.RewardActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class RewardFragment extends Fragment {

    @Bind(R.id.etGave)
    EditText etGave;
    @Bind(R.id.etBonus)
    EditText etBonus;
    private String bonus;
    private String number;
    private String time;
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept as the context for inflation and toasts, and is later cast to
        // RewardActivity.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView is called twice, and each call inflates and binds a new view, so the fields end
        // up bound to the second view, which is the one returned.
        ButterKnife.bind(this, initView());
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }


    /**
     * Inflates the reward layout without a parent and binds this fragment's fields to it.
     */
    protected View initView() {
        View view = View.inflate(mContext, R.layout.reward, null);
        ButterKnife.bind(this, view);
        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound EditText references once the view is gone.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.btnConfirm)
    public void onClick() {
        bonus = etBonus.getText().toString().trim();
        number = etGave.getText().toString().trim();
        // Both inputs are trimmed first, so text made only of spaces counts as empty.
        if (TextUtils.isEmpty(bonus) || TextUtils.isEmpty(number)) {
            Toast.makeText(mContext, UIUtils.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Commas and semicolons are rejected because the locally stored record uses "," between
        // fields and ";" between records.
        if (bonus.contains(",") || bonus.contains(";")) {
            Toast.makeText(mContext, UIUtils.getString(R.string.spec_error), Toast.LENGTH_SHORT).show();
            return;
        }
        int num;
        try {
            num = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, UIUtils.getString(R.string.set_reward), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only counts from 1 to 8 are accepted; for example "9", "0" and "abc" all show the same
        // set_reward message.
        if (num <= 0 || num > 8) {
            Toast.makeText(mContext, UIUtils.getString(R.string.set_reward), Toast.LENGTH_SHORT).show();
            return;
        }

        // Month and day only, taken from the device clock and time zone.
        time = new SimpleDateFormat("MM-dd").format(new Date());
        // the reward text is user input and must not break the query string
        String msg = bonus;
        try {
            msg = URLEncoder.encode(bonus, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // target carries the original trimmed count text, not the parsed int; gave always starts
        // at 0.
        String url = Config.SERVER_URL + "app_bonus.php?imei=" + MelviDorApplication.currentImei +
                "&msg=" + msg +
                "&target=" + number +
                "&gave=0&date=" + time;
        // Runs asynchronously, so the callbacks read the bonus, number and time fields as they are
        // when the response arrives.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(mContext, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("RewardFragment" + "response" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // Only the exact string "Y" counts as success; malformed JSON is printed
                    // without any message to the user.
                    if ("Y".equals(result)) {
                        Toast.makeText(mContext, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                        String rewardList = MelviDorApplication.getSharedPreferenceUtil().getString(MelviDorApplication.currentImei);
                        // Builds one record of the form bonus,count,0,MM-dd;. With bonus "toy" and
                        // count "5" this is "toy,5,0," followed by the date and ";", appended to
                        // that IMEI's stored string.
                        String rewardInfo = bonus + "," + number + ",0," + time + ";";
                        MelviDorApplication.getSharedPreferenceUtil().putString(MelviDorApplication.currentImei, rewardList + rewardInfo);
                        // Needs the host activity to be a RewardActivity; the new fragment gets
                        // the same values through its arguments.
                        RewardActivity activity = (RewardActivity) mContext;
                        RewardingFragment fragment = new RewardingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bonusName", bonus);
                        bundle.putString("countNum", number);
                        bundle.putString("currentNum", "0");
                        bundle.putString("bonusDate", time);
                        fragment.setArguments(bundle);
                        activity.changeFragment(fragment);

                    } else {
                        Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {

    }


}
