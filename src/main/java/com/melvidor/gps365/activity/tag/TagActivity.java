/*
 * Screen that lists the current device's tags, lets the user toggle, edit or delete each one, and
 * adds new WiFi tags. Loading first waits on the main-thread handler until the device IMEI is set,
 * then requests the list with a few timed retries. If the returned list holds a tag with no name
 * and no coordinates, that tag is opened in EditTagActivity in add mode unless the list is already
 * at the cap. Adding a WiFi tag sends a request carrying a random two-hex-digit typ, shows an
 * instruction dialog, and polls the list for that typ until an empty tag appears; the user's
 * "Next" click and the poll result may arrive in either order, and navigation happens once both
 * have occurred. The IMEI retry, network retry and empty-tag poll each keep their own Runnable on
 * one shared handler so they can be cancelled separately, and a successful return from the edit
 * screen reloads the list.
 */
package com.melvidor.gps365.activity.tag;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.TagAdapter;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.databinding.ActivityTagBinding;
import com.melvidor.gps365.enu.TagType;
import com.melvidor.gps365.model.TagInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.Device365GPSUtils;
import com.melvidor.gps365.util.DialogHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 标签管理页面
 */
public class TagActivity extends BaseActivity<ActivityTagBinding> {
    /**
     * Upper bound on tags: canAddMoreTags compares the adapter's list size against it, and the
     * list loader uses it to choose between opening an empty tag for editing and showing the limit
     * toast.
     */
    private static final int MAX_TAG_COUNT = 5;
    /**
     * Both request codes are handled alike in onActivityResult: a RESULT_OK from either one
     * reloads the list.
     */
    private static final int REQ_ADD_TAG = 1002;
    private static final int REQ_EDIT_TAG = 1003;

    private TagAdapter tagAdapter;
    private RecyclerView rvTags;
    private TextView tvEmpty;
    private SwipeRefreshLayout swipeRefreshTags;
    /** 若存在空标签，点击「下一步」后再跳转编辑页 */
    private TagInfo mWifiAddResolvedEmptyTag;
    /**
     * Set once the user taps "Next" in the WiFi instruction dialog; together with
     * mWifiAddResolvedEmptyTag it lets navigation happen from whichever of the click and the poll
     * result arrives last.
     */
    private boolean mWifiAddUserClickedNext;
    /**
     * Non-null while a WiFi add is in flight: it blocks a second add and acts as the token that
     * tells poll results for the current flow from those of an earlier one. resetWifiAddFlow
     * clears it.
     */
    private String mWifiAddTyp;
    private AlertDialog mSyncInstructionDialog;
    /**
     * Only the add-WiFi request keeps its subscription, so onDestroy can dispose of it.
     */
    private Disposable mAddWifiTagDisposable;
    /** 添加 WiFi 时轮询空标签列表的最长时间（毫秒），10 秒 */
    private static final long POLL_TIMEOUT_MS = 10000L;
    /** 查找空标签轮询间隔（毫秒），1 秒 */
    private static final long POLL_INTERVAL_MS = 1000L;
    /**
     * Wait between failed list requests; with three extra retries one load makes at most four
     * requests, e.g. three failures then a success spend at least 3 × 800 ms waiting.
     */
    private static final long TAG_LIST_NETWORK_RETRY_DELAY_MS = 800L;
    private static final int TAG_LIST_MAX_EXTRA_RETRIES = 3;
    /** 标签列表：进入页面时设备可能尚未就绪，间隔重试读取标签列表直至 IMEI 可用（约 3.5s） */
    private static final long IMEI_READY_RETRY_DELAY_MS = 350L;
    /**
     * Attempts 0 through 9 each post one more retry; the pass that finds the counter at 10 gives
     * up.
     */
    private static final int MAX_IMEI_READY_RETRIES = 10;
    /**
     * Number of IMEI retries already scheduled; reset to zero on a forced load, when the IMEI
     * becomes ready and when giving up.
     */
    private int mImeiReadyAttempt;
    /**
     * Remaining retry budget for the current list load; refilled by beginTagListNetworkLoad and
     * decremented on each retried failure.
     */
    private int mTagListNetworkExtraRetriesRemaining;
    /**
     * True when the load came from pull-to-refresh: the swipe spinner shows progress instead of
     * the wait dialog, and the flag carries into every network retry of that load.
     */
    private boolean mTagListRequestSwipeOnly;
    private Runnable mImeiReadyRetryRunnable;
    private Runnable mTagListNetworkRetryRunnable;
    /** 持有轮询 Runnable 引用，用于 cancelFindEmptyTagPolling 时 removeCallbacks */
    private Runnable mFindEmptyTagPollRunnable;
    private long mFindEmptyTagPollStartElapsed;
    /**
     * Every retry and poll is posted to this main-looper handler, so their callbacks run on the UI
     * thread and may touch views directly.
     */
    private final Handler mTagPollHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar add button starts the WiFi tag flow.
        setRightButton(ImageUtils.getBitmap(R.drawable.ic_add), v -> onAddWifiTagClicked());

