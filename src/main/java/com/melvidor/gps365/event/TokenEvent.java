package com.melvidor.gps365.event;

/**
 * EventBus 事件：token 上报完成，设备配置（TokenInfo）已更新。
 */
public class TokenEvent {
}
