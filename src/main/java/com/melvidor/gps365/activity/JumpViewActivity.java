package com.melvidor.gps365.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.titleact.AgentTreeActivity;

/**
 * 中转页：代理商数据（Config.agentdata）变化后，AgentTreeActivity 打开本页并关闭自己；
 * 本页重新打开 AgentTreeActivity，使代理商树按新数据重建，然后关闭。
 */
public class JumpViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AgentTreeActivity.class));
        finish();
    }
}
