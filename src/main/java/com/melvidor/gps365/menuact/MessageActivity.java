/*
 * Shows the alert messages for the current device imei in a pull-to-refresh list, and lets the
 * user mark them read or delete them, one at a time or all at once. Each server call is a GET
 * built from Config.SERVER_URL and currentImei. List loads parse a JSON array into msgBeanLists,
 * and edit calls parse a JSON object whose "result" must be "Y" before the local list changes.
 * msgBeanLists is the one list that the loaders, the adapter and every row and button handler read
 * or change. Each request is started only after isConnected reports a network.
 */
package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.push.example.BDPushReceiver;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.bean.MsgBean;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.BadgeUtil;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.LogUtils;
import com.melvidor.gps365.util.PullToRefreshListView;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.melvidor.gps365.widget.MsgPopWin;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the alert messages for MelviDorApplication.currentImei. List row positions run one ahead
 * of msgBeanLists indices, so every row handler subtracts 1 before indexing the list.
 */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

    @Bind(R.id.listview)
    PullToRefreshListView listview;
    @Bind(R.id.pb)
    ProgressBar pb;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    private MsgPopWin msgPopWin;
    private NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, so that the bound ids exist when the
        // binder looks them up.
        setContentView(R.layout.msg);
        ButterKnife.bind(this);
        // The dialog is created before initData because showMsgInfo shows it as soon as the first
        // load starts.
        mProgressDilog = new MProgressDilog(this);
        initData();
        initEvent();
        //清除通知计数
        BDPushReceiver.count = 0;
        BadgeUtil.resetBadgeCount(this, R.drawable.logo);
    }

    /**
     * Registers the row tap, the row long press and the pull-to-refresh handler. A pull calls
     * refreshData only when isConnected reports a network.
     */
    private void initEvent()
    {
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh checks connectivity on each pull. Offline shows a toast and ends the refresh.
                if (!isConnected().equals("NULL"))
                {
                    refreshData();

                } else
                {
                    Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                    listview.onRefreshComplete();
                }


            }
        });
    }


    /**
     * 做下拉刷新的方法
     */
    private void refreshData()
    {
        // A request is made only when currentImei has exactly 15 characters. For any other length
        // the method returns without a request and without calling onRefreshComplete.
        if (MelviDorApplication.currentImei.length() == 15)
        {
            // Same endpoint and query as the first load in showMsgInfo. The local list is cleared
            // and refilled from the response, never appended to.
            String url = Config.SERVER_URL + "web_alert.php?imei=" + MelviDorApplication.currentImei;
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .connTimeOut(30000L)// 连接超时
                    .readTimeOut(30000L)// 读取超时
                    .writeTimeOut(30000L)//访问超时
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            // A network failure leaves msgBeanLists unchanged and only ends the
                            // refresh.
                            Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                            listview.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(String response, int id)
                        {
                            //清空示例
                            if (msgBeanLists != null)
                            {
                                // Because the list is cleared before parsing, a body that fails to
                                // parse leaves an empty list. The catch below then redraws that
                                // empty list if an adapter exists.
                                msgBeanLists.clear();
                            }
                            //解析json
                            try
                            {
                                // Each array element must carry all five keys. getString throws
                                // JSONException on a missing key, which jumps to the catch and
                                // leaves the beans parsed so far in the list.
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String imei = jsonObject.getString("imei");
                                    String msg = jsonObject.getString("msg");
                                    String status = jsonObject.getString("status");
                                    String updatetime = jsonObject.getString("updatetime");
                                    String updateTimeGmt_0 = jsonObject.getString("updatetime_GMT_0");
                                    MsgBean msgBean = new MsgBean(imei, msg, status, updatetime, updateTimeGmt_0);
                                    msgBeanLists.add(msgBean);
                                }
                                // An empty array still goes on to the adapter code below. For
                                // example, a body of [] gives an empty list, the nodata toast, a
                                // redraw, and then the refresh_finish toast as well.
                                if (msgBeanLists.size() == 0)
                                {
                                    Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_LONG).show();
                                }
                                // When msgAdapter already exists it is only notified, not rebuilt,
                                // after msgBeanLists has been refilled.
                                if (msgAdapter == null)
                                {
                                    msgAdapter = new MsgAdapter(MessageActivity.this, msgBeanLists, R.layout.item_msg);
                                    listview.setAdapter(msgAdapter);
                                }
                                msgAdapter.notifyDataSetChanged();
                                listview.onRefreshComplete();
                                Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.refresh_finish), Toast.LENGTH_LONG).show();

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                if (msgAdapter != null)
                                    msgAdapter.notifyDataSetChanged();
                                listview.onRefreshComplete();
                            }
                        }
                    });

        }

    }

    /**
     * Passed to MsgAdapter when the adapter is built. After that the field is only cleared, filled
     * and trimmed in place, and never reassigned.
     */
    private List<MsgBean> msgBeanLists = new ArrayList<MsgBean>();
    /**
     * Assigned on a successful parse in showMsgInfo, or by a refresh when that load never ran. The other callbacks (refresh, mark read,
     * delete) all use it.
     */
    private MsgAdapter msgAdapter;

    private void initData()
    {
        // The title is set whether or not the device is online.
        tvTitle.setText(UIUtils.getString(R.string.ic_menu_msg));
        // When offline, no load starts and the list has no adapter until a later refresh creates
        // one.
        if (!isConnected().equals("NULL"))
        {
            showMsgInfo();

        } else
        {
            Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Also the only place that sets notificationManager.
     */
    private void showMsgInfo()
    {
        //清除通知栏消息
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 1 before loading.
        notificationManager.cancel(1);

        // The progress dialog stays up until a callback dismisses it. The error path and both
        // parse outcomes each reach a dismiss call.
        mProgressDilog.showProgressDilog(null);
        // Unlike refreshData, this path does not check the length of currentImei.
        String url = Config.SERVER_URL + "web_alert.php?imei=" + MelviDorApplication.currentImei;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .connTimeOut(30000L)// 连接超时
                .readTimeOut(30000L)// 读取超时
                .writeTimeOut(30000L)//访问超时
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        mProgressDilog.dissmissProgressDilog();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        //清空示例
                        if (msgBeanLists != null)
                        {
                            msgBeanLists.clear();
                        }
                        LogUtils.i(tag + "response" + response);
                        //解析json
                        try
                        {
                            // Uses the same five-key parse as refreshData. On success a new
                            // MsgAdapter replaces any earlier one, so later callbacks update this
                            // instance.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String imei = jsonObject.getString("imei");
                                String msg = jsonObject.getString("msg");
                                String status = jsonObject.getString("status");
                                String updatetime = jsonObject.getString("updatetime");
                                String updateTimeGmt_0 = jsonObject.getString("updatetime_GMT_0");
                                MsgBean msgBean = new MsgBean(imei, msg, status, updatetime, updateTimeGmt_0);
                                msgBeanLists.add(msgBean);

                            }

                            if (msgBeanLists.size() == 0)
                            {
                                Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_LONG).show();
                            }
                            msgAdapter = new MsgAdapter(MessageActivity.this, msgBeanLists, R.layout.item_msg);
                            listview.setAdapter(msgAdapter);
                            mProgressDilog.dissmissProgressDilog();
                        } catch (Exception e)
                        {
                            // On a parse error no adapter is attached here. Any beans parsed
                            // before the failing element stay in msgBeanLists.
                            e.printStackTrace();
                            mProgressDilog.dissmissProgressDilog();
                        }
                    }
                });

    }

    /**
     * Reads date as a GMT time in the pattern yyyy-MM-dd HH:mm:ss and returns it in the same
     * pattern in the device's time zone. For example, 08:30:00 GMT becomes 16:30:00 on a device
     * set to GMT+8, and the date part rolls forward when the shift crosses midnight. If parsing
     * fails, the empty string is returned because res keeps its initial value. The method is
     * static, and both formatters are created on each call.
     */
    public static String transform(String date)
    {
        // 输出格式 yyyy-MM-dd HH:mm:ss
        SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Calendar.getInstance() uses the default time zone, so the output follows the device
        // setting at the moment of the call.
        outputSdf.setTimeZone(Calendar.getInstance().getTimeZone());
        // 输入格式 GMT 原格式
        SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inputSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = new Date();
        String res = "";
        try
        {
            // 将所给的 时间 转化为 Date 格式的时间
            d = inputSdf.parse(date);
            // 将 格式化后的当地时间转换为 String 返回
            res = outputSdf.format(d);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Fills one item_msg row per MsgBean with four things: the local time, the imei in square
     * brackets, a readable alert text, and an icon chosen by status.
     */
    public class MsgAdapter extends CommonAdapter<MsgBean>
    {

        public MsgAdapter(Context context, List<MsgBean> datas, int layoutId)
        {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, MsgBean msgBean)
        {
            // The updatetime_GMT_0 field is passed here, so transform converts it from GMT to
            // local time.
            holder.setText(R.id.tvTime, transform(msgBean.getUpdateGmt()));
            holder.setText(R.id.tvImei, "[" + msgBean.getImei() + "]");
            String msgType;
            try
            {
                // msg is either a numeric alert code or free text. A code from 1 to 48 selects the
                // matching alert_type_N string; for example, "7" gives alert_type_7. Any other
                // integer falls to default. Text that is not a number makes parseInt throw
                // NumberFormatException, which the catch handles. Both the default branch and the
                // catch apply the same prefix rule.
                switch (Integer.valueOf(Integer.parseInt(msgBean.getMsg())))
                {
                    case 1:
                        msgType = UIUtils.getString(R.string.alert_type_1);
                        break;
                    case 2:
                        msgType = UIUtils.getString(R.string.alert_type_2);
                        break;
                    case 3:
                        msgType = UIUtils.getString(R.string.alert_type_3);
                        break;
                    case 4:
                        msgType = UIUtils.getString(R.string.alert_type_4);
                        break;
                    case 5:
                        msgType = UIUtils.getString(R.string.alert_type_5);
                        break;
                    case 6:
                        msgType = UIUtils.getString(R.string.alert_type_6);
                        break;
                    case 7:
                        msgType = UIUtils.getString(R.string.alert_type_7);
                        break;
                    case 8:
                        msgType = UIUtils.getString(R.string.alert_type_8);
                        break;
                    case 9:
                        msgType = UIUtils.getString(R.string.alert_type_9);
                        break;
                    case 10:
                        msgType = UIUtils.getString(R.string.alert_type_10);
                        break;
                    case 11:
                        msgType = UIUtils.getString(R.string.alert_type_11);
                        break;
                    case 12:
                        msgType = UIUtils.getString(R.string.alert_type_12);
                        break;
                    case 13:
                        msgType = UIUtils.getString(R.string.alert_type_13);
                        break;
                    case 14:
                        msgType = UIUtils.getString(R.string.alert_type_14);
                        break;
                    case 15:
                        msgType = UIUtils.getString(R.string.alert_type_15);
                        break;
                    case 16:
                        msgType = UIUtils.getString(R.string.alert_type_16);
                        break;
                    case 17:
                        msgType = UIUtils.getString(R.string.alert_type_17);
                        break;
                    case 18:
                        msgType = UIUtils.getString(R.string.alert_type_18);
                        break;
                    case 19:
                        msgType = UIUtils.getString(R.string.alert_type_19);
                        break;
                    case 20:
                        msgType = UIUtils.getString(R.string.alert_type_20);
                        break;
                    case 21:
                        msgType = UIUtils.getString(R.string.alert_type_21);
                        break;
                    case 22:
                        msgType = UIUtils.getString(R.string.alert_type_22);
                        break;
                    case 23:
                        msgType = UIUtils.getString(R.string.alert_type_23);
                        break;
                    case 24:
                        msgType = UIUtils.getString(R.string.alert_type_24);
                        break;
                    case 25:
                        msgType = UIUtils.getString(R.string.alert_type_25);
                        break;
                    case 26:
                        msgType = UIUtils.getString(R.string.alert_type_26);
                        break;
                    case 27:
                        msgType = UIUtils.getString(R.string.alert_type_27);
                        break;
                    case 28:
                        msgType = UIUtils.getString(R.string.alert_type_28);
                        break;
                    case 29:
                        msgType = UIUtils.getString(R.string.alert_type_29);
                        break;
                    case 30:
                        msgType = UIUtils.getString(R.string.alert_type_30);
                        break;
                    case 31:
                        msgType = UIUtils.getString(R.string.alert_type_31);
                        break;
                    case 32:
                        msgType = UIUtils.getString(R.string.alert_type_32);
                        break;
                    case 33:
                        msgType = UIUtils.getString(R.string.alert_type_33);
                        break;
                    case 34:
                        msgType = UIUtils.getString(R.string.alert_type_34);
                        break;
                    case 35:
                        msgType = UIUtils.getString(R.string.alert_type_35);
                        break;
                    case 36:
                        msgType = UIUtils.getString(R.string.alert_type_36);
                        break;
                    case 37:
                        msgType = UIUtils.getString(R.string.alert_type_37);
                        break;
                    case 38:
                        msgType = UIUtils.getString(R.string.alert_type_38);
                        break;
                    case 39:
                        msgType = UIUtils.getString(R.string.alert_type_39);
                        break;
                    case 40:
                        msgType = UIUtils.getString(R.string.alert_type_40);
                        break;
                    case 41:
                        msgType = UIUtils.getString(R.string.alert_type_41);
                        break;
                    case 42:
                        msgType = UIUtils.getString(R.string.alert_type_42);
                        break;
                    case 43:
                        msgType = UIUtils.getString(R.string.alert_type_43);
                        break;
                    case 44:
                        msgType = UIUtils.getString(R.string.alert_type_44);
                        break;
                    case 45:
                        msgType = UIUtils.getString(R.string.alert_type_45);
                        break;
                    case 46:
                        msgType = UIUtils.getString(R.string.alert_type_46);
                        break;
                    case 47:
                        msgType = UIUtils.getString(R.string.alert_type_47);
                        break;
                    case 48:
                        msgType = UIUtils.getString(R.string.alert_type_48);
                        break;
                    default:
                        // substring(0, 2) requires msg to have at least two characters. If the
                        // first two characters equal the first literal, the text becomes
                        // R.string.exit followed by the remaining characters. If they equal the
                        // second literal, it becomes R.string.back plus the remainder. Any other
                        // text is shown unchanged.
                        if (msgBean.getMsg().toString().substring(0, 2).equals("离开"))
                        {
                            msgType = UIUtils.getString(R.string.exit) + msgBean.getMsg().toString().substring(2);
                        } else if (msgBean.getMsg().toString().substring(0, 2).equals("返回"))
                        {
                            msgType = UIUtils.getString(R.string.back) + msgBean.getMsg().toString().substring(2);
                        } else
                        {
                            msgType = msgBean.getMsg();
                        }
                        break;
                }
            } catch (Exception e)
            {
                // Same prefix rule as the default branch, reached when msg is not an integer.
                if (msgBean.getMsg().toString().substring(0, 2).equals("离开"))
                {
                    msgType = UIUtils.getString(R.string.exit) + msgBean.getMsg().toString().substring(2);
                } else if (msgBean.getMsg().toString().substring(0, 2).equals("返回"))
                {
                    msgType = UIUtils.getString(R.string.back) + msgBean.getMsg().toString().substring(2);
                } else
                {
                    msgType = msgBean.getMsg();
                }
            }
            holder.setText(R.id.tvMsg, msgType);
            // status must parse as an integer. "0" shows mail_read, "1" shows mail, and any other
            // value sets no icon in this call.
            int status_read = Integer.parseInt(msgBean.getStatus());
            if (status_read == 0)
            {
                holder.setImageResource(R.id.tvMail, R.drawable.mail_read);
            } else if (status_read == 1)
            {
                holder.setImageResource(R.id.tvMail, R.drawable.mail);
            }

        }
    }

    /**
     * Handles the three ids that the view binder attaches. Read-all and delete-all both ask for
     * confirmation first, and they run only when the positive button is pressed and a network is
     * present.
     */
    @OnClick({R.id.btnBack, R.id.ivRead, R.id.ivDel})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnBack:
                finish();
                break;
            case R.id.ivRead:
                // Unlike the btn_read handler in onClickListener, this path shows no progress
                // dialog before calling changeMsgRead.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(UIUtils.getString(R.string.ReadAllMsg))
                        .setTitle(UIUtils.getString(R.string.hint))
                        .setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (!isConnected().equals("NULL"))
                                {
                                    changeMsgRead();
                                } else
                                {
                                    Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                                }
                            }

                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
                break;
            case R.id.ivDel:
                AlertDialog alertDialog1 = new AlertDialog.Builder(this)
                        .setMessage(UIUtils.getString(R.string.DelAllMsg))
                        .setTitle(UIUtils.getString(R.string.hint))
                        .setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (!isConnected().equals("NULL"))
                                {
                                    clearAllMsg();
                                    // Cancelled as soon as the delete request is sent, before the
                                    // server answers.
                                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                                } else
                                {
                                    Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                                }
                            }

                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog1.show();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to mark every alert for currentImei as read. The local list changes only
     * when the response is a JSON object whose result is "Y".
     */
    private void changeMsgRead()
    {
        String url = Config.SERVER_URL + "web_nralert.php?imei=" + MelviDorApplication.currentImei;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .connTimeOut(30000L)// 连接超时
                .readTimeOut(30000L)// 读取超时
                .writeTimeOut(30000L)//访问超时
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();

                        mProgressDilog.dissmissProgressDilog();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        LogUtils.i(tag + "response" + response);
                        //解析json

                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // If the body is not a JSON object, or has no "result" key, an
                            // exception is thrown. The catch only logs it, and the list is left as
                            // it was.
                            String result = jsonObject.getString("result");
                            if ("Y".equals(result))
                            {
                                Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_LONG).show();
                                for (int i = 0; i < msgBeanLists.size(); i++)
                                {
                                    // Only the local beans change here. Setting status "1" on each
                                    // one makes convert draw every row with the mail icon.
                                    msgBeanLists.get(i).setStatus("1");
                                }
                                // msgAdapter must already exist at this point. It is built by the
                                // first successful load or the first successful refresh.
                                msgAdapter.notifyDataSetChanged();
                            } else
                            {
                                Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();

                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Runs after every response, whether it succeeded, was refused or failed
                        // to parse.
                        mProgressDilog.dissmissProgressDilog();
                    }
                });
    }

    private void clearAllMsg()
    {
        // Same endpoint as the single-row delete in postDeleData, but with only the imei in the
        // query. On "Y" the whole local list is emptied.
        String url = Config.SERVER_URL + "web_dalert.php?imei=" + MelviDorApplication.currentImei;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .connTimeOut(30000L)// 连接超时
                .readTimeOut(30000L)// 读取超时
                .writeTimeOut(30000L)//访问超时
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        // A failed delete-all only reports the network error.
                        Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                        mProgressDilog.dissmissProgressDilog();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        LogUtils.i(tag + "response" + response);
                        //解析json

                        try
                        {
                            // "Y" clears msgBeanLists and redraws an empty list. Any other result
                            // toasts setting_failed and keeps every row.
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if ("Y".equals(result))
                            {
                                Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.set_success), Toast.LENGTH_LONG).show();
                                msgBeanLists.clear();
                                msgAdapter.notifyDataSetChanged();
                            } else
                            {
                                Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.setting_failed), Toast.LENGTH_LONG).show();

                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        mProgressDilog.dissmissProgressDilog();
                    }
                });
    }


    /**
     * Handles the popup's btn_read and btn_clear buttons. Each one closes msgPopWin, shows the
     * progress dialog and starts the same all-messages request as the ivRead and ivDel
     * confirmations, whose callbacks dismiss that dialog. When offline, the popup stays open and
     * only a toast appears. Unlike the ivDel path, btn_clear does not cancel notifications.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_read:
                    if (!isConnected().equals("NULL"))
                    {
                        msgPopWin.dismiss();
                        mProgressDilog.showProgressDilog(null);
                        changeMsgRead();
                    } else
                    {
                        Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.btn_clear:
                    if (!isConnected().equals("NULL"))
                    {
                        msgPopWin.dismiss();
                        mProgressDilog.showProgressDilog(null);
                        clearAllMsg();
                    } else
                    {
                        Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // status must hold an integer string. For example, a tap on list position 3 reads
        // msgBeanLists index 2.
        int clickType = Integer.parseInt(msgBeanLists.get(position - 1).getStatus());
        LogUtils.i(tag + "clickType" + clickType + "position:----" + position);
        //只针对未读消息
        if (clickType == 0)
        {
            if (!isConnected().equals("NULL"))
            {
                set2Read(position);
            } else
            {
                Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
            }
        } else
        {//已读消息
            Toast.makeText(this, UIUtils.getString(R.string.read), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 将该条数据设为已读
     */
    private void set2Read(final int position)
    {
        // Either callback below dismisses this dialog.
        mProgressDilog.showProgressDilog(null);
        MsgBean msgBean = msgBeanLists.get(position - 1);
        String imei = msgBean.getImei();
        String updateTimeGmt = msgBean.getUpdateGmt();
        String msg = msgBean.getMsg();
        String url = null;

        try
        {
            // updatetime carries the GMT string and msg the raw alert text. Both are URL-encoded
            // as UTF-8, so the space between date and time becomes + and non-ASCII text becomes
            // percent escapes. The imei is appended as is.
            url = Config.SERVER_URL + "post_submit_alert.php?imei=" + imei + "&updatetime=" + URLEncoder.encode(updateTimeGmt, "utf-8") + "&status=1&msg=" + URLEncoder.encode(msg, "utf-8");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        LogUtils.i(tag + imei + "----" + updateTimeGmt + "-----" + msg + "-----url=:" + url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .connTimeOut(30000L)// 连接超时
                .readTimeOut(30000L)// 读取超时
                .writeTimeOut(30000L)//访问超时
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        mProgressDilog.dissmissProgressDilog();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        // Any response body counts as success. The row at position - 1 is marked
                        // "1" without the body being parsed, and on error only the dialog closes,
                        // so the row stays at status 0.
                        LogUtils.i(tag + "response--" + response + "--");
                        ((MsgBean) msgAdapter.getItem(position - 1)).setStatus("1");
                        msgAdapter.notifyDataSetChanged();
                        mProgressDilog.dissmissProgressDilog();
                    }
                });


    }

    /**
     * Returning true consumes the long press, so the row's onItemClick does not also fire. On
     * confirmation, only the query tail for postDeleData is built: the imei, then updatetime and
     * msg, both URL-encoded.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.del_alarm_msg))
                .setTitle(getString(R.string.hint))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String url = null;
                        // position is read when the user confirms, not when the long press
                        // happens. It must still point at the same row at that moment.
                        MsgBean msgBean = msgBeanLists.get(position - 1);
                        String imei = msgBean.getImei();
                        String updateTimeGmt = msgBean.getUpdateGmt();
                        String msgType = msgBean.getMsg();
                        // The msg is sent as received, so numeric and text alerts both work.
                        try
                        {
                            url = imei + "&updatetime=" + URLEncoder.encode(updateTimeGmt, "utf-8") + "&msg=" + URLEncoder.encode(msgType, "utf-8");
                        } catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                        if (!isConnected().equals("NULL"))
                        {
                            postDeleData(url, position);
                        } else
                        {
                            Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_LONG).show();
                        }

                    }

                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .create();
        alertDialog.show();
        return true;
    }

    /**
     * No progress dialog is used on this path. On "Y" the bean at position - 1 is removed and the
     * rows redraw; for example, confirming position 4 removes index 3 and every later row moves up
     * by one. Any other result toasts del_fail and keeps the list.
     */
    private void postDeleData(String url, final int position)
    {

        // Completes the URL begun in onItemLongClick: base, then web_dalert.php?imei=, then
        // imei&updatetime=...&msg=...
        url = Config.SERVER_URL + "web_dalert.php?imei=" + url;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .connTimeOut(30000L)// 连接超时
                .readTimeOut(30000L)// 读取超时
                .writeTimeOut(30000L)//访问超时
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        // A failed request only toasts net_error, and the row stays in the list.
                        Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        LogUtils.i(tag + "response" + response);
                        //解析json

                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if ("Y".equals(result))
                            {
                                Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.del_success), Toast.LENGTH_LONG).show();
                                msgBeanLists.remove(position - 1);
                                msgAdapter.notifyDataSetChanged();
                            } else
                            {
                                Toast.makeText(MessageActivity.this, UIUtils.getString(R.string.del_fail), Toast.LENGTH_LONG).show();

                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 检查网络是否连接
     */
    private String isConnected()
    {
        try
        {
            ConnectivityManager connectManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectManager != null)
            {
                NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
                if (networkInfo.isConnected())
                {

                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        return "Wifi";
                    } else
                    {
                        return "GSM";
                    }

                }
            }
        } catch (Exception e)
        {
        }
        return "NULL";
    }
}
