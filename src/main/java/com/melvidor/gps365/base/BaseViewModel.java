package com.melvidor.gps365.base;

/**
 * 页面逻辑（请求、数据处理）基类，TAG 为子类类名，用于日志。
 */
public class BaseViewModel {
    protected final String TAG = getClass().getSimpleName();
}
