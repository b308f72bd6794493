/*
 * Launch screen that shows only briefly. It records the "actionid" extra, starts the TCP service,
 * copies saved settings from preferences into Config statics and settles the map type. It then
 * opens WelcomeGoActivity with a slide and finishes itself.
 */
package com.melvidor.gps365.startact;

import android.content.Intent;
import android.os.Bundle;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.ServiceHelper;

public class WelcomeActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        try {
            // Done here because an activity that calls finish() inside onCreate goes straight to
            // onDestroy, so BaseActivity.onResume never runs for it.
            MelviDorApplication.mInstance.actionId = Integer
                    .parseInt(getIntent().getExtras().getString("actionid"));
        } catch (Exception e) {
        }


        ServiceHelper.startTcpService(mContext);
        setMap();
        startActivityWithAnim(new Intent(this, WelcomeGoActivity.class));
        finish();
    }


    private void setMap() {
        MapUtil.getzone(this);

        Config.VOICE = preferenceUtil.getString(Config.ZX_VOICE);
        Config.HEALTH = preferenceUtil.getString(Config.ZX_HEALTH);
        Config.SILENT = preferenceUtil.getString(Config.ZX_SILENT);
        Config.FIND = preferenceUtil.getString(Config.ZX_FIND);
        Config.SUP = preferenceUtil.getString(Config.ZX_SUP);
        Config.ALARM = preferenceUtil.getString(Config.ZX_ALARM);
        Config.mapType = preferenceUtil.getInt(Config.ZX_MAP_TYPE);
        Config.ALERT = preferenceUtil.getString(Config.ZX_ALERT);
        Config.MAP_LIGHT_MODELS = preferenceUtil.getString("set_map_light_models");
        Config.LOST_CONTACT_MODELS = preferenceUtil.getString("set_lost_contact_models");

        // No map type stored yet: pick one by time zone, language and country
        if (Config.mapType == 0) {
            // Example: ZONE 8, language chs or chi, or country code CN gives 4, and anything else
            // gives 2. A stored 1 is also changed to 4, and any other stored value is kept.
            if (Config.ZONE == 8 || Config.LANG.equals("chs")
                    || Config.LANG.equals("chi")
                    || Config.CountryZipCode.equals("CN")) {
                Config.mapType = 4;
            } else {
                Config.mapType = 2;

            }
        } else if (Config.mapType == 1) {
            Config.mapType = 4;

        }
        // Writing the value back means the next launch reads a non-zero type and skips the default
        // choice.
        preferenceUtil.putInt(Config.ZX_MAP_TYPE, Config.mapType);

    }



}
