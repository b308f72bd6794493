/*
 * Debug screen for the alert table: pressing the query button loads unread alert records for one
 * hard-coded id and marks the first of them read.
 */
package com.melvidor.gps365.activity.debug;

import android.os.Bundle;

import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.databinding.ActivityDbdebugBinding;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;

public class DBDebugActivity extends BaseActivity<ActivityDbdebugBinding> {
    private SQLiteHandler sqLiteHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListeners();
        // The listeners attached above only run on a later click, so the handler is bound here
        // before the query lambda can use it.
        sqLiteHandler = new SQLiteHandler();
        sqLiteHandler.setSqLite(tag,mContext);
    }
    private void initListeners() {
        binding.btnInsert.setOnClickListener(view -> {
        });
        binding.btnQuery.setOnClickListener(view -> {
            ItemAlertInfo[] datas = sqLiteHandler.sqlite.alertHelper.getUnreadRecords("359339078145100");
            if (datas.length > 0){
                ItemAlertInfo info = datas[0];
                sqLiteHandler.sqlite.alertHelper.updateIsRead(info);
            }
        });
    }

}
