package com.melvidor.gps365.activity.debug;

import com.melvidor.gps365.model.SafeRangePointInfo;

import java.util.List;

/**
 * DebugSafeRangeActivity 的回调：显示从服务器取回的围栏点。
 */
public interface DebugSafeRangeImp {

    void showSafeRange(List<SafeRangePointInfo> safeRangeInfos);
}
