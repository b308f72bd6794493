/*
 * Abstract tab fragment that shows the current device's name and icon in a header above a paged
 * grid menu. initView inflates tab_page and wires the four header clicks. Once the activity
 * exists, onActivityCreated asks the subclass for menu icons, labels and banner URLs, pairs them
 * into MenuItemBean items, and pages them into MyGridView grids of pagenum items inside a
 * ViewPager added to gd_content. onResume reloads the name and icon from MelviDorApplication, and
 * header clicks open detail, device-list or add-device screens with a slide animation. imageViews
 * is filled only by initDot, which must run before onPageSelected is called.
 */
package com.melvidor.gps365.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.MenuItemBean;
import com.melvidor.gps365.titleact.AddDeviceActivity;
import com.melvidor.gps365.titleact.CustomDetailActivity;
import com.melvidor.gps365.titleact.DeviceDetail;
import com.melvidor.gps365.titleact.DeviceListActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the framework android.app.Fragment, not the androidx one used by BaseFragment.
 */
public abstract class TabBaseFragment extends Fragment implements ViewPager.OnPageChangeListener {
    protected String[] desArr;
    protected int[] picArr;
    protected List<MenuItemBean> itemBeanList;
    protected ViewPager mViewPager;
    protected VPAdapter vpAdapter;
    /**
     * Index of the first item not yet placed on a page; initMenuList resets it to 0 before paging
     * starts.
     */
    protected int next = 0;
    protected List<String> vpUrlLists;
    /*
     * 一页中包含的项目的总数
     */
    int pagenum = 21;
    /*
     * 列数
     */
    int colnum = 3;
    /**
     * The same list object is handed to VPAdapter, so the adapter always sees the pages built
     * here.
     */
    protected List<MyGridView> gvLists = new ArrayList<MyGridView>();
    /*
     * 底部小圆点
     */
    protected ImageView[] imageViews;
    /*
     * 单个小圆点
     */
    protected ImageView dotIv;
    /*顶部*/
    TextView tvDes;
    ImageView ivDeviceList;
    ImageView ivDeviceicon;
    TextView tvTitle;
    protected ImageView tvAdd;
    LinearLayout dotContainer;
    LinearLayout gdContent;
    LinearLayout dotGroup;

    private DeviceInfo device;

    /**
     * Root of the inflated layout; the findViewById below searches it, so it must be set before
     * initViews runs.
     */
    private View mInflate;

    protected Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the host activity, set here so that View.inflate in onCreateView already has
        // it.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    protected View initView() {
        // Inflated without a parent; this view becomes the fragment's view returned from
        // onCreateView.
        mInflate = View.inflate(mContext, R.layout.tab_page, null);
        tvAdd = (ImageView) mInflate.findViewById(R.id.tvAdd);
        // INVISIBLE hides the add button in agent mode but keeps the space it takes in the header.
        if (Config.agent) {
            tvAdd.setVisibility(View.INVISIBLE);
        }

