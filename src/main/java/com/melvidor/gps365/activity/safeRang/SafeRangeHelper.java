/*
 * Converts safe-range data between the server's text form and SafeRangeListBean objects, and maps
 * shape codes to display strings and enum values. It also keeps one process-wide static list of
 * ranges, read by the list screen, the view model and the name check. parseSafeRanges splits the
 * whole record into segments and hands each one to parseSafeRange, silently skipping any segment
 * that fails to parse. setSafeRange stores the caller's list reference directly, so later changes
 * to that list show through getSafeRangeList.
 */
package com.melvidor.gps365.activity.safeRang;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.SafeRangeInfo;
import com.melvidor.gps365.bean.SafeRangeListBean;
import com.melvidor.gps365.enu.SafeRangeShape;
import com.melvidor.gps365.model.SafeRangePointInfo;
import com.melvidor.gps365.util.SaveLog2LocalUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SafeRangeHelper {

    private static final String TAG = "SafeRangeHelper";

    public static final String SHAPE_POLYGON = "X";
    public static final String SHAPE_HAND = "H";

    private static final String SAFE_RANGE_LOG_NAME = "safe_range_log";

    /**
     * 围栏形状（传入code，返回对应string）
     */
    public static String convertShapeCode2String(String shape) {
        // Matching ignores case; any other code, including null, falls through to the circle
        // label.
        if (StringUtils.equalsIgnoreCase(SHAPE_POLYGON, shape)) {
            return StringUtils.getString(R.string.shape_polygon);
        } else if (StringUtils.equalsIgnoreCase(SHAPE_HAND, shape)) {
            return StringUtils.getString(R.string.shape_hand);
        }
        return StringUtils.getString(R.string.shape_circle);
    }

    /**
     * 围栏形状（传入形状对应标识，返回对应字段）
     */
    public static SafeRangeShape getSafeRangeShapeByLabel(String shape) {
        // Any label that is neither the polygon label nor the hand label, including null, maps to
        // ShapeCircle.
        if (StringUtils.equalsIgnoreCase(shape, SafeRangeShape.ShapePolygon.getLabel())) {
            return SafeRangeShape.ShapePolygon;
        } else if (StringUtils.equalsIgnoreCase(shape, SafeRangeShape.ShapeHand.getLabel())) {
            return SafeRangeShape.ShapeHand;
        }
        return SafeRangeShape.ShapeCircle;
    }

    /**
     * 保存围栏
     */
    public static void setSafeRange(List<SafeRangeListBean> range) {
        mSafeRangeList = range;
    }

    /**
     * 获取围栏
     */
    public static List<SafeRangeListBean> getSafeRangeList() {
        // An empty or null cache is replaced with a fresh list, so callers never get null.
        if (CollectionUtils.isEmpty(mSafeRangeList)) {
            mSafeRangeList = new ArrayList<>();
        }
        return mSafeRangeList;
    }

    private static List<SafeRangeListBean> mSafeRangeList;

    /**
     * 将安全围栏字符串解析成对象
     */
    public static List<SafeRangeListBean> parseSafeRanges(SafeRangeInfo safeRangeInfo) {
        List<SafeRangeListBean> securityRanges = new ArrayList<>();
        String sRange = safeRangeInfo.getSrange();
        // The literal text "null" is treated like a missing range and yields an empty list.
        if (StringUtils.isEmpty(sRange) || StringUtils.equalsIgnoreCase(sRange, "null")) {
            LogUtils.e(TAG, "Invalid range");
            return securityRanges;
        }
        // The final piece is dropped before parsing. For example, "A;B;C" splits into A, B and C,
        // and only A and B are parsed. A record with no ';' gives one piece, which is dropped, so
        // the result is an empty list.
        String[] ranges = sRange.split(";");

        // 舍弃最后一段
        String[] tmp = Arrays.copyOfRange(ranges, 0, ranges.length - 1);
        String[] validRanges = tmp;

        for (String validRange : validRanges) {
            SafeRangeListBean securityRange = parseSafeRange(validRange);
            if (securityRange != null) {
                securityRanges.add(securityRange);
            }
        }

        return securityRanges;
    }

    public static SafeRangeListBean parseSafeRange(String range) {
        try {
            List<SafeRangePointInfo> shapePoints = new ArrayList<>();
            // Fields are comma-separated. The first field holds a two-character type followed by
            // point data, and fields[3] and fields[4] hold the name and status in both layouts.
            String[] fields = range.split(",");
            String head = fields[0];
            String type = head.substring(0, 2);
            String head_other = head.substring(2);

            String points;
            String spPoints;

            // 多个图形点，以 @ 分隔
            if (head_other.contains("@")) {
                // Multi-point form: points are '@'-separated "lat*lon" pairs, fields[1] is only
                // printed, and fields[2] becomes the range text. For example,
                // "AB1*2@3*4@5*6,3,R,Home,3" gives type AB, points (1,2), (3,4) and (5,6), range
                // R, name Home and status 3.
                String[] spShapePoints = head_other.split("@");
                for (String spHead : spShapePoints) {
                    spPoints = spHead;
                    String[] ss = spPoints.split("\\*");
                    shapePoints.add(new SafeRangePointInfo(ss[0], ss[1]));
                }
                System.out.println("points Size:" + fields[1]);
                String points_range = fields[2];
                String pointName = fields[3];
                String pointStatus = fields[4];

                return new SafeRangeListBean(type, shapePoints, pointName, points_range, pointStatus);

            } else {    // 单个图形点（圆形）
                // Single-point form: the rest of the first field is the latitude, fields[1] is the
                // longitude, fields[2] is parsed as an int radius, and the range text is fixed to
                // "C". For example, "AB1.5,2.5,200,Home,4" gives the point (1.5,2.5), radius 200,
                // name Home and status 4.
                points = fields[1];
                shapePoints.add(new SafeRangePointInfo(head_other, points));
                points = fields[2];
                System.out.println("points range:" + points);
                String points_name = fields[3];
                String points_status = fields[4];

                SafeRangeListBean securityRange = new SafeRangeListBean(type, shapePoints, points_name, "C", points_status);
                securityRange.setRange(Integer.parseInt(points));
                return securityRange;
            }

        } catch (Exception e) {
            // Any failure, such as too few fields, a point without '*' or a non-numeric radius, is
            // logged locally and returns null, which parseSafeRanges skips.
            SaveLog2LocalUtils.saveLog("parseSafeRange error" + e);
            return null;
        }
    }

    /**
     * 检查安全围栏名称是否存在
     */
    public static boolean isSafeRangeNameExist(String name) {
        if (CollectionUtils.isEmpty(mSafeRangeList)) {
            return false;
        }

        for (SafeRangeListBean item : mSafeRangeList) {
            // Names are compared exactly, with case, and only against the cached list.
            if (StringUtils.equals(item.getSafeRangeName(), name)) {
                return true;
            }
        }

        return false;
    }

    public static void saveRangeLog(String content) {
        SaveLog2LocalUtils.saveLog(SAFE_RANGE_LOG_NAME, content);
    }
}
