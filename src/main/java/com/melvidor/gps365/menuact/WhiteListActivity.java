/*
 * Manages a device's whitelist of named phone numbers held on the server. initData loads the list
 * from app_clist.php for MelviDorApplication.currentImei, parses its name:phone entries into
 * whiteLists and shows them through WhiteAdapter. The submit button opens a dialog whose entry is
 * sent with amsg and appended on success. A long press on a row asks for confirmation, sends that
 * row with dmsg, and removes it when the server agrees. whiteLists is the single list shared by
 * the adapter and all three requests, and each request runs only after isConnected passes and only
 * for a 15-character IMEI.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.bean.WhiteBean;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 白名单设置界面
 *
 */
public class WhiteListActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.pb)
    ProgressBar pb;
    @Bind(R.id.listView)
    ListView listView;

    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * This is the backing list of the adapter. addList and addPeople append to it and delePeople
     * removes from it, and the adapter holds this same list, so changes show after
     * notifyDataSetChanged.
     */
    private List<WhiteBean> whiteLists = new ArrayList<>();
    /**
     * Stays null until a load finds a list or an add succeeds. delePeople runs only from a long
     * press on a row, and rows appear only after this adapter has been set.
     */
    private WhiteAdapter whiteAdapter;
    /**
     * Kept in a field so the dialog's own buttons can dismiss it; each showAddDialog call replaces
     * it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.while_lists);
        // Binding must come before initData, because getWhiteData uses pb and listView.
        ButterKnife.bind(this);
        // ivBack and tvTitle are looked up by hand, since, unlike pb and listView, they carry no
        // annotation.
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvTitle = (TextView) findViewById(R.id.tv_Title);
        initData();
        initEvent();
    }

    private void initEvent() {
        // Returning true consumes the long press, so no ordinary item click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                                                    new AlertDialog.Builder(WhiteListActivity.this)
                                                            .setTitle(getString(R.string.hint))
                                                            .setMessage(getString(R.string.whether_del))
                                                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    // isConnected returns the string "NULL" when
                                                                    // offline, so this test compares text, not a null
                                                                    // reference.
                                                                    if (isConnected().equals("NULL")) {
                                                                        Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                                                                    } else {
                                                                        delePeople(position);
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                                // There is nothing to do here, because an
                                                                // AlertDialog button closes the dialog on its own.
                                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                                }
                                                            })
                                                            .create().show();
                                                    return true;
                                                }
                                            }
        );
        ivBack.setOnClickListener(this);
    }

    public void initData() {
        tvTitle.setText(UIUtils.getString(R.string.white_list));
        if (isConnected().equals("NULL")) {
            Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
        } else {
            getWhiteData();
        }

    }

    /**
     * 从服务器获取白名单数据
     */
    private void getWhiteData() {
        // Unless the IMEI has exactly 15 characters, the load is skipped without any feedback.
        if (MelviDorApplication.currentImei.length() == 15) {
            // The bar is shown for the request and hidden again in both callbacks.
            pb.setVisibility(View.VISIBLE);
            String url = Config.SERVER_URL + "app_clist.php?imei=" + MelviDorApplication.currentImei;
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    pb.setVisibility(View.INVISIBLE);
                    Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    pb.setVisibility(View.INVISIBLE);
                    LogUtils.i(tag + "response" + response);
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Only the first array element is read, and its list field holds text such
                        // as "A:111;B:222".
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String elist = jsonObject.getString("list");
                        // A list of "null" means empty. A toast appears and no adapter is set, so
                        // addPeople creates one later.
                        if (elist.equals(null) || elist.equals("null")) {
                            pb.setVisibility(View.INVISIBLE);
                            Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.list_empty), Toast.LENGTH_LONG).show();
                        } else {
                            addList(elist);//把号码加到集合中
                            // Each load that finds entries builds a fresh adapter over the shared
                            // whiteLists.
                            whiteAdapter = new WhiteAdapter(WhiteListActivity.this,
                                    whiteLists, R.layout.item_while);
                            listView.setAdapter(whiteAdapter);
                        }
                    } catch (Exception e) {
                        // A malformed reply is only printed, so the list stays empty and no toast
                        // is shown.
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * 将电话号码读入集合中
     *
     * @param log
     */
    public void addList(String log) {
        // "A:111;B:222" yields two beans. Beans are appended without clearing, so loading twice
        // duplicates rows. An entry without ':' is skipped.
        if (log != null && !log.equals("null")) {
            String[] sLogs = log.split(";");
            for (int i = 0; i < sLogs.length; i++) {
                if (sLogs[i] != null && sLogs[i].contains(":") && !sLogs[i].equals("null")) {
                    // For "A:111:9", split gives three parts, and only the first two become the
                    // name and the phone.
                    String[] everyNum = sLogs[i].split(":");
                    WhiteBean clist = new WhiteBean();
                    clist.setwName(everyNum[0]);
                    clist.setwPhone(everyNum[1]);
                    whiteLists.add(clist);
                }
            }
        }
    }

    @OnClick(R.id.btnSubmit)
    @Override
    public void onClick(View v) {
        // The back icon arrives through initEvent and btnSubmit through ButterKnife; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.iv_Back:
                finish();
                break;
            case R.id.btnSubmit:
                showAddDialog();//显示添加号码对话框
                break;
        }
    }

    /**
     * 弹出添加对话框
     */
    private void showAddDialog() {
        // The dialog uses its own layout and buttons instead of builder buttons, so it stays open
        // until dismiss is called.
        AlertDialog.Builder builder = new AlertDialog.Builder(WhiteListActivity.this);
        View view = View.inflate(WhiteListActivity.this, R.layout.dialog_white, null);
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
                String telNum = et_tel.getText().toString().trim();
                // Both inputs are trimmed first, so text made only of spaces counts as empty and
                // the dialog stays open for correction.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(telNum)) {
                    Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.empty_error), Toast.LENGTH_LONG).show();
                } else if (name.contains(":") || name.contains(";") || telNum.contains(":") || telNum.contains(";")) {
                    // ':' and ';' separate the entries of the stored list.
                    Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.spec_error), Toast.LENGTH_LONG).show();
                } else {
                    if (isConnected().equals("NULL")) {
                        Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                    } else {
                        addPeople(name, telNum);
                    }
                    // Once the input is valid, the dialog closes whether or not a request was
                    // sent.
                    dialog.dismiss();
                }

            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();


    }

    /**
     * 添加到服务器
     *
     * @param From_name
     * @param From_Tel
     */
    private void addPeople(final String From_name, final String From_Tel) {
        // As with loading, an add is skipped silently unless the IMEI has 15 characters.
        if (MelviDorApplication.currentImei.length() == 15) {
            // The entry is sent in the same name:phone form that the list string uses, URI-encoded
            // so spaces and other characters survive in the query.
            String url = Config.SERVER_URL + "app_clist.php?imei=" + MelviDorApplication.currentImei + "&amsg=" + Uri.encode(From_name + ":" + From_Tel);
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.i(tag + "response" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("result");
                        // The row is added only after a "Y" reply, so a failed add leaves the list
                        // unchanged.
                        if ("Y".equals(result)) {
                            WhiteBean whiteBean = new WhiteBean();
                            whiteBean.setwName(From_name);
                            whiteBean.setwPhone(From_Tel);
                            whiteLists.add(whiteBean);
                            // If the load found no list, no adapter exists yet, so the first
                            // successful add creates it.
                            if (whiteAdapter == null) {
                                whiteAdapter = new WhiteAdapter(WhiteListActivity.this, whiteLists, R.layout.item_while);
                                listView.setAdapter(whiteAdapter);
                            }
                            whiteAdapter.notifyDataSetChanged();//更新适配器，刷新数据
                            Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * 从集合里删除,同样也需要上传至服务器数据
     *
     * @param position
     */
    private void delePeople(final int position) {
        if (MelviDorApplication.currentImei.length() == 15) {
            // The bean is captured before the request, so the removal later targets this object
            // rather than whatever sits at position when the reply arrives.
            final WhiteBean clist = whiteLists.get(position);
            // The dmsg value is rebuilt in the name:phone form that the list string and addPeople
            // use.
            String msg = clist.getwName() + ":" + clist.getwPhone();
            String url = Config.SERVER_URL + "app_clist.php?imei=" + MelviDorApplication.currentImei + "&dmsg=" + Uri.encode(msg);
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.i(tag + "response" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("result");
                        if ("Y".equals(result)) {
                            Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.del_success), Toast.LENGTH_LONG).show();
                            // Removing by object instead of by index keeps the right row even if
                            // the list changed while the request was pending.
                            whiteLists.remove(clist);
                            whiteAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(WhiteListActivity.this, UIUtils.getString(R.string.del_fail), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Fills each item_while row with the bean's name and phone, and skips null items.
     */
    public class WhiteAdapter extends CommonAdapter<WhiteBean> {

        public WhiteAdapter(Context context, List<WhiteBean> datas, int layoutID) {
            super(context, datas, layoutID);
        }

        @Override
        public void convert(ViewHolder helper, WhiteBean item) {
            if (item != null) {
                helper.setText(R.id.tvName, item.getwName());
                helper.setText(R.id.tvMobile, item.getwPhone());
            }
        }
    }
    /**
     * Returns "Wifi" for an active Wi-Fi network, "GSM" for any other connected type, and "NULL"
     * otherwise. Any exception during the lookup also yields "NULL", since netWorkType keeps its
     * starting value.
     */
    private String isConnected() {
        String netWorkType = "NULL";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE); //获取系统的连接服务
            if (connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); //获取网络的连接情况
                if (activeNetInfo.isConnected()) {
                    if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        netWorkType = "Wifi";
                    } else {
                        netWorkType = "GSM";
                    }
                } else {
                    netWorkType = "NULL";
                }
            }
        } catch (Exception e) {
        }
        return netWorkType;
    }
}
