/*
 * Applies the lost-contact model check to a device's model string and Config.LOST_CONTACT_MODELS,
 * then adjusts the contacts row to match.
 */
package com.melvidor.gps365.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.DeviceInfo;

/**
 * 失联设备相关界面适配（型号配置见 {@link LostContactModelUtils}）。
 */
public final class LostContactUiHelper {

    private LostContactUiHelper() {
    }

    public static boolean isLostContactDevice(@Nullable DeviceInfo deviceInfo) {
        // A device without a model string is never a lost-contact device.
        return deviceInfo != null
                && deviceInfo.device != null
                && LostContactModelUtils.isLostContactLayout(deviceInfo.device, Config.LOST_CONTACT_MODELS);
    }

    /**
     * 失联设备：显示通讯录行，文案改为「应急联系人」；其它设备文案为「通讯录」。
     */
    public static void applyContactsRowForLostConfig(@Nullable LinearLayout contactsLayout,
                                                     @Nullable TextView contactsTextView,
                                                     @Nullable DeviceInfo deviceInfo) {
        // Does nothing if any argument is null.
        if (contactsLayout == null || contactsTextView == null || deviceInfo == null) {
            return;
        }
        if (isLostContactDevice(deviceInfo)) {
            contactsLayout.setVisibility(View.VISIBLE);
            contactsTextView.setText(UIUtils.getString(R.string.ic_menu_emergency_contacts));
        } else {
            // For other devices only the label changes; visibility stays as the caller set it.
            contactsTextView.setText(UIUtils.getString(R.string.ic_menu_contacts));
        }
    }
}
