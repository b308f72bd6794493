/*
 * Shows a titled screen whose back icon closes it. onCreate inflates the layout and finds both
 * views before initData and initEvent run, because those two methods use the views.
 */
package com.melvidor.gps365.menuact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.UIUtils;

public class CloudActivity extends BaseActivity implements View.OnClickListener{

    private String tag = this.getClass().getSimpleName() + ":---";
    private ImageView ivBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud);
        ivBack = (ImageView) findViewById(R.id.iv_Back);
        tvTitle = (TextView) findViewById(R.id.tv_Title);
        initData();
        initEvent();
    }

    public void initData() {
        tvTitle.setText(UIUtils.getString(R.string.cloud));

    }

    public void initEvent() {
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener, so every click ends the
        // activity.
        finish();
    }
}
