/*
 * Lists the device's safe ranges and lets the user add, edit, delete and toggle them. It
 * implements SafeRangImp so the view model can push lists, loading state and edit results back.
 * Each change copies the adapter's current list, alters the copy and sends the whole list through
 * editSafeRange, after which onCallbackEdit reloads the list. Returning from the add or edit
 * screen with RESULT_OK also reloads it.
 */
package com.melvidor.gps365.activity.safeRang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.activity.safeRang.add.SafeRangAddActivity;
import com.melvidor.gps365.bean.SafeRangeListBean;
import com.melvidor.gps365.databinding.ActivitySafeRangeListBinding;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.DialogHelper;
import com.melvidor.gps365.widget.SpaceItemDecoration;
import com.melvidor.gps365.widget.dialog.LogDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SafeRangeListActivity extends BaseActivity<ActivitySafeRangeListBinding> implements SafeRangImp {

    /**
     * One request code serves both the add button and item taps, so either result triggers the
     * same reload.
     */
    private static final int REQUEST_CODE_SAFE_RANGE = 4;

    private RecyclerView mRvList;
    private SafeListAdapter mAdapter;
    private SafeRangViewModel mSafeRangeViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ic_menu_range);

        mSafeRangeViewModel = new SafeRangViewModel(this);
        mAdapter = new SafeListAdapter(new ArrayList<>());

        mRvList = binding.rvList;

        SpaceItemDecoration decoration = new SpaceItemDecoration(10, 10, 10, 10);
        mRvList.addItemDecoration(decoration);
        mRvList.setLayoutManager(new LinearLayoutManager(mContext));
        mRvList.setAdapter(mAdapter);

        initListener();
        getData();
    }

    private void initListener() {
        //添加安全区域
        View action = setRightButton(ImageUtils.getBitmap(R.drawable.loc_add), view -> {
            Intent intent = new Intent(mContext, SafeRangAddActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SAFE_RANGE);
        });

        if (action != null) {
            // A long press on the add button opens the log dialog. Returning true consumes the
            // event.
            action.setOnLongClickListener(view -> {
                new LogDialogFragment("log").show(getSupportFragmentManager(), "LogDialog");
                return true;
            });
        }

        // 删除围栏
        mAdapter.setDeleteCallback(position -> {
            DialogHelper.showConfirmDialog(mContext, getString(R.string.delete_range_confirm), (dialog, which) -> {
                dialog.dismiss();
                // Removes the index captured when the row was tapped from a copy, then saves the
                // whole remaining list. The adapter itself stays unchanged until the reload after
                // the save.
                List<SafeRangeListBean> datas = getCloneSafeRanges();
                datas.remove(position);
                mSafeRangeViewModel.editSafeRange(datas);
            });
        });

        mAdapter.setCheckedChangeListener((buttonView, isChecked, position) -> {
            // isPressed filters out the calls that setChecked fires while rows are being bound, so
            // only a user tap sends a save.
            if (buttonView.isPressed()) {
                List<SafeRangeListBean> datas = getCloneSafeRanges();
                SafeRangeListBean bean = datas.get(position);
                // The copy holds the same bean objects as the adapter, so this status change also
                // shows in the adapter's item before the save returns. "3" means on and "4" means
                // off, matching the adapter's check.
                bean.setStatus(isChecked ? "3" : "4");
                mSafeRangeViewModel.editSafeRange(datas);
            }
        });

        mAdapter.setOnItemClickListener((view, viewType, data, position) -> {
            Intent intent = new Intent(mContext, SafeRangAddActivity.class);
            // Item taps pass the tapped position as EXTRA_POSITION, while the add button passes
            // none.
            intent.putExtra("EXTRA_POSITION", position);
            startActivityForResult(intent, REQUEST_CODE_SAFE_RANGE);
        });

        binding.swipeRefresh.setOnRefreshListener(() -> {
            // Pull-to-refresh reloads without the wait dialog; showSafeRangeList later stops the
            // spinner.
            mSafeRangeViewModel.querySafeRanges(false);
        });
    }

    private void getData() {
        mSafeRangeViewModel.querySafeRanges();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SAFE_RANGE && resultCode == RESULT_OK) {
            mSafeRangeViewModel.querySafeRanges();
        }
    }

    @Override
    public void showSafeRangeList(List<SafeRangeListBean> datas) {
        // setDatas copies the entries into the adapter's own list, so the adapter does not keep
        // the caller's list, which may be the shared SafeRangeHelper cache.
        mAdapter.setDatas(datas);
        mAdapter.notifyDataSetChanged();
        binding.swipeRefresh.setRefreshing(false);

        updateEmptyViewVisibility(datas);

        // The list that was shown is also written as JSON to the local safe-range log.
        SafeRangeHelper.saveRangeLog("showSafeRangeList:" + GsonUtils.toJson(datas));
    }

    private void updateEmptyViewVisibility(List<SafeRangeListBean> datas) {
        if (CollectionUtils.isEmpty(datas)) {
            binding.tvSafeRangeEmpty.setVisibility(View.VISIBLE);
            binding.rvList.setVisibility(View.GONE);
        } else {
            binding.tvSafeRangeEmpty.setVisibility(View.GONE);
            binding.rvList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        this.showWaitDialog();
    }

    @Override
    public void hideLoading() {
        this.hideWaitDialog();
    }

    @Override
    public void onCallbackEdit(boolean success) {
        // The list is reloaded without the wait dialog, whether or not the edit succeeded.
        mSafeRangeViewModel.querySafeRanges(false);
    }

    private List<SafeRangeListBean> getCloneSafeRanges() {
        // Shallow copy: a new list holding the same bean objects. Removing entries leaves the
        // adapter's list alone, but changing a bean changes the adapter's item too.
        List<SafeRangeListBean> rawDatas = mAdapter.getInfos();
        List<SafeRangeListBean> datas = new ArrayList<>();
        for (SafeRangeListBean data : rawDatas) {
            datas.add(data);
        }
        return datas;
    }
}