        setTitle(R.string.label);

        // 初始化RecyclerView
        initRecyclerView();

        // 加载标签列表
        loadTagList(true);
    }

    private void initRecyclerView() {
        swipeRefreshTags = findViewById(R.id.swipe_refresh_tags);
        rvTags = findViewById(R.id.rv_tags);
        tvEmpty = findViewById(R.id.tv_tag_empty);

        if (swipeRefreshTags != null) {
            swipeRefreshTags.setColorSchemeResources(
                    R.color.colorPrimary,
                    R.color.colorAccent,
                    R.color.colorPrimaryDark);
            swipeRefreshTags.setOnRefreshListener(() -> {
                // Pull-to-refresh skips the IMEI wait loop: if the IMEI is not ready it stops the
                // spinner at once and only shows a toast.
                if (!isImeiReady()) {
                    if (swipeRefreshTags != null) {
                        swipeRefreshTags.setRefreshing(false);
                    }
                    ToastUtils.showShort(getString(R.string.tag_device_preparing));
                    return;
                }
                // true keeps the swipe spinner as the only progress indicator for this load and
                // its retries.
                beginTagListNetworkLoad(true);
            });
        }

        rvTags.setLayoutManager(new LinearLayoutManager(this));
        tagAdapter = new TagAdapter();
        rvTags.setAdapter(tagAdapter);

        // 空视图点击重试
        tvEmpty.setOnClickListener(v -> {
            mImeiReadyAttempt = 0;
            // Tapping the placeholder, whether it shows the empty or the error text, restarts the
            // whole load including the IMEI wait.
            loadTagList(true);
        });

        // 设置适配器监听器
        tagAdapter.setOnTagActionListener(new TagAdapter.OnTagActionListener() {
            @Override
            public void onSwitchChanged(TagInfo tag, boolean isChecked, int position) {

                // 更新状态
                String newStatus = isChecked ? "1" : "0";
                // Optimistic update: the model takes the new status before the request, and the
                // old value is kept so a failed reply or error can restore it; notifyItemChanged
                // then redraws the row so the switch matches the restored status.
                String oldStatus = tag.getStatus();
                tag.setStatus(newStatus);

                // 调用API更新服务器
                HttpHelper.switchTagStatus(tag, newStatus, new Observer<CommonResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(CommonResponse commonResponse) {
                        if (commonResponse.isOK()) {
                            ToastUtils.showShort(getString(R.string.tag_status_update_success));
                        } else {
                            tag.setStatus(oldStatus); // 恢复原状态
                            tagAdapter.notifyItemChanged(position);
                            ToastUtils.showShort(getString(R.string.tag_status_update_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        tag.setStatus(oldStatus); // 恢复原状态
                        tagAdapter.notifyItemChanged(position);
                        ToastUtils.showShort(getString(R.string.tag_status_update_failed));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }

            @Override
            public void onDelete(TagInfo tag, int position) {
                // 显示确认对话框
                DialogHelper.showAlertDialog(TagActivity.this,
                        getString(R.string.tag_confirm_delete),
                        String.format(getString(R.string.tag_confirm_delete_message),
                                tag.getName()),
                        new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Deletion runs only after the user confirms.
                                performDeleteTag(tag, position);
                            }

                            @Override
                            public void onCancel() {
                                // 用户取消，不做任何操作
                            }
                        });
            }

            @Override
            public void onEdit(TagInfo tag, int position) {
                // 跳转到编辑页面
                Intent intent = new Intent(TagActivity.this, EditTagActivity.class);
                intent.putExtra("tagInfo", tag);
                intent.putExtra("isAddMode", false);  // 编辑模式
                // The edit screen gets a copy of the list the adapter currently shows, not the
                // adapter's own list.
                intent.putParcelableArrayListExtra("tagList", new ArrayList<>(tagAdapter.getCurrentList()));
                startActivityForResult(intent, REQ_EDIT_TAG);
            }
        });
    }

    /** 设备是否已写入当前设备 IMEI，可用于标签接口 */
    private static boolean isImeiReady() {
        // The IMEI comes from the application-wide current device; a null device or a null or
        // empty IMEI both count as not ready.
        if (MelviDorApplication.currentDevice == null) {
            return false;
        }
        return !TextUtils.isEmpty(MelviDorApplication.currentDevice.imei);
    }

    private void cancelImeiReadyRetry() {
        if (mImeiReadyRetryRunnable != null) {
            mTagPollHandler.removeCallbacks(mImeiReadyRetryRunnable);
        }
        mImeiReadyRetryRunnable = null;
    }

    /**
     * IMEI 未就绪时间隔重试，就绪后拉取标签列表；forceRefresh 时重置重试计数
     */
    private void loadTagList(boolean forceRefresh) {
        // A forced load drops any pending IMEI retry and resets the counter so it gets a full
        // round of retries.
        if (forceRefresh) {
            cancelImeiReadyRetry();
            mImeiReadyAttempt = 0;
        }
        if (!isImeiReady()) {
            // Out of retries: the counter is reset so a later call starts fresh, the wait dialog
            // is closed and the error placeholder invites a tap to retry.
            if (mImeiReadyAttempt >= MAX_IMEI_READY_RETRIES) {
                mImeiReadyAttempt = 0;
                hideWaitDialog();
                ToastUtils.showShort(getString(R.string.tag_device_preparing));
                showListPlaceholderError();
                return;
            }
            // The wait dialog opens only on the first pass so later retries don't reopen it.
            if (mImeiReadyAttempt == 0) {
                showWaitDialog(getString(R.string.tag_loading_list));
            }
            mImeiReadyAttempt++;
            // Each pass schedules the next through a Runnable stored in the field, so
            // cancelImeiReadyRetry and onDestroy can remove it.
            mImeiReadyRetryRunnable = () -> loadTagList(false);
            mTagPollHandler.removeCallbacks(mImeiReadyRetryRunnable);
            mTagPollHandler.postDelayed(mImeiReadyRetryRunnable, IMEI_READY_RETRY_DELAY_MS);
            return;
        }
        // IMEI ready: retry state is cleared and the network load starts with the wait dialog
        // (swipeOnly false).
        cancelImeiReadyRetry();
        mImeiReadyAttempt = 0;
        beginTagListNetworkLoad(false);
    }

    private void cancelTagListNetworkRetry() {
        if (mTagListNetworkRetryRunnable != null) {
            mTagPollHandler.removeCallbacks(mTagListNetworkRetryRunnable);
        }
        mTagListNetworkRetryRunnable = null;
    }

    /**
     * Ends both indicators, since either one may be showing depending on how the load began.
     */
    private void finishTagListRequestIndicators() {
        hideWaitDialog();
        if (swipeRefreshTags != null) {
            swipeRefreshTags.setRefreshing(false);
        }
    }

    private void beginTagListNetworkLoad(boolean swipeOnly) {
        // A new load cancels a pending retry left by an earlier load and restores the full retry
        // budget before the first request.
        cancelTagListNetworkRetry();
        mTagListNetworkExtraRetriesRemaining = TAG_LIST_MAX_EXTRA_RETRIES;
        mTagListRequestSwipeOnly = swipeOnly;
        runTagListHttpRequest();
    }

    private void runTagListHttpRequest() {
        // The placeholder stays hidden while the request runs; onNext or the error path sets it
        // again.
        hideListPlaceholder();
        // Swipe spinner and wait dialog are exclusive: swipe loads hide the dialog, other loads
        // stop the spinner.
        if (mTagListRequestSwipeOnly) {
            hideWaitDialog();
            if (swipeRefreshTags != null) {
                swipeRefreshTags.setRefreshing(true);
            }
        } else {
            if (swipeRefreshTags != null) {
                swipeRefreshTags.setRefreshing(false);
            }
            showWaitDialog(getString(R.string.tag_loading_list));
        }
        HttpHelper.getTagList(new Observer<List<TagInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<TagInfo> tags) {
                // The list is submitted first; the title count is read back from the adapter's
                // current list.
                tagAdapter.submitList(tags);
                updateTitleWithCount();

                if (tags == null || tags.isEmpty()) {
                    showListPlaceholderEmpty();
                } else {
                    hideListPlaceholder();
                }

                // 检查是否有可用的空标签
                TagInfo emptyTag = findEmptyTag(tags);
                if (emptyTag != null) {
                    int count = tags == null ? 0 : tags.size();
                    if (count >= MAX_TAG_COUNT) {
                        ToastUtils.showShort(getString(R.string.tag_max_limit_reached));
                    } else {
                        ToastUtils.showShort(getString(R.string.tag_auto_edit_empty));
                        Intent intent = new Intent(TagActivity.this, EditTagActivity.class);
                        intent.putExtra("tagInfo", emptyTag);
                        intent.putExtra("isAddMode", true);
                        intent.putExtra("needMacPoll", true);
                        intent.putParcelableArrayListExtra("tagList",
                                new ArrayList<>(tags == null ? new ArrayList<>() : tags));
                        startActivityForResult(intent, REQ_ADD_TAG);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // JSON解析错误（响应不是数组）
                if (throwable instanceof IllegalStateException &&
                        throwable.getMessage() != null &&
                        throwable.getMessage().contains("Expected BEGIN_ARRAY but was BEGIN_OBJECT")) {

                    // 不弹出提示，记录日志并结束加载状态
                    Log.e(tag, "getTagList error: " + throwable.getMessage(), throwable);
                    cancelTagListNetworkRetry();
                    finishTagListRequestIndicators();
                    showListPlaceholderError();
                } else {
                    // 其他错误正常处理
                    if (mTagListNetworkExtraRetriesRemaining > 0) {
                        mTagListNetworkExtraRetriesRemaining--;
                        Log.w("TagActivity", "getTagList failed, will retry after " + TAG_LIST_NETWORK_RETRY_DELAY_MS
                                + "ms, extraRetriesLeft=" + mTagListNetworkExtraRetriesRemaining, throwable);
                        cancelTagListNetworkRetry();
                        // The Runnable clears its own field before rerunning, so the field only
                        // ever points at a retry that is still pending.
                        mTagListNetworkRetryRunnable = () -> {
                            mTagListNetworkRetryRunnable = null;
                            runTagListHttpRequest();
                        };
                        mTagPollHandler.postDelayed(mTagListNetworkRetryRunnable, TAG_LIST_NETWORK_RETRY_DELAY_MS);
                        return;
                    }
                    // Budget spent: indicators stop, a failure toast shows and the error
                    // placeholder offers a tap to retry.
                    cancelTagListNetworkRetry();
                    finishTagListRequestIndicators();
                    Log.e("TagActivity", "loadTagList error: " + throwable.getMessage(), throwable);
                    ToastUtils.showShort(getString(R.string.tag_load_list_failed));
                    showListPlaceholderError();
                }
            }

            @Override
            public void onComplete() {
                // Completion, not onNext, ends the indicators and drops any pending retry.
                cancelTagListNetworkRetry();
                finishTagListRequestIndicators();
            }
        });
    }

    private void showListPlaceholderEmpty() {
        tvEmpty.setText(R.string.tag_list_empty_hint);
        tvEmpty.setVisibility(View.VISIBLE);
        rvTags.setVisibility(View.GONE);
    }

    /**
     * Shares tvEmpty with the empty hint but with different text; both states are also the tap
     * target that restarts loading.
     */
    private void showListPlaceholderError() {
        tvEmpty.setText(R.string.tag_list_error_tap_retry);
        tvEmpty.setVisibility(View.VISIBLE);
        rvTags.setVisibility(View.GONE);
    }

    private void hideListPlaceholder() {
        tvEmpty.setVisibility(View.GONE);
        rvTags.setVisibility(View.VISIBLE);
    }

    /**
     * 标题栏右侧添加：创建 WiFi 类型空标签
     */
    private void onAddWifiTagClicked() {
        // When Config.state is false only the device-offline toast shows and nothing is sent.
        if (!Config.state) {
            ToastUtils.showShort(getString(R.string.tag_device_offline));
            return;
        }

        // The cap is checked against the adapter's list, so it reflects the last load and any
        // local deletions.
        if (!canAddMoreTags()) {
            ToastUtils.showShort(getString(R.string.tag_max_limit_reached));
            return;
        }

        if (!Device365GPSUtils.isSupportWifiTag()) {
            ToastUtils.showShort(getString(R.string.tag_wifi_not_supported));
            return;
        }

        // Only one WiFi add may run at a time.
        if (mWifiAddTyp != null) {
            ToastUtils.showShort(getString(R.string.tag_wifi_add_in_progress));
            return;
        }

        // The same typ goes to the add request and later to the poll, which queries the list with
        // it.
        String typ = generateRandomTyp();
        mWifiAddTyp = typ;
        mWifiAddResolvedEmptyTag = null;
        mWifiAddUserClickedNext = false;

        // The request is sent before the dialog opens; only a successful reply starts polling,
        // while the dialog is already on screen.
        submitAddWifiTagRequest(typ);
        showWifiAddInstructionDialog();
    }

    private void cancelFindEmptyTagPolling() {
        if (mFindEmptyTagPollRunnable != null) {
            mTagPollHandler.removeCallbacks(mFindEmptyTagPollRunnable);
        }
        mFindEmptyTagPollRunnable = null;
    }

    private void showWifiAddInstructionDialog() {
        // Any earlier instruction dialog is dismissed first so the field refers to one dialog
        // only.
        hideSyncInstructionDialog();

        View content = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_sync_instruction, null, false);
        // Not cancelable, so only the Next button or a failure or timeout path closes it.
        mSyncInstructionDialog = new AlertDialog.Builder(this)
                .setView(content)
                .setCancelable(false)
                .create();

        content.findViewById(R.id.btn_next).setOnClickListener(v -> onWifiAddInstructionNextClicked());

        mSyncInstructionDialog.show();
        Window window = mSyncInstructionDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            // The width leaves 48 dp on each side; e.g. at density 2.0 on a 1080 px wide screen
            // the margin is 96 px and the dialog is 1080 − 192 = 888 px wide.
            int horizontalMarginPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48f,
                    getResources().getDisplayMetrics());
            lp.width = getResources().getDisplayMetrics().widthPixels - 2 * horizontalMarginPx;
            window.setAttributes(lp);
        }
    }

    private void onWifiAddInstructionNextClicked() {
        hideSyncInstructionDialog();
        // The flag is set even if the poll has not found a tag yet, so a later poll result
        // navigates on its own.
        mWifiAddUserClickedNext = true;
        // The poll has already finished, so navigation happens now.
        if (mWifiAddResolvedEmptyTag != null) {
            navigateToWifiAddEditTag(mWifiAddResolvedEmptyTag);
        }
    }

    private void resetWifiAddFlow() {
        mWifiAddTyp = null;
        mWifiAddResolvedEmptyTag = null;
        mWifiAddUserClickedNext = false;
    }

    /**
     * 轮询到空标签后，根据用户是否已点击「下一步」决定立即跳转或保存结果
     */
    private void onWifiAddEmptyTagReadyFromPoll(TagInfo emptyTag) {
        // The result is stored, polling stops and the wait dialog closes; navigation happens only
        // if Next was already tapped, otherwise the click does it.
        mWifiAddResolvedEmptyTag = emptyTag;
        cancelFindEmptyTagPolling();
        hideWaitDialog();
        if (mWifiAddUserClickedNext) {
            navigateToWifiAddEditTag(emptyTag);
        }
    }

    private void navigateToWifiAddEditTag(TagInfo emptyTag) {
        // All WiFi-add UI is torn down before leaving; resetWifiAddFlow after
        // startActivityForResult frees the add button for a new flow.
        cancelFindEmptyTagPolling();
        hideSyncInstructionDialog();
        hideWaitDialog();

        Intent intent = new Intent(TagActivity.this, EditTagActivity.class);
        intent.putExtra("tagInfo", emptyTag);
        intent.putExtra("isAddMode", true);
        intent.putExtra("needMacPoll", true);
        // The list passed along comes from the adapter, not from the poll result.
        intent.putParcelableArrayListExtra("tagList", new ArrayList<>(tagAdapter.getCurrentList()));
        startActivityForResult(intent, REQ_ADD_TAG);
        resetWifiAddFlow();
    }

    private void hideSyncInstructionDialog() {
        if (mSyncInstructionDialog != null && mSyncInstructionDialog.isShowing()) {
            mSyncInstructionDialog.dismiss();
        }
        // The field is cleared even when the dialog was already closed.
        mSyncInstructionDialog = null;
    }

    /**
     * 使用与添加标签相同的 typ，轮询标签列表以查找空标签
     */
    private void startFindEmptyTagPolling(String typ) {
        cancelFindEmptyTagPolling();
        // The start time anchors the timeout, and the first poll is posted at once.
        mFindEmptyTagPollStartElapsed = SystemClock.elapsedRealtime();
        // The same Runnable instance is reposted for each round, so cancelFindEmptyTagPolling
        // removes whichever repeat is pending.
        mFindEmptyTagPollRunnable = () -> pollReadTagListForEmptyTag(typ);
        mTagPollHandler.post(mFindEmptyTagPollRunnable);
    }

    private void pollReadTagListForEmptyTag(String typ) {
        // The timeout is checked at the start of each round: with polls at about 0 s, 1 s plus
        // request time and so on, a round that starts 10 s or more after the start ends the flow
        // with the timeout toast.
        if (SystemClock.elapsedRealtime() - mFindEmptyTagPollStartElapsed >= POLL_TIMEOUT_MS) {
            hideSyncInstructionDialog();
            hideWaitDialog();
            ToastUtils.showShort(getString(R.string.tag_poll_timeout_hint));
            cancelFindEmptyTagPolling();
            // Flow state is reset only if this typ is still the current one, so a stale poll never
            // clears a newer add.
            if (TextUtils.equals(typ, mWifiAddTyp)) {
                resetWifiAddFlow();
            }
            return;
        }
        // The cap is rechecked against the adapter's list on every round.
        if (!canAddMoreTags()) {
            hideSyncInstructionDialog();
            hideWaitDialog();
            ToastUtils.showShort(getString(R.string.tag_max_limit_reached));
            cancelFindEmptyTagPolling();
            if (TextUtils.equals(typ, mWifiAddTyp)) {
                resetWifiAddFlow();
            }
            return;
        }

        HttpHelper.readTagList(typ, new Observer<List<TagInfo>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<TagInfo> tags) {
                TagInfo emptyTag = findEmptyTag(tags);
                if (emptyTag != null) {
                    // A result for the current flow is handed on; one for an older typ just stops
                    // polling.
                    if (TextUtils.equals(typ, mWifiAddTyp)) {
                        onWifiAddEmptyTagReadyFromPoll(emptyTag);
                        return;
                    }
                    cancelFindEmptyTagPolling();
                    hideWaitDialog();
                    return;
                }

                // No empty tag yet: the next round runs 1 s later.
                mTagPollHandler.postDelayed(mFindEmptyTagPollRunnable, POLL_INTERVAL_MS);
            }

            @Override
            public void onError(Throwable throwable) {
                // JSON解析错误（响应不是数组）时继续轮询，不中断流程
                Log.d(tag, "pollReadTagListForEmptyTag error " + throwable);
                // An object body counts as "not ready yet" and polling goes on until the timeout;
                // any other error ends the flow with the request-failed toast.
                if (throwable instanceof IllegalStateException &&
                        throwable.getMessage() != null &&
                        throwable.getMessage().contains("Expected BEGIN_ARRAY but was BEGIN_OBJECT")) {
                    // 如果还没超时，继续轮询；若已超时，显式提示用户
                    if (SystemClock.elapsedRealtime() - mFindEmptyTagPollStartElapsed < POLL_TIMEOUT_MS) {
                        mTagPollHandler.postDelayed(mFindEmptyTagPollRunnable, POLL_INTERVAL_MS);
                    } else {
                        hideSyncInstructionDialog();
                        hideWaitDialog();
                        ToastUtils.showShort(getString(R.string.tag_poll_timeout_hint));
                        cancelFindEmptyTagPolling();
                        if (TextUtils.equals(typ, mWifiAddTyp)) {
                            resetWifiAddFlow();
                        }
                    }
                } else {
                    hideSyncInstructionDialog();
                    hideWaitDialog();
                    ToastUtils.showShort(getString(R.string.tag_request_failed));
                    cancelFindEmptyTagPolling();
                    if (TextUtils.equals(typ, mWifiAddTyp)) {
                        resetWifiAddFlow();
                    }
                }
            }

            @Override
            public void onComplete() {
                // 实际返回由 onNext 决定是否停止轮询
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理编辑页面返回
        if ((requestCode == REQ_ADD_TAG || requestCode == REQ_EDIT_TAG) && resultCode == RESULT_OK) {
            // 刷新标签列表
            loadTagList(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending runnables are removed so none fire after destruction; dialogs are closed, flow
        // state cleared and the add request disposed.
        cancelFindEmptyTagPolling();
        cancelImeiReadyRetry();
        cancelTagListNetworkRetry();
        finishTagListRequestIndicators();
        hideSyncInstructionDialog();
        hideWaitDialog();
        resetWifiAddFlow();
        if (mAddWifiTagDisposable != null) {
            mAddWifiTagDisposable.dispose();
            mAddWifiTagDisposable = null;
        }
    }

    /**
     * 执行删除标签
     */

    private void performDeleteTag(TagInfo tag, int position) {
        // 生成16进制的typ
        String typ = generateRandomTyp();

        // 调用删除标签API
        HttpHelper.deleteTag(tag.getNum(), tag.getMac(), typ, new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(CommonResponse commonResponse) {
                // On a failed reply the list is unchanged; on success the tag is removed locally
                // without reloading, and the title and placeholder are updated from the adapter's
                // list.
                if (!commonResponse.isOK()) {
                    ToastUtils.showShort(getString(R.string.tag_delete_failed));
                    return;
                }
                // 从列表中移除
                tagAdapter.removeItemByTag(tag);
                updateTitleWithCount();

                if (tagAdapter.getCurrentList().isEmpty()) {
                    showListPlaceholderEmpty();
                } else {
                    hideListPlaceholder();
                }

                ToastUtils.showShort(getString(R.string.tag_delete_success));
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showShort(getString(R.string.tag_delete_failed));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 检查是否有空的名称和坐标的标签
     */
    private TagInfo findEmptyTag(List<TagInfo> tags) {
        // A null or empty list gives null; otherwise the first empty tag in list order is
        // returned.
        if (tags == null || tags.isEmpty()) {
            return null;
        }

        for (TagInfo tag : tags) {
            if (isEmptyTag(tag)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * 判断标签是否为空（名称和坐标都为空）
     */
    private boolean isEmptyTag(TagInfo tag) {
        // Both name and latlng must be null or empty; a tag with a name but no coordinates is not
        // empty.
        boolean nameEmpty = TextUtils.isEmpty(tag.getName()) || "".equals(tag.getName());
        boolean latlngEmpty = TextUtils.isEmpty(tag.getLatlng()) || "".equals(tag.getLatlng());
        return nameEmpty && latlngEmpty;
    }

    /**
     * 检查是否可以继续添加标签
     */
    private boolean canAddMoreTags() {
        // Counts the adapter's list, so it reflects the last submitted list and local deletions.
        return tagAdapter.getCurrentList().size() < MAX_TAG_COUNT;
    }

    /**
     * 获取当前标签数量
     */
    private int getCurrentTagCount() {
        return tagAdapter.getCurrentList().size();
    }

    /**
     * 更新标题栏显示标签数量
     */
    private void updateTitleWithCount() {
        int count = getCurrentTagCount();
        int maxCount = MAX_TAG_COUNT;
        // Example: with three tags the title becomes the label text followed by " (3/5)".
        setTitle(getString(R.string.label) + " (" + count + "/" + maxCount + ")");
    }

    /**
     * 生成随机的16进制字符串（用于添加/删除标签请求的typ）
     * 尽量确保生成的typ在当前标签列表中是唯一的
     */
    private String generateRandomTyp() {
        // Typs already used by the shown tags are gathered so a new one can avoid them; null or
        // empty typs are ignored.
        List<TagInfo> currentList = tagAdapter.getCurrentList();
        Set<String> existingTypSet = new HashSet<>();

        // 收集所有已存在的typ值
        for (TagInfo tag : currentList) {
            String typ = tag.getTyp();
            if (typ != null && !typ.isEmpty()) {
                existingTypSet.add(typ);
            }
        }

        // 生成唯一的typ值
        int maxAttempts = 255; // 最大尝试次数，避免无限循环
        int attempts = 0;
        String newTyp;

        do {
            // Math.random() is below 1, so 0xff × r cast to int gives 0..254 and adding 1 gives
            // 1..255; "%02X" then pads, e.g. 10 becomes "0A" and 255 becomes "FF".
            int randomValue = (int) (Math.random() * 0xff) + 1;
            newTyp = String.format("%02X", randomValue);
            // After 255 tries the last value is returned even if it is taken; with at most five
            // tags, at most five of the 255 values can be in use.
            if (++attempts >= maxAttempts) {
                // 防止无限循环，生成范围为0x01-0xFF共255个可能
                // 达到最大次数时记录警告并直接返回最后一次生成的值
                Log.w("TagActivity", "无法生成唯一的typ，已尝试" + maxAttempts + "次");
                return newTyp;
            }
        } while (existingTypSet.contains(newTyp));

        Log.d("TagActivity", "生成唯一typ: " + newTyp + "，尝试次数: " + attempts);
        return newTyp;
    }

    private void submitAddWifiTagRequest(String typ) {
        HttpHelper.addTag(TagType.WIFI.getMsg(), typ, new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // The subscription is kept so onDestroy can dispose of this request.
                mAddWifiTagDisposable = disposable;
            }

            @Override
            public void onNext(CommonResponse commonResponse) {
                // A non-OK reply or an error undoes the whole flow: dialog closed, any poll
                // stopped and state reset so the add button works again; an OK reply starts
                // polling with the same typ.
                if (!commonResponse.isOK()) {
                    hideSyncInstructionDialog();
                    hideWaitDialog();
                    cancelFindEmptyTagPolling();
                    resetWifiAddFlow();
                    ToastUtils.showShort(getString(R.string.tag_add_wifi_failed));
                    return;
                }
                startFindEmptyTagPolling(typ);
            }

            @Override
            public void onError(Throwable throwable) {
                hideSyncInstructionDialog();
                hideWaitDialog();
                cancelFindEmptyTagPolling();
                resetWifiAddFlow();
                ToastUtils.showShort(getString(R.string.tag_add_wifi_failed));
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
