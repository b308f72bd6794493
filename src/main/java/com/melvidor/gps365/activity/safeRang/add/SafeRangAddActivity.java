/*
 * Screen for adding a new safe range or editing one in the shared list from
 * SafeRangeHelper.getSafeRangeList(). A position extra of -1 means a new range; any other value is
 * the index of the entry being edited. Shape and name are picked in dialogs, and the area is set
 * on a map screen that returns an updated bean in onActivityResult. Save uploads the whole list
 * and finishes with RESULT_OK on success. isSetStatus gates saving: it becomes true when editing
 * an existing range or after the map returns, and false when the shape changes.
 */
package com.melvidor.gps365.activity.safeRang.add;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.safeRang.SafeRangeHelper;
import com.melvidor.gps365.activity.safeRang.map.BaseSafeRangeMapActivity;
import com.melvidor.gps365.activity.safeRang.map.SafeRangeAMapActivity;
import com.melvidor.gps365.activity.safeRang.map.SafeRangeGMapActivity;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.bean.SafeRangeListBean;
import com.melvidor.gps365.databinding.ActivitySafeRangAddBinding;
import com.melvidor.gps365.enu.SafeRangeShape;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.widget.dialog.CommonEditDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SafeRangAddActivity extends BaseActivity<ActivitySafeRangAddBinding> {

    /**
     * Intent key for the index of the range to edit; when absent, the -1 default makes this a new
     * range.
     */
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    public static final int REQUEST_CODE = 4;
    private TextView tvShapeName;    // 围栏类型
    private TextView tvRangeName;    // 围栏名称
    private TextView tvRangeStatus;    // 围栏状态
    private AppCompatButton btnSave;
    /**
     * -1 marks a new range; otherwise this is an index into the shared range list, used again when
     * saving.
     */
    private int mCurrentPosition;
    /**
     * Built fresh for a new range or taken from the shared list for an edit, and replaced by
     * whatever bean the map screen returns.
     */
    private SafeRangeListBean mSafeRangeBean;
    /**
     * True once the range's area counts as set; the save button refuses to upload while it is
     * false.
     */
    private boolean isSetStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);
        initView();
        setTitle(getString(isNewSafeRange() ? R.string.add_range : R.string.edit_range));
        if (isNewSafeRange()) {
            binding.llSafeRangeShapeName.setVisibility(View.VISIBLE);
            mSafeRangeBean = new SafeRangeListBean();
            mSafeRangeBean.setShapeName(SafeRangeShape.ShapePolygon.getLabel());
            // Config.mapType 2 gives "ng" and any other value gives "na"; the same test later
            // picks SafeRangeGMapActivity or SafeRangeAMapActivity.
            mSafeRangeBean.setMapType(Config.mapType == 2 ? "ng" : "na");
            mSafeRangeBean.setStatus("3");
            SafeRangeHelper.saveRangeLog("new range:" + GsonUtils.toJson(mSafeRangeBean));
        } else {
            binding.llSafeRangeShapeName.setVisibility(View.GONE);
            // An existing range already has an area, so isSetStatus starts true and it can be
            // saved without reopening the map.
            mSafeRangeBean = SafeRangeHelper.getSafeRangeList().get(mCurrentPosition);
            isSetStatus = true;
            refreshUI();
            SafeRangeHelper.saveRangeLog("editSafeRange:" + GsonUtils.toJson(mSafeRangeBean));
        }

        tvShapeName.setText(SafeRangeHelper.convertShapeCode2String(mSafeRangeBean.getShapeName()));
        // A blank name only shows the "custom" text; the bean's name stays blank, so save still
        // asks for one.
        tvRangeName.setText(StringUtils.isTrimEmpty(mSafeRangeBean.getSafeRangeName()) ? getString(R.string.custom) : mSafeRangeBean.getSafeRangeName());
        initListeners();
    }

    private void initView() {
        tvShapeName = binding.tvShapeName;
        tvRangeName = binding.tvRangeName;
        tvRangeStatus = binding.tvRangeStatus;
        btnSave = binding.btnSave;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseSafeRangeMapActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            SafeRangeListBean bean = (SafeRangeListBean) data.getSerializableExtra("data");
            Log.i(tag, "onActivityResult: " + (GsonUtils.toJson(bean)));
            // For a new range that an earlier failed save already appended, the list entry is
            // swapped for the returned bean so the later indexOf check in save finds it and does
            // not add it twice. For example, save appends the bean at index 2, the upload fails,
            // the user redraws, and index 2 is overwritten. Edit mode needs no swap because save
            // writes to mCurrentPosition.
            int index = SafeRangeHelper.getSafeRangeList().indexOf(mSafeRangeBean);
            if (isNewSafeRange() && index != -1) {
                SafeRangeHelper.getSafeRangeList().set(index, bean);
            }
            mSafeRangeBean = bean;
            isSetStatus = true;
            refreshUI();

        }
    }

    private void initListeners() {

        tvShapeName.setOnClickListener(v -> {
            // The shape is fixed once a range exists.
            if (!isNewSafeRange()) {
                return;
            }
            SafeRangeShapeDialog dialog = new SafeRangeShapeDialog();
            dialog.setCallback(shape -> {
                dialog.dismiss();
                // Choosing the shape already set keeps the drawn points. A different shape clears
                // them and resets isSetStatus, so the area must be drawn again before saving.
                if (SafeRangeHelper.getSafeRangeShapeByLabel(mSafeRangeBean.getShapeName()) != shape) {
                    mSafeRangeBean.setShapeName(shape.getLabel());
                    mSafeRangeBean.setPoints(null);
                    tvShapeName.setText(SafeRangeHelper.convertShapeCode2String(shape.getLabel()));
                    isSetStatus = false;
                    refreshUI();
                }
            });
            dialog.show(getSupportFragmentManager(), "shape");
        });

        binding.llSafeRangeName.setOnClickListener(v -> {
            CommonEditDialog dialog = new CommonEditDialog(getString(R.string.pls_input_place_name));
            dialog.setContent(mSafeRangeBean.getSafeRangeName());
            dialog.setConfirmListener(name -> {
                // A blank name or one SafeRangeHelper reports as existing is rejected with a
                // toast, and the dialog stays open for another try.
                if (StringUtils.isTrimEmpty(name)) {
                    ToastUtils.showShort(R.string.safe_range_name_not_null);
                } else if (!SafeRangeHelper.isSafeRangeNameExist(name)) {
                    dialog.dismiss();
                    mSafeRangeBean.setSafeRangeName(name);
                    tvRangeName.setText(name);
                } else {
                    ToastUtils.showShort(R.string.the_current_fence_already_exists);
                }
            });
            dialog.show(getSupportFragmentManager(), "range");
        });

        // The map screen receives the current bean; its result returns through onActivityResult
        // with BaseSafeRangeMapActivity.REQUEST_CODE.
        binding.llRangeSet.setOnClickListener(v -> {
            if (Config.mapType == 2) {
                BaseSafeRangeMapActivity.startMapActivity(this, SafeRangeGMapActivity.class, mSafeRangeBean);
            } else {
                BaseSafeRangeMapActivity.startMapActivity(this, SafeRangeAMapActivity.class, mSafeRangeBean);
            }

        });

        btnSave.setOnClickListener(v -> {
            if (isSetStatus) {
                if (StringUtils.isTrimEmpty(mSafeRangeBean.getSafeRangeName())) {
                    ToastUtils.showShort(R.string.pls_input_fence_name);
                } else {
                    if (isNewSafeRange()) {
                        // A new range is appended only if it is not already there, so retrying
                        // after a failed upload does not duplicate it.
                        int index = SafeRangeHelper.getSafeRangeList().indexOf(mSafeRangeBean);
                        if (index == -1) {
                            SafeRangeHelper.getSafeRangeList().add(mSafeRangeBean);
                        }
                    } else {
                        // An edit writes the bean back at its original index.
                        SafeRangeHelper.getSafeRangeList().set(mCurrentPosition, mSafeRangeBean);
                    }

                    // The whole list is uploaded, not just this range. If the upload fails, the
                    // local list already holds the change.
                    HttpHelper.saveSafeRanges(SafeRangeHelper.getSafeRangeList(), new Observer<CommonResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            showWaitDialog();
                        }

                        @Override
                        public void onNext(CommonResponse commonResponse) {
                            hideWaitDialog();
                            // Only an OK response closes the screen with RESULT_OK; otherwise the
                            // server's result text is shown and the user can retry.
                            if (commonResponse.isOK()) {
                                setResult(RESULT_OK);
                                finish();
                                SafeRangeHelper.saveRangeLog("upload safe range:" + GsonUtils.toJson(mSafeRangeBean));
                            } else {
                                ToastUtils.showShort(commonResponse.getResult());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Both terminal callbacks hide the wait dialog, as onNext already
                            // does, so it closes whichever path the request takes.
                            hideWaitDialog();
                            ToastUtils.showLong(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            hideWaitDialog();
                        }
                    });
                }
            } else {
                ToastUtils.showShort(R.string.pls_first_setting_safe_rang);
            }
        });
    }

    private void refreshUI() {
        tvRangeStatus.setText(isSetStatus ? R.string.ok_settings : R.string.no_settings);
    }

    private boolean isNewSafeRange() {
        return mCurrentPosition == -1;
    }
}
