/*
 * Screen that hosts a BaseTagScanView for scanning tag codes. The view does the camera scanning,
 * checks the result and closes this activity. An image path picked with Matisse under request code
 * 1 is handed to the view's toParse. The change button flips the preview between 1:1 and 16:9.
 */
package com.fenletro.app.zxing.nbzxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.cameraview.AspectRatio;
import com.zhihu.matisse.Matisse;
import com.melvidor.gps365.R;

import java.util.List;

/**
 * 标签扫描Activity
 * 相册图片通过文件路径交给扫描View解析
 */
public class BaseTagScanActivity extends AppCompatActivity {

    /**
     * Bound in onCreate after setContentView. synchLifeStart ties the scanner to this activity's
     * lifecycle.
     */
    private BaseTagScanView zxingview;
    /**
     * Its parity chooses the next aspect ratio in change.
     */
    private int ratioToggleCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tag_scan);
        zxingview = (BaseTagScanView) findViewById(R.id.zxingview_base_tag);
        zxingview.synchLifeStart(this);

        initView();
    }

    public static void startSelf(Context context) {
        Intent act = new Intent(context, BaseTagScanActivity.class);
        context.startActivity(act);
    }

    public static void startSelfForResult(Activity activity, int requestCode) {
        Intent act = new Intent(activity, BaseTagScanActivity.class);
        activity.startActivityForResult(act, requestCode);
    }

    public void initView() {
        setTitle(getString(R.string.search_qr));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here. Matisse.obtainPathResult reads the picked paths
        // from data.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                List<String> mSelected = Matisse.obtainPathResult(data);
                // Assumes at least one path came back. An empty list would throw here.
                String path = mSelected.get(0);
                // This is the same view as zxingview, looked up again by its id.
                BaseTagScanView zvBaseTag = (BaseTagScanView) findViewById(R.id.zxingview_base_tag);
                zvBaseTag.toParse(path);
            }
        }
    }

    public void change(View view) {
        // The view starts at 16:9 (provideAspectRatio). So the first tap (count 0) gives 1:1, the
        // second gives 16:9, and so on.
        if (ratioToggleCount % 2 == 0) {
            //1:1
            zxingview.setAspectRatio(AspectRatio.of(1, 1));
        } else {
            //16:9
            zxingview.setAspectRatio(AspectRatio.of(16, 9));
        }
        ratioToggleCount++;
    }
}
