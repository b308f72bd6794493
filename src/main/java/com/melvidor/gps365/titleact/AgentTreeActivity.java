/*
 * Shows the logged-in agent's hierarchy as an expandable tree and opens the device list for
 * whichever agent the user taps. On create it draws any agent response already cached in
 * Config.agentdata, then, if a network is up, requests a fresh one from the api_alist.php
 * endpoint. GetData cuts the root, top-level and sub-agent entries out of the response text, fills
 * Config's SUBAG, SUBAGALL and MasterAgent fields, and queues nested entries in the static list
 * ag. dispview then turns those entries into tree nodes, and its click handler writes the selected
 * agent into Config.MasterAgent and Config.PW before starting DeviceListActivity.
 */
package com.melvidor.gps365.titleact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvidor.gps365.LoginOutHelper;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.JumpViewActivity;
import com.melvidor.gps365.adapter.MyTreeListViewAdapter;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.MyNodeBean;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.tree.Node;
import com.melvidor.gps365.tree.TreeListViewAdapter;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置代理商树 Agent TreeListView
 */
public class AgentTreeActivity extends BaseActivity  implements AdapterView.OnItemClickListener {

    ListView listview;

    TextView TvAdd;
    TextView tvDevices;


    /**
     * Built again on each dispview call from mDatas, so it only holds what the latest GetData
     * produced.
     */
    private MyTreeListViewAdapter<MyNodeBean> adapter;

    /**
     * Tree rows in the adapter's form (id, parent id, level, label). GetData clears this list, and
     * initDatas appends to it.
     */
    private List<MyNodeBean> mDatas = new ArrayList<MyNodeBean>();

    private DeviceInfo device;

    private Handler handler = new Handler();


    private String user;                              //用户名
    private String word; //密码
    private String agent;                             //代理商
    private String subagent;                          //代理商

    private long exitTime;                            //返回键退出
     /**
      * Static and so shared by every instance. It holds nested entries as
      * "id;parentId;level;label;" strings for initDatas to parse. It is cleared in onResume and at
      * the start of GetData, so entries from a previous screen never leak into a new tree.
      */
     public static List<String> ag = new ArrayList<String>();
    private AlertDialog dialog2;

    /**
     * Running node-id counters for GetData. agid numbers the root and top-level agents, aagid
     * numbers nested entries, and agpid follows the id of the agent whose children are being
     * added.
     */
    private int agid = 0;
    private int aagid = 0;
    private int agpid = 0;
    private int sec = 0;
    private int aglevel = 1;

    /**
     * Raw "Type" value taken from the response. Only "1" and "2" enable the add button and change
     * how the click handler computes depth.
     */
    private String level="";


    @Override
    public void onBackPressed() {

        // A first press, or any press more than 2000 ms after the last one, only shows a hint and
        // stores the time. A second press inside that window leaves the app.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, UIUtils.getString(R.string.quit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // The current IMEI is saved under "preimei" before the task goes to the background.
            // The activity is not finished, so its state survives.
            preferenceUtil.putString("preimei",
                    MelviDorApplication.currentImei);
            this.moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agent_tree_lists);
        initViews();
        initListener();
        mProgressDilog = new MProgressDilog(this);
        // The new dialog is dismissed straight away, so no progress shows while the views are
        // wired and cached data is drawn. It is shown only later, just before the network request.
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
            TvAdd = (TextView) findViewById(R.id.TvAdd);
            tvDevices = (TextView) findViewById(R.id.tvDevices);
            TextView tvback = (TextView) findViewById(R.id.tvLogout);
            TextView tvp = (TextView) findViewById(R.id.tvpw);
            TvAdd.setOnClickListener(v -> startActivityWithAnim(new Intent(this, AddAgentActivity.class)));
            tvp.setOnClickListener(v -> startActivityWithAnim(new Intent(this, ChangePswActivity.class)));
            tvback.setOnClickListener(v -> LoginOutHelper.mInstance.logout());

