/*
 * Shows and edits three weekly alarms for the current tracked device. On creation it seeds three
 * blank rows, fetches the device's alarm string from the server, and setdata decodes each
 * 6-character segment (hex weekday mask, hour, minute) through transformData into list items and
 * the three weekArr arrays. The adapter's listeners change the times and toggle days in those
 * arrays. Save reads the visible rows back, encodes them with arr2Str and week, stores the result
 * in SharedPreferences and sends the alarms to the server. Both requests share Config.logTime as a
 * throttle stamp and as the timer that decides when to call IOUtils.ChangeIP(22).
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.bean.ClockItemBean;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the alarm rows, their weekday arrays and the cached alarm string in fields shared by the
 * load path (recoverClock, setdata, transformData) and the save path (saveAlarmData, week,
 * arr2Str).
 */
public class ClockActivity extends BaseActivity implements View.OnClickListener {

    private String tag = getClass().getSimpleName() + ":----";

    /**
     * One array per alarm row. Index i holds i+1 when that weekday is selected and 0 when it is
     * not, so {1,0,3,0,0,0,7} means days 1, 3 and 7. transformData and changeRbStatus write it,
     * and arr2Str reads it.
     */
    private int[] weekArr1 = {0, 0, 0, 0, 0, 0, 0};
    private int[] weekArr2 = {0, 0, 0, 0, 0, 0, 0};
    private int[] weekArr3 = {0, 0, 0, 0, 0, 0, 0};

    /**
     * Backs the adapter. Row 0, 1 and 2 map to weekArr1, weekArr2 and weekArr3 and to the al1, al2
     * and al3 query parameters. setdata only appends to it, so every caller clears it first.
     */
    private List<ClockItemBean> clockBeanList = new ArrayList<>();//当前所有闹钟实例对象
    private int hour;
    private int minute;
    private TimePickerDialog timePickerDialog;

    private ClockAdapter mAdapter;
    private DeviceInfo device;
    private int senderr=0;
    ListView listView;

    /**
     * Locally saved 18-character alarm string: three 6-character segments in the same layout the
     * server returns. It is used in place of a server segment that reads "000000".
     */
    String offalarm="000000000000000000";

