/*
 * Debug screen that shows the current address-request configuration and the address quota, both
 * returned as text by direct HttpHelper calls. onCreate looks up the views, then fills the config
 * text and the quota text. The public refreshQuotaInfo(View) runs the same two steps again. The
 * quota text is shown whole and is also split by line into labelled fields, with the remaining
 * count and usage rate colored by thresholds. Empty or failure text puts every field back to a
 * dash.
 */
package com.melvidor.gps365.activity.debug;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvidor.gps365.R;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.startact.BaseActivity;

/**
 * 地址查询配额调试页面
 */
public class DebugAddressQuotaActivity extends BaseActivity {
    
    private TextView tvQuotaInfo;
    private TextView tvRemainingCount;
    private TextView tvLimitCount;
    private TextView tvUsedCount;
    private TextView tvUsagePercentage;
    private TextView tvCurrentConfig;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_address_quota);
        
        // initViews must run before the two refresh calls, since both write to the TextView fields
        // it assigns and those stay null until then.
        initViews();
        refreshCurrentConfig();
        refreshQuotaInfo();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        tvQuotaInfo = findViewById(R.id.tv_quota_info);
        tvRemainingCount = findViewById(R.id.tv_remaining_count);
        tvLimitCount = findViewById(R.id.tv_limit_count);
        tvUsedCount = findViewById(R.id.tv_used_count);
        tvUsagePercentage = findViewById(R.id.tv_usage_percentage);
        tvCurrentConfig = findViewById(R.id.tv_current_config);
    }
    
    /**
     * 刷新当前配置信息
     */
    private void refreshCurrentConfig() {
        try {
            String configInfo = HttpHelper.getCurrentAddressRequestConfig();
            Log.i(tag, "当前请求配置信息: " + configInfo);
            tvCurrentConfig.setText(configInfo);
        } catch (Exception e) {
            Log.e(tag, "获取配置信息失败", e);
            tvCurrentConfig.setText("获取配置信息失败: " + e.getMessage());
        }
    }
    
    /**
     * 刷新配额信息
     */
    public void refreshQuotaInfo(View view) {
        // Click-style overload of the private no-argument refreshQuotaInfo below; it repeats the
        // same config-then-quota order as onCreate.
        refreshCurrentConfig();
        refreshQuotaInfo();
    }
    
    /**
     * 获取配额信息
     */
    private void refreshQuotaInfo() {
        try {
            String quotaInfo = HttpHelper.getRequestAddressQuotaInfo();
            Log.i(tag, "请求地址配额信息: " + quotaInfo);
            displayQuotaInfo(quotaInfo);
        } catch (Exception e) {
            Log.e(tag, "获取配额信息失败", e);
            Toast.makeText(this, "获取配额信息失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 显示配额信息
     * @param quotaInfo 配额信息字符串
     */
    private void displayQuotaInfo(String quotaInfo) {
        // Null or whitespace-only text counts as empty: every field is reset and the raw-text view
        // shows a fixed notice.
        if (quotaInfo == null || quotaInfo.trim().isEmpty()) {
            tvQuotaInfo.setText("获取配额信息为空");
            resetValues();
            return;
        }
        
        // Text holding either failure phrase is shown as is, and the fields are reset instead of
        // parsed.
        if (quotaInfo.contains("无法获取") || quotaInfo.contains("获取失败")) {
            tvQuotaInfo.setText(quotaInfo);
            resetValues();
        } else {
            tvQuotaInfo.setText(quotaInfo);
            
            // 尝试解析详细信息
            try {
                // Each line is trimmed and matched by its label prefix. Lines with no known label
                // are ignored, and a label that appears twice leaves the later value on screen.
                // For example, "剩余次数: 80" yields the value "80".
                String[] lines = quotaInfo.split("\n");
                for (String line : lines) {
                    line = line.trim();
                    if (line.startsWith("剩余次数:")) {
                        String value = line.replace("剩余次数:", "").trim();
                        tvRemainingCount.setText(value);
                        
                        // 根据剩余次数设置颜色
                        try {
                            // Thresholds: below 100 is red, 100 to 499 is orange, and 500 and up
                            // is green. For example, 80 is red, 300 is orange and 1200 is green. A
                            // non-number keeps the text but leaves the previous color.
                            int remaining = Integer.parseInt(value);
                            if (remaining < 100) {
                                tvRemainingCount.setTextColor(0xFFD32F2F); // 红色警告
                            } else if (remaining < 500) {
                                tvRemainingCount.setTextColor(0xFFF57C00); // 橙色注意
                            } else {
                                tvRemainingCount.setTextColor(0xFF388E3C); // 绿色正常
                            }
                        } catch (NumberFormatException e) {
                            // 忽略解析错误
                        }
                    } else if (line.startsWith("限制次数:")) {
                        String value = line.replace("限制次数:", "").trim();
                        tvLimitCount.setText(value);
                    } else if (line.startsWith("已用次数:")) {
                        String value = line.replace("已用次数:", "").trim();
                        tvUsedCount.setText(value);
                    } else if (line.startsWith("使用率:")) {
                        String value = line.replace("使用率:", "").trim();
                        tvUsagePercentage.setText(value);
                        
                        // 根据使用率设置颜色
                        try {
                            // The percent sign is stripped before parsing, so "75.5%" becomes 75.5
                            // and turns orange. 90 and above is red and below 70 is green; here a
                            // higher value is worse, the reverse of the remaining count.
                            double percentage = Double.parseDouble(value.replace("%", "").trim());
                            if (percentage >= 90) {
                                tvUsagePercentage.setTextColor(0xFFD32F2F); // 红色警告
                            } else if (percentage >= 70) {
                                tvUsagePercentage.setTextColor(0xFFF57C00); // 橙色注意
                            } else {
                                tvUsagePercentage.setTextColor(0xFF388E3C); // 绿色正常
                            }
                        } catch (NumberFormatException e) {
                            // 忽略解析错误
                        }
                    }
                }
            } catch (Exception e) {
                // A failure anywhere in the parse resets the fields to dashes, but the raw text
                // set above stays visible.
                Log.e(tag, "解析配额信息失败", e);
                resetValues();
            }
        }
    }
    
    /**
     * 重置显示值
     */
    private void resetValues() {
        tvRemainingCount.setText("-");
        tvLimitCount.setText("-");
        tvUsedCount.setText("-");
        tvUsagePercentage.setText("-");
        // Only the two fields that get threshold colors need their color set back to neutral grey;
        // the other two never change color.
        tvRemainingCount.setTextColor(0xFF757575);
        tvUsagePercentage.setTextColor(0xFF757575);
    }
}
