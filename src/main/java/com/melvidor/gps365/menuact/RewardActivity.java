/*
 * Chooses which reward fragment fills the flReward container for the current device. On create,
 * with a network, jump2Which fetches a semicolon-separated bonus string from app_bonus.php. When
 * its count is above its current value, RewardingFragment is shown with those details; otherwise
 * RewardFragment is shown. The tvReward and tvHistory buttons then swap between RewardFragment and
 * RewardHistoryFragment, and each one unchecks the other by hand. The progress bar stays visible
 * from the request until one of the callback paths hides it.
 */
package com.melvidor.gps365.menuact;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.fragment.RewardFragment;
import com.melvidor.gps365.fragment.RewardHistoryFragment;
import com.melvidor.gps365.fragment.RewardingFragment;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardActivity extends BaseActivity {
    @Bind(R.id.pb)
    ProgressBar pb;
    @Bind(R.id.tvReward)
    RadioButton tvReward;
    @Bind(R.id.tvHistory)
    RadioButton tvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_main);
        ButterKnife.bind(this);
        // Without a network only a toast appears; no fragment is placed, so the container stays
        // empty.
        if (!isConnected().equals("NULL")) {
            jump2Which();
        } else {
            Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
        }
    }

    private void jump2Which() {
        // Every callback path below, whether error, success or parse failure, sets this back to
        // INVISIBLE.
        pb.setVisibility(View.VISIBLE);
        // Pre-checks the reward tab because both outcomes of the request show a reward fragment
        // rather than the history one.
        tvReward.setChecked(true);
        String state = Config.SERVER_URL + "app_bonus.php?imei=" + MelviDorApplication.currentImei;
        OkHttpUtils
                .get()
                .url(state)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(RewardActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        pb.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i(tag + "response" + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String bonusStr = jsonObject.getString("bonus");
                            LogUtils.i("bonusStr:---" + bonusStr);
                            // Expected format: name;count;current;date
                            String[] result = bonusStr.split(";");
                            if (result.length >= 4) {
                                String bonusName = result[0];
                                String countNum = result[1];
                                String currentNum = result[2];
                                String bonusDate = result[3];
                                int current;
                                // An empty current value counts as 0, so "Cup;10;;x" compares 10 >
                                // 0.
                                if (TextUtils.isEmpty(currentNum)) {
                                    current = 0;
                                } else {
                                    current = Integer.parseInt(currentNum);
                                }
                                // "Cup;10;3;x" gives 10 > 3 and shows RewardingFragment, while
                                // "Cup;10;10;x" shows RewardFragment. A non-numeric count or
                                // current makes parseInt throw into the catch.
                                if (Integer.parseInt(countNum) > current) {
                                    RewardingFragment reward = new RewardingFragment();
                                    Bundle b = new Bundle();
                                    b.putString("bonusName", bonusName);
                                    b.putString("countNum", countNum);
                                    // Sends the parsed int back as text, so an empty current
                                    // reaches the fragment as "0".
                                    b.putString("currentNum", current + "");
                                    b.putString("bonusDate", bonusDate);
                                    reward.setArguments(b);
                                    changeFragment(reward);
                                } else {
                                    RewardFragment reward = new RewardFragment();
                                    changeFragment(reward);
                                }
                            } else {
                                RewardFragment reward = new RewardFragment();
                                changeFragment(reward);
                            }
                            pb.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that is not a JSON array, lacks "bonus" or has bad numbers
                            // gets the same network error toast as a transport failure, and no
                            // fragment is placed.
                            Toast.makeText(RewardActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                            pb.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    @OnClick({R.id.btnBack, R.id.tvReward, R.id.tvHistory})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.tvReward:
                // The other tab is unchecked here by hand, which keeps exactly one of the two tabs
                // checked.
                tvHistory.setChecked(false);
                RewardFragment r = new RewardFragment();
                changeFragment(r);
                break;
            case R.id.tvHistory:
                tvReward.setChecked(false);
                RewardHistoryFragment rh = new RewardHistoryFragment();
                changeFragment(rh);
                break;
        }
    }

    /**
     * replace removes whatever fragment sits in flReward and adds the given one; commit schedules
     * the change rather than applying it at once.
     */
    public void changeFragment(Fragment fm) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.flReward, fm);
        transaction.commit();
    }

    /**
     * Returns "Wifi", "GSM" or "NULL" as on the other screens; a null active network throws at
     * isConnected() and is caught, so the result is "NULL".
     */
    private String isConnected() {
        try {
            ConnectivityManager con = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifi;
            if (con != null) {
                NetworkInfo networkInfo = con.getActiveNetworkInfo();
                boolean isConnected = networkInfo.isConnected();
                if (isConnected) {
                    wifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                    if (wifi) {
                        return "Wifi";
                    }
                    return "GSM";
                }
            }
        } catch (Exception e) {
        }
        return "NULL";
    }
}
