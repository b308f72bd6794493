package com.melvidor.gps365.fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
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

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Shows progress toward a reward goal as a row of radio buttons, and reports one more step to the
 * server on each press.
 */
public class RewardingFragment extends Fragment {

    @Bind(R.id.tvBonusName)
    TextView tvBonusName;
    @Bind(R.id.btn_1)
    RadioButton btn1;
    @Bind(R.id.btn_2)
    RadioButton btn2;
    @Bind(R.id.btn_3)
    RadioButton btn3;
    @Bind(R.id.btn_4)
    RadioButton btn4;
    @Bind(R.id.btn_5)
    RadioButton btn5;
    @Bind(R.id.btn_6)
    RadioButton btn6;
    @Bind(R.id.btn_7)
    RadioButton btn7;
    @Bind(R.id.btn_8)
    RadioButton btn8;
    @Bind(R.id.btn_9)
    RadioButton btn9;
    private String rcName;
    private String rcCount;
    private String rcCurrent;
    private String rcData;
    /**
     * iCurrent counts the steps given and iCount is the goal. onClick raises iCurrent before the
     * request and lowers it again on failure.
     */
    private int iCurrent;
    private int iCount;
    protected Context mContext;
    private RewardActivity activity;

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Create and return the view hierarchy associated with the fragment.  When returning
     * the view for the fragment's UI, the returned view <em>must</em> be a complete
     * view hierarchy of the fragment.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ButterKnife.bind(this, initView());
        return initView();
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // The host activity must be a RewardActivity, or this cast throws ClassCastException.
        activity = (RewardActivity) mContext;
        // The arguments must hold these keys. countNum and currentNum must be integer strings, or
        // parseInt throws NumberFormatException.
        rcName = getArguments().getString("bonusName");
        rcCount = getArguments().getString("countNum");
        rcCurrent = getArguments().getString("currentNum");
        rcData = getArguments().getString("bonusDate");

        LogUtils.i("Rewarding-data:"+rcName+"***"+rcCount+"***"+rcCurrent+"***"+rcData);
        tvBonusName.setText(rcName);
        iCount = Integer.parseInt(rcCount);
        iCurrent = Integer.parseInt(rcCurrent);
        // The cases fall through on purpose: a count of n shows buttons n down to 1. Example: 3
        // shows btn3, btn2 and btn1. Values outside 1..8 show none, and btn9 is never touched.
        switch (iCount) {
            case 8:
                btn8.setVisibility(View.VISIBLE);
            case 7:
                btn7.setVisibility(View.VISIBLE);
            case 6:
                btn6.setVisibility(View.VISIBLE);
            case 5:
                btn5.setVisibility(View.VISIBLE);
            case 4:
                btn4.setVisibility(View.VISIBLE);
            case 3:
                btn3.setVisibility(View.VISIBLE);
            case 2:
                btn2.setVisibility(View.VISIBLE);
            case 1:
                btn1.setVisibility(View.VISIBLE);
                break;
        }
        // Clear every button before marking progress, so no checks are left over from earlier
        // data.
        btn8.setChecked(false);
        btn7.setChecked(false);
        btn6.setChecked(false);
        btn5.setChecked(false);
        btn4.setChecked(false);
        btn3.setChecked(false);
        btn2.setChecked(false);
        btn1.setChecked(false);
        LogUtils.i("select" + iCurrent);
        // The same fall-through applies: a current value of 3 checks btn1 to btn3, while 0 or an
        // out-of-range value leaves them all unchecked.
        switch (iCurrent) {
            case 8:
                btn8.setChecked(true);
            case 7:
                btn7.setChecked(true);
            case 6:
                btn6.setChecked(true);
            case 5:
                btn5.setChecked(true);
            case 4:
                btn4.setChecked(true);
            case 3:
                btn3.setChecked(true);
            case 2:
                btn2.setChecked(true);
            case 1:
                btn1.setChecked(true);
                break;
        }
    }

    protected View initView() {
        View view = View.inflate(mContext, R.layout.rewarding, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    @OnClick(R.id.btnPraise)
    public void onClick() {
        // Raised before the request so the URL carries the new total; onError and a non-"Y" result
        // undo it.
        iCurrent++;
        LogUtils.d("Rewarding-iCurrent:"+iCurrent);
        // gave carries the new total, target the goal and msg the reward name.
        String url = Config.SERVER_URL + "app_bonus.php?imei=" + MelviDorApplication.currentImei + "&msg=" + Uri.encode(rcName) + "&target=" + rcCount + "&gave=" + iCurrent;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext,UIUtils.getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                        iCurrent--;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("Rewarding-response"+response);
                        boolean accepted = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if ("Y".equals(result)) {
                                accepted = true;
                                LogUtils.i("Rewarding-reward"+iCount+"-----"+iCurrent);
                                // Only the newly reached button is checked here; the lower ones
                                // are still checked from initData.
                                setNextCheck(iCurrent);
                                changeHistoryData();
                                Toast.makeText(mContext, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();

                                // Reaching the goal replaces this fragment with
                                // RewardSuccessFragment.
                                if (iCount == iCurrent) {
                                    RewardSuccessFragment rewardSuccessFragment = new RewardSuccessFragment();
                                    activity.changeFragment(rewardSuccessFragment);
                                }
                            } else {
                                Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                iCurrent--;

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!accepted) {
                                Toast.makeText(mContext, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                iCurrent--;
                            }
                        }
                    }
                });

    }

    /**
     * Raises the received counter (field 2) of the last stored record by one, but only while it is
     * below field 1.
     */
    private void changeHistoryData() {
        String historyData = MelviDorApplication.getSharedPreferenceUtil().getString(MelviDorApplication.currentImei);
        LogUtils.i("Rewarding-historyData:"+historyData);
        String[] palyHistory = historyData.split(";");
        // An empty string still splits into one empty element, so this guard only catches strings
        // made up solely of ";".
        if (palyHistory.length == 0) {
            return;
        }
        String lastData = palyHistory[palyHistory.length - 1];
        String[] line = lastData.split(",");
        String last = line[1];
        String current = line[2];
        LogUtils.i("Rewarding-last&current2:"+last+"***"+current);
        if (Integer.parseInt(last) > Integer.parseInt(current)) {
            String submitCurrent = String.valueOf(Integer.parseInt(current) + 1);
            StringBuilder stringBuilder = new StringBuilder(historyData);
            stringBuilder.replace(historyData.length() - 8, historyData.length() - 7, submitCurrent);
            MelviDorApplication.getSharedPreferenceUtil().putString(MelviDorApplication.currentImei, stringBuilder.toString());
            LogUtils.i("Rewarding-submit"+stringBuilder.toString());
        }

    }

    /**
     * Checks only the button for currentData; values outside 1..8 change nothing.
     */
    public void setNextCheck(int currentData) {
        switch (currentData) {
            case 1:
                btn1.setChecked(true);
                break;
            case 2:
                btn2.setChecked(true);
                break;
            case 3:
                btn3.setChecked(true);
                break;
            case 4:
                btn4.setChecked(true);
                break;
            case 5:
                btn5.setChecked(true);
                break;
            case 6:
                btn6.setChecked(true);
                break;
            case 7:
                btn7.setChecked(true);
                break;
            case 8:
                btn8.setChecked(true);
                break;
        }

    }
}
