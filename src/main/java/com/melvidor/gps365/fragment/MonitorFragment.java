/*
 * Monitor tab of the tabbed home screen. It gives the shared base fragment twelve menu icons and
 * labels and three locale-dependent banner URLs. Its two grid click listeners map cell positions
 * to activities. The first grid handles entries 0 to 8 and the second handles entries 9 to 11, so
 * array order and switch cases must change together.
 */
package com.melvidor.gps365.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.taltavik.eg.viewer.MDeviceListActivity;
import com.melvidor.gps365.R;
import com.melvidor.gps365.base.TabBaseFragment;
import com.melvidor.gps365.menuact.CloudActivity;
import com.melvidor.gps365.menuact.LocateActivity;
import com.melvidor.gps365.menuact.MessageActivity;
import com.melvidor.gps365.menuact.OrbitActivity;
import com.melvidor.gps365.menuact.PickUpActivity;
import com.melvidor.gps365.menuact.RestartActivity;
import com.melvidor.gps365.menuact.SettingActivity;
import com.melvidor.gps365.menuact.ShutdownActivity;
import com.melvidor.gps365.menuact.SupervisionActivity;
import com.melvidor.gps365.menuact.TakeVideoActivity;
import com.melvidor.gps365.menuact.VideoActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MonitorFragment extends TabBaseFragment {
	public List<String> monitorImageList = new ArrayList<>();
	/**
	 * Twelve icons whose order must match strData index by index.
	 */
	public int[] picData = {R.drawable.ic_menu_monitor, R.drawable.ic_menu_video, R.drawable.ic_menu_photo, R.drawable.ic_menu_locate, R.drawable
			  .ic_menu_orbit, R.drawable.ic_menu_cloud, R.drawable
            .ic_menu_pickup, R.drawable.ic_menu_supervision, R.drawable.ic_menu_msg, R.drawable.ic_menu_restart, R
			  .drawable.ic_menu_shutdown, R.drawable.ic_menu_setting};
	/**
	 * Resolved at construction; entry 2 is labelled takepic.
	 */
	public String[] strData = {int2Str(R.string.monitor), int2Str(R.string.video), int2Str(R.string.takepic), int2Str(R.string.locate), int2Str(R.string.orbit)
			, int2Str( R.string.cloud), int2Str(R.string.pickup), int2Str(R.string.regulation), int2Str(R.string.message)
			, int2Str(R.string.remote_reboot), int2Str( R.string.remote_shutdown), int2Str( R .string.setting)};

	@Override
	protected int[] initMenuPic() {
		return picData;
	}

	/**
	 * Short language code derived from the default locale, used to choose the banner set.
	 */
	private String getzone() {
		return NetUtil.lang(Locale.getDefault().toString());
	}

	/**
	 * "chs" or "chi" selects m1.jpg to m3.jpg; anything else selects m1e.jpg to m3e.jpg. Each call
	 * appends three entries to the shared list.
	 */
	@Override
	protected List<String> initBannerUrl() {
		String zone=getzone();
		if(zone.equals("chs")||zone.equals("chi")){
			monitorImageList.add(Config.SERVER_BANNER + "adv/m1.jpg");
			monitorImageList.add(Config.SERVER_BANNER + "adv/m2.jpg");
			monitorImageList.add(Config.SERVER_BANNER + "adv/m3.jpg");
		}else{
			monitorImageList.add(Config.SERVER_BANNER + "adv/m1e.jpg");
			monitorImageList.add(Config.SERVER_BANNER + "adv/m2e.jpg");
			monitorImageList.add(Config.SERVER_BANNER + "adv/m3e.jpg");
		}

		return monitorImageList;
	}

	@Override
	protected String[] initMenuStr() {
		return strData;
	}

	@Override
	protected void initEvent() {
		// Base wiring runs first, then the grid listeners are attached.
		super.initEvent();
		// Position equals array index here. Position 0 opens MDeviceListActivity from another
		// package, and position 2, labelled takepic, opens TakeVideoActivity.
		gvLists.get(0).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent(mContext, MDeviceListActivity.class);
					startActivityWithAnim(intent);
					break;
				case 1:
					Intent intent1 = new Intent(mContext, VideoActivity.class);
					startActivityWithAnim(intent1);
					break;
				case 2:
					Intent intent10 = new Intent(mContext, TakeVideoActivity.class);
					startActivityWithAnim(intent10);
					break;
				case 3:
					Intent intent2 = new Intent(mContext, LocateActivity.class);
					startActivityWithAnim(intent2);
					break;
				case 4:
					Intent intent3 = new Intent(mContext, OrbitActivity.class);
					startActivityWithAnim(intent3);
					break;
				case 5:
					Intent intent4 = new Intent(mContext, CloudActivity.class);
					startActivityWithAnim(intent4);
					break;
				case 6:
					Intent intent5 = new Intent(mContext, PickUpActivity.class);
					startActivityWithAnim(intent5);
					break;
				case 7:
					Intent intent11 = new Intent(mContext, SupervisionActivity.class);
					startActivityWithAnim(intent11);
					break;
				case 8:
					Intent intent6 = new Intent(mContext, MessageActivity.class);
					startActivityWithAnim(intent6);
					break;
				default:
					break;
				}
			}
		});

		// Second grid: position p is array index p + 9, so 0 restarts, 1 shuts down and 2 opens
		// settings.
		gvLists.get(1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent intent7 = new Intent(mContext, RestartActivity.class);
					startActivityWithAnim(intent7);
					break;
				case 1:
					Intent intent8 = new Intent(mContext, ShutdownActivity.class);
					startActivityWithAnim(intent8);
					break;
				case 2:
					Intent intent9 = new Intent(mContext, SettingActivity.class);
					startActivityWithAnim(intent9);
                    break;
                default:
                    break;
                }
            }
        });
    }

}
