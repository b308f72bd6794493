package com.melvidor.gps365.activity.safeRang;

import com.melvidor.gps365.bean.SafeRangeListBean;

import java.util.List;

/**
 * 围栏列表页的回调，由 SafeRangViewModel 调用。
 */
public interface SafeRangImp {

    void showSafeRangeList(List<SafeRangeListBean> datas);

    void showLoading();

    void hideLoading();

    /** 保存（开关、删除、编辑）结束，success 为是否成功 */
    void onCallbackEdit(boolean success);
}
