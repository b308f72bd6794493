package com.melvidor.gps365.event;

/**
 * EventBus 事件：登录失效，需要重新登录。
 */
public class NeedReLoginEvent {
}
