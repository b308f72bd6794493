/*
 * Lets the user choose a renewal term and a payment method for the current device, then upload a
 * photo of the payment receipt. onCreate calls read_pay to ask the server whether the device is
 * already paid, which sets pay. It then fills four price labels from a fee string through
 * ChangeCurrency. Tapping a label stores its text in term, and choosing a method stores a short
 * code in pt. Once both are set, btnPic opens the gallery. The picked image is scaled, saved under
 * the sent folder with a name built from method, currency, term, device.imei and a timestamp, and
 * uploaded by SubmitPicTask. myHandler then reports the result, deletes the file and pushes the
 * whole sent folder over FTP.
 */
package com.melvidor.gps365.titleact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.activity.ImageViewActivity;
import com.melvidor.gps365.base.BaseContentActivity;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.menuact.MineActivity;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.FtpUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.melvidor.gps365.util.pFtpUtil;
import com.melvidor.gps365.widget.MProgressDilog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import okhttp3.Call;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the gallery pick. myRequetPermission also requests with code 1, so its
     * permission result lands in the same case of onRequestPermissionsResult.
     */
    private static final int REQUEST_SYSTEM_PIC = 1;// 调用系统相册-选择图片
    /**
     * Request code used by verifyStoragePermissions; its result is handled by the
     * REQUEST_EXTERNAL_STORAGE case of onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 12;
    /**
     * Both permissions are asked for in one prompt. onRequestPermissionsResult reads only
     * grantResults[0], which matches the first entry here.
     */
    private static final String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    /**
     * Requests the camera and storage read permissions if the camera permission is not granted
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Only the camera grant is checked. If it is missing, the whole PERMISSIONS_STORAGE array
        // is requested.
        int writePermission = ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA");
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Taken from MelviDorApplication.currentDevice in onCreate. Its imei goes into the request
     * URL, the title, the receipt file name and the FTP upload call.
     */
    private DeviceInfo device;
    /**
     * Renamed copy of the receipt written by displayImage. SubmitPicTask uploads it and myHandler
     * deletes it and resets it to null.
     */
    File nfile;
    Button btnPic;
    TextView pay1, pay2, pay3, pay4, tViewSelpay;
    ImageView qrcode;
    /**
     * fee is the raw price string parsed by ChangeCurrency. term is the text of the tapped price
     * label. pt is the method code (AL, WX, HS or PP). The empty string means "not chosen yet",
     * and btnPic needs both term and pt.
     */
    String fee = "", term = "", pt = "";
    String imagepath = "";
    String Currency = "CNY";
    /**
     * Set to true by read_pay when the server reply marks the device as already paid. While it is
     * true, btnPic shows a notice instead of opening the gallery.
     */
    boolean pay = false;
    LinearLayout Lypay1, Lypay2, Lypay3, Lypay4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment);
        // Runs before the views are looked up because it uses findViewById directly. It must also
        // run before pay2.performClick below, or that click would have no listener.
        initListener();
        pay1 = (TextView) findViewById(R.id.pay1);
        pay2 = (TextView) findViewById(R.id.pay2);
        pay3 = (TextView) findViewById(R.id.pay3);
        pay4 = (TextView) findViewById(R.id.pay4);
        tViewSelpay = (TextView) findViewById(R.id.tViewSelpay);
        qrcode = (ImageView) findViewById(R.id.qrCode);
        TextView tvPay = (TextView) findViewById(R.id.tvPay);
        TextView tvvTitle = (TextView) findViewById(R.id.tvvTitle);
        TextView tvsample = (TextView) findViewById(R.id.tvsample);
        RadioButton mark1 = (RadioButton) findViewById(R.id.mark1);
        RadioButton mark2 = (RadioButton) findViewById(R.id.mark2);
        RadioButton mark3 = (RadioButton) findViewById(R.id.mark3);
        RadioButton mark4 = (RadioButton) findViewById(R.id.mark4);
        Lypay1 = (LinearLayout) findViewById(R.id.Lypay1);
        Lypay2 = (LinearLayout) findViewById(R.id.Lypay2);
        Lypay3 = (LinearLayout) findViewById(R.id.Lypay3);
        Lypay4 = (LinearLayout) findViewById(R.id.Lypay4);
        btnPic = (Button) findViewById(R.id.btnPic);
        // All four price rows and the upload button start hidden. psel or the GG branch below
        // decides which rows show, and btnPic appears only after both a term and a method are
        // chosen.
        Lypay1.setVisibility(View.INVISIBLE);
        Lypay2.setVisibility(View.INVISIBLE);
        Lypay3.setVisibility(View.INVISIBLE);
        Lypay4.setVisibility(View.INVISIBLE);
        btnPic.setVisibility(View.INVISIBLE);
        mProgressDilog = new MProgressDilog(this);
        if (mProgressDilog != null)
            mProgressDilog.dissmissProgressDilog();
        verifyStoragePermissions(this);
        try {
            device = MelviDorApplication.currentDevice;
        } catch (Exception ex) {
            return;
        }
        // Starts the asynchronous paid-status check. The layout work below runs without waiting
        // for its reply.
        read_pay();
        mark1.setText(UIUtils.getString(R.string.pay1));
        mark2.setText(UIUtils.getString(R.string.pay2));
        mark3.setText(UIUtils.getString(R.string.pay3));
        mark4.setText(UIUtils.getString(R.string.pay4));
        tvvTitle.setText(device.imei);
        // In GG mode only rows 3 and 4 show and prices are in US. performClick on pay2 runs
        // selTerm, so term is preset to pay2's text without a tap.
        if (Config.PAY.equals("GG")) {
            Lypay1.setVisibility(View.GONE);
            Lypay2.setVisibility(View.GONE);
            Lypay3.setVisibility(View.VISIBLE);
            Lypay4.setVisibility(View.VISIBLE);
            ChangeCurrency(2);// 美元
            pay2.performClick();

        } else
            psel();
        // Keeps the screen on while this activity is shown. A failure to set the flag is ignored.
        try {
            //添加屏幕常亮标志位
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens ImageViewActivity with the "sample" extra. Any failure to start it is ignored.
     */
    private void sample() {
        try {
            Intent it = new Intent(this, ImageViewActivity.class);
            it.putExtra("bannerurl", "sample");
            startActivity(it);
        } catch (Exception nef) {
        }
    }

    /**
     * Picks the visible rows and the currency. GG mode shows rows 3 and 4 in US. Country code CN
     * shows rows 1 and 2 in CNY. Zone 8 shows all four in CNY. Anything else shows rows 3 and 4 in
     * US.
     */
    private void psel() {

        if (Config.PAY.equals("GG")) {
            Lypay1.setVisibility(View.GONE);
            Lypay2.setVisibility(View.GONE);
            Lypay3.setVisibility(View.VISIBLE);
            Lypay4.setVisibility(View.VISIBLE);
            ChangeCurrency(2);// 美元
            return;
        }

        if (Config.CountryZipCode.equals("CN")) {
            Lypay1.setVisibility(View.VISIBLE);
            Lypay2.setVisibility(View.VISIBLE);
            Lypay3.setVisibility(View.GONE);
            Lypay4.setVisibility(View.GONE);
            ChangeCurrency(1);// 人民币
        } else if (Config.ZONE == 8) {
            Lypay1.setVisibility(View.VISIBLE);
            Lypay2.setVisibility(View.VISIBLE);
            Lypay3.setVisibility(View.VISIBLE);
            Lypay4.setVisibility(View.VISIBLE);
            ChangeCurrency(1);// 人民币
        } else {
            Lypay1.setVisibility(View.GONE);
            Lypay2.setVisibility(View.GONE);
            Lypay3.setVisibility(View.VISIBLE);
            Lypay4.setVisibility(View.VISIBLE);
            ChangeCurrency(2);// 美元
        }
    }

    /**
     * Moves to MineActivity and finishes this one, so back does not return here.
     */
    private void GoNext() {
        Intent it = new Intent(this, MineActivity.class);
        startActivityWithAnim(it);
        finish();
    }

    /**
     * Returns true only when the package for the given type is installed. getPackageInfo throws
     * for an absent package, which is caught, so packageInfo stays null. An unrecognised type also
     * leaves it null and gives false.
     */
    public static boolean isInstallWeChart(Context context, String type) {
        PackageInfo packageInfo = null;
        try {
            if (type.equals("QQ"))
                packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            else if (type.equals("WECHAT"))
                packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            else if (type.equals("ALIPAY"))
                packageInfo = context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            else if (type.equals("PAYPAL"))
                packageInfo = context.getPackageManager().getPackageInfo("com.paypal.merchant.sdkprivate", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null)
            return true;
        else
            return false;
    }

    /**
     * Puts code on the clipboard and shows it in a toast with the Copied string, so the user can
     * paste it into the payment app.
     */
    private void copy(String code) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", code);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, code + "\n" + UIUtils.getString(R.string.Copied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

        // Listeners set in initListener call this method with the tapped view.
        switch (v.getId()) {
            // Back goes to BaseContentActivity, not to the previous screen.
            case R.id.iv_Back:
                startActivityWithAnim(new Intent(this, BaseContentActivity.class));
                finish();
                break;
            case R.id.btnPic:
                // Checks run in order: a method must be chosen (pt), storage read must be granted,
                // a term must be chosen, and the device must not already be paid. Only then is the
                // gallery opened.
                if (pt.equals("")) {
                    Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                } else {

                    // When permission is missing, the request is sent with code 1. On grant,
                    // onRequestPermissionsResult opens the gallery itself, so this click does
                    // nothing more.
                    if (myRequetPermission()) {
                        if (!term.equals("")) {

                            if (pay) {
                                Toast.makeText(this, UIUtils.getString(R.string.alert_type_73), Toast.LENGTH_SHORT).show();
                            } else {
                                openAlbum();
                            }

                        } else
                            Toast.makeText(this, UIUtils.getString(R.string.input_error), Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.tViewSelpay:
                // No item is preselected (-1). Each choice updates the label, runs the matching
                // method helper, and closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(UIUtils.getString(R.string.renew_title)).setSingleChoiceItems(
                        new String[]{UIUtils.getString(R.string.pay1), UIUtils.getString(R.string.pay2),
                                UIUtils.getString(R.string.pay3), UIUtils.getString(R.string.pay4)}, -1, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // which is zero-based. Incrementing maps item 0 to 1 (ALIPAY), 1
                                // to 2 (WECHAT), 2 to 3 (PBANK) and 3 to 4 (PPAYPAL).
                                which++;

                                if (which == 1) {
                                    tViewSelpay.setText(UIUtils.getString(R.string.pay1));
                                    ALIPAY();
                                } else if (which == 2) {
                                    tViewSelpay.setText(UIUtils.getString(R.string.pay2));
                                    WECHAT();
                                } else if (which == 3) {
                                    tViewSelpay.setText(UIUtils.getString(R.string.pay3));
                                    PBANK();
                                } else if (which == 4) {
                                    tViewSelpay.setText(UIUtils.getString(R.string.pay4));
                                    PPAYPAL();
                                }

                                dialog.cancel();
                            }
                        }).show();
                break;
            // Switches the price labels to CNY.
            case R.id.tvPay:
                ChangeCurrency(1);// 人民币
                break;

        }
    }


    /**
     * Returns true when storage read is already granted. Otherwise it asks with request code 1 and
     * returns false, and the caller stops there.
     */
    private Boolean myRequetPermission() {
        int mPermission;
        mPermission = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        if (mPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
            return false;
        }
        return true;
    }

    /**
     * Sets method code HS, shows the shared image, and copies the pay3 string to the clipboard.
     * The upload button appears now only if a term was already chosen; otherwise selTerm shows it
     * later.
     */
    private void PBANK() {
        pt = "HS";
        if (!term.equals("")) {
            btnPic.setVisibility(View.VISIBLE);
        }
        qrcode.setVisibility(View.VISIBLE);
        qrcode.setImageResource(R.drawable.ppal);
        copy(UIUtils.getString(R.string.pay3));
    }

    /**
     * Sets method code PP, shows the same image as PBANK, copies a fixed payee to the clipboard,
     * and tries to launch the app package. Any exception from the launch is swallowed.
     */
    private void PPAYPAL() {
        pt = "PP";
        if (!term.equals("")) {
            btnPic.setVisibility(View.VISIBLE);
        }
        qrcode.setVisibility(View.VISIBLE);
        qrcode.setImageResource(R.drawable.ppal);
        try {
            copy("payee@mail.example");
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.paypal.merchant.sdkprivate");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // NEW_TASK with CLEAR_TASK starts the other app in a fresh task of its own.
            startActivity(intent);
        } catch (Exception nef) {
        }
    }

    /**
     * Sets method code WX and shows its QR image. The copy and the app launch happen only when
     * isInstallWeChart reports the package as installed.
     */
    private void WECHAT() {
        pt = "WX";
        if (!term.equals("")) {
            btnPic.setVisibility(View.VISIBLE);
        }
        qrcode.setVisibility(View.VISIBLE);
        qrcode.setImageResource(R.drawable.wepay);
        try {
            if (isInstallWeChart(this, "WECHAT")) {
                copy("10000000000");
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception nef) {
        }
    }

    /**
     * Sets method code AL and shows its QR image. When the app is installed, it copies a fixed
     * number and opens a view intent on a fixed URI. Exceptions from starting it are ignored.
     */
    private void ALIPAY() {
        pt = "AL";
        if (!term.equals("")) {
            btnPic.setVisibility(View.VISIBLE);
        }
        qrcode.setVisibility(View.VISIBLE);
        qrcode.setImageResource(R.drawable.ali);
        try {
            if (isInstallWeChart(this, "ALIPAY")) {
                copy("10000000000");
                Uri uri = Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=https%3a%2f%2fqr.alipay.com%2fYOUR_PAYMENT_CODE");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception nef) {
        }
    }

    /**
     * Returns false for a null context, no active network, or any exception. Otherwise it returns
     * whether the active network reports itself available.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable();
                }
            } catch (Exception nef) {
                nef.printStackTrace();
            }


        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the ActivityCollector registry.
        ActivityCollector.removeActivity(this);
    }

    /**
     * The result comes back in onActivityResult under REQUEST_SYSTEM_PIC.
     */
    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);// 取相片
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_SYSTEM_PIC);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with non-null data is processed; cancelling the gallery does
        // nothing.
        switch (requestCode) {

            case REQUEST_SYSTEM_PIC:// 调用系统相册返回执行
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        handleImageOnKitkat(data);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Reached through myRequetPermission, whose request code 1 equals REQUEST_SYSTEM_PIC.
            // A grant opens the gallery directly. A denial or an empty result array shows a toast
            // and finishes the activity.
            case REQUEST_SYSTEM_PIC:// 调用系统相册申请Sdcard权限回调
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                    finish();  // 不允许使用
                }
                break;
            case REQUEST_EXTERNAL_STORAGE:
                // An empty result array (an interrupted request) is skipped, which leaves the
                // activity open. A grant does nothing extra.
                if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
                    int result = grantResults[0];
                    if (result == PackageManager.PERMISSION_GRANTED) {   // Permission Granted

                    } else if (result == PackageManager.PERMISSION_DENIED) {   // Permission Denied
                        Toast.makeText(this, UIUtils.getString(R.string.denied), Toast.LENGTH_SHORT).show();

                        finish();  // 不允许使用
                    }
                }
                break;

        }
    }

    /**
     * Asks the server whether this device is already paid and sets pay on a matching reply. The
     * call is asynchronous, so the dismiss at the end of this method runs right after the request
     * is queued, before any reply.
     */
    private void read_pay() {
        mProgressDilog.showProgressDilog(null);
        // Shared start time that onResponse uses to measure how long the request took.
        Config.logTime = System.currentTimeMillis();
        // Query parameters are the device imei and the zone from MapUtil.getzone.
        String url = Config.SERVER_URL + "api_getpay.php?pw=YOUR_API_PW&imei='" + device.imei + "&tm=" + MapUtil.getzone(this);
        IOUtils.log(getApplicationContext(), url);
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("User-Agent", Config.AGENT)
                .build()
                .connTimeOut(8000)
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both a failed request and a reply slower than 3 seconds call
                        // IOUtils.ChangeIP(22).
                        IOUtils.ChangeIP(22);
                        if (mProgressDilog != null)
                            mProgressDilog.dissmissProgressDilog();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IOUtils.log(getApplicationContext(), response);

                        // Elapsed time in whole seconds. A reply at 3500 ms gives 3 and does not
                        // trigger the switch; 4000 ms gives 4 and does.
                        long _time = (System.currentTimeMillis() - Config.logTime) / 1000;
                        if (_time > 3) {
                            IOUtils.ChangeIP(22);
                        }

                        // A reply counts as paid when it holds "updatetime" and not "NULL". For
                        // example, "{updatetime:…}" sets pay, while "NULL" or an empty reply
                        // leaves pay false.
                        if (response.indexOf("NULL") < 0 && response.indexOf("updatetime") > -1 && (!response.equals(""))) {
                            try {
                                pay = true;
                                Toast.makeText(PaymentActivity.this, UIUtils.getString(R.string.alert_type_73), Toast.LENGTH_SHORT).show();
                            } catch (Exception nef) {
                            }
                        }


                    }
                });
        if (mProgressDilog != null)
            mProgressDilog.dissmissProgressDilog();
    }

    /**
     * Turns the picked Uri into a file path. Document Uris from the media provider are resolved by
     * image id, those from downloads by their numeric id, plain content Uris by a direct query,
     * and file Uris by their path. Any other case passes null, which displayImage ignores.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitkat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {  // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {  // 如果是media类型的Uri，则通过document id及选择条件来使用正常方式处理
                // A media document id has the form type:number. For example, "image:42" gives the
                // selection "_id=42".
                String id = docId.split(":")[1]; // 解析出数字格式id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A downloads document id must be numeric here, because Long.valueOf throws on
                // anything else.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) { // 如果是content类型的Uri，则使用普通方式处理
            // Uris that are neither documents nor content or file scheme leave imagePath null.
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {  // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        displayImage(imagePath);
    }

    /**
     * Stores the path in the imagepath field rather than a local variable, then shows and uploads
     * it like the newer path.
     */
    private void handleImageBeforeKitkat(Intent intent) {
        Uri uri = intent.getData();
        imagepath = getImagePath(uri, null);
        displayImage(imagepath);
    }

    /**
     * Returns the DATA column of the first row matched, or null when the query gives no cursor or
     * no rows. The cursor is closed either way.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Does nothing for a null path. Otherwise it scales the image, writes it as a JPEG under the
     * sent folder, shows it, makes a renamed copy, and uploads the copy.
     */
    private void displayImage(String imagePath) {
        if (imagePath != null) {
            mProgressDilog.showProgressDilog(null);
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);


            // Both sides must pass the limit. For example, 1200x1600 is scaled by 0.6 to 720x960,
            // and 800x900 is scaled by 0.7 to 560x630. A 1200x500 image is left unchanged because
            // its height fails both tests.
            if (bitmap.getWidth() > 1000 && bitmap.getHeight() > 1000) {
                Matrix m = new Matrix();
                m.setScale(0.6f, 0.6f);//这里要写长和宽的压缩比率
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } else if (bitmap.getWidth() > 700 && bitmap.getHeight() > 700) {
                Matrix m = new Matrix();
                m.setScale(0.7f, 0.7f);//这里要写长和宽的压缩比率
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }


            String pl = "";

            // Turns the term text "N" + mm + "\n" + currency + " " + amount into "N@amount". The
            // part before mm is kept, and the part after the first space is kept. For example, "3"
            // + mm + "\n… 18" gives "3@18" when mm has no space. An ff term gives "@amount", and a
            // term with neither string leaves pl empty.
            if (term.indexOf(UIUtils.getString(R.string.mm)) > -1)
                pl = term.substring(0, term.indexOf(UIUtils.getString(R.string.mm))) + "@" + term.substring(term.indexOf(" ") + 1);
            else if (term.indexOf(UIUtils.getString(R.string.ff)) > -1)
                pl = term.substring(0, term.indexOf(UIUtils.getString(R.string.ff))) + "@" + term.substring(term.indexOf(" ") + 1);
            String img = "";
            // For example, with PAY "gg", pt WX and pl "3@18", the name is "aGGpaym@WX@CNY@3@18#"
            // + imei + "#" + timestamp + ".jpg" in the sent folder. The US case uses "@US@"
            // instead.
            if (Currency.equals("CNY")) {
                img = pt + "@CNY@" + pl;
                img = IOUtils.DataLoc(PaymentActivity.this, "sent") + "/a" + Config.PAY.toUpperCase() + "paym@" + img + "#" + device.imei + "#" + gettime() + ".jpg";

            } else {
                img = pt + "@US@" + pl;
                img = IOUtils.DataLoc(PaymentActivity.this, "sent") + "/a" + Config.PAY.toUpperCase() + "paym@" + img + "#" + device.imei + "#" + gettime() + ".jpg";
            }

            // Removes any leftover file of the same name so the new JPEG fully replaces it.
            File f = new File(img);
            if (f.exists()) {
                f.delete();
            }
            try {
                // Quality 50 keeps the upload small. A write failure is ignored, so an empty or
                // partial file may still be copied and uploaded.
                FileOutputStream out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
            } catch (IOException nef) {
            }
            qrcode.setImageBitmap(bitmap);
            qrcode.setVisibility(View.VISIBLE);
            // The byte length is only known after writing. For example, "…#20240.jpg" would become
            // "…#20240#52311.jpg" for a 52311-byte file, so the name carries the size of the
            // upload.
            img = img.replace(".jpg", "#" + f.length() + ".jpg");
            nfile = new File(img);
            FileUtils.copyfile(f, nfile);
            // The task uploads nfile, the copy, so deleting f right after is independent of the
            // background upload.
            new PaymentActivity.SubmitPicTask().execute();
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Created while the activity is being built, so it runs on the main thread. SubmitPicTask
     * posts to it from the background, and the toasts and view changes here need the main thread.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (nfile.exists()) {
                    nfile.delete();
                }
            } catch (Exception nef) {
            }

            // Cleared after deleting the uploaded copy. Type "1" means the upload worked and
            // closes the screen; type "2" only shows a failure toast.
            nfile = null;
            Bundle b = msg.getData();
            if (b.getString("type").equals("1")) {

                Toast.makeText(PaymentActivity.this, UIUtils.getString(R.string.success_send), Toast.LENGTH_SHORT).show();
                qrcode.setVisibility(View.INVISIBLE);
                finish();
            } else if (b.getString("type").equals("2")) {
                Toast.makeText(PaymentActivity.this, UIUtils.getString(R.string.fail_send), Toast.LENGTH_SHORT).show();
            }
            // Runs after both success and failure, pushing whatever is left in the sent folder.
            ftpupdir("sent");
            if (mProgressDilog != null)
                mProgressDilog.dissmissProgressDilog();
            super.handleMessage(msg);
        }
    };

    /**
     * 提交图到服务器
     */
    private class SubmitPicTask extends AsyncTask<String, Integer, String> {

        /**
         * Uploads nfile under the name that follows "/sent/" in its path. It posts type "1" or "2"
         * to myHandler. If upload throws, nothing is posted, so the handler's cleanup does not
         * run.
         */
        @Override
        protected String doInBackground(String... params) {
            String nm = nfile.toString().substring(nfile.toString().indexOf("/sent/") + 6);

            try {
                if (FtpUtil.upload(device.imei, nm, nfile)) {
                    Message mess = new Message();
                    Bundle b = new Bundle();
                    b.putString("type", "1");
                    mess.setData(b);
                    myHandler.sendMessage(mess);
                } else {
                    Message mess = new Message();
                    Bundle b = new Bundle();
                    b.putString("type", "2");
                    mess.setData(b);
                    myHandler.sendMessage(mess);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The returned text is not used; onPostExecute does nothing.
            return "{\"result\":\"Y\"}";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }


    private void ftpupdir(String dir) {
        try {
            String ip = Config.SERVER_URL;
            ip = ip.replace("http://", "");
            ip = ip.replace("/", "");
            pFtpUtil myFtpClient = null;

            if (ip.equals("203.0.113.1") || ip.equals("203.0.113.2"))
                myFtpClient = new pFtpUtil(ip, 2108, "pay", "YOUR_FTP_PASSWORD");
            myFtpClient.ftpLogin();
            File ufile = new File(IOUtils.DataLoc(PaymentActivity.this, "") + "/" + dir + "/");
            // Counts the folder entries, so the directory is uploaded only when it holds at least
            // one file.
            int uf = 0;
            for (File p : ufile.listFiles()) {
                uf++;
            }
            if (uf > 0)
                myFtpClient.uploadDirectory(IOUtils.DataLoc(PaymentActivity.this, "") + "/" + dir, "/");
            myFtpClient.ftpLogOut();
        } catch (Exception nef) {

        }
    }

    /**
     * Fits d to exactly len characters. A longer string is cut from the left end. A shorter one is
     * padded with zeros on the right for type 1 and on the left for type 2. For example, DIG("7",
     * 2, 2) gives "07" and DIG("12345", 4, 2) gives "1234". Any other type returns d unpadded.
     */
    private static String DIG(String d, int len, int type) {
        try {
            if (d.length() >= len)
                return d.substring(0, len);
            else {
                for (int i = d.length(); i < len; i++) {
                    if (type == 1)
                        d = d + "0";
                    else if (type == 2)
                        d = "0" + d;
                }
                return d;
            }
        } catch (Exception ex) {
            return d;
        }
    }

    /**
     * Builds a 14-digit stamp, yyyyMMddHHmmss, used in the receipt file name. It returns null if
     * building fails.
     */
    public static String gettime() {
        Calendar cd = new GregorianCalendar();
        // TimeZone.getTimeZone returns GMT for an ID it does not know, so the stamp is in GMT
        // unless this ID is recognised.
        TimeZone GMT = TimeZone.getTimeZone("TIME_ZONE_GREENWICH");
        cd.setTimeZone(GMT);
        try {
            // Calendar.MONTH counts from 0, hence the +1, so that March gives "03".
            String gtime = DIG(String.valueOf(cd.get(Calendar.YEAR)), 4, 2) + DIG(String.valueOf(Integer.valueOf(cd.get(Calendar.MONTH)) + 1), 2, 2) + DIG(String.valueOf(cd.get(Calendar.DAY_OF_MONTH)), 2, 2) + DIG(String.valueOf(cd.get(Calendar.HOUR_OF_DAY)), 2, 2) + DIG(String.valueOf(cd.get(Calendar.MINUTE)), 2, 2) + DIG(String.valueOf(cd.get(Calendar.SECOND)), 2, 2);
            return gtime;
        } catch (Exception nef) {
            return null;
        }
    }

    /**
     * Sets Currency and fills the four price labels from a fee string of entries joined by ";".
     * Each entry has the form count@CNY price@US price. For example, "1@10@1" shows the count 1
     * with mm, then "10" in CNY mode or "1" in US mode.
     */
    private void ChangeCurrency(int type) {

        String pay1Text = "", pay2Text = "", pay3Text = "", pay4Text = "";
        if (type == 1)
            Currency = "CNY";
        else
            Currency = "US";
        // A non-empty value from Config wins. Otherwise a built-in default is used: the GG one in
        // GG mode, the PF one otherwise.
        try {
            if (Config.PAY.equals("GG")) {
                if (!Config.GGPAY.equals(""))
                    fee = Config.GGPAY;
                else
                    fee = "3@100@12.99;6@150@19.99;12@200@29.99;;";
            } else {
                if (!Config.PFPAY.equals(""))
                    fee = Config.PFPAY;
                else
                    fee = "1@10@1;3@18@2;6@50@5;888@100@2;";
            }
        } catch (Exception nef) {
        }
        // A fee string without ";" leaves every label as it was.
        if (fee.indexOf(";") < 0) {

        } else {
            // split drops trailing empty strings, so the GG default ending in ";;" gives only 3
            // entries. A fee of ";" alone gives 0 entries and blanks all four labels.
            String[] pays = fee.split(";");
            if (pays.length <= 0) {
                pay1.setText(pay1Text);
                pay2.setText(pay2Text);
                pay3.setText(pay3Text);
                pay4.setText(pay4Text);
            } else {
                // The arrays start empty, so a missing or failed entry makes the later CbsN[1] or
                // CbsN[2] lookup throw.
                String[] Cbs1 = new String[0];
                String[] Cbs2 = new String[0];
                String[] Cbs3 = new String[0];
                String[] Cbs4 = new String[0];

                try {
                    Cbs1 = pays[0].split("@");
                    // A count below 888 shows the count followed by mm. A count of 888 or more
                    // shows only the ff string. A non-numeric count, or a missing entry such as
                    // pays[3] for a 3-entry fee, throws, and that label is hidden. Nothing in this
                    // method makes a hidden label visible again.
                    if (Integer.valueOf(Cbs1[0]) <= 12)
                        pay1Text = Cbs1[0] + UIUtils.getString(R.string.mm);
                    else if (Integer.valueOf(Cbs1[0]) < 888)
                        pay1Text = Cbs1[0] + UIUtils.getString(R.string.mm);
                    else
                        pay1Text = UIUtils.getString(R.string.ff);

                } catch (Exception ex) {
                    pay1.setVisibility(View.GONE);
                }

                try {
                    Cbs2 = pays[1].split("@");

                    if (Integer.valueOf(Cbs2[0]) <= 12)
                        pay2Text = Cbs2[0] + UIUtils.getString(R.string.mm);
                    else if (Integer.valueOf(Cbs2[0]) < 888)
                        pay2Text = Cbs2[0] + UIUtils.getString(R.string.mm);
                    else
                        pay2Text = UIUtils.getString(R.string.ff);

                } catch (Exception e) {
                    pay2.setVisibility(View.GONE);
                }

                try {
                    Cbs3 = pays[2].split("@");
                    if (Integer.valueOf(Cbs3[0]) <= 12)
                        pay3Text = Cbs3[0] + UIUtils.getString(R.string.mm);
                    else if (Integer.valueOf(Cbs3[0]) < 888)
                        pay3Text = Cbs3[0] + UIUtils.getString(R.string.mm);
                    else
                        pay3Text = UIUtils.getString(R.string.ff);

                } catch (Exception e) {
                    pay3.setVisibility(View.GONE);
                }

                try {
                    Cbs4 = pays[3].split("@");
                    if (Integer.valueOf(Cbs4[0]) <= 12)
                        pay4Text = Cbs4[0] + UIUtils.getString(R.string.mm);
                    else if (Integer.valueOf(Cbs4[0]) < 888)
                        pay4Text = Cbs4[0] + UIUtils.getString(R.string.mm);
                    else
                        pay4Text = UIUtils.getString(R.string.ff);

                } catch (Exception e) {
                    pay4.setVisibility(View.GONE);
                }

                try {

                    // The labels are set in order inside one try. For a 3-entry fee, pay1 to pay3
                    // get their text, then Cbs4[1] throws and pay4 is left as it was.
                    if (Currency.equals("CNY")) {

                        pay1.setText(pay1Text + "\n" + UIUtils.getString(R.string.CNY) + " " + Cbs1[1]);
                        pay2.setText(pay2Text + "\n" + UIUtils.getString(R.string.CNY) + " " + Cbs2[1]);
                        pay3.setText(pay3Text + "\n" + UIUtils.getString(R.string.CNY) + " " + Cbs3[1]);
                        pay4.setText(pay4Text + "\n" + UIUtils.getString(R.string.CNY) + " " + Cbs4[1]);

                    } else {
                        pay1.setText(pay1Text + "\n" + UIUtils.getString(R.string.US) + " " + Cbs1[2]);
                        pay2.setText(pay2Text + "\n" + UIUtils.getString(R.string.US) + " " + Cbs2[2]);
                        pay3.setText(pay3Text + "\n" + UIUtils.getString(R.string.US) + " " + Cbs3[2]);
                        pay4.setText(pay4Text + "\n" + UIUtils.getString(R.string.US) + " " + Cbs4[2]);
                    }

                } catch (Exception ex) {
                }

            }

        }


    }

    /**
     * Sends the three buttons to onClick, the sample link to sample, and each price label to
     * selTerm.
     */
    private void initListener() {
        findViewById(R.id.tvPay).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tViewSelpay).setOnClickListener(v -> onClick(v));
        findViewById(R.id.btnPic).setOnClickListener(v -> onClick(v));
        findViewById(R.id.tvsample).setOnClickListener(v -> sample());
        for (int id : new int[]{R.id.pay1, R.id.pay2, R.id.pay3, R.id.pay4}) {
            findViewById(id).setOnClickListener(v -> selTerm((TextView) v));
        }
    }

    /**
     * 选一项费用：term 为该项的文字（"N 个月\n币种 金额"，上传凭证时拆成文件名），已选付款方式时显示上传按钮。
     */
    private void selTerm(TextView v) {
        // Stores the label's displayed text; displayImage later splits it around mm or ff and the
        // first space to build the file name.
        term = v.getText().toString();
        if (!pt.equals("")) {
            btnPic.setVisibility(View.VISIBLE);
        }
    }

}
