/*
 * Shows and edits a tracker's stored phone numbers: three fixed slots (SOS, father and mother), a
 * call mode, and, outside lost-contact mode, a list of named contacts. onCreate picks the layout
 * from the current device's model and wires the fields. When a device is present it calls
 * initData, whose recoverData fetches the saved values and fills the fields and the list. Save,
 * add, delete and the per-slot callback actions each send one GET to a Config.SERVER_URL endpoint
 * through OkHttpUtils and report the JSON "result" field in a toast. Every sender shares the
 * static Config.logTime, both as a 200 ms debounce and as the start time for the three-second
 * slow-response check.
 */
package com.melvidor.gps365.menuact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.WhiteBean;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.LostContactModelUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.PhoneMaskTransformationMethod;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupervisionActivity extends BaseActivity implements View.OnClickListener  {

     /**
      * callback and the cb icons use fixed slots: etSOS is slot 1 (cb1), etDad is slot 2 (cb2) and
      * etMom is slot 3 (cb3).
      */
     EditText etMom, etDad, etSOS;
     ListView listView;
    /**
     * Set once in onCreate. When true, the contact list, long-press delete, call-mode picker, icon
     * updates, drawable taps and add dialog are all skipped.
     */
    private boolean lostContactMode;

    private LinearLayout ansmode;
    private ImageView cb1;
    private ImageView cb2;
    private ImageView cb3;
    private RelativeLayout filter1;
    private RelativeLayout filter2;
    private RelativeLayout filter3;
    private TextView tvmode;
    private TextView ttvmode;
    /**
     * Copy of MelviDorApplication.currentDevice taken in onCreate. When it is null, initData and
     * initEvent never run, and the save and add handlers in onClick return silently.
     */
    private DeviceInfo device;
    private ImageView cb;

    /**
     * Built by recoverData when the server returns a list, or by the first successful addPeople
     * when none was loaded. delePeople and addPeople call notifyDataSetChanged on it after
     * changing list.
     */
    private WhiteAdapter whiteAdapter;
    /**
     * Kept in a field so the add dialog's own Sure and Cancel buttons, created before the dialog
     * exists, can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Passed to WhiteAdapter. addList, addPeople and delePeople change it in place. addList only
     * appends and never clears.
     */
    private List<WhiteBean> list = new ArrayList<WhiteBean>();
    /**
     * Call-mode code that submitPhone sends as typ. recoverData and the mode dialog set it to 2 or
     * 3. The dialog preselects item typ - 2, so 2 selects the first entry and the default 3
     * selects the second.
     */
    private int typ = 3;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // content view already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any exception while reading the application's current device leaves device null, which
        // later skips data loading.
        try {
            device = MelviDorApplication.currentDevice;
        } catch (Exception ex) {
            device = null;
        }
        // The layout choice depends on LostContactModelUtils.isLostContactLayout accepting the
        // device's model string against Config.LOST_CONTACT_MODELS. A null device always gives the
        // normal layout.
        lostContactMode = device != null && LostContactModelUtils.isLostContactLayout(device.device, Config.LOST_CONTACT_MODELS);
        setContentView(lostContactMode ? R.layout.supervision_lost : R.layout.supervision);
        // initViews and initListener run before the device checks, so the save, add and mode
        // buttons are wired even when device is null.
        initViews();
        initListener();
        // Views that may be missing from the chosen layout, such as this title, filter1, ansmode,
        // cb1 and tv_mode, are null-checked before use. etSOS, etDad and etMom are used without
        // checks, so both layouts need them.
        TextView title = (TextView) this.findViewById(R.id.tvvTitle);
        if (title != null && lostContactMode) {
            title.setText(UIUtils.getString(R.string.ic_menu_emergency_contacts));
        }
        // The progress dialog has to exist before initData, because recoverData shows it without a
        // null check.
        mProgressDilog = new MProgressDilog(SupervisionActivity.this);


        ansmode = (LinearLayout) findViewById(R.id.ansmode);
        cb1 = (ImageView) findViewById(R.id.cb1);
        cb2 = (ImageView) findViewById(R.id.cb2);
        cb3 = (ImageView) findViewById(R.id.cb3);
        tvmode = (TextView) findViewById(R.id.tv_mode);
        ttvmode = (TextView) findViewById(R.id.ttv_mode);

        filter1 = (RelativeLayout) findViewById(R.id.filter1);
        filter2 = (RelativeLayout) findViewById(R.id.filter2);
        filter3 = (RelativeLayout) findViewById(R.id.filter3);
        // The three filter rows are always hidden whenever the layout contains them.
        if (filter1 != null)
            filter1.setVisibility(View.GONE);
        if (filter2 != null)
            filter2.setVisibility(View.GONE);
        if (filter3 != null)
            filter3.setVisibility(View.GONE);

        etSOS = (EditText)findViewById(R.id.etSOS);
        etSOS.addTextChangedListener(textWatcher);
        etDad = (EditText)findViewById(R.id.etDad);
        etDad.addTextChangedListener(textWatcher);
        etMom = (EditText)findViewById(R.id.etMom);
        etMom.addTextChangedListener(textWatcher);

        // A single mask instance serves all three fields. Gaining focus removes it so the real
        // digits can be edited, and losing focus puts it back.
        final TransformationMethod phoneMask = PhoneMaskTransformationMethod.get();
        // Show the full number while editing, mask it otherwise
        View.OnFocusChangeListener ofc = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                EditText etEdit = (EditText) view;
                if (b) {
                    etEdit.setTransformationMethod(null);
                    // Once the mask is dropped, the caret is moved after the last character
                    // instead of staying where the tap landed.
                    etEdit.setSelection(etEdit.getText().length());
                } else {
                    etEdit.setTransformationMethod(phoneMask);
                }
            }
        };
        etSOS.setOnFocusChangeListener(ofc);
        etDad.setOnFocusChangeListener(ofc);
        etMom.setOnFocusChangeListener(ofc);
        // The mask is set here as well, because the focus listener only fires on focus changes.
        // Without this, unfocused fields would show plain numbers at launch.
        etSOS.setTransformationMethod(phoneMask);
        etDad.setTransformationMethod(phoneMask);
        etMom.setTransformationMethod(phoneMask);

        if (device != null) {
            try {
                // A negative stop value ends the screen before any request: the toast shows the
                // device name and its exp value, then finish and return skip the rest of onCreate.
                // An exception in this check is ignored and setup continues.
                if (device.stop < 0) {
                    Toast.makeText(SupervisionActivity.this, device.name + " " + UIUtils.getString(R.string.expire_time) + ":" + device.exp + "\n" + UIUtils.getString(R.string.renew), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } catch (Exception ignored) {
            }
            // A model string that begins with "8" hides the ansmode block.
            if (ansmode != null && device.device != null && device.device.startsWith("8")) {
                ansmode.setVisibility(View.GONE);
            }
            if (!lostContactMode) {
                // In the normal layout, tapping the right-hand drawable of a number field triggers
                // callback for that slot, the same action as tapping cb1, cb2 or cb3.
                DrawableUtil drawableUtil = new DrawableUtil(etSOS, new DrawableUtil.OnDrawableListener() {
                    @Override
                    public void onLeft(View v, Drawable left) {

                    }

                    @Override
                    public void onRight(View v, Drawable right) {
                        callback(1);
                    }
                });
                drawableUtil = new DrawableUtil(etDad, new DrawableUtil.OnDrawableListener() {
                    @Override
                    public void onLeft(View v, Drawable left) {

                    }

                    @Override
                    public void onRight(View v, Drawable right) {
                        callback(2);
                    }
                });
                drawableUtil = new DrawableUtil(etMom, new DrawableUtil.OnDrawableListener() {
                    @Override
                    public void onLeft(View v, Drawable left) {

                    }

                    @Override
                    public void onRight(View v, Drawable right) {
                        callback(3);
                    }
                });
            }
            // Keeps the soft keyboard hidden on entry, so no number field opens the keyboard and
            // drops its mask right away.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Both calls sit inside the device null check, and the closing braces below end that
            // block and onCreate together. Without a device, nothing is fetched and no long-press
            // or icon listeners are set.
            initData();
            initEvent();

    } }

    /**
     * In demo mode nothing is fetched and the fields stay empty. Otherwise isNetworkConnected must
     * report an available active network, or only a net_no_link toast appears.
     */
    public void initData() {
        if (!MelviDorApplication.demo) {
            if (isNetworkConnected(SupervisionActivity.this)) {
                recoverData();
            } else {
                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly with finish instead of calling the base implementation.
        finish();
    }

    protected void initViews() {
        // listView is null-checked wherever it is used, so a layout without this id still works.
        listView = (ListView) this.findViewById(R.id.listView);
    }

    private void initListener() {
        // All three buttons go through onClick, which switches on the view id. btnSave is looked
        // up without a null check, so every layout must contain it.
        findViewById(R.id.btnSave).setOnClickListener(view -> SupervisionActivity.this.onClick(view));
        View btnSubmit = findViewById(R.id.btnSubmit);
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(view -> SupervisionActivity.this.onClick(view));
        }
        View tvMode = findViewById(R.id.tv_mode);
        if (tvMode != null) {
            tvMode.setOnClickListener(view -> SupervisionActivity.this.onClick(view));
        }
    }

    private void initEvent() {
        // Long-press delete exists only in the normal layout. The confirmation's Yes button
        // applies the same device.sec and "H" rule as the other senders, then passes the pressed
        // row position to delePeople.
        if (!lostContactMode && listView != null) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    final AlertDialog dialog = new AlertDialog.Builder(SupervisionActivity.this)
                            .setTitle(getString(R.string.hint))
                            .setMessage(getString(R.string.whether_del))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // device cannot be null here, because initEvent only runs
                                    // after the device null check in onCreate.
                                    if ((device.sec > 7200 && device.device.contains("H"))) {
                                        Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                                    } else {
                                        delePeople(position);
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).create();
                    dialog.show();
                    return true;
                }
            });
        }

        // The cb icons start the same per-slot callback as the drawable taps on the number fields.
        if (cb1 != null) {
            cb1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback(1);
                }
            });
        }
        if (cb2 != null) {
            cb2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback(2);
                }
            });
        }
        if (cb3 != null) {
            cb3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback(3);
                }
            });
        }
    }

    /**
     * Checks run in this order: network, the Config.state flag, at least 3 trimmed characters in
     * the chosen field, demo mode, then the device.sec and "H" rule. After that, modifyNumber
     * sends the number. The text goes into the static Config.CALLBACK before validation, so it
     * keeps the last tapped slot's text even when sending stops.
     */
    private void callback(int pos) {
        if (!isNetworkConnected(SupervisionActivity.this)) {
            Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any exception in the checks or in modifyNumber is swallowed, so no message appears. This
        // includes the exception from a null device.
        try {
            if (!Config.state) {
                Toast.makeText(SupervisionActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                return;
            }

            // A pos outside 1 to 3 leaves Config.CALLBACK at its previous value and validates that
            // instead.
            if (pos == 1) {
                Config.CALLBACK = etSOS.getText().toString();
            } else if (pos == 2) {
                Config.CALLBACK = etDad.getText().toString();
            } else if (pos == 3) {
                Config.CALLBACK = etMom.getText().toString();
            }
            // Rejects trimmed lengths 0, 1 and 2. For example, tapping cb2 while etDad holds "12"
            // stores "12", shows input_error and sends nothing.
            if (Config.CALLBACK.trim().length() == 0 || Config.CALLBACK.trim().length() < 3) {
                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                if (mProgressDilog != null) {
                    mProgressDilog.dissmissProgressDilog();
                }
                return;
            }

            if (MelviDorApplication.demo) {
                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                return;
            }

            if ((device.sec > 7200 && device.device.contains("H"))) {
                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            modifyNumber(Config.CALLBACK);
        } catch (Exception ignored) {

        }

    }

    /**
     * Sends a blocking form-encoded POST, so it must not run on the main thread. The response body
     * is returned with every line followed by '\r', so "a\nb" comes back as "a\rb\r". Any status
     * other than 200 returns null. Any exception returns its message, so a caller cannot tell an
     * error text from a body by type. The connection is disconnected in finally on every path.
     */
    public static String executePost(String targetURL, String urlParameters) {
        URL url;
        HttpURLConnection connection = null;
        try {
            //Create connection
            url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            // setDoOutput(true) is needed before getOutputStream, otherwise the connection does
            // not allow writing a request body.
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.close();

            //Get Response
            int iResponseCode = connection.getResponseCode();
            if (iResponseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                return response.toString();
            } else {
                return null;
            }

        } catch (Exception e) {
            return e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns silently, with no spinner or toast, when currentImei is not 15 characters long or
     * when any request started less than 200 ms ago. For example, if recoverData set logTime at
     * 1000 and this runs at 1150, the gap of 150 stops it.
     */
    private void modifyNumber(String tel) {
        if (MelviDorApplication.currentImei.length() != 15 || System.currentTimeMillis() - Config.logTime < 200)
            return;
        // logTime set here is both the debounce mark for every other sender and the start time
        // that onResponse measures against.
        Config.logTime = System.currentTimeMillis();
        // Only tel is passed through Uri.encode. tm carries the value MapUtil.getzone returns for
        // this activity.
        String url = Config.SERVER_URL + "api_tel.php?tel=" + Uri.encode(tel) + "&imei=" + MelviDorApplication.currentImei+"&tm="+MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(),url);

        mProgressDilog.showProgressDilog(null);
        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Every onError in this class calls IOUtils.ChangeIP(22), dismisses the
                        // spinner and shows net_error.
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(),response);
                        // Uses integer division: an elapsed time of 3000 ms or more gives 3 and
                        // calls ChangeIP(22), while 2999 ms gives 2 and does not. logTime is
                        // shared, so a request started in the meantime moves this start point.
                        if((System.currentTimeMillis()-Config.logTime)/1000>=3)
                            IOUtils.ChangeIP(22);
                        // A body exactly 18 characters long, or one containing "Err", counts as
                        // failure before any JSON parsing.
                        if (response.length() == 18 || response.contains("Err")) {
                            if (mProgressDilog != null)
                                mProgressDilog.dissmissProgressDilog();
                            Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            // A body that is not JSON, or that lacks "result", throws into the
                            // ignored catch. No toast appears and only the spinner is dismissed.
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("Y".equals(result)) {
                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ignored) {
                        }
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                    }
                });
    }

    /**
     * Splits the server list on ';' and appends one WhiteBean per entry. Blank and literal "null"
     * entries are skipped. For example, "Ann:12345;;null;Bob" adds Ann with 12345 and Bob with an
     * empty phone. A null input or "null" adds nothing.
     */
    public void addList(String result) {
        if (result == null || result.equals("null")) {
            return;
        }
        String[] parts = result.split(";");
        int i;
        for (i = 0; i < parts.length; i++) {
            String rawEntry = parts[i];
            if (rawEntry == null) {
                continue;
            }
            String segment = rawEntry.trim();
            if (segment.isEmpty() || "null".equals(segment)) {
                continue;
            }
            // The name and phone come from the first two ':' fields only, while the whole segment
            // is kept so delePeople can send back exactly the text the server returned. For
            // "Ann:123:x" that gives Ann, 123 and raw "Ann:123:x". "Ann:" splits to one field, so
            // the phone is empty.
            String[] sop = segment.split(":");
            WhiteBean bean = new WhiteBean();
            bean.setRawListSegment(segment);
            bean.setwName(sop.length > 0 ? sop[0] : "");
            bean.setwPhone(sop.length > 1 ? sop[1] : "");
            list.add(bean);
        }
    }

    private void recoverData() {
        // Shares the 200 ms debounce with every sender. If it is skipped, the fields stay empty
        // with no message.
        if (System.currentTimeMillis() - Config.logTime < 200)
            return;
        Config.logTime = System.currentTimeMillis();
        mProgressDilog.showProgressDilog(null);
        // Reads everything shown on this screen in one request, keyed by currentImei and the tm
        // value.
        String url = Config.SERVER_URL + "api_rtel.php?imei=" + MelviDorApplication.currentImei+"&tm="+MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(),url);
        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(),response);
                        if((System.currentTimeMillis()-Config.logTime)/1000>=3)
                            IOUtils.ChangeIP(22);
                        try {
                            // A failure response here only dismisses the spinner and shows no
                            // toast, unlike the senders.
                            if (response.length() == 18 || response.contains("Err")) {
                                if (mProgressDilog != null)
                                    mProgressDilog.dissmissProgressDilog();
                                return;
                            }

                            JSONArray jArray;
                            jArray = new JSONArray(response);
                            // An empty array shows nodata. Otherwise only the first object is
                            // read.
                            if (jArray != null && jArray.length() > 0) {
                                try {
                                    // If any of these keys is missing, getString throws into the
                                    // empty catch below, and every field and the list stay
                                    // unchanged.
                                    JSONObject jObject = jArray.getJSONObject(0);
                                    String devicetel = jObject.getString("devicetel");
                                    String father = jObject.getString("father");
                                    String mother = jObject.getString("mother");
                                    String callback = jObject.getString("callback");
                                    String sos = jObject.getString("sos");
                                    String callmode = jObject.getString("callmode");
                                    String listDate = jObject.getString("list");

                                    // A literal "null" list means no contacts. The lost-contact
                                    // layout ignores the list completely.
                                    if (!listDate.equals(null) && !listDate.equals("null")) {
                                        if (!lostContactMode && listView != null) {
                                            addList(listDate);
                                            // A new adapter is built over list after appending, so
                                            // the rows match whatever addList added.
                                            whiteAdapter = new WhiteAdapter(SupervisionActivity.this, list, R.layout.item_white);
                                            listView.setAdapter(whiteAdapter);
                                        }
                                    }

                                    // The server's literal "null" becomes an empty field.
                                    etDad.setText(father.equals("null") || father == null ? "" : father);
                                    etMom.setText(mother.equals("null") || mother == null ? "" : mother);
                                    etSOS.setText(sos.equals("null") || sos == null ? "" : sos);

                                    // Setting the mask again means that a field which has focus
                                    // when the data arrives also shows the masked form.
                                    etSOS.setTransformationMethod(PhoneMaskTransformationMethod.get());
                                    etDad.setTransformationMethod(PhoneMaskTransformationMethod.get());
                                    etMom.setTransformationMethod(PhoneMaskTransformationMethod.get());

                                    if (!lostContactMode) {
                                        if (cb1 != null) {
                                            // An icon shows sup_call when its field holds at least
                                            // 3 characters, the same minimum callback requires,
                                            // and sup_ncall otherwise.
                                            if (etSOS.getText().toString().length() >= 3) {
                                                cb1.setBackgroundResource(R.drawable.sup_call);
                                            } else {
                                                cb1.setBackgroundResource(R.drawable.sup_ncall);
                                            }
                                        }

                                        if (cb2 != null) {
                                            if (etDad.getText().toString().length() >= 3) {
                                                cb2.setBackgroundResource(R.drawable.sup_call);
                                            } else {
                                                cb2.setBackgroundResource(R.drawable.sup_ncall);
                                            }
                                        }
                                        if (cb3 != null) {
                                            if (etMom.getText().toString().length() >= 3) {
                                                cb3.setBackgroundResource(R.drawable.sup_call);
                                            } else {
                                                cb3.setBackgroundResource(R.drawable.sup_ncall);
                                            }
                                        }
                                        if (tvmode != null) {
                                            // "1" and "2" both map to the callmode2 label and typ
                                            // 2, and "3" maps to callmode3 and typ 3. Any other
                                            // value leaves typ and the label unchanged.
                                            switch (callmode) {
                                                case "1":
                                                    tvmode.setText(UIUtils.getString(R.string.callmode2));
                                                    typ = 2;
                                                    break;
                                                case "2":
                                                    tvmode.setText(UIUtils.getString(R.string.callmode2));
                                                    typ = 2;
                                                    break;
                                                case "3":
                                                    tvmode.setText(UIUtils.getString(R.string.callmode3));
                                                    typ = 3;
                                                    break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that parses neither as a failure marker nor as a JSON array
                            // shows nodata.
                            Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                        }

                        // Each path through this response that skips the early return ends here,
                        // so the spinner is dismissed once.
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();

                    }
                });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save checks demo mode, a null device (silent), the Config.state flag and the
            // device.sec and "H" rule, then calls submitPhone.
            case R.id.btnSave:
                if (MelviDorApplication.demo) {
                    Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (device == null) {
                    return;
                }
                if (!Config.state) {
                    Toast.makeText(SupervisionActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                    return;
                }

                if ((device.sec > 7200 && device.device.contains("H"))) {
                    Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                submitPhone();

                break;
            // The add button applies the same checks as save before opening the add-contact
            // dialog.
            case R.id.btnSubmit:
                if (MelviDorApplication.demo) {
                    Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.demo_ns), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (device == null) {
                    return;
                }
                if (!Config.state) {
                    Toast.makeText(SupervisionActivity.this, device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
                    return;
                }

                if ((device.sec > 7200 && device.device.contains("H"))) {
                    Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.hmode_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                showAddDialog();

                break;
            case R.id.tv_mode:
                // The mode picker does nothing in the lost-contact layout. It needs no device, so
                // it stays usable when device is null.
                if (lostContactMode || tvmode == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SupervisionActivity.this);
                builder.setTitle(getResources().getString(R.string.callmode));
                String mode[] = new String[]{UIUtils.getString(R.string.callmode2), UIUtils.getString(R.string.callmode3)};
                // Item 0 is callmode2 and item 1 is callmode3, so typ - 2 preselects the current
                // mode. There is no listener because the choice is only read when the submit
                // button is pressed.
                builder.setSingleChoiceItems(mode, typ - 2, null);
                builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The checked position is converted to a mode: position 0 gives 1,
                            // which becomes callmode2 with typ 2, and position 1 gives 2, which
                            // becomes callmode3 with typ 3. A two-item list never yields case 3.
                            // Nothing is sent from here; the new typ reaches the server on the
                            // next Save.
                            typ = ((AlertDialog) dialog).getListView().getCheckedItemPosition() + 1;
                            switch (typ) {
                                case 1:
                                    tvmode.setText(UIUtils.getString(R.string.callmode2));
                                    typ = 2;
                                    break;
                                case 2:
                                    tvmode.setText(UIUtils.getString(R.string.callmode3));
                                    typ = 3;
                                    break;
                                case 3:
                                    tvmode.setText(UIUtils.getString(R.string.callmode3));
                                    break;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                builder.create().show();
                break;
        }
    }

    private void showAddDialog() {
        // The add dialog exists only in the normal layout.
        if (lostContactMode) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SupervisionActivity.this);
        View view = View.inflate(this, R.layout.dialog_white, null);
        final EditText et_name = (EditText) view.findViewById(R.id.et_Name);
        final EditText et_tel = (EditText) view.findViewById(R.id.et_Tel);
        Button sure = (Button) view.findViewById(R.id.sure);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                String tel = et_tel.getText().toString().trim();
                // Both name and number must be non-empty after trimming. An empty number therefore
                // never reaches addPeople.
                if (android.text.TextUtils.isEmpty(name) || android.text.TextUtils.isEmpty(tel)) {
                    Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
                } else {
                    addPeople(name, tel);
                    // The dialog closes as soon as addPeople starts, before any reply, so a
                    // rejected or failed add only shows up as a toast.
                    dialog.dismiss();
                }
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    private void addPeople(String name, String tel) {
        // If the debounce skips the add, the dialog has already closed and no message appears.
        if (System.currentTimeMillis() - Config.logTime < 200)
            return;
        Config.logTime = System.currentTimeMillis();

        mProgressDilog.showProgressDilog(null);
        final String wName = name;
        final String wPhone = tel;

        // The number is rejected if it contains any character in this class, which holds ASCII and
        // full-width punctuation and a space.
        Pattern p = Pattern.compile("[`~!@$%^&()=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——|{}【】‘；：”“’。，、？ ]");
        Matcher m = p.matcher(wPhone);
        // A name may not contain ':' or ';' because addList splits entries on ';' and fields on
        // ':'. Such a name would come back split incorrectly on the next load. Numbers of 1 or 2
        // characters are also rejected.
        if (m.find() || (wPhone.length() > 0 && wPhone.length() < 3) || wName.contains(":") || wName.contains(";")) {
            Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.spec_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            return;
        }
        // The new contact is sent as "name:phone" in amsg, the same form the server list uses.
        String url = Config.SERVER_URL + "api_clist.php?imei=" + MelviDorApplication.currentImei + "&amsg=" + Uri.encode(wName + ":" + wPhone)+"&tm="+MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(),url);
        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(),response);
                        if((System.currentTimeMillis()-Config.logTime)/1000>=3)
                            IOUtils.ChangeIP(22);
                        try {
                            // A failure response only dismisses the spinner, and no toast appears.
                            if (response.length() == 18 || response.contains("Err")) {
                                if (mProgressDilog != null)
                                    mProgressDilog.dissmissProgressDilog();
                                return;
                            }
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("Y".equals(result)) {
                                // After success the contact is appended locally with raw segment
                                // "name:phone", the same form addList would store. A later delete
                                // therefore sends the same text.
                                WhiteBean customBean = new WhiteBean();
                                customBean.setwName(wName);
                                customBean.setwPhone(wPhone);
                                customBean.setRawListSegment(wName + ":" + wPhone);
                                list.add(customBean);
                                // When no list was loaded yet, the first added contact creates the
                                // adapter so the row appears.
                                if (!lostContactMode && listView != null && whiteAdapter == null) {
                                    whiteAdapter = new WhiteAdapter(SupervisionActivity.this, list, R.layout.item_white);
                                    listView.setAdapter(whiteAdapter);
                                }
                                if (whiteAdapter != null) {
                                    whiteAdapter.notifyDataSetChanged();
                                }

                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                        }
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                    }
                });

    }

    /**
     * position is the row index captured at long-press time. Unlike the other senders, this
     * request does not show the spinner.
     */
    private void delePeople(final int position) {
        if (System.currentTimeMillis() - Config.logTime < 200)
            return;
        Config.logTime = System.currentTimeMillis();
        WhiteBean bean = list.get(position);
        String rawEntry = bean.getRawListSegment();
        // When there is no raw segment, the text to delete is rebuilt as "name:phone".
        String payload = TextUtils.isEmpty(rawEntry) ? (bean.getwName() + ":" + bean.getwPhone()) : rawEntry;
        // dmsg uses the same endpoint as adding, with the raw entry so the server can match it
        // exactly.
        String url = Config.SERVER_URL + "api_clist.php?imei=" + MelviDorApplication.currentImei + "&dmsg=" + Uri.encode(payload)+"&tm="+MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(),url);
        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(),response);
                        if((System.currentTimeMillis()-Config.logTime)/1000>=3)
                            IOUtils.ChangeIP(22);
                        if (response.length() == 18 || response.contains("Err")) {
                            if (mProgressDilog != null)
                                mProgressDilog.dissmissProgressDilog();
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("Y".equals(result)) {
                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.del_success), Toast.LENGTH_SHORT).show();
                                // The row is removed only after the server confirms with "Y". A
                                // failure keeps it and shows del_fail.
                                list.remove(position);
                                whiteAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.del_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                        }
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                    }
                });

    }

    private void submitPhone() {
        // Has the same silent 15-character IMEI and 200 ms checks as modifyNumber. Failing them
        // shows no spinner or toast.
        if (MelviDorApplication.currentImei.length() != 15 || System.currentTimeMillis() - Config.logTime < 200)
            return;
        Config.logTime = System.currentTimeMillis();

        mProgressDilog.showProgressDilog(null);

        // Reads the current field text, trimmed. An empty field is allowed and is sent empty.
        String dad = etDad.getText().toString().trim();
        String mom = etMom.getText().toString().trim();
        String sos = etSOS.getText().toString().trim();

        Pattern p = Pattern.compile("[`~!@$%^&()=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——|{}【】‘；：”“’。，、？ ]");
        Matcher m_sos = p.matcher(sos);
        Matcher m_dad = p.matcher(dad);
        Matcher m_mom = p.matcher(mom);

        // Any field containing a listed character, or holding 1 or 2 characters, blocks the whole
        // save. For example, dad "12" shows spec_error, while dad "" passes.
        if (m_sos.find() || m_dad.find() || m_mom.find() || (sos.length() > 0 && sos.length() < 3) || (dad.length() > 0 && dad.length() < 3) || (mom.length() > 0 && mom.length() < 3)) {
            Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.spec_error), Toast.LENGTH_SHORT).show();
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
            return;
        }

        // The trimmed values go into fa, mo and sos as typed, together with the current typ.
        String url = Config.SERVER_URL + "api_mon.php?typ=" + typ + "&fa=" + dad + "&mo=" + mom + "&sos=" + sos + "&imei=" + MelviDorApplication.currentImei+"&tm="+MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(),url);
        OkHttpUtils.get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(12000)
                .readTimeOut(12000)
                .writeTimeOut(12000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                        Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(),response);
                        if((System.currentTimeMillis()-Config.logTime)/1000>=3)
                            IOUtils.ChangeIP(22);
                        if (response.length() == 18 || response.contains("Err")) {
                            if (mProgressDilog != null)
                                mProgressDilog.dissmissProgressDilog();
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            // On success the icons are refreshed from the fields' current text,
                            // using the same 3-character rule as recoverData.
                            if ("Y".equals(result)) {
                                if (!lostContactMode) {
                                    if (cb1 != null) {
                                        if (etSOS.getText().toString().length() >= 3) {
                                            cb1.setBackgroundResource(R.drawable.sup_call);
                                        } else {
                                            cb1.setBackgroundResource(R.drawable.sup_ncall);
                                        }
                                    }

                                    if (cb2 != null) {
                                        if (etDad.getText().toString().length() >= 3) {
                                            cb2.setBackgroundResource(R.drawable.sup_call);
                                        } else {
                                            cb2.setBackgroundResource(R.drawable.sup_ncall);
                                        }
                                    }
                                    if (cb3 != null) {
                                        if (etMom.getText().toString().length() >= 3) {
                                            cb3.setBackgroundResource(R.drawable.sup_call);
                                        } else {
                                            cb3.setBackgroundResource(R.drawable.sup_ncall);
                                        }
                                    }
                                }
                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SupervisionActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ignored) {
                        }
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();
                    }
                });

    }

    /**
     * Returns true only when an active network exists and reports isAvailable. A null context, no
     * active network or any exception gives false.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * An inner class, so each instance holds the activity. convert fills one row from a WhiteBean.
     */
    public class WhiteAdapter extends CommonAdapter<WhiteBean> {

        public WhiteAdapter(Context context, List<WhiteBean> whiteBeans, int layoutId) {
            super(context, whiteBeans, layoutId);
        }

        /**
         * 处理数据
         */
        @Override
        public void convert(ViewHolder holder, WhiteBean whiteBean) {
            // A null bean leaves the row's views as they were.
            if (whiteBean != null) {
                holder.setText(R.id.tvName, whiteBean.getwName());
                TextView tvMobile = (TextView) holder.getView(R.id.tvMobile);
                if (tvMobile != null) {
                    // The mask is set before the text, so the number shows masked in the list in
                    // the same way as in the fields.
                    tvMobile.setTransformationMethod(PhoneMaskTransformationMethod.get());
                    tvMobile.setText(whiteBean.getwPhone());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
