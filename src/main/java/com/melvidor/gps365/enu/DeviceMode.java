package com.melvidor.gps365.enu;

/**
 * 设备定位模式：精准、追踪、省电、休眠（由 DeviceHelper 按上报间隔 sec 判断）。
 */
public enum DeviceMode {
    MODE_ACCURATE, MODE_TRACK, MODE_SAVE_POWER, MODE_SLEEP
}
