/*
 * Base fragment that builds its view from a ViewBinding resolved through the subclass's generic
 * type argument, or from getLayoutId for non-generic subclasses, and then runs initData and
 * initListener in that order. It also offers delayed-message timers: startTimeOut records a what
 * code and posts an empty message to the shared handler, the handler passes each message to
 * localHandleMessage and drops its code, and onDestroyView cancels all pending timers. The
 * progress dialog is borrowed from the host, which must be a BaseActivity.
 */
package com.melvidor.gps365.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.ViewBindingHelper;
import com.melvidor.gps365.widget.MProgressDilog;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment<T extends ViewBinding> extends Fragment {

    /**
     * Uses the runtime subclass name, so log lines show the concrete fragment.
     */
    protected String TAG = getClass().getSimpleName();

    public abstract void initListener();

    public abstract void initData(Bundle savedInstanceState);

    protected View rootView;
    public T binding;
    protected Context mContext;

    private boolean isCreate = false;

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layoutView;
        // A parameterized superclass means the subclass declared BaseFragment<X>; otherwise
        // getLayoutId must be overridden, since its default of 0 names no layout.
        if (this.getClass().getGenericSuperclass() instanceof ParameterizedType) {
            binding = ViewBindingHelper.onCreateViewBinding(this, inflater, container, false);
            // created runs before rootView is assigned, so initData and initListener can already
            // use binding but not rootView.
            created(savedInstanceState);
            layoutView = rootView = binding.getRoot();
        } else {
            layoutView = inflater.inflate(getLayoutId(), container, false);
            // rootView is never assigned on this path and stays null.
            created(savedInstanceState);
        }
        return layoutView;
    }

    private void created(Bundle savedInstanceState) {
        // mContext is the host activity, set before initData so that initData can use it.
        mContext = getActivity();
        initData(savedInstanceState);
        initListener();
        // Becomes true only after both init calls finish; onDestroyView sets it back to false.
        isCreate = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCreate = false;
        stopAllTimeOut();
    }

    public boolean isCreate() {
        return isCreate;
    }

    private List<Integer> mDelayWhats = new ArrayList<>();

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            localHandleMessage(msg);
            // A message posted to mHandler without startTimeOut is still delivered; the lookup
            // simply finds no code.
            if (mDelayWhats.contains(msg.what)) {
                // The cast selects remove(Object), so the code is removed by value rather than
                // used as an index; only one entry goes if it was listed twice.
                mDelayWhats.remove((Integer) msg.what);
            }
        }
    };

    protected void localHandleMessage(Message msg) {}

    protected void startTimeOut(int whatMe, long time) {
        // Codes may repeat: starting the same code twice queues two messages and lists the code
        // twice.
        mDelayWhats.add(whatMe);
        mHandler.sendEmptyMessageDelayed(whatMe, time);
    }

    protected void stopTimeOut(int whatMe) {
        // removeMessages cancels every queued message with this code, while only one list entry is
        // removed.
        mDelayWhats.remove((Integer) whatMe);
        mHandler.removeMessages(whatMe);
    }

    protected void stopAllTimeOut() {
        if (!mDelayWhats.isEmpty()) {
            // stopTimeOut removes from mDelayWhats, so iterate over a copy
            for (Integer msgWhat : new ArrayList<>(mDelayWhats)) {
                stopTimeOut(msgWhat);
            }
        }
    }

    public List<Integer> getDelayWhats() {
        // Returns the live list itself, so callers see and can change the pending codes.
        return mDelayWhats;
    }

    protected void LogDebug(String msg) {
        // Despite the name, this writes at error level.
        Log.e(TAG, msg);
    }

    protected void LogInfoDebug(String msg) {
        Log.i(TAG, msg);
    }

    public MProgressDilog getProgressDialog() {
        // The host must be a BaseActivity or the cast throws ClassCastException; getActivity is
        // null while the fragment is detached.
        return ((BaseActivity) getActivity()).getProgressDialog();
    }

    public void notifyDataChange() {}

    public void setData(Object data) {}

}
