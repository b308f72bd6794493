package com.melvidor.gps365.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.bean.RewardBean;
import com.melvidor.gps365.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists past reward records for the current device, read from shared preferences under the key
 * currentImei.
 */
public class RewardHistoryFragment extends Fragment {


    @Bind(R.id.listview)
    ListView listview;
    /**
     * Filled by initData; entries are only appended here, never cleared.
     */
    private List<RewardBean> rewardBeanList = new ArrayList<>();
    private RewardAdapter rewardAdapter;
    protected Context mContext;

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Create and return the view hierarchy associated with the fragment.  When returning
     * the view for the fragment's UI, the returned view <em>must</em> be a complete
     * view hierarchy of the fragment.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ButterKnife.bind(this, initView());
        return initView();
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // Stored format: records are separated by ";" and fields by ","; field 0 is the content,
        // field 2 the received value, field 3 the date. Field 1 is not read here.
        String praiseData = MelviDorApplication.getSharedPreferenceUtil().getString(MelviDorApplication.currentImei);
        // An empty stored string means no history: a toast is shown and the list stays empty, but
        // the adapter is still attached below.
        if (praiseData.length() > 0) {
            String[] historyData = praiseData.split(";");
            for (int i = 0; i < historyData.length; i++) {
                RewardBean rewardBean = new RewardBean();
                // Each record needs at least four comma-separated fields, or the index lookups
                // throw ArrayIndexOutOfBoundsException. Example: "a,5,2,d" gives content "a",
                // received "2" and date "d".
                String[] praiseBean = historyData[i].split(",");
                rewardBean.setRdContent(praiseBean[0]);
                rewardBean.setRdReceive(praiseBean[2]);
                rewardBean.setRdData(praiseBean[3]);
                rewardBeanList.add(rewardBean);
            }
        } else {
            Toast.makeText(mContext, UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
        }
        // Runs from onActivityCreated, after onCreateView, so listview is already bound when the
        // adapter is set.
        rewardAdapter = new RewardAdapter(mContext, rewardBeanList, R.layout.item_praise_history);
        listview.setAdapter(rewardAdapter);
    }

    protected View initView() {
        View view = View.inflate(mContext, R.layout.praise_history, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls listview through the generated binder; the field stays null until the next bind.
        ButterKnife.unbind(this);
    }


    /**
     * Maps each RewardBean onto one item_praise_history row: date, received value and content.
     */
    public class RewardAdapter extends CommonAdapter<RewardBean> {

        public RewardAdapter(Context context, List<RewardBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder helper, RewardBean item) {
            helper.setText(R.id.tvDate, item.getRdData());
            helper.setText(R.id.tvReceive, item.getRdReceive());
            helper.setText(R.id.tvContent, item.getRdContent());

        }
    }
}
