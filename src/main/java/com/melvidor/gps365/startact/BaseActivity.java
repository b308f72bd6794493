/*
 * Base activity that subclasses extend with a ViewBinding type argument. In onCreate it reads that
 * argument from the runtime class's direct generic superclass and calls the binding's static
 * inflate(LayoutInflater) by reflection. It then passes the root to setContentView, whose
 * overrides here add a status-bar top-padding listener to whatever content view is set. The
 * activity joins ActivityCollector on create and leaves it on destroy, and it is registered with
 * the event bus only between onResume and onPause. The remaining methods are shared helpers for
 * header views, a lazily built progress dialog, the current device and compass labels.
 */
package com.melvidor.gps365.startact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.util.ActivityCollector;
import com.melvidor.gps365.util.EventBusUtils;
import com.melvidor.gps365.util.SharedPreferenceUtil;
import com.melvidor.gps365.widget.MProgressDilog;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity<T extends ViewBinding> extends AppCompatActivity {

    /** Context */
    protected Context mContext;
    public SharedPreferenceUtil preferenceUtil;

    protected MProgressDilog mProgressDilog;
    protected AlertDialog mAlertDialog;
    protected String tag = this.getClass().getSimpleName() + ":-------";


    public T binding;


    /**
     * Built without an explicit Looper, so it uses the looper of the thread that constructs the
     * activity. Returning false lets Handler.handleMessage run after onMessageCallBack.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            onMessageCallBack(msg);
            return false;
        }
    });

    private void onMessageCallBack(Message msg){

    }

    /**
     * Whether the status bar inset is applied as top padding of the content view.
     * Default on; subclasses that handle insets themselves can opt out.
     */
    protected boolean isApplyStatusBarInsets() {
        return true;
    }

    /**
     * Setting the listener replaces any earlier one on that view. On each inset pass, only the top
     * padding changes, becoming the system-bar top inset; left, right and bottom padding keep
     * their current values.
     */
    private void applyStatusBarInsets(View target) {
        if (target == null || !isApplyStatusBarInsets()) return;
        ViewCompat.setOnApplyWindowInsetsListener(target, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), bars.top,
                    v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // A layout id gives no view to attach to, so the listener goes on the framework content
        // container.
        applyStatusBarInsets(findViewById(android.R.id.content));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyStatusBarInsets(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyStatusBarInsets(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceUtil = MelviDorApplication.getSharedPreferenceUtil();
        ActivityCollector.addActivity(this);

        // Only a ParameterizedType carries T. A subclass declared against the raw BaseActivity, as
        // ForgotActivity is, yields a plain Class here, so binding stays null and the subclass
        // must set its own layout.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) { // If we can get the
            // type of T,
            // initialize it with reflect
            try {
                Class<T> tClass = (Class<T>) ((ParameterizedType) superClass)
                        .getActualTypeArguments()[0];
                // Needs a public static inflate(LayoutInflater) on the binding class. If the
                // lookup or the call fails, the stack trace is printed and binding stays null.
                Method inflate = tClass.getMethod("inflate", LayoutInflater.class);
                binding = (T) inflate.invoke(null, getLayoutInflater());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (binding!=null){
                setContentView(binding.getRoot());
            }
        }

        setBackListener();

    }

    private void setBackListener() {
        // The 100 ms delay lets subclasses that set their layout after super.onCreate returns, as
        // ForgotActivity does, finish before tViewBack is looked up. The alive check skips an
        // activity that has finished in the meantime.
        ViewUtils.runOnUiThreadDelayed(() -> {
            View back = findViewById(R.id.tViewBack);

            if (ActivityUtils.isActivityAlive(BaseActivity.this) && back != null) {

                back.setOnClickListener(v -> onBackCallback());

            }

        },100);
    }

    /**
     * Called when the tViewBack header view is tapped. Default {@code finish()};
     * override for a screen that needs a different back action.
     */
    protected void onBackCallback() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Missing extras, a missing key or a non-numeric value throw and are swallowed,
            // leaving the previous actionId unchanged.
            MelviDorApplication.mInstance.actionId = Integer
                    .parseInt(getIntent().getExtras().getString("actionid"));
        } catch (Exception e) {
        }
        EventBusUtils.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusUtils.unregister(this);
    }

    /**
     * Gives every subclass at least one subscriber method, which EventBus requires for register to
     * succeed. Because the parameter is Object, it receives any posted event on the main thread.
     */
    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object msg) {

    }


    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
    }

    public void startForResultActivityWithAnim(Intent intent,int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
    }

    /**
     * Ranges are tested in order, so a shared boundary goes to the earlier branch: 23 gives N, 45
     * gives NE, 338 gives N. Values below 0 or above 360, or a failed resource lookup, return an
     * empty string.
     */
    public String getDirection(int azimuth) {

        String direction = "";
        try {
            if (azimuth >= 337 && azimuth <= 360 || azimuth >= 0
                    && azimuth <= 23) {
                direction = getResources().getString(R.string.direction_N);
            } else if (azimuth >= 23 && azimuth <= 68) {
                direction =getResources().getString(R.string.direction_NE);
            } else if (azimuth >= 68 && azimuth <= 113) {
                direction =getResources().getString(R.string.direction_E);
            } else if (azimuth >= 113 && azimuth <= 158) {
                direction =getResources().getString(R.string.direction_ES);
            } else if (azimuth >= 158 && azimuth <= 203) {
                direction =getResources().getString(R.string.direction_S);
            } else if (azimuth >= 203 && azimuth <= 248) {
                direction =getResources().getString(R.string.direction_SW);
            } else if (azimuth >= 248 && azimuth <= 293) {
                direction =getResources().getString(R.string.direction_W);
            } else if (azimuth >= 293 && azimuth <= 338) {
                direction =getResources().getString(R.string.direction_WN);
            }
        } catch (Exception e) {
        }

        return direction;
    }

    /**
     * @return true if the activity is finishing or already destroyed.
     */
    protected boolean isNullForView() {
        if (isFinishing() || isDestroyed()) {
            return true;
        }
        return false;
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();


        ActivityCollector.removeActivity(this);
    }


    /**
     * Returns true only when Play services report SUCCESS; any exception counts as unavailable. It
     * relies on mContext, which is set in onCreate.
     */
    public boolean isGoogleMapAvailable() {

        boolean available=false;
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
            available=resultCode== ConnectionResult.SUCCESS;


        } catch (Exception e) {
        }

        return available;
    }

    public  boolean isChina(){

        return  true;

    }

    public  boolean isOnlyShowGoogleMap(){

        // With isChina returning true, this returns false unless a subclass overrides one of the
        // two methods.
        return  !isChina();

    }

    /**
     * Needs a non-null binding. The color goes straight to toolbar_title, while the text goes
     * through Activity.setTitle.
     */
    protected void setMyTitleText(int color,String txt) {

        TextView tv_title =  binding.getRoot().findViewById(R.id.toolbar_title);

        if(tv_title!=null){

            tv_title.setTextColor(color);

        }

        setTitle(txt);

    }

    protected void setHeaderBackgroundColor(int color) {


        View bar = binding.getRoot().findViewById(R.id.toolbar);

        if(bar!=null){
            bar.setBackgroundColor(color);
        }
    }

    /**
     * Needs a non-null binding. GONE hides toolbar_back and also removes the space it took up.
     */
    protected void disableBackButton() {

        View bar = binding.getRoot().findViewById(R.id.toolbar_back);

        if(bar!=null){
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the activity's own lookup when there is no binding. Returns null if the layout
     * has no img_right.
     */
    protected View setRightButton(Bitmap bm, View.OnClickListener listener) {
        ImageView tViewRight = null;

        if (binding!=null){
            tViewRight = binding.getRoot().findViewById(R.id.img_right);
        }else{
            tViewRight =   findViewById(R.id.img_right);
        }



        if(tViewRight!=null){
            tViewRight.setVisibility(View.VISIBLE);
            tViewRight.setImageBitmap(bm);
            tViewRight.setOnClickListener(listener);
        }
        return  tViewRight;
    }
    protected void setRightFinish(int resId, View.OnClickListener listener) {
        TextView  tv_finish=null;

        if (binding!=null){
            tv_finish = binding.getRoot().findViewById(R.id.tv_finish);
        }else{
            tv_finish =   findViewById(R.id.tv_finish);
        }




        if(tv_finish!=null){
            tv_finish.setVisibility(View.VISIBLE);
            tv_finish.setText(resId);
            tv_finish.setOnClickListener(listener);
        }
    }


    /**
     * Created on first use and reused afterwards, so showWaitDialog and hideWaitDialog act on the
     * same dialog.
     */
    public MProgressDilog getProgressDialog(){

        if(mProgressDilog==null){
            mProgressDilog = new MProgressDilog(mContext);
        }
        return  mProgressDilog;
    }


    /**
     * First tries the application's static current device. If that is missing, it asks the
     * application to reload data for the stored "notimei" preference and reads the field again. If
     * it is still null, unKnownExceptionTodo is called and null is returned, so callers must
     * handle null.
     */
    public DeviceInfo getCurrentDevice() {
        
        DeviceInfo mCurrentDevice= MelviDorApplication.currentDevice;
        if(mCurrentDevice==null){
            MelviDorApplication.initData(preferenceUtil.getString("notimei"));
            mCurrentDevice= MelviDorApplication.currentDevice;
        }

        if(mCurrentDevice==null){

            MelviDorApplication.unKnownExceptionTodo();

        }

        return mCurrentDevice;
    }


    /**
     * Returns {latitude_baidu, longitude_baidu} of the current device, or {0, 0} when there is
     * none.
     */
    protected double[] getCurrentPosition() {


        DeviceInfo  mCurrentDevice = getCurrentDevice();

        if (mCurrentDevice == null) {
            return new double[]{0, 0};
        } else {
            return new double[]{mCurrentDevice.latitude_baidu, mCurrentDevice.longitude_baidu};
        }

    }



    protected void showWaitDialog() {
        showWaitDialog("");
    }

    protected void showWaitDialog(String msg) {
        getProgressDialog().showProgressDilog(msg);
    }

    protected void hideWaitDialog() {
        getProgressDialog().dissmissProgressDilog();
    }


}
