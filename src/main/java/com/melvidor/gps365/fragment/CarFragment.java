/*
 * Car tab of the tabbed home screen. It supplies the shared base fragment with fourteen menu icons
 * and labels and three locale-dependent banner image URLs. It also attaches click listeners to the
 * two menu grids, opening one activity per cell. Icon, label and click position must stay aligned
 * by index across both arrays and both switches.
 */
package com.melvidor.gps365.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.base.TabBaseFragment;
import com.melvidor.gps365.menuact.FindActivity;
import com.melvidor.gps365.activity.home.HomeActivity;
import com.melvidor.gps365.menuact.MessageActivity;
import com.melvidor.gps365.menuact.OffOilActivity;
import com.melvidor.gps365.menuact.track.OrbitActivity;
import com.melvidor.gps365.menuact.PickUpActivity;
import com.melvidor.gps365.menuact.RangeActivity;
import com.melvidor.gps365.menuact.RestartActivity;
import com.melvidor.gps365.menuact.SavePowerActivity;
import com.melvidor.gps365.menuact.SettingActivity;
import com.melvidor.gps365.menuact.ShutdownActivity;
import com.melvidor.gps365.menuact.SupervisionActivity;
import com.melvidor.gps365.menuact.TakePicActivity;
import com.melvidor.gps365.menuact.WhiteListActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CarFragment extends TabBaseFragment {
    public List<String> carUrlList = new ArrayList<>();

	/**
	 * Index order here must match strData entry for entry; both hold fourteen items.
	 */
	public int[] picData = {R.drawable.ic_menu_locate, R.drawable.ic_menu_orbit, R.drawable.ic_menu_range, R.drawable.ic_menu_pickup, R.drawable
			  .ic_menu_supervision, R.drawable
            .ic_menu_msg, R.drawable.ic_menu_power, R.drawable.ic_menu_search, R.drawable.ic_menu_setting, R.drawable
            .ic_menu_photo, R.drawable.ic_menu_whitelist, R.drawable.ic_menu_oil, R.drawable.ic_menu_restart, R.drawable
            .ic_menu_shutdown};
	/**
	 * Labels are resolved while the fragment object is constructed, not when the menu is drawn.
	 */
	public String[] strData = {int2Str(R.string.locate), int2Str(R.string.orbit), int2Str(R.string.safe_range), int2Str(R.string.pickup),  int2Str(R.string.regulation)
			,int2Str(R.string.message), int2Str( R.string.power_save), int2Str(R.string.find_equipment), int2Str( R.string.setting), int2Str(R.string.takepic)
			, int2Str(R.string.white_list), int2Str(R.string.cut_oil_elec), int2Str(R.string.remote_reboot), int2Str(R.string.remote_shutdown)};

	@Override
	protected int[] initMenuPic() {
		return picData;
	}

	/**
	 * Turns the default locale string into the short language code that initBannerUrl compares
	 * against.
	 */
	private String getzone() {
		return NetUtil.lang(Locale.getDefault().toString());
	}

	/**
	 * Codes "chs" and "chi" get c1.jpg to c3.jpg; any other code gets the "e" variants such as
	 * c1e.jpg. Each call appends three URLs to the field list and returns that same list.
	 */
	@Override
	protected List<String> initBannerUrl() {
		String zone=getzone();
		if(zone.equals("chs")||zone.equals("chi")){
			carUrlList.add(Config.SERVER_BANNER + "adv/c1.jpg");
			carUrlList.add(Config.SERVER_BANNER + "adv/c2.jpg");
			carUrlList.add(Config.SERVER_BANNER + "adv/c3.jpg");
		}else{
			carUrlList.add(Config.SERVER_BANNER + "adv/c1e.jpg");
			carUrlList.add(Config.SERVER_BANNER + "adv/c2e.jpg");
			carUrlList.add(Config.SERVER_BANNER + "adv/c3e.jpg");
		}

        return carUrlList;
    }

	@Override
	protected String[] initMenuStr() {
		return strData;
	}

	@Override
	protected void initEvent() {
		// The base class's event setup runs before the grid listeners below are attached.
		super.initEvent();

		// First grid: position equals array index, covering entries 0 to 8. For example position
		// 0, labelled locate, opens HomeActivity, and position 8 opens SettingActivity.
		gvLists.get(0).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent(mContext, HomeActivity.class);
					startActivityWithAnim(intent);
					break;
				case 1:
					Intent intent1 = new Intent(mContext, OrbitActivity.class);
					startActivityWithAnim(intent1);
					break;
				case 2:
					Intent intent2 = new Intent(mContext, RangeActivity.class);
					startActivityWithAnim(intent2);
					break;
				case 3:
					Intent intent3 = new Intent(mContext, PickUpActivity.class);
					startActivityWithAnim(intent3);
					break;
				case 4:
					Intent intent4 = new Intent(mContext, SupervisionActivity.class);
					startActivityWithAnim(intent4);
					break;
				case 5:
					Intent intent5 = new Intent(mContext, MessageActivity.class);
					startActivityWithAnim(intent5);
					break;
				case 6:
					Intent intent6 = new Intent(mContext, SavePowerActivity.class);
					startActivityWithAnim(intent6);
					break;
				case 7:
					Intent intent7 = new Intent(mContext, FindActivity.class);
					startActivityWithAnim(intent7);
					break;
				case 8:
					Intent intent8 = new Intent(mContext, SettingActivity.class);
					startActivityWithAnim(intent8);
					break;
                // Any position above 8 does nothing in this grid.
                default:
                    break;
                }
            }
        });

        // Positions 0–4 here line up with array entries 9–13. The takepic entry opens
        // TakePicActivity.
        gvLists.get(1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position p corresponds to array index p + 9, so position 3 is remote_reboot and
                // opens RestartActivity.
                switch (position) {
                    case 0:

						Intent intent8 = new Intent(mContext, TakePicActivity.class);
						startActivityWithAnim(intent8);
                        break;
                    case 1:
						Intent intent = new Intent(mContext, WhiteListActivity.class);
						startActivityWithAnim(intent);
                        break;
                    case 2:
						Intent intent7 = new Intent(mContext, OffOilActivity.class);
						startActivityWithAnim(intent7);
                        break;
                    case 3:
						Intent intent1 = new Intent(mContext, RestartActivity.class);
						startActivityWithAnim(intent1);
                        break;
                    case 4:
						Intent intent2 = new Intent(mContext, ShutdownActivity.class);
						startActivityWithAnim(intent2);
                        break;
                    // Positions beyond 4 are ignored.
                    default:
                        break;
                }
            }
        });
    }

}