            user = preferenceUtil.getString("userName");
            word = preferenceUtil.getString("passWord");
            // Cached data is drawn first so the tree appears without waiting for the network. The
            // fresh response handled in getAgentInfos either replaces it or is ignored when
            // identical.
            if (!Config.agentdata.equals("")) {
                GetData(Config.agentdata, 2);
            }

            // isConnected returns "Wifi", "GSM" or "NULL", and only "NULL" blocks the request.
            if (!isConnected().equals("NULL")) {

                mProgressDilog.showProgressDilog(null);
                getAgentInfos(user, word);
            } else {
                Toast.makeText(this, UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
            }
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        }

    }


    /**
     * 隐藏软键盘
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every Enter key event is consumed here, whether or not a keyboard is showing, so no view
        // ever receives Enter.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);

    }


    @Override
    protected void onResume() {
        // Clears the shared list so a return to this screen does not add stale nested entries to
        // the next tree that is built.
        ag.clear();
        super.onResume();
    }


    /**
     * 初始化设备、代理商树
     */
    private void dispview() {
        // Must run before the adapter is built, because the adapter reads mDatas when it is
        // constructed.
        initDatas();
        try {

            adapter = new MyTreeListViewAdapter<MyNodeBean>(listview, this, mDatas, 10,
                    true);
            // A leaf tap and a tap reported with type 2 take the same path. Each writes the
            // selection into Config and opens DeviceListActivity.
            adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, int type) {

                    if (node.isLeaf()) {
                        if(level.equals("1")) {
                            // Builds "masterAgent;alevel;nodeName;depth;", where the node name is
                            // the label cut before "(". For example, label "Shop(2/4)" at tree
                            // level 1 with level "1" gives "…;Shop;2;". With any level other than
                            // "1" or "2", MasterAgent keeps the value GetData gave it.
                            Config.MasterAgent = agent + ";" + Config.alevel + ";" + node.getName().substring(0, node.getName().indexOf("(")) + ";" + (node.getLevel() + 1) + ";";
                        }else if(level.equals("2")){
                            // With level "2", depth is the node level plus 2, which is one more
                            // than in the level "1" case.
                            Config.MasterAgent = agent + ";" + Config.alevel + ";" + node.getName().substring(0, node.getName().indexOf("(")) + ";" + (node.getLevel() + Integer.valueOf(level)) + ";";
                        }

                        // Config.PW gets the bare agent name, the same text used in MasterAgent,
                        // without the "(counts)" suffix.
                        Config.PW = node.getName().substring(0, node.getName().indexOf("("));

                        Intent intent = new Intent(AgentTreeActivity.this, DeviceListActivity.class);
                        startActivityWithAnim(intent);
                        return;
                    }

                    if (type == 2) {
                        if(level.equals("1")) {
                            Config.MasterAgent = agent + ";" + Config.alevel + ";" + node.getName().substring(0, node.getName().indexOf("(")) + ";" + (node.getLevel() + 1) + ";";
                        }else if(level.equals("2")){
                            Config.MasterAgent = agent + ";" + Config.alevel + ";" + node.getName().substring(0, node.getName().indexOf("(")) + ";" + (node.getLevel() + Integer.valueOf(level)) + ";";
                        }
                        Config.PW = node.getName().substring(0, node.getName().indexOf("("));

                        Intent intent = new Intent(AgentTreeActivity.this, DeviceListActivity.class);
                        startActivityWithAnim(intent);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        listview.setAdapter(adapter);
    }

    /**
     * 设置树（加入节点）
     */
    private void initDatas() {

        for (String dt : ag) {
            String[] str = dt.split(";");
            // Each entry splits into id, parent id, level and label, in the order GetData wrote
            // them. The trailing ";" yields no extra field, because split drops trailing empty
            // strings.
            mDatas.add(new MyNodeBean(Integer.valueOf(str[0]), Integer.valueOf(str[1]), Integer.valueOf(str[2]), str[3]));

        }

    }

    /**
     * Parses by searching the response text, not by reading JSON keys. Only the Sub array is
     * handed to JSONArray. Input without "Agent" leaves the tree empty and only dismisses the
     * progress dialog.
     */
    private void GetData(String data, int flag) {

        // Every Config field derived from a previous response is reset, so nothing from an older
        // tree is mixed into the new one.
        mDatas.clear();
        ag.clear();
        Config.SUBAG = "";
        Config.SUBAGALL = "";
        Config.SUB = "";
        Config.PW = "";

        if (data.indexOf("Agent") > -1) {
            Config.MasterData = data;
            // Skipping 9 characters passes over "Agent" plus its quotes and ':"'. The next
            // substring stops one character before the first comma to drop the closing quote. For
            // example, {"Agent":"abc(3/5)","Type":"1",…} gives "abc(3/5)".
            String masterData = data.substring(data.indexOf("\"Agent\"") + 9);
            agent = masterData.substring(0, masterData.indexOf(",") - 1);
            Config.MasterAgent = agent;
            // Config.MasterAgent keeps the full "abc(3/5)", while agent keeps only "abc" for the
            // title and click strings.
            agent=agent.substring(0, agent.indexOf("("));
            tvDevices.setText(agent + " " + UIUtils.getString(R.string.agent_list));

            // Uses the same offset trick as for "Agent", with 8 characters skipping "Type" and its
            // quotes plus ':"'. So "Type":"1", gives level "1".
            String  agtype = data.substring(data.indexOf("\"Type\"") + 8);
            level = agtype.substring(0, agtype.indexOf(",") - 1);
            Config.alevel=level;
            if(level.equals("1") || level.equals("2")){
                TvAdd.setVisibility(View.VISIBLE);
            }else{
                TvAdd.setVisibility(View.INVISIBLE);
            }

            // Skipping 6 characters passes over "Sub" and its quotes plus ':'. The last three
            // characters are then cut off before the rest is parsed as a JSON array.
            String agentData = data.substring(data.indexOf("\"Sub\"") + 6);
            String  agentData1 = agentData.substring(0, agentData.length() - 3);

            agid++;
            agpid = 0;
            aglevel = 1;
            //加入根节点
            mDatas.add(new MyNodeBean(agid, agpid, aglevel, Config.MasterAgent));
            try {
                JSONArray agents = new JSONArray(agentData1);

                // Top-level agents hang under parent 1, the root's id on a first load when agid
                // starts at 0.
                agpid = 1;
                // Nested form: each array element is an object with its own Agent and Sub.
                // Otherwise, a comma list without those keys is read as plain level-2 entries
                // under the root.
                if (agentData1.indexOf("Agent") > -1 && agentData1.indexOf("Sub") > -1) {
                    for (int i = 0; i < agents.length(); i++) {
                        JSONObject device = agents.getJSONObject(i);

                        //代理商名称
                        String Agent = device.getString("Agent");

                        String SUB = device.getString("Sub");

                        // Drops the first character and strips quotes, closing brackets and
                        // backslashes, leaving a comma-separated list of "name@pw(counts)"
                        // entries.
                        SUB = SUB.substring(1).replace("\"", "").replace("]", "").trim();
                        SUB = SUB.replace("\\", "");

                        agid++;
                        // Agent strings have the form "name@pw(counts)". For "Shop@shop01(2/4)",
                        // Pw gives "shop01", which is appended with an "@#@" separator.
                        String Pw = Agent.substring(Agent.indexOf("@") + 1);
                        Config.SUBAGALL = Config.SUBAGALL + Pw.substring(0, Pw.indexOf("(")) + "@#@";
                        // The label keeps the name and the counts but drops the "@pw" part, so
                        // "Shop@shop01(2/4)" becomes "Shop(2/4)".
                        String aname = Agent.substring(0, Agent.indexOf("@")) + Agent.substring(Agent.indexOf("("));
                        mDatas.add(new MyNodeBean((agid), (1), 2, aname));
                        Config.SUBAG = Config.SUBAG + aname.substring(0, aname.indexOf("(")) + "@#@";
                        // a malformed sub entry only skips the rest of this agent's subs
                        try {
                            // A comma means several children. A "/" alone (as in "(a/b)") means
                            // one child. Otherwise there are none, but agpid still advances so it
                            // stays in step with the next agent's id.
                            if (SUB.indexOf(",") > -1) {

                                String[] subDevice = SUB.split(",");

                                if (subDevice.length > 0) {
                                    // agpid now equals this agent's agid, so the children queued
                                    // below point at it as their parent.
                                    agpid++;
                                    for (int j = 0; j < subDevice.length; j++) {
                                        aagid++;
                                        aglevel = agpid + 1;
                                        String subName = subDevice[j].substring(0, subDevice[j].indexOf("@")) + subDevice[j].substring(subDevice[j].indexOf("("));

                                        // Nested ids are offset by the number of top-level entries
                                        // plus one, so they do not start inside the id range
                                        // handed to the root and top-level agents. They are queued
                                        // in ag for initDatas rather than added to mDatas
                                        // directly.
                                        ag.add((aagid + agents.length() + 1) + ";" + (agpid) + ";" + (3) + ";" + subName + ";");

                                    }

                                }

                            } else if (SUB.indexOf("/") > -1) {
                                // A single child takes one id and the next parent id, mirroring
                                // one step of the comma branch.
                                aagid++;
                                aglevel = agpid + 2;
                                agpid++;
                                String subName = SUB.substring(0, SUB.indexOf("@")) + SUB.substring(SUB.indexOf("("));
                                ag.add((aagid + agents.length() + 1) + ";" + (agpid) + ";" + (3) + ";" + subName + ";");
                            } else {
                                agpid++;
                            }
                        } catch (Exception e) {
                        }


                    }
                } else if (agentData1.indexOf(",") > -1) {
                    // Brackets and quotes are stripped, and each "name@pw(counts)" item becomes a
                    // level-2 entry under parent 1.
                    String[] subAgent = agentData1.replace("\"", "").replace("[", "").replace("]", "").split(",");
                    if (subAgent.length > 0) {
                        for (int j = 0; j < subAgent.length; j++) {
                            aagid++;
                            aglevel = agpid + 1;
                            String subName = subAgent[j].substring(0, subAgent[j].indexOf("@")) + subAgent[j].substring(subAgent[j].indexOf("("));
                            ag.add((aagid + agents.length() + 1) + ";" + (agpid) + ";" + (2) + ";" + subName + ";");
                        }
                    }
                }

                // Builds the adapter only after ag is fully populated, because initDatas reads it
                // during dispview.
                dispview();


            } catch (Exception e) {
            }

        }


        // Runs whether or not parsing succeeded, so the dialog shown before the request is always
        // closed here.
        if (mProgressDilog != null) {
            mProgressDilog.dissmissProgressDilog();
        }
    }

    /**
     * 代理商请求
     */
    public void getAgentInfos(String userName, String password) {
        try {
            Config.logTime = System.currentTimeMillis();
             // The login sent to the server is the stored user name without its first character.
             // The password is URL-encoded, and the time zone comes from MapUtil.getzone.
             String url = Config.SERVER_URL + "api_alist.php?login=" + userName.substring(1) + "&pw=" + NetUtil.toURLEncoded(password)
                    + "&mode=2&tm=" + MapUtil.getzone(this);
            if (!url.equals("")) {
                // The logged URL has the encoded password replaced by "***", so the password is
                // never written to the log.
                IOUtils.log(getApplicationContext(), url.replace("&pw=" + NetUtil.toURLEncoded(password), "&pw=***"));
                // Connect, read and write each time out after 12000 ms. A timeout reaches onError.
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
                                //链接IP
                                IOUtils.ChangeIP(22);
                                if (mProgressDilog != null) {
                                    mProgressDilog.dissmissProgressDilog();
                                }

                            }

                            @Override
                            public void onResponse(String response, int id) {

                                IOUtils.log(getApplicationContext(), response);

                                // Elapsed whole seconds since logTime was set just before the
                                // request. A reply that took 3 seconds or longer also triggers
                                // ChangeIP.
                                long time = (System.currentTimeMillis() - Config.logTime) / 1000;
                                if (time >= 3) {
                                    IOUtils.ChangeIP(22);
                                }
                                // A response of exactly 18 characters, or one containing "Error",
                                // is dropped without changing the screen.
                                if (response.length() == 18 || response.contains("Error")) {
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                } else {
                                    // Quoted "(0/0)" entries are removed before the comparison
                                    // below, so the stored copy and the cached one are compared in
                                    // the same form.
                                    if (response.indexOf("\"(0/0)\"") > -1) {
                                        response = response.replace("\"(0/0)\"", "");
                                    }
                                    if (response.indexOf("Agent") > -1) {
                                        // An identical response means the cached tree is already
                                        // on screen, so nothing is redrawn.
                                        if (!response.equals(Config.agentdata)) {
                                            if (response.indexOf("\"(0/0)\"") > -1) {
                                                response = response.replace("\"(0/0)\"", "");
                                            }
                                            // With nothing cached, the response is stored and
                                            // drawn in place.
                                            if (Config.agentdata.equals("")) {
                                                try {
                                                    Config.agentdata = response;
                                                    GetData(Config.agentdata, 1);
                                                } catch (Exception e) {
                                                }

                                            } else {
                                                // When the cache holds different data, it is
                                                // replaced and the screen is restarted through
                                                // JumpViewActivity. This activity finishes, and the
                                                // new instance draws the cache in onCreate.
                                                Config.agentdata = response;
                                                Intent intent = new Intent(AgentTreeActivity.this, JumpViewActivity.class);
                                                startActivityWithAnim(intent);
                                                if (mProgressDilog != null) {
                                                    mProgressDilog.dissmissProgressDilog();
                                                }
                                                finish();
                                            }

                                        }
                                    } else if (response.indexOf("imei") > -1) {
                                        // A response with device data ("imei") and no "Agent" goes
                                        // straight to the device list for the logged-in account.
                                        user = preferenceUtil.getString("userName");
                                        word = preferenceUtil.getString("passWord");
                                        // Uses the login without its first character as both
                                        // master and selected agent, with level 3 in both slots,
                                        // in the same "agent;level;name;depth;" layout the tree
                                        // click writes.
                                        Config.MasterAgent = user.substring(1) + ";3;" + user.substring(1) + ";3;";
                                        Config.PW = user.substring(1);
                                        Intent intent = new Intent(AgentTreeActivity.this, DeviceListActivity.class);
                                        startActivityWithAnim(intent);

                                    }
                                    if (mProgressDilog != null) {
                                        mProgressDilog.dissmissProgressDilog();
                                    }
                                }


                            }
                        });
            }
        } catch (Exception e) {
            if (mProgressDilog != null) {
                mProgressDilog.dissmissProgressDilog();
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 判断是否网络连接
     */
    private String isConnected() {
        // Defaults to "NULL". Any exception yields "NULL" as well, so callers only need to compare
        // against that string.
        String sstr = "NULL";

        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkinfo = manager.getActiveNetworkInfo();
                // A connected network gives "Wifi" for the Wi-Fi type and "GSM" for every other
                // type.
                if (networkinfo.isConnected()) { // 是否连接
                    if (networkinfo != null
                            && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        sstr = "Wifi";
                    } else {
                        sstr = "GSM";
                    }
                } else {
                    sstr = "NULL";
                }
            } else {
                sstr = "NULL";
            }
        } catch (Exception e) {
            sstr = "NULL";
        }

        return sstr;

    }


    protected void initViews() {
        // Must run before initListener, which registers on this ListView.
        listview = (ListView) findViewById(R.id.listview);

    }

    protected void initListener() {
        listview.setOnItemClickListener(this);
    }
}
