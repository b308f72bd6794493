/*
 * Lets the user read and change a device's video settings: recording on or off, a ratio, a degree,
 * and front or back camera. onCreate binds the views, and then recoverData fetches the current
 * settings for MelviDorApplication.currentImei and sets the toggle and the three radio groups from
 * a four-character code. Pressing OK reads the widgets back into the four int fields, and
 * confirmData sends them as query parameters. Both requests go to app_video.php and show a toast
 * on a network error.
 */
package com.melvidor.gps365.menuact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;

    @Bind(R.id.tbtn)
    ToggleButton tbtn;
    @Bind(R.id.rg_radio_set)
    RadioGroup rgRadioSet;
    @Bind(R.id.rg_degree_set)
    RadioGroup rgDegreeSet;
    @Bind(R.id.rg_direct_set)
    RadioGroup rgDirectSet;

    /**
     * These are the codes sent by confirmData, filled by onClick when OK is pressed. A radio group
     * whose checked id matches no case leaves its field at 0, or at the value from an earlier
     * press.
     */
    private int recSet=0;
    private int radioSet=0;
    private int degreeSet=0;
    private int cameralSet=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvTitle = (TextView) findViewById(R.id.tv_Title);
        // ButterKnife.bind fills tbtn and the three radio groups and routes the OK and toggle
        // clicks. It must run before recoverData, whose callback uses those fields.
        ButterKnife.bind(this);
        initData();
        recoverData();
        initEvent();
    }

    private void initEvent() {
        // The back icon shares onClick with the ButterKnife-bound views, and onClick tells them
        // apart by id.
        ivBack.setOnClickListener(this);

    }

    private void initData() {
        tvTitle.setText(UIUtils.getString(R.string.video));


    }

    /**
     *
     * Show the data of every item from sever
     */
    private void recoverData() {
        // Without extra parameters this GET reads the settings; confirmData calls the same
        // endpoint with parameters to write them.
        String url = Config.SERVER_URL+"app_video.php?imei="+MelviDorApplication.currentImei;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(VideoActivity.this, UIUtils.getString(R.string.net_error),Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(String response, int id) {
                LogUtils.i(tag+"response"+response);
                try {
                    JSONArray jsonArrays=new JSONArray(response);
                    // Only the first element of the array is used, and its rec string holds one
                    // character per setting.
                    JSONObject obj=jsonArrays.getJSONObject(0);
                    String rec=obj.getString("rec");
                    // For rec "1321" the toggle turns on and ratio 3, degree 2 and the back camera
                    // are checked. All four substrings are taken before any widget changes, so a
                    // rec shorter than four characters throws here and the catch leaves every
                    // widget as it was. A non-digit stops the parse at that setting, after the
                    // earlier widgets have been set.
                    String typeCode=rec.substring(0,1);
                    String ratioCode=rec.substring(1,2);
                    String degreeCode=rec.substring(2,3);
                    String directCode=rec.substring(3,4);
                    LogUtils.i(tag+typeCode+"----"+ratioCode+"----"+degreeCode+"----"+directCode);
                    int type=Integer.parseInt(typeCode);
                    // Any type other than 1 counts as off. The background is swapped by hand to
                    // match the checked state, as the toggle's own click branch does.
                    if (type==1){
                        tbtn.setChecked(true);
                        tbtn.setBackgroundResource(R.drawable.login_bg_on);
                    }else {
                        tbtn.setChecked(false);
                        tbtn.setBackgroundResource(R.drawable.login_bg_off);
                    }
                    int ratio=Integer.parseInt(ratioCode);
                    // A ratio outside 1 to 5 matches no case and keeps the group's current
                    // selection.
                    switch (ratio){
                        case 1:
                            rgRadioSet.check(R.id.rb_ratio1);
                            break;
                        case 2:
                            rgRadioSet.check(R.id.rb_ratio2);
                            break;
                        case 3:
                            rgRadioSet.check(R.id.rb_ratio3);
                            break;
                        case 4:
                            rgRadioSet.check(R.id.rb_ratio4);
                            break;
                        case 5:
                            rgRadioSet.check(R.id.rb_ratio5);
                            break;
                    }
                    int degree=Integer.parseInt(degreeCode);
                    // A degree outside 1 to 4 likewise leaves the group unchanged.
                    switch (degree){
                        case 1:
                            rgDegreeSet.check(R.id.rb_degree1);
                            break;
                        case 2:
                            rgDegreeSet.check(R.id.rb_degree2);
                            break;
                        case 3:
                            rgDegreeSet.check(R.id.rb_degree3);
                            break;
                        case 4:
                            rgDegreeSet.check(R.id.rb_degree4);
                            break;
                    }
                    int direct=Integer.parseInt(directCode);
                    // Any digit other than 1, including 0, selects the front camera.
                    if (direct==1){//后置
                        rgDirectSet.check(R.id.rb_dir_back);
                    }else {//前置
                        rgDirectSet.check(R.id.rb_dir_front);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ButterKnife routes btn_ok and tbtn here and initEvent routes iv_Back, so this one method
     * serves all three ids.
     */
    @OnClick({R.id.btn_ok,R.id.tbtn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Back:
                finish();
                break;
            case R.id.btn_ok:
                // Checked sends 1 and unchecked sends 2. recoverData treats every value but 1 as
                // unchecked, so a 2 reads back as off.
                if (tbtn.isChecked()) {
                    recSet=1;
                }else {
                    recSet=2;
                }
                LogUtils.i(tag+rgRadioSet.getCheckedRadioButtonId());
                // Each button maps back to the digit recoverData used for it, so values
                // round-trip. With nothing checked, getCheckedRadioButtonId returns -1, and
                // radioSet keeps its previous value.
                switch (rgRadioSet.getCheckedRadioButtonId()){
                    case R.id.rb_ratio1:
                        radioSet=1;
                        break;
                    case R.id.rb_ratio2:
                        radioSet=2;
                        break;
                    case R.id.rb_ratio3:
                        radioSet=3;
                        break;
                    case R.id.rb_ratio4:
                        radioSet=4;
                        break;
                    case R.id.rb_ratio5:
                        radioSet=5;
                        break;
                }
                switch (rgDegreeSet.getCheckedRadioButtonId()){
                    case R.id.rb_degree1:
                        degreeSet=1;
                        break;
                    case R.id.rb_degree2:
                        degreeSet=2;
                        break;
                    case R.id.rb_degree3:
                        degreeSet=3;
                        break;
                    case R.id.rb_degree4:
                        degreeSet=4;
                        break;
                }
                // The back camera is 1 and the front camera is 2, which matches recoverData, where
                // any digit but 1 checks the front camera.
                switch (rgDirectSet.getCheckedRadioButtonId()){
                    case R.id.rb_dir_back:
                        cameralSet=1;
                        break;
                    case R.id.rb_dir_front:
                        cameralSet=2;
                        break;
                }
                // confirmData reads all four fields, so it must run after the three switches
                // above.
                confirmData();
                break;
            case R.id.tbtn:
                // Only the background changes here. The checked state, which the toggle has
                // already flipped, is read later when OK is pressed.
                if (tbtn.isChecked()) {
                    tbtn.setBackgroundResource(R.drawable.login_bg_on);
                }else {
                    tbtn.setBackgroundResource(R.drawable.login_bg_off);
                }
                break;
            default:
                break;
        }
    }

    /**
     *
     * confirm data and send it to sever
     *
     */
    private void confirmData() {
        // Recording on, ratio 3, degree 2 and the back camera give "&rec=1&des=3&deg=2&cam=1".
        // Note that the ratio goes out under des.
        String suffix="&rec="+recSet+"&des="+radioSet+"&deg="+degreeSet+"&cam="+cameralSet;
        LogUtils.i(tag+"------"+suffix);
        String url = Config.SERVER_URL+"app_video.php?imei="+MelviDorApplication.currentImei+suffix;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(VideoActivity.this, UIUtils.getString(R.string.net_error),Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(String response, int id) {
                LogUtils.i(tag+"response"+response);
                try {
                    // A result of "Y" is success and any other value shows failure, as does a
                    // reply that is not a JSON object or lacks result.
                    JSONObject obj=new JSONObject(response);
                    String result=obj.getString("result");
                    if ("Y".equals(result)){
                        Toast.makeText(VideoActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(VideoActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VideoActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


}
