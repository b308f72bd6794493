package com.melvidor.gps365.vip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.menuact.FeedBackActivity;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.titleact.CustomDetailActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.NetUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 客服收件箱：两类待处理记录，用户反馈（fb）与续费凭证（pay），由 api_reply.php?login&pw&typ&tm 取得，
 * 回复为字符串数组，每条是 "@@@" 连接的字段（时间@@@imei@@@login@@@内容@@@token或凭证图片网址@@@...，
 * 即 FeedBackActivity 与 CustomDetailActivity 从 Config.REPLY 拆出的格式）。
 * 点一条：Config.REPLY 设为该条，反馈打开 FeedBackActivity 作答，续费打开 CustomDetailActivity；
 * 它们返回时把 Config.REPLY 设为 "FB" / "PAY" 重新打开本页，本页据此显示对应一类。
 */
public class ReplyActivity extends BaseActivity {

    private ListView lvReply;
    private String typ;
    private final List<String> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply);
        lvReply = findViewById(R.id.lvReply);
        findViewById(R.id.tvFb).setOnClickListener(v -> load("fb"));
        findViewById(R.id.tvPay).setOnClickListener(v -> load("pay"));
        lvReply.setOnItemClickListener((parent, view, position, id) -> {
            Config.REPLY = records.get(position);
            startActivityWithAnim(new Intent(this, "pay".equals(typ) ? CustomDetailActivity.class : FeedBackActivity.class));
            finish();
        });
        load("PAY".equals(Config.REPLY) ? "pay" : "fb");
    }

    private void load(String t) {
        String url = Config.SERVER_URL + "api_reply.php?login=" + NetUtil.toURLEncoded(preferenceUtil.getString(Config.USERNAME))
                + "&typ=" + t + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        url += "&pw=" + NetUtil.toURLEncoded(preferenceUtil.getString(Config.PASSWORD));
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(12000).readTimeOut(12000).writeTimeOut(12000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (isNullForView()) return;
                        IOUtils.ChangeIP(22);
                        Toast.makeText(ReplyActivity.this, UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (isNullForView()) return;
                        IOUtils.log(getApplicationContext(), response);
                        typ = t;
                        records.clear();
                        List<String> rows = new ArrayList<>();
                        try {
                            JSONArray array = new JSONArray(response.trim());
                            for (int i = 0; i < array.length(); i++) {
                                records.add(array.getString(i));
                                rows.add(array.getString(i).replace("@@@", "  "));
                            }
                        } catch (Exception e) {
                            // 非数组（如 {"result":"Error"}）视为没有记录
                        }
                        if (records.isEmpty()) {
                            Toast.makeText(ReplyActivity.this, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                        }
                        lvReply.setAdapter(new ArrayAdapter<>(ReplyActivity.this, android.R.layout.simple_list_item_1, rows));
                    }
                });
    }

    @Override
    protected void onBackCallback() {
        Config.REPLY = "";
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackCallback();
    }
}
