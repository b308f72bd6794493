/*
 * Lets the user view, set or clear a phone number that the server keeps for the current device.
 * When the screen opens with a network, recoverText fetches the stored number and fills etPhone.
 * Submit sends the typed number, and cancel sends an empty one, both through modifyNumber.
 * isConnected returns "Wifi", "GSM" or "NULL", and every caller only checks for "NULL" before
 * going to the network. Both requests are sent only when MelviDorApplication.currentImei is
 * exactly 15 characters long.
 */
package com.melvidor.gps365.menuact;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickUpActivity extends BaseActivity implements View.OnClickListener {
    private String tag = this.getClass().getSimpleName() + ":------";
    @Bind(R.id.etPhone)
    EditText etPhone;
    private ImageView ivBack;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickup);
        // Looked up by hand because they are not @Bind fields; initData writes tvTitle and
        // initEvent uses ivBack, so this must happen before both.
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvTitle = (TextView) findViewById(R.id.tv_Title);
        ButterKnife.bind(this);
        initData();
        initEvent();
    }

    public void initData() {
        tvTitle.setText(UIUtils.getString(R.string.pickup));
        // Any result other than "NULL" ("Wifi" or "GSM") counts as connected; without a network
        // the field stays as inflated and only a toast is shown.
        if (!isConnected().equals("NULL")) {
            recoverText();
        }else{
            Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
        }

    }

    public void initEvent() {
        ivBack.setOnClickListener(this);
    }

    @OnClick({R.id.btnSubmit, R.id.btnCancel})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (!isConnected().equals("NULL")) {
                    // Reads the field at click time, so an empty field sends an empty number just
                    // as cancel does.
                    modifyNumber(etPhone.getText().toString());
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnCancel:
                if (!isConnected().equals("NULL")) {
                    // An empty string is sent as tel, which asks the server to clear the stored
                    // number; modifyNumber then also empties the field.
                    modifyNumber("");
                } else {
                    Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Back:
                finish();
                break;
        }
    }

    private void modifyNumber(final String phone) {
        LogUtils.i(tag + "imei" + MelviDorApplication.currentImei);
        // Any other IMEI length skips the request entirely, without a toast or other message.
        if (MelviDorApplication.currentImei.length() == 15) {
            // Encode the number so characters like '+' or '&' survive the query string
            String encodedPhone;
            try {
                // URLEncoder turns "+86 138" into "%2B86+138", with the space becoming '+' and the
                // plus becoming %2B. UTF-8 is a charset every JVM must support, so the raw-number
                // fallback below is not expected to run.
                encodedPhone = URLEncoder.encode(phone, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedPhone = phone;
            }
            // Produces e.g. SERVER_URL + "app_tel.php?tel=%2B86+138&imei=<15 chars>", and for
            // cancel "tel=&imei=...".
            String state = Config.SERVER_URL + "app_tel.php?tel=" + encodedPhone + "&imei=" + MelviDorApplication.currentImei;
            OkHttpUtils
                    .get()
                    .url(state)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(PickUpActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.i(tag + "response" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("result");
                                // Only an exact "Y" is success; a missing "result" key throws and
                                // is shown as a failed setting by the catch.
                                if ("Y".equals(result)) {
                                    Toast.makeText(PickUpActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(PickUpActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(PickUpActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            // Runs right after the request is queued rather than in the callback, so a cancel
            // empties the field whatever the server answers.
            if("".equals(phone)){
                etPhone.setText("");
            }
        }
    }

    private void recoverText() {
        if (MelviDorApplication.currentImei.length() == 15) {
            // Fetches the stored number for this device; the response is parsed as a JSON array,
            // not an object.
            String state = Config.SERVER_URL + "app_rcallback.php?imei=" + MelviDorApplication.currentImei;
            OkHttpUtils
                    .get()
                    .url(state)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(PickUpActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.i(tag + "response" + response);
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // An empty array makes getJSONObject(0) throw, which lands in the
                                // catch and leaves the field as it was.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String callBack = jsonObject.getString("callback");
                                // The text "null" is treated as no number, and with org.json that
                                // is what getString returns for a JSON null, so the field is
                                // cleared instead of showing the word.
                                if(!callBack.equals(null)&&!callBack.equals("null")){
                                    etPhone.setText(callBack);
                                }else{
                                    etPhone.setText("");
                                }
                            } catch (Exception e) {
                                // Parse failures are only printed, with no toast, so the user sees
                                // the field unchanged.
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Returns "Wifi" for an active Wi-Fi network, "GSM" for any other connected type, and "NULL"
     * when there is no manager, no connection, or any exception.
     */
    private String isConnected() {
        try {
            ConnectivityManager con = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifi;
            if(con != null){
                NetworkInfo networkInfo = con.getActiveNetworkInfo();
                // With no active network getActiveNetworkInfo returns null, so this call throws
                // and the empty catch turns that into "NULL".
                boolean isConnected = networkInfo.isConnected();
                if(isConnected){
                    // Any connected type other than TYPE_WIFI, such as mobile, is reported as
                    // "GSM".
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
