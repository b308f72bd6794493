/*
 * Camera scanner view that only decodes QR codes and accepts a code only when its trimmed text is
 * exactly 12 hex digits. An accepted code is returned to the host activity as the "result" extra
 * with RESULT_OK. Any other non-null result shows the scan_fail toast. Either way the host is
 * finished. Results from file decoding are received but ignored.
 */
package com.fenletro.app.zxing.nbzxing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ailiwean.core.Result;
import com.ailiwean.core.view.style1.NBZxingView;
import com.google.android.cameraview.AspectRatio;
import com.melvidor.gps365.R;
import com.melvidor.gps365.util.UIUtils;

/**
 * 标签扫描View
 * 仅支持二维码识别,且格式为12个16进制字符
 */
public class BaseTagScanView extends NBZxingView {
    public BaseTagScanView(Context context) {
        super(context);
    }

    public BaseTagScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTagScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void resultBack(Result result) {
        Log.d("resultBack", "resultBack " + result);
        // Camera results from the scanner base class arrive here, and the checks and closing of
        // the activity happen in handleQrcode.
        handleQrcode(result);
    }

    @Override
    public void resultBackFile(com.ailiwean.core.zxing.core.Result result) {
        // 文件结果回调不做处理
    }

    private void handleQrcode(Result result) {
        if (null != result) {
            // The view must be hosted in an AppCompatActivity, or this cast throws.
            AppCompatActivity activity = (AppCompatActivity) getContext();
            String scanned = result.getText();

            // 校验扫描结果是否为12个16进制字符
            if (scanned != null && isValidHexString(scanned.trim())) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The trimmed text is returned, so "  0A1b2C3d4E5f " comes back as "0A1b2C3d4E5f".
                bundle.putString("result", scanned.trim());// 键，值
                intent.putExtras(bundle);
                activity.setResult(AppCompatActivity.RESULT_OK, intent);
            } else {
                // 扫描结果为空或格式不正确
                Toast.makeText(getContext(), UIUtils.getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
            }

            // Runs for valid and invalid codes alike. When nothing was set, the caller receives
            // the default RESULT_CANCELED.
            activity.finish();
        }
    }

    /**
     * 校验字符串是否为12个16进制字符
     *
     * @param str 待校验的字符串
     * @return true-有效的16进制字符串，false-无效
     */
    private boolean isValidHexString(String str) {
        // Example: "0A1b2C3d4E5f" has 12 characters, all hex, and passes. "0A1b2C3d4E5" (11
        // characters) fails the length check. "0A1b2C3d4E5g" fails the pattern.
        if (str == null || str.isEmpty()) {
            return false;
        }
        // 必须为12个字符
        if (str.length() != 12) {
            return false;
        }
        // 必须全部为0-9、A-F、a-f
        return str.matches("^[0-9A-Fa-f]+$");
    }

    /**
     * The scan type is passed to the base view, which uses it to decide which code formats to
     * detect.
     */
    @Override
    public com.ailiwean.core.zxing.ScanTypeConfig configScanType() {
        // 仅启用二维码识别模式
        return com.ailiwean.core.zxing.ScanTypeConfig.ONLY_QR_CODE;
    }

    @Override
    public boolean isSupportBlackEdgeQrScan() {
        return true;
    }

    /**
     * Decodes the image file at path through the base view's parseFile.
     */
    public void toParse(String path) {
        parseFile(path);
    }

    @Override
    public AspectRatio provideAspectRatio() {
        // The starting preview ratio. The activity's change method can replace it later.
        return AspectRatio.of(16, 9);
    }
}