    private ImageView banner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarm_clock);
        initViews();
        initListener();

        mProgressDilog= new MProgressDilog(this);

        banner = (ImageView)findViewById(R.id.banner);
        // Config.advno is a static counter, so each opening of this screen moves to the next
        // banner: 1 shows ADV1, 2 shows ADV2, and 3 shows ADV3 and resets the counter to 0. If the
        // image file is missing, the built-in a1 drawable is used instead.
        if (Config.ADV){

            Config.advno++;
            if (Config.advno==1){
                File file = new File(IOUtils.DataLoc(this,"chat")+"/"+Config.ADV1);
                if (file.exists()){
                    Bitmap bitmap = DrawableUtil.getLoacalBitmap(file.toString());
                    banner.setImageBitmap(bitmap);
                }else{
                    banner.setBackgroundResource(R.drawable.a1);
                }
            }else if (Config.advno==2){
                File file = new File(IOUtils.DataLoc(this,"chat")+"/"+Config.ADV2);
                if (file.exists()){
                    Bitmap bitmap = DrawableUtil.getLoacalBitmap(file.toString());
                    banner.setImageBitmap(bitmap);
                }else{
                    banner.setBackgroundResource(R.drawable.a1);
                }
            }else if (Config.advno==3){
                File file = new File(IOUtils.DataLoc(this,"chat")+"/"+Config.ADV3);
                if (file.exists()){
                    Bitmap bitmap = DrawableUtil.getLoacalBitmap(file.toString());
                    banner.setImageBitmap(bitmap);
                }else{
                    banner.setBackgroundResource(R.drawable.a1);
                }
                Config.advno=0;
            }

            listView=(ListView)findViewById(R.id.listView);
        }else{
            banner.setVisibility(View.GONE);
        }

        // Seeds the picker fields with the current time. The adapter's time click overwrites them
        // again before each dialog opens.
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        try {
            device=MelviDorApplication.currentDevice;
        }catch (Exception e){
            return;
        }


        // The saved string must be loaded before initData, because setdata falls back to it
        // whenever the server gives no alarm or an all-zero segment.
        offalarm=getalarm();
        // Devices whose ID starts with "818" get a not-supported toast and the screen is closed.
        if(device.device.startsWith("818")) {
            Toast.makeText(this, UIUtils.getString(R.string.not_support), Toast.LENGTH_SHORT).show();
            finish();
        }
        initData();
    }

    /**
     * Adds three all-off "00:00" rows so the list shows three alarms at once. When there is a
     * network and the app is not in demo mode, it shows the progress dialog and starts
     * recoverClock, which replaces these rows with decoded data.
     */
    public void initData() {
        Boolean b=false;
        ClockItemBean clockBean = new ClockItemBean("00:00", b, b, b, b, b, b, b, b);
        ClockItemBean clockBean1 = new ClockItemBean("00:00",b, b, b, b, b, b, b, b);
        ClockItemBean clockBean2 = new ClockItemBean("00:00",b, b, b, b, b, b, b, b);
        clockBeanList.add(clockBean);
        clockBeanList.add(clockBean1);
        clockBeanList.add(clockBean2);

        mAdapter = new ClockAdapter(this, clockBeanList, R.layout.item_clock);
        listView.setAdapter(mAdapter);
        if (isNetworkConnected(this)){
            if (!MelviDorApplication.demo) {
                mProgressDilog.showProgressDilog(null);
                recoverClock();
            }
        }else{
            Toast.makeText(this,UIUtils.getString(R.string.net_no_link),Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Loads the device's alarms with an al1=READ request. Calls less than 200 ms after the last
     * stamped request are dropped, and the dialog is dismissed. Otherwise the time is stamped in
     * Config.logTime so onResponse can measure how long the round trip took.
     */
    private void recoverClock() {
        if( (System.currentTimeMillis()- Config.logTime)<200 ) {
            if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
            return;
        }
        else
        Config.logTime=System.currentTimeMillis();

        String url = Config.SERVER_URL +"api_alarm.php?imei="+MelviDorApplication.currentImei+"&al1=READ&tm="+ MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(),url);
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("User-Agent",Config.AGENT)
                .build()
                .connTimeOut(12000L)
                .readTimeOut(12000L)
                .writeTimeOut(12000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the list is cleared and rebuilt by setdata from
                        // whatever device.alarm and offalarm already hold.
                        IOUtils.ChangeIP(22);
                        if(clockBeanList!=null)clockBeanList.clear();
                        setdata();
                        if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(),response);
                        // A reply that took 3 seconds or more also triggers IOUtils.ChangeIP(22),
                        // even though it succeeded.
                        long bl=(System.currentTimeMillis()- Config.logTime)/1000;
                        if(bl>=3)IOUtils.ChangeIP(22);

                        // An 18-character reply or one containing "Err" is treated as a failure.
                        // The dialog is dismissed and the three placeholder rows from initData
                        // stay on screen.
                        if((response.length()==18) || response.contains("Err")){
                            if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                            return;
                        }

                        senderr=0;

                        try {

                            // The list is cleared before parsing. If the JSON is malformed,
                            // setdata still rebuilds the rows from the unchanged device.alarm and
                            // offalarm.
                            if(clockBeanList!=null)clockBeanList.clear();
                            JSONArray jsonArray = new JSONArray(response);

                            // Only the first object of the reply array is read. Its "alarm" string
                            // feeds setdata, and its "log" is passed through
                            // DeviceInfo.normalizeDeviceLog.
                            JSONObject jf= jsonArray.getJSONObject(0);
                            String alarm=jf.getString("alarm");
                            device.alarm = alarm;

                            String log=jf.getString("log");
                            device.log= DeviceInfo.normalizeDeviceLog(log);

                        }catch (Exception e){

                        }


                        setdata();

                        if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                    }
                });
    }

    /**
     * Saves the encoded alarm string under the device IMEI plus "ALARM" in the private "tag"
     * preferences. commit() writes synchronously. Any exception is swallowed, so a failed save
     * leaves the old value in place.
     */
    private void savealarm(String alarm){
        try {
            SharedPreferences preferences = getSharedPreferences("tag", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(device.imei+"ALARM", alarm);
            editor.commit();
        }catch (Exception e){}
    }

    /**
     * Returns 18 zeros when nothing has been saved for this IMEI, and "" if reading throws.
     * setdata later replaces any value that is not 18 characters long with 18 zeros.
     */
    private String getalarm(){

        try{
            SharedPreferences preferences = getSharedPreferences("tag", Context.MODE_PRIVATE);
            return preferences.getString(device.imei+"ALARM", "000000000000000000");
        }catch (Exception e){}

        return "";

    }

    /**
     * Builds the three rows from device.alarm and falls back to offalarm segment by segment, then
     * attaches a new adapter. It only appends to clockBeanList, so callers must clear the list
     * first or the rows would be doubled.
     */
    private void setdata(){

        String alarm=device.alarm;
        // Repairs a cached value of the wrong length, so the substring calls below on offalarm
        // always have 18 characters to work on.
        if(offalarm.length()!=18){
            offalarm="000000000000000000";
            savealarm(offalarm);
        }





        // A non-empty server string is cut at offsets 0, 6 and 12, so it must be at least 18
        // characters long. Each segment other than "000000" is decoded with its switch allowed on
        // (i1 = 1).
        if(alarm!=null && !alarm.equals("null") && alarm.trim().length()>0){

            String p1=alarm.substring(0,6);
            if(!p1.equals("000000")) transformData(p1,weekArr1,1);
            else {

                // The server reports this alarm as all zeros, so the locally saved segment is
                // shown instead with its switch forced off (i1 = 0). The user's last times and
                // days stay visible but disabled.
                if (offalarm.length() == 18) transformData(offalarm.substring(0, 6), weekArr1, 0);
            }

            String p2=alarm.substring(6,12);
            if(!p2.equals("000000")) transformData(p2,weekArr2,1);
            else {
                if (offalarm.length() == 18) transformData(offalarm.substring(6, 12), weekArr2, 0);
            }


            String p3=alarm.substring(12,18);
            if(!p3.equals("000000")) transformData(p3,weekArr3,1);
            else {
                if (offalarm.length() == 18) transformData(offalarm.substring(12, 18), weekArr3, 0);
            }


        }else{

            // With no server alarm at all, all three rows come from the saved string with their
            // switches off. The else branch only runs for a value that is all spaces.
            if(offalarm.trim().length()==18){

                String p1=offalarm.substring(0,6);
                String p2=offalarm.substring(6,12);
                String p3=offalarm.substring(12,18);

                transformData(p1,weekArr1,0);
                transformData(p2,weekArr2,0);
                transformData(p3,weekArr3,0);

            }else {

                ClockItemBean clockBean = new ClockItemBean("00:00", false, false, false, false, false, false, false, false);
                ClockItemBean clockBean1 = new ClockItemBean("00:00", false, false, false, false, false, false, false, false);
                ClockItemBean clockBean2 = new ClockItemBean("00:00", false, false, false, false, false, false, false, false);
                clockBeanList.add(clockBean);
                clockBeanList.add(clockBean1);
                clockBeanList.add(clockBean2);
            }
        }



        // A new adapter is set each time instead of notifying the old one, so the ListView
        // recreates its rows and the listeners bound in convert.
        mAdapter = new ClockAdapter(this,clockBeanList,R.layout.item_clock);
        listView.setAdapter(mAdapter);


    }


    /**
     * 调用此方法把选中复选框（如周六、周日）转换成逗号分隔字符串，如“6,7”
     * @param arr 要格式化的int数组 如：{0,0,0,0,0,6,7}
     */
    public String arr2Str(int[] arr) {
        // Copies only the nonzero entries, in order, into temp, so k ends as the number of
        // selected days. With {0,0,0,0,0,6,7}, k = 2 and result = {6,7}.
        int[] temp = new int[arr.length];
        int k=0;
        for (int i = 0; i < arr.length; i++) {
            if(arr[i]!=0) {
                temp[k] = arr[i];
                k++;

            }
        }

        int[] result = new int[k];
        for(int i=0;i<k;i++){
            result[i]=temp[i];
        }

        // Joins the values with a comma between them but not after the last one. An all-zero array
        // gives "", which saveAlarmData reads as no day selected.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            if (i != (result.length - 1)) {
                stringBuffer = stringBuffer.append(result[i]+",");
            } else {
                stringBuffer = stringBuffer.append(result[i]);
            }
        }
        return stringBuffer.toString();
    }




    /**
     * Save button handler. It refuses when the device is offline (Config.state false), when there
     * is no network, or in demo mode. Otherwise it shows the progress dialog before any
     * confirmation, so every dialog button must end by dismissing it or by calling saveAlarmData,
     * which dismisses it.
     */
    public void onClick() {

        if(!Config.state){
            Toast.makeText(ClockActivity.this,device.imei+" "+ DeviceStatusStringUtils.getOffline(),Toast.LENGTH_SHORT).show();
            return;
        }

        if (isNetworkConnected(this)){
            if (!MelviDorApplication.demo) {
                mProgressDilog.showProgressDilog(null);
                // A nonzero ZX_LOGIN_MODE saves straight away for this device only. Mode 0 asks
                // first: submit saves for this IMEI (type 1), batch saves with the login name
                // added (type 2), and cancel only dismisses the progress dialog.
                if(preferenceUtil.getInt(Config.ZX_LOGIN_MODE)!=0) {
                    saveAlarmData(1);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(UIUtils.getString(R.string.ic_menu_clock));
                    // The dialog cannot be cancelled with the back button, so the progress dialog
                    // is always closed through one of the three buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton(UIUtils.getString(R.string.submit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveAlarmData(1);

                        }
                    });
                    builder.setNegativeButton(UIUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mProgressDilog != null) mProgressDilog.dissmissProgressDilog();
                        }
                    });

                    builder.setNeutralButton(UIUtils.getString(R.string.batch), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveAlarmData(2);
                        }
                    });

                    builder.create().show();
                }
            }else{
                Toast.makeText(ClockActivity.this,UIUtils.getString(R.string.demo_ns),Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,UIUtils.getString(R.string.net_no_link),Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onBackPressed(){
        // The progress dialog is dismissed before finishing so it is not left attached to a
        // closing window.
        if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
        finish();
    }

    /**
     * Turns the comma list from arr2Str into a weekday bitmask: day 1 adds 1, day 2 adds 2, and so
     * on up to day 7, which adds 64. It uses substring search, which works because every day is a
     * single digit. For "1,3,7", n = 1 + 4 + 64 = 69, the hex string "45" is passed to IOUtils.DIG
     * with width 2, and an empty list gives n = 0. The result is the first two characters of a
     * segment that transformData decodes.
     */
    private String week(String week7){
        int n=0;
        if( week7.indexOf("1")>-1 ) n=n+1;
        if( week7.indexOf("2")>-1 ) n=n+2;
        if( week7.indexOf("3")>-1 ) n=n+4;
        if( week7.indexOf("4")>-1 ) n=n+8;
        if( week7.indexOf("5")>-1 ) n=n+16;
        if( week7.indexOf("6")>-1 ) n=n+32;
        if( week7.indexOf("7")>-1 ) n=n+64;
        String hcc=Integer.toHexString(n);
        return IOUtils.DIG(hcc, 2);
    }
    //保存数据
    private void saveAlarmData(int saveType) {
        // The week strings come from the weekArr arrays, not from the radio buttons, so the arrays
        // must stay in step with the screen. changeRbStatus and transformData are what keep them
        // in step.
        String week1 = arr2Str(weekArr1);
        String week2 = arr2Str(weekArr2);
        String week3 = arr2Str(weekArr3);

        TextView tv1,tv2,tv3;
        ToggleButton tb1,tb2,tb3;

        // Reads the times and switches from the first three visible child views. getChildAt
        // returns null when fewer than three rows are laid out, which ends up in this catch, with
        // a toast and no save.
        try {
            tv1 = (TextView) listView.getChildAt(0).findViewById(R.id.tvAlarmTime);
            tv2 = (TextView) listView.getChildAt(1).findViewById(R.id.tvAlarmTime);
            tv3 = (TextView) listView.getChildAt(2).findViewById(R.id.tvAlarmTime);
            tb1 = (ToggleButton) listView.getChildAt(0).findViewById(R.id.tb_Switch);
            tb2 = (ToggleButton) listView.getChildAt(1).findViewById(R.id.tb_Switch);
            tb3 = (ToggleButton) listView.getChildAt(2).findViewById(R.id.tb_Switch);
        }catch (Exception e){
            if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
            Toast.makeText(ClockActivity.this,UIUtils.getString(R.string.btn_no_use),Toast.LENGTH_SHORT).show();
            return;
        }

        // Times are taken from the displayed text. After a picker change it is "HH:mm", which
        // keeps each encoded segment at 6 characters.
        String time1 = tv1.getText().toString();
        String time2 = tv2.getText().toString();
        String time3 = tv3.getText().toString();

        String cm="";
        String dstr="";

        // An enabled alarm with no weekday aborts the whole save with an error toast. A disabled
        // alarm leaves nothing in cm, so the server gets no al1 parameter for it.
        if (tb1.isChecked()) {
            if (TextUtils.isEmpty(week1)) {
                if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                Toast.makeText(this,UIUtils.getString(R.string.empty_error),Toast.LENGTH_SHORT).show();
                return;
            }

            // Each enabled alarm adds a query part such as "&al1=1,3,7;07:30;".
            cm ="&al1="+week1+";" + time1 +";";
        }
        // The local encoding covers every row, switched on or not, so the days and time the user
        // set are kept. For days 1, 3 and 7 at 07:30 this segment is "45" + "0730" = "450730".
        // Three segments give the 18-character string that setdata reads back.
        dstr=week(week1)+time1.replace(":","");

        if (tb2.isChecked()) {
            if (TextUtils.isEmpty(week2)) {
                if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                Toast.makeText(this,UIUtils.getString(R.string.empty_error),Toast.LENGTH_SHORT).show();
                return;
            }

            cm = cm+"&al2="+week2+";"  + time2 +";";
        }
        dstr=dstr+week(week2)+time2.replace(":","");

        if (tb3.isChecked()) {
            if (TextUtils.isEmpty(week3)) {
                if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                Toast.makeText(this,UIUtils.getString(R.string.empty_error),Toast.LENGTH_SHORT).show();
                return;
            }

            cm = cm+"&al3="+week3+";"  + time3 +";";
        }
        dstr=dstr+week(week3)+time3.replace(":","");
        // The local copy is written before the network check and before the request, so it is kept
        // even if the upload fails.
        savealarm(dstr);

        if (isNetworkConnected(ClockActivity.this)) {
            // A save started less than 500 ms after the last stamped request is dropped silently.
            // Otherwise the new time is stamped.
            if( (System.currentTimeMillis()- Config.logTime)<500 ) {
                if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                return;
            }
            else
            Config.logTime=System.currentTimeMillis();
            String url="";
            // Type 1 sends only the IMEI. Any other type adds login= with the saved userName. With
            // all three switches off, cm is empty and the request carries no alN parameters.
            if(saveType==1){
                if(TextUtils.isEmpty(cm)){
                    url = Config.SERVER_URL +"api_nalarm.php?imei="+device.imei+"&tm="+ MapUtil.getzone(this);
                }else{
                    url = Config.SERVER_URL +"api_nalarm.php?imei="+device.imei+cm+"&tm="+ MapUtil.getzone(this);
                }
            }else{
                String login = preferenceUtil.getString("userName");
                if(TextUtils.isEmpty(cm)){
                    url = Config.SERVER_URL + "api_nalarm.php?login="+login+"&imei="+device.imei+"&tm="+ MapUtil.getzone(this);
                }else{
                    url = Config.SERVER_URL + "api_nalarm.php?login="+login+"&imei="+device.imei+cm+"&tm="+ MapUtil.getzone(this);
                }
            }
            IOUtils.log(getApplicationContext(),url);
            OkHttpUtils
                    .get()
                    .url(url)
                    .addHeader("User-Agent",Config.AGENT)
                    .build()
                    .connTimeOut(12000L)
                    .readTimeOut(12000L)
                    .writeTimeOut(12000L)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            IOUtils.ChangeIP(22);
                            if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                            Toast.makeText(ClockActivity.this,UIUtils.getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                        }
                            @Override
                            public void onResponse(String response, int id) {
                                IOUtils.log(getApplicationContext(),response);
                                senderr=0;
                                // As in recoverClock, a reply that took 3 seconds or more triggers
                                // IOUtils.ChangeIP(22).
                                long bl=(System.currentTimeMillis()- Config.logTime)/1000;
                                if(bl>=3)IOUtils.ChangeIP(22);
                                if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();

                                if((response.length()==18) || response.contains("Err")){
                                    Toast.makeText(ClockActivity.this,UIUtils.getString(R.string.setting_failed),Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            try{

                                // A reply without "error" must be a JSON object whose "result" is
                                // "Y" for success. A parse failure is caught below and reported as
                                // a failed setting.
                                if (response.indexOf("error") < 0) {
                                    JSONObject jR = new JSONObject(response);
                                    String r = jR.getString("result");

                                    if ("Y".equals(r)) {
                                        Toast.makeText(ClockActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ClockActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    IOUtils.ChangeIP(22);
                                    Toast.makeText(ClockActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                                }

                            }catch (Exception e){
                                Toast.makeText(ClockActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                            }
                            if(mProgressDilog!=null)mProgressDilog.dissmissProgressDilog();
                        }

                    });
        }else{

            Toast.makeText(ClockActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Any view registered with the activity itself as its click listener simply closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Decodes one 6-character segment into a row and its weekday array. The first two characters
     * are a hex day mask, then HH, then MM. For "450730", 0x45 = 69 is peeled from the top: 69 ≥
     * 64 sets day 7 and leaves 5, 5 ≥ 4 sets day 3 and leaves 1, and 1 sets day 1, so the row
     * shows 07:30 on days 1, 3 and 7. The switch is on only when the mask is not "00" and i1 is
     * not 0.
     */
    public void transformData(String alarm,int weekArr[],int i1) {
        ClockItemBean clockBean = new ClockItemBean();
        Boolean b;
        String s = alarm.substring(0, 2);
        if ("00".equals(s) || i1==0) {
            b = false;
            clockBean.setIsTCheck(b);
        } else {
            b = true;
            clockBean.setIsTCheck(b);
        }
        // The "0x" prefix makes Integer.decode read the two characters as hex. A non-hex pair
        // throws NumberFormatException to the caller.
        Integer num1 = Integer.decode("0x" + s);

        // Each step subtracts the bit it found, so the next comparison sees only the lower bits.
        // In weekArr this only ever writes day numbers and never zeros.
        if (num1 >= 64){
            weekArr[6]=7;
            b = true;
            clockBean.setIsR7Check(b);
            num1 -= 64;
        }else{
            b = false;
            clockBean.setIsR7Check(b);
        }


        if (num1 >= 32){
            weekArr[5]=6;
            b = true;
            clockBean.setIsR6Check(b);
            num1 -= 32;
        }else{
            b = false;
            clockBean.setIsR6Check(b);
        }

        if (num1 >= 16){
            weekArr[4]=5;
            b = true;
            clockBean.setIsR5Check(b);
            num1 -= 16;
        }else{
            b = false;
            clockBean.setIsR5Check(b);
        }

        if (num1 >= 8){
            weekArr[3]=4;
            b = true;
            clockBean.setIsR4Check(b);
            num1 -= 8;
        }else{
            b = false;
            clockBean.setIsR4Check(b);
        }

        if (num1 >= 4){
            weekArr[2]=3;
            b = true;
            clockBean.setIsR3Check(b);
            num1 -= 4;
        }else{
            b = false;
            clockBean.setIsR3Check(b);
        }

        if ( num1 >= 2){
            weekArr[1]=2;
            b = true;
            clockBean.setIsR2Check(b);
            num1 -= 2;
        }else{
            b = false;
            clockBean.setIsR2Check(b);
        }

        if (num1 >= 1){
            weekArr[0]=1;
            b = true;
            clockBean.setIsR1Check(b);
        }else{
            b = false;
            clockBean.setIsR1Check(b);
        }

        String h = alarm.substring(2, 4);
        String m = alarm.substring(4, 6);
        clockBean.setTime(h+":"+m);
        // Rows are appended in call order, so setdata must decode segments 1, 2 and 3 in that
        // order to match positions 0, 1 and 2.
        clockBeanList.add(clockBean);
    }




    /**
     * Returns true only when there is an active network and it reports itself available. A null
     * context, no active network or any exception gives false.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }





    /**
     * -----------------------------------------------------Adapter----适配器---------------------------------------------------------------
     */
    public class ClockAdapter extends CommonAdapter<ClockItemBean> {


        public ClockAdapter(Context context, List<ClockItemBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        /**
         * Binds one alarm row: the time text, the on/off switch with its matching background, and
         * seven radio buttons for days 1 to 7. Each group of listeners sits in its own try block,
         * so a failure in one group does not stop the others from being attached.
         */
        @Override
        public void convert(final ViewHolder holder, final ClockItemBean bean) {
            try {
                holder.setText(R.id.tvAlarmTime, bean.getTime());
                if (bean.getIsTCheck()) {
                    holder.setBackgroundRes(R.id.tb_Switch, R.drawable.login_bg_on);
                    holder.setChecked(R.id.tb_Switch, true);
                } else {
                    holder.setBackgroundRes(R.id.tb_Switch, R.drawable.login_bg_off);
                    holder.setChecked(R.id.tb_Switch, false);
                }

                holder.setChecked(R.id.rb1, bean.getIsR1Check());
                holder.setChecked(R.id.rb2, bean.getIsR2Check());
                holder.setChecked(R.id.rb3, bean.getIsR3Check());
                holder.setChecked(R.id.rb4, bean.getIsR4Check());
                holder.setChecked(R.id.rb5, bean.getIsR5Check());
                holder.setChecked(R.id.rb6, bean.getIsR6Check());
                holder.setChecked(R.id.rb7, bean.getIsR7Check());
            }catch (Exception e){

            }


            try {


                holder.setOnClickListener(R.id.tvAlarmTime, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker always opens at the current clock time, not at the row's
                        // saved time. It is created in 24-hour mode.
                        Calendar c = Calendar.getInstance();
                        hour = c.get(Calendar.HOUR_OF_DAY);
                        minute = c.get(Calendar.MINUTE);
                        timePickerDialog = new TimePickerDialog(ClockActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                                // Hour and minute are zero-padded so the text is always "HH:mm".
                                // For 7 and 5 this gives "07:05", which saveAlarmData turns into
                                // "0705".
                                String hour = String.valueOf(i);
                                if (hour.length() == 1) {
                                    hour = "0" + hour;
                                }
                                String minute = String.valueOf(i1);
                                if (minute.length() == 1) {
                                    minute = "0" + minute;
                                }

                                try {
                                    holder.setText(R.id.tvAlarmTime, hour + ":" + minute);
                                    // The bean is updated too, so a rebuild of the adapter's rows
                                    // shows the new time again.
                                    clockBeanList.get(holder.getPosition()).setTime(hour + ":" + minute);
                                }catch (Exception e){

                                }
                            }
                        }, hour, minute, true);
                        timePickerDialog.show();
                    }
                });
            }catch (Exception e){

            }

            try {

                final ToggleButton tb = (ToggleButton) holder.getView(R.id.tb_Switch);
                holder.setOnClickListener(R.id.tb_Switch, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the background is kept in step with the checked state the click has
                        // just produced. saveAlarmData later reads isChecked() straight from this
                        // view.
                        ToggleButton toggleButton = (ToggleButton) holder.getView(R.id.tb_Switch);
                        if (toggleButton.isChecked()) {
                            toggleButton.setBackgroundResource(R.drawable.login_bg_on);
                            toggleButton.setChecked(true);
                        } else {
                            toggleButton.setBackgroundResource(R.drawable.login_bg_off);
                            toggleButton.setChecked(false);
                        }
                    }
                });
            }catch (Exception e){

            }

            try {

                // The row position chooses which weekday array the day buttons edit: 0 → weekArr1,
                // 1 → weekArr2, 2 → weekArr3. Rows past the third get no day listeners.
                int p = holder.getPosition();
                switch (p) {
                    case 0:
                        holder.setOnClickListener(R.id.rb1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb1);
                                changeRbStatus(outerActivity().weekArr1, 1, rb);
                            }
                        });

                        holder.setOnClickListener(R.id.rb2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb2);
                                changeRbStatus(outerActivity().weekArr1, 2, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb3, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb3);
                                changeRbStatus(outerActivity().weekArr1, 3, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb4, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb4);
                                changeRbStatus(outerActivity().weekArr1, 4, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb5, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb5);
                                changeRbStatus(outerActivity().weekArr1, 5, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb6, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb6);
                                changeRbStatus(outerActivity().weekArr1, 6, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb7, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb7);
                                changeRbStatus(outerActivity().weekArr1, 7, rb);
                            }
                        });
                        break;
                    case 1:
                        holder.setOnClickListener(R.id.rb1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb1);
                                changeRbStatus(outerActivity().weekArr2, 1, rb);
                            }
                        });

                        holder.setOnClickListener(R.id.rb2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb2);
                                changeRbStatus(outerActivity().weekArr2, 2, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb3, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb3);
                                changeRbStatus(outerActivity().weekArr2, 3, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb4, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb4);
                                changeRbStatus(outerActivity().weekArr2, 4, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb5, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb5);
                                changeRbStatus(outerActivity().weekArr2, 5, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb6, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb6);
                                changeRbStatus(outerActivity().weekArr2, 6, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb7, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb7);
                                changeRbStatus(outerActivity().weekArr2, 7, rb);
                            }
                        });
                        break;
                    case 2:
                        holder.setOnClickListener(R.id.rb1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb1);
                                changeRbStatus(outerActivity().weekArr3, 1, rb);
                            }
                        });

                        holder.setOnClickListener(R.id.rb2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb2);
                                changeRbStatus(outerActivity().weekArr3, 2, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb3, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb3);
                                changeRbStatus(outerActivity().weekArr3, 3, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb4, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb4);
                                changeRbStatus(outerActivity().weekArr3, 4, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb5, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb5);
                                changeRbStatus(outerActivity().weekArr3, 5, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb6, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb6);
                                changeRbStatus(outerActivity().weekArr3, 6, rb);
                            }
                        });
                        holder.setOnClickListener(R.id.rb7, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RadioButton rb = (RadioButton) holder.getView(R.id.rb7);
                                changeRbStatus(outerActivity().weekArr3, 7, rb);
                            }
                        });
                }
            }catch (Exception e){

            }


        }

        /**
         * Toggles day pos in arr between pos and 0 and sets the button to match. The array, not
         * the button, decides the new state, because clicking a RadioButton cannot uncheck it by
         * itself. For pos 3 with arr[2] == 3, the button is unchecked and arr[2] becomes 0. A pos
         * outside 1 to 7 does nothing.
         */
        public void changeRbStatus(int[] arr, int pos, RadioButton rb) {
            switch (pos) {
                case 1:
                    if (arr[0] == 1) {
                        rb.setChecked(false);
                        arr[0] = 0;
                    } else {
                        rb.setChecked(true);
                        arr[0] = 1;
                    }
                    break;
                case 2:
                    if (arr[1] == 2) {
                        rb.setChecked(false);
                        arr[1] = 0;
                    } else {
                        rb.setChecked(true);
                        arr[1] = 2;
                    }
                    break;
                case 3:
                    if (arr[2] == 3) {
                        rb.setChecked(false);
                        arr[2] = 0;
                    } else {
                        rb.setChecked(true);
                        arr[2] = 3;
                    }
                    break;
                case 4:
                    if (arr[3] == 4) {
                        rb.setChecked(false);
                        arr[3] = 0;
                    } else {
                        rb.setChecked(true);
                        arr[3] = 4;
                    }
                    break;
                case 5:
                    if (arr[4] == 5) {
                        rb.setChecked(false);
                        arr[4] = 0;
                    } else {
                        rb.setChecked(true);
                        arr[4] = 5;
                    }
                    break;
                case 6:
                    if (arr[5] == 6) {
                        rb.setChecked(false);
                        arr[5] = 0;
                    } else {
                        rb.setChecked(true);
                        arr[5] = 6;
                    }
                    break;
                case 7:
                    if (arr[6] == 7) {
                        rb.setChecked(false);
                        arr[6] = 0;
                    } else {
                        rb.setChecked(true);
                        arr[6] = 7;
                    }
                    break;
            }
        }

        /**
         * Gives the anonymous listeners inside convert access to the enclosing activity's weekArr
         * fields.
         */
        final ClockActivity outerActivity() {
            return ClockActivity.this;
        }

    }

    /**
     * -----------------------------------------------------initView----初始化控件---------------------------------------------------------------
     */
    protected void initViews() {
        // Called from onCreate before any use of listView, so initData can set its adapter even
        // when the banner branch does not look the list up again.
        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * -----------------------------------------------------initListener----初始化控件点击监听---------------------------------------------------------------
     */
    private void initListener() {

        // The save button goes to the no-argument onClick(), not to onClick(View), which would
        // close the screen.
        findViewById(R.id.btnSave).setOnClickListener((View v)-> onClick());

    }
}
