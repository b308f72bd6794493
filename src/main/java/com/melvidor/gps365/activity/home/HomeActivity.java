package com.melvidor.gps365.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.home.tab.TabChatFragment;
import com.melvidor.gps365.activity.home.tab.TabLocateFragmentAmap;
import com.melvidor.gps365.activity.home.tab.TabMoreFragment;
import com.melvidor.gps365.activity.home.tab.TabSettingsFragment;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.databinding.ActivityHomeBinding;
import com.melvidor.gps365.databinding.BottomNavigationItemBinding;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;

import okhttp3.Call;

/**
 * 主界面：底部四个标签（地图、消息、更多、设置），在 home_container 中以 add + show/hide 切换。
 */
public class HomeActivity extends BaseActivity<ActivityHomeBinding> {

    private static final int[] TAB_IDS = {R.id.tab_locate, R.id.tab_chat, R.id.tab_more, R.id.tab_setting};

    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private int curIndex = -1;
    private Fragment curFragment;
    private BottomNavigationItemBinding chatBadge;
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding.bottomBar.inflateMenu(R.menu.home_bottom_bar);
        // 消息标签上的未读红点
        ViewGroup menuView = (ViewGroup) binding.bottomBar.getChildAt(0);
        chatBadge = BottomNavigationItemBinding.inflate(getLayoutInflater(), (ViewGroup) menuView.getChildAt(1), true);
        binding.bottomBar.setOnNavigationItemSelectedListener(item -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == item.getItemId()) {
                    showTab(i);
                }
            }
            return true;
        });
        showTab(0);
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new TabChatFragment();
            case 2:
                return new TabMoreFragment();
            case 3:
                return new TabSettingsFragment();
            default:
                return new TabLocateFragmentAmap();
        }
    }

    private void showTab(int index) {
        if (index == curIndex) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (curFragment != null) {
            ft.hide(curFragment);
        }
        curIndex = index;
        // 先记下当前标签，标签创建时 isCurSelectFragment() 就能认出自己
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            curFragment = tabs[index];
            ft.add(R.id.home_container, curFragment);
        } else {
            curFragment = tabs[index];
            ft.show(curFragment);
        }
        ft.commitNow();
        for (Fragment tab : tabs) {
            if (tab instanceof TabBaseFragment2) {
                ((TabBaseFragment2) tab).tabChange(index);
            }
        }
        if (index == 1) {
            chatBadge.redDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshChatBadge();
    }

    private void refreshChatBadge() {
        showChatBadge();
        if (curIndex != 1 && MelviDorApplication.currentDevice != null) {
            // 服务器上的报警先存入本地报警表（已存的不重复），未读的才亮红点
            OkHttpUtils.get().url(HttpHelper.getReadMsgUrl(2, ""))
                    .addHeader("User-Agent", Config.AGENT).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String res, int id) {
                            try {
                                SQLiteHandler handler = new SQLiteHandler();
                                handler.setSqLite(tag, mContext);
                                handler.sqlite.alertHelper.insertAll(new JSONArray(res));
                                handler.closeSqLite();
                            } catch (Exception e) {
                                return;
                            }
                            showChatBadge();
                        }
                    });
        }
    }

    private void showChatBadge() {
        boolean unread = false;
        if (curIndex != 1 && MelviDorApplication.currentDevice != null) {
            SQLiteHandler handler = new SQLiteHandler();
            handler.setSqLite(tag, mContext);
            unread = handler.sqlite.alertHelper.getUnreadRecords(MelviDorApplication.currentDevice.imei).length > 0;
            handler.closeSqLite();
        }
        chatBadge.redDot.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    /**
     * 返回键，同 BaseContentActivity 的规则：代理商回到设备列表；其他人 2 秒内再按一次才退到后台。
     */
    @Override
    public void onBackPressed() {
        if (Config.agent) {
            startActivityWithAnim(new Intent(this, DeviceListActivity.class));
            finish();
        } else if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.quit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }

    public int getCurIndex() {
        return curIndex;
    }

    public Fragment getCurFragment() {
        return curFragment;
    }

    /**
     * 地图类型改变后重新启动，按新的地图类型重建地图标签。
     */
    public void mapChange() {
        ActivityCollector.finishAll();
        startActivityWithAnim(new Intent(mContext, WelcomeActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12 && tabs[0] != null) {
            tabs[0].onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
