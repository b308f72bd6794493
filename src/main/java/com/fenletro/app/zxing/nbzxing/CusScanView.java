/*
 * Camera scanner view whose decoded text, from the camera or from a decoded image, is checked and
 * then routed onward before the host activity closes. Text is accepted when ChatActivity.isNumeric
 * approves it, or when it contains "x=" and, ignoring case, "topin". Accepted text is set as the
 * "result" extra with RESULT_OK, and other text shows the scan_fail toast. Then, whether or not
 * the text was accepted, the saved "qrmode" preference decides where the raw text goes:
 * AddDeviceActivity.QR, or LoginActivity.QR together with a fresh WelcomeActivity. handleQrcode
 * serves camera results, and handleDecodedResult serves file results and outside callers.
 */
package com.fenletro.app.zxing.nbzxing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ailiwean.core.Result;
import com.ailiwean.core.view.style1.NBZxingView;
import com.ailiwean.core.zxing.ScanTypeConfig;
import com.google.android.cameraview.AspectRatio;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.menuact.ChatActivity;
import com.melvidor.gps365.startact.LoginActivity;
import com.melvidor.gps365.startact.WelcomeActivity;
import com.melvidor.gps365.titleact.AddDeviceActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.UIUtils;

public class CusScanView extends NBZxingView {

    public CusScanView(Context context) {
        super(context);
    }

    public CusScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void resultBack(Result result) {
        handleQrcode(result);
    }

    private void handleQrcode(Result result) {
        if (null != result) {
            // Set only for texts in the "x=" and "topin" form.
            boolean sign = false;
            AppCompatActivity activity = (AppCompatActivity) getContext();
            String QRCode_str = result.getText();
            // Example: "id=5&x=1&from=TOPIN" sets sign, because toLowerCase makes "TOPIN" match.
            // "x=1" alone does not.
            if (QRCode_str.contains("x=") && QRCode_str.toLowerCase().contains("topin")){
                sign = true;
            }
            // Accepted when ChatActivity.isNumeric approves the text or when sign is set.
            // Otherwise only the toast is shown, and the code below still runs.
            if (ChatActivity.isNumeric(result.getText()) || sign) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", result.getText());// 键，值
                intent.putExtras(bundle);

                activity.setResult(AppCompatActivity.RESULT_OK, intent);

            } else {
                Toast.makeText(getContext(), UIUtils.getString(R.string.scan_fail),
                        Toast.LENGTH_SHORT).show();

            }
            // A non-empty "qrmode" other than "1" stores the text for AddDeviceActivity. A
            // missing, empty or "1" value clears ZX_LOCSIZE, opens WelcomeActivity and stores the
            // text in LoginActivity.QR. Rejected text is routed the same way.
            String mode = MelviDorApplication.getSharedPreferenceUtil().getString("qrmode");
            if (null!=mode&&!mode.isEmpty()&&!"1".equals(mode)){
                AddDeviceActivity.QR = QRCode_str;
            }else {
                MelviDorApplication.getSharedPreferenceUtil().remove(Config.ZX_LOCSIZE);
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                LoginActivity.QR = QRCode_str;
            }
            // The host is always finished once a result arrives, whether accepted or not.
            activity.finish();
        }
    }



    @Override
    public ScanTypeConfig configScanType() {
        // The scan type is handed to the base view. Unlike BaseTagScanView, it is not limited to
        // QR codes.
        return ScanTypeConfig.HIGH_FREQUENCY;
    }

    @Override
    public boolean isSupportBlackEdgeQrScan() {
        return true;
    }


    public void toParse(String path) {
        parseFile(path);
    }


    @Override
    public AspectRatio provideAspectRatio() {
        return AspectRatio.of(16, 9);
    }


    @Override
    public void resultBackFile(com.ailiwean.core.zxing.core.Result result) {
        // A null result from a file decode only shows the toast, and the activity stays open.
        if(null == result){
            Toast.makeText(getContext(), UIUtils.getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        handleDecodedResult(result.getText());
    }

    /**
     * 处理解码后的结果
     */
    public void handleDecodedResult(String QRCodeStr) {
        if (QRCodeStr != null && !QRCodeStr.isEmpty()) {
            // The same text is kept unchanged for the routing below.
            String str = QRCodeStr;
            boolean sign = false;
            AppCompatActivity activity = (AppCompatActivity) getContext();
            if (QRCodeStr.contains("x=") && QRCodeStr.toLowerCase().contains("topin")){
                sign = true;
            }
            if (ChatActivity.isNumeric(QRCodeStr) || sign) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", QRCodeStr);
                intent.putExtras(bundle);

                activity.setResult(AppCompatActivity.RESULT_OK, intent);

            } else {
                Toast.makeText(getContext(), UIUtils.getString(R.string.scan_fail),
                        Toast.LENGTH_SHORT).show();

            }
            String mode = MelviDorApplication.getSharedPreferenceUtil().getString("qrmode");
            if (null!=mode&&!mode.isEmpty()&&!"1".equals(mode)){
                AddDeviceActivity.QR = str;
            }else {
                MelviDorApplication.getSharedPreferenceUtil().remove(Config.ZX_LOCSIZE);
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                LoginActivity.QR = str;
            }
            activity.finish();
        } else {
            // The activity stays open here, so the user can try again.
            Toast.makeText(getContext(), UIUtils.getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
