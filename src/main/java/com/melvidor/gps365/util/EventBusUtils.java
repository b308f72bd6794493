package com.melvidor.gps365.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    /** Registers once; a subscriber without @Subscribe methods is skipped. */
    public static void register(Object subscriber) {
        try {
            if (!EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().register(subscriber);
            }
        } catch (Exception e) {
            IOUtils.log("EventBus register " + e);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
