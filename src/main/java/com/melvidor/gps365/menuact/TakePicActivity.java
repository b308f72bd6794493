package com.melvidor.gps365.menuact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.ViewPagerActivity;
import com.melvidor.gps365.adapter.ItemPicAdapter;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.bean.ItemPicInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.net.JsonLogin;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.JsonUtil;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that asks the current device to take a photo and lists photo records from the local chat
 * table, grouped under date headers.
 */
public class TakePicActivity extends BaseActivity implements OnFtpAudioActivitiyListener, Serializable, View.OnClickListener {


    @Bind(R.id.listview)
    ListView listview;
    private ImageView ivBack;
    private TextView tvTitle;

    private ArrayList<ItemPicInfo> ItemPicInfoList = new ArrayList<ItemPicInfo>();
    private ItemPicAdapter ItemPicAdapter;

    private String myIMEI = null;
    private String myName = null;
    private int myType = -1;

    private SQLiteHandler sqLiteHandler;
    private ArrayList<String> imgLists;
    private IntentFilter intentFilter = null;

    boolean isPauseScrollbar = false;

    /**
     * An "INTENT_PN_REFRESH" broadcast first reloads local records, then fetches newer ones from
     * the server starting after the last shown date.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            String prevDdate = refreshView();
            GetChatItemTask readTask = new GetChatItemTask(prevDdate);
            readTask.execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.takepic);
        ButterKnife.bind(this);
        ivBack = (ImageView) findViewById(R.id.iv_Back);

        tvTitle = (TextView) findViewById(R.id.tv_Title);
        initData();
        initEvent();
        ItemPicAdapter = new ItemPicAdapter(TakePicActivity.this, ItemPicInfoList, this);
        listview.setAdapter(ItemPicAdapter);
        sqLiteHandler = new SQLiteHandler();
        sqLiteHandler.setSqLite(tag, TakePicActivity.this);
        try {
            String name = preferenceUtil.getString("regu_name");
            // Hyphens are stripped from the stored name. If reading the preferences throws, myName
            // stays null and myType stays -1.
            name = name.trim().replace("-", "");
            int type = preferenceUtil.getInt("regu_type");
            myName = name;
            myType = type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        myIMEI = MelviDorApplication.currentImei;
        // This filter is registered in onResume and unregistered in onPause, so refresh broadcasts
        // are received only while the screen is in front.
        intentFilter = new IntentFilter("INTENT_PN_REFRESH");
    }

    @Override
    @OnClick(R.id.btnPic)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_Back:
                finish();
                break;
            case R.id.btnPic:
                takepic();
                break;
            default:
                break;
        }
    }

    public void initData() {
        tvTitle.setText(UIUtils.getString(R.string.takepic));
    }

    public void initEvent() {
        ivBack.setOnClickListener(this);
    }

    private void takepic() {
        String url = Config.SERVER_URL + "app_photo.php?imei=" + MelviDorApplication.currentImei;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(TakePicActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        LogUtils.i(tag + "response-pic" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("Y".equals(result)) {
                                Toast.makeText(TakePicActivity.this, UIUtils.getString(R.string.take_pic_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(TakePicActivity.this, UIUtils.getString(R.string.take_pic_fail), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TakePicActivity.this, UIUtils.getString(R.string.take_pic_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Collects the content of every msgType 1 item into imgLists and downloads over FTP any file
     * not yet present in the chat folder, where FtpUtil.getFile saves it.
     */
    private class CheckFtpImageTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... arg0) {
            if (imgLists != null) {
                imgLists.clear();
            } else {
                imgLists = new ArrayList<>();
            }
            for (int i = 0; i < ItemPicInfoList.size(); i++) {
                ItemPicInfo pi = ItemPicInfoList.get(i);
                if (pi.msgType == ItemPicInfo.MSG_TYPE_IMAGE) {
                    imgLists.add(pi.content);
                    // Content is '#'-separated. Field 1 is the remote path given to FtpUtil, and
                    // the whole content string is used as the local file name.
                    String[] ftparr = pi.content.split("\\#");
                    if (ftparr.length > 0) {
                        try {
                            File base = new File(com.melvidor.gps365.util.IOUtils.DataLoc(TakePicActivity.this, "chat"));
                            File f = new File(base, pi.content);
                            // Content such as "../a.jpg" would resolve to a file outside the chat folder.
                            // Such items stay in imgLists but are never downloaded.
                            if (!isInsideFolder(base, f)) {
                                continue;
                            }
                            if (!f.exists()) {
                                LogUtils.i(tag + "222222ftparr" + ftparr[1]);
                                FtpUtil.getFile(ftparr[1], pi.content);
                                f = new File(base, pi.content);
                            }
                            f.exists();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        private boolean isInsideFolder(File base, File f) throws IOException {
            // The trailing separator stops a sibling folder such as "chatX" from passing the
            // prefix test.
            String basePath = base.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(basePath);
        }
    }

    /**
     * Fetches chat records newer than sd from the server, stores them in SQLite, then rebuilds the
     * list from the database.
     */
    private class GetChatItemTask extends AsyncTask<String, Integer, String> {
        String sd = null;

        GetChatItemTask(String prevDdate) {
            this.sd = prevDdate;
        }

        @Override
        public String doInBackground(String... params) {
            String jstring = null;
            JsonLogin jsonLogin = new JsonLogin();
            String url = null;

            try {
                // The sd parameter is URL-encoded and left off entirely when no item is shown yet.
                url = Config.SERVER_URL + "app_cwt.php?chat=1&imei=" + myIMEI + ((sd == null) ? "" : ("&sd=" + URLEncoder.encode(sd, "utf-8")));
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            LogUtils.i(tag + url);
            jstring = jsonLogin.getPost(url);
            return jstring;
        }

        @Override
        public void onPostExecute(String str) {
            try {
                JSONArray jarr = new JSONArray(str);
                // The last element of the server array is dropped before inserting.
                // JSONArray.remove exists only from API 19, so older versions go through JsonUtil.
                if (jarr.length() > 0) {
                    if (Build.VERSION.SDK_INT < 19) {
                        JsonUtil.removeFromJsonArray(jarr, jarr.length() - 1);
                    } else {
                        jarr.remove(jarr.length() - 1);
                    }
                }
                if (jarr.length() > 0) {
                    sqLiteHandler.sqlite.chatHelper.insert(jarr);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            refreshView();
            ItemPicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends local records newer than the last shown item and skips any whose content matches a
     * pending item. Returns the last item's date, or null while the list is empty, for use as sd.
     */
    private String refreshView() {
        String prevDdate = null;
        List<String> listMSG = new ArrayList<>();
        int il = ItemPicInfoList.size();
        if (il > 0) {
            for (int i = 0; i < ItemPicInfoList.size(); i++) {
                ItemPicInfo pi = ItemPicInfoList.get(i);
                if (pi.isPending) {
                    listMSG.add(pi.content);
                }
            }
            ItemPicInfo ci = ItemPicInfoList.get(ItemPicInfoList.size() - 1);
            prevDdate = ci.getSqlDateFormat();
        }
        JSONArray jsonArray = sqLiteHandler.sqlite.chatHelper.getLastRecords(myIMEI, prevDdate);
        boolean isAddChatItem;
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                // Records are added in reverse order of the array returned by getLastRecords.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject jcobj = jsonArray.getJSONObject(i);
                    ItemPicInfo ci = new ItemPicInfo(myIMEI, myName, myType, jcobj);
                    isAddChatItem = true;
                    // skip records whose content is still pending in the list
                    for (int j = 0; j < listMSG.size(); j++) {
                        if (ci.content.equals(listMSG.get(j))) {
                            isAddChatItem = false;
                            break;
                        }
                    }
                    if (isAddChatItem) {
                        addItemPicInfo(ci);
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        il = ItemPicInfoList.size();
        if (il > 0) {
            ItemPicInfo pi = ItemPicInfoList.get(il - 1);
            prevDdate = pi.getSqlDateFormat();
        }
        CheckFtpImageTask task = new CheckFtpImageTask();
        task.execute();
        return prevDdate;

    }

    /**
     * Adds pi only when its third '#' field contains ".jpg". Content with fewer than three fields
     * throws and is dropped by the catch.
     */
    private void addItemPicInfo(ItemPicInfo pi) {
        try {

            int il = ItemPicInfoList.size();
            boolean isAppendCD = false;
            String nowdate = null;
            String[] ftparr = pi.content.split("#");
            if (il > 0) {
                ItemPicInfo lastpi = ItemPicInfoList.get(il - 1);
                String lastdate = lastpi.getChatDateFormat();
                // A type 3 date header goes in before pi when its chat date differs from the last
                // item's. The first item in an empty list gets no header.
                if (!pi.getChatDateFormat().equals(lastdate) && ftparr[2].indexOf(".jpg") > -1) {
                    nowdate = pi.getChatDateFormat();
                    isAppendCD = true;
                }
            }

            if (isAppendCD) {
                ItemPicInfo cidate = new ItemPicInfo(3, nowdate);
                ItemPicInfoList.add(cidate);

            }
            if (ftparr[2].indexOf(".jpg") > -1) {
                ItemPicInfoList.add(pi);
            }

            ItemPicAdapter.notifyDataSetChanged();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void startFtpImageActivity(ItemPicInfo ci, ImageView iv) {
        // Opens the viewer only for items that have a local file, and passes the whole imgLists
        // rather than just the tapped image.
        if (ci.localFilePath != null) {
            Intent intent = new Intent(TakePicActivity.this, ViewPagerActivity.class);
            intent.putStringArrayListExtra("imagepath", imgLists);
            startActivityWithAnim(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        registerReceiver(mReceiver, intentFilter);
        sqLiteHandler.setSqLite(tag, TakePicActivity.this);
        // isPauseScrollbar is set in onPause and never cleared. After the first pause, resuming no
        // longer reloads the list; only broadcasts do.
        if (isPauseScrollbar == false) {
            String prevDdate = refreshView();
            LogUtils.d(tag + "prevDdate" + prevDdate);
            GetChatItemTask readTask = new GetChatItemTask(prevDdate);
            readTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        // The database closed here is reopened by setSqLite in onResume before any refresh runs.
        sqLiteHandler.closeSqLite();
        isPauseScrollbar = true;
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wk = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
        if (wk == null && wk != null) {
            wk.acquire();
        }
    }

    @Override
    public void startFtpImageActivity(ItemChatInfo ci, ImageView iv) {

    }

    @Override
    public void startFtpAudioActivity(ItemPicInfo ci, Button bt) {

    }

    @Override
    public void startFtpAudioActivity(ItemChatInfo ci, Button bt) {

    }
}