        // Views are looked up before listeners are attached and before initData writes to tvDes.
        initViews();
        initListener();
        return mInflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclass data is requested only after the view exists, since initData writes to tvDes
        // and adds the pager to gdContent.
        picArr = initMenuPic();
        desArr = initMenuStr();
        vpUrlLists = initBannerUrl();
        initData();
    }

    protected void initData() {
        // A null current name blanks the label and sets the global Config.ERROR flag; onResume
        // repeats this same check.
        if (MelviDorApplication.currentName != null) {
            tvDes.setText(MelviDorApplication.currentName);
        } else {
            tvDes.setText("");
            Config.ERROR = true;
        }
        /*
         * 获取gridView列表
         */
        initMenuList();
        initEvent();
    }

    /**
     * initMenuStr and initMenuPic are paired by index, each icon taking the label at the same
     * position.
     */
    protected abstract String[] initMenuStr();

    protected abstract int[] initMenuPic();

    protected abstract List<String> initBannerUrl();

    /**
     * Hook run after the grid is built; the default does nothing.
     */
    protected void initEvent() {}

    /*
     * 初始化菜单list
     */
    private void initMenuList() {
        // The items are rebuilt from scratch on each call, and gvLists is cleared so pages from an
        // earlier build do not pile up.
        itemBeanList = new ArrayList<MenuItemBean>();
        next = 0;
        gvLists.clear();
        // desArr must have at least picArr.length entries; extra labels are ignored.
        for (int i = 0; i < picArr.length; i++) {
            MenuItemBean bean = new MenuItemBean();
            bean.setIvId(picArr[i]);
            bean.setPicDes(desArr[i]);
            itemBeanList.add(bean);
        }
        initGridView();
    }

    /*
     * 初始化gridview
     */
    protected void initGridView() {
        // flag never changes, so the loop ends only through one of the two breaks.
        final boolean flag = true;
        while (flag) {
            // With pagenum 21 and 25 items, the first pass has ftemp 21 < 25, fills items 0–20 and
            // sets next to 21; the second pass has ftemp 42, takes the last branch with items
            // 21–24 and stops, giving two pages. Exactly 21 items gives one page, and an empty
            // list gives one empty page.
            int ftemp = next + pagenum;
            if (itemBeanList.size() != 0 && ftemp < itemBeanList.size()) {
                MyGridView mgv = new MyGridView(mContext);
                mgv.setVerticalScrollBarEnabled(false);
                mgv.setNumColumns(colnum);
                List<MenuItemBean> gridviewList = new ArrayList<MenuItemBean>();
                for (int i = next; i < ftemp; i++) {
                    gridviewList.add(itemBeanList.get(i));
                }
                mgv.setAdapter(new GVAdapter(gridviewList));
                next = ftemp;
                gvLists.add(mgv);
            } else if (ftemp - itemBeanList.size() > pagenum) {
                // Stops without adding a page, taken only when next already lies past the end of
                // the item list.
                break;
            } else {
                MyGridView mgv = new MyGridView(mContext);
                mgv.setNumColumns(colnum);
                List<MenuItemBean> gridviewList = new ArrayList<MenuItemBean>();
                for (int i = next; i < itemBeanList.size(); i++) {
                    gridviewList.add(itemBeanList.get(i));
                }
                mgv.setAdapter(new GVAdapter(gridviewList));
                // next ends on the last index rather than one past it.
                next = itemBeanList.size() - 1;
                gvLists.add(mgv);
                break;
            }
        }

        vpAdapter = new VPAdapter(gvLists);
        // A new pager is built on every call and added after whatever gd_content already holds.
        mViewPager = new ViewPager(mContext);
        mViewPager.setAdapter(vpAdapter);
        ViewParent vp = mViewPager.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeView(mViewPager);
        }
        gdContent.addView(mViewPager);

    }

    private void initViews() {
        tvDes = (TextView) findViewById(R.id.tvDes);
        ivDeviceList = (ImageView) findViewById(R.id.ivDeviceList);
        ivDeviceicon = (ImageView) findViewById(R.id.ivDeviceicon);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        dotContainer = (LinearLayout) findViewById(R.id.dot_Container);
        gdContent = (LinearLayout) findViewById(R.id.gd_content);
        dotGroup = (LinearLayout) findViewById(R.id.dotGroup);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // The selected dot is set on every pass and each other dot unfocused, so exactly one dot
        // ends up focused; position must be below imageViews.length.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[position].setBackgroundResource(R.drawable.point_focused);
            if (position != i) {
                imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
            }
        }

    }

    /**
     * Each page is a prebuilt MyGridView that is added on instantiate and removed on destroy, with
     * no recycling.
     */
    protected class VPAdapter extends PagerAdapter {

        protected List<MyGridView> GridViewList;

        public VPAdapter(List<MyGridView> gvLists) {
            this.GridViewList = gvLists;
        }

        @Override
        public int getCount() {
            return GridViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The grid is added to the container and also returned as the page key, so
            // isViewFromObject can compare by identity.
            container.addView(GridViewList.get(position));
            MyGridView currentGridView = GridViewList.get(position);
            // 加入对gridview点击背景无效的处理
            currentGridView.setSelector(new ColorDrawable(
                    Color.TRANSPARENT));
            return currentGridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(GridViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    protected void initDot() {
        // One dot per page, with the first one focused to match the pager's starting page.
        this.imageViews = new ImageView[gvLists.size()];
        // 每页一个小圆点
        for (int i = 0; i < gvLists.size(); i++) {
            dotIv = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
            // setMargins takes pixels, so the dots get 10 px on each side regardless of screen
            // density.
            params.setMargins(10, 0, 10, 0);
            dotIv.setLayoutParams(params);
            imageViews[i] = dotIv;
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.point_focused);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.point_unfocused);
            }
            dotGroup.addView(imageViews[i]);
        }
    }

    /**
     * Adapter for a single page; its list is the slice of items built for that page in
     * initGridView.
     */
    public class GVAdapter extends BaseAdapter {
        List<MenuItemBean> menuLists;

        public GVAdapter(List<MenuItemBean> menuLists) {
            this.menuLists = menuLists;
        }

        @Override
        public int getCount() {
            return menuLists.size();
        }

        @Override
        public Object getItem(int position) {
            return menuLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /*
         * 为gridview每一项设置宽度
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on each call, without using convertView.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_menu, null);
            ImageView pic = (ImageView) view.findViewById(R.id.menuPic);
            TextView des = (TextView) view.findViewById(R.id.menuDes);
            pic.setImageResource(menuLists.get(position).getIvId());
            des.setText(menuLists.get(position).getPicDes());
            // 计算每一项的大小
            int gvHeight = parent.getHeight();
            int gvWidth = parent.getWidth();
            // Each cell takes a third of the grid's width and a quarter of its height; a 900×1200
            // grid gives 300×300 cells.
            view.setLayoutParams(new AbsListView.LayoutParams(gvWidth
                    / colnum, gvHeight / 4));
            return view;
        }
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Tapping the name or the icon opens a detail screen only while a name is shown; an
            // empty label, set when currentName is null, opens nothing.
            case R.id.tvDes:
            case R.id.ivDeviceicon:
                if (tvDes.getText().toString().length() > 0) {
                    // A VIP value of TEST opens the custom detail screen instead of the standard
                    // one.
                    if (Config.VIP.equals("TEST"))
                        startActivityWithAnim(new Intent(mContext, CustomDetailActivity.class));
                    else
                        startActivityWithAnim(new Intent(mContext, DeviceDetail.class));
                }
                break;
            case R.id.ivDeviceList:
                if (Config.agent)
                    intent = new Intent(mContext, DeviceListActivity.class);
                else
                    intent = new Intent(mContext, DeviceListActivity.class);
                startActivityWithAnim(intent);
                break;
            case R.id.tvAdd:
                intent = new Intent(mContext, AddDeviceActivity.class);
                startActivityWithAnim(intent);
                break;
        }
    }

    public String int2Str(int id) {
        // Resolves the string through MelviDorApplication.getContext rather than through this
        // fragment's context.
        return MelviDorApplication.getContext().getResources().getString(id);
    }

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        // overridePendingTransition follows startActivity so that the slide animation applies to
        // this launch.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
    }

    @Override
    public void onResume() {
        // The label and icon are read again from MelviDorApplication on every resume.
        if (MelviDorApplication.currentName != null) {
            tvDes.setText(MelviDorApplication.currentName);
        } else {
            tvDes.setText("");
            Config.ERROR = true;
        }

        // Icon codes 0 to 10 select m0 to m10; any other value, negative or above 10, falls back
        // to m11.
        if (MelviDorApplication.currentIcon == 0) {
            ivDeviceicon.setBackgroundResource(R.drawable.m0);
        } else if (MelviDorApplication.currentIcon == 1) {
            ivDeviceicon.setBackgroundResource(R.drawable.m1);
        } else if (MelviDorApplication.currentIcon == 2) {
            ivDeviceicon.setBackgroundResource(R.drawable.m2);
        } else if (MelviDorApplication.currentIcon == 3) {
            ivDeviceicon.setBackgroundResource(R.drawable.m3);
        } else if (MelviDorApplication.currentIcon == 4) {
            ivDeviceicon.setBackgroundResource(R.drawable.m4);
        } else if (MelviDorApplication.currentIcon == 5) {
            ivDeviceicon.setBackgroundResource(R.drawable.m5);
        } else if (MelviDorApplication.currentIcon == 6) {
            ivDeviceicon.setBackgroundResource(R.drawable.m6);
        } else if (MelviDorApplication.currentIcon == 7) {
            ivDeviceicon.setBackgroundResource(R.drawable.m7);
        } else if (MelviDorApplication.currentIcon == 8) {
            ivDeviceicon.setBackgroundResource(R.drawable.m8);
        } else if (MelviDorApplication.currentIcon == 9) {
            ivDeviceicon.setBackgroundResource(R.drawable.m9);
        } else if (MelviDorApplication.currentIcon == 10) {
            ivDeviceicon.setBackgroundResource(R.drawable.m10);
        } else {
            ivDeviceicon.setBackgroundResource(R.drawable.m11);
        }
        super.onResume();
    }

    @Nullable
    public final <T extends View> T findViewById(int id) {
        return mInflate.findViewById(id);
    }

    private void initListener() {
        // All four header views route to onClick, which decides by view id what to open.
        findViewById(R.id.tvDes).setOnClickListener(view -> onClick(view));
        findViewById(R.id.ivDeviceicon).setOnClickListener(view -> onClick(view));
        findViewById(R.id.ivDeviceList).setOnClickListener(view -> onClick(view));
        findViewById(R.id.tvAdd).setOnClickListener(view -> onClick(view));
    }
}
