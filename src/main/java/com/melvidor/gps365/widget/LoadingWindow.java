/*
 * Wraps a PopupWindow showing a loading layout sized to the screen's pixel width and height,
 * centred over a given parent view. The constructor stores the context and parent, then init
 * inflates the layout and builds the popup. show and dismiss swallow any exception the popup
 * raises.
 */
package com.melvidor.gps365.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.util.ScreenDetail;

public class LoadingWindow {
	private PopupWindow popupWindow;
	View view;
	Context context;
	View parent;
	/**
	 * These static fields are reassigned by every instance's init, so they point at the views of
	 * the most recently built window.
	 */
	public static Button btnClose;
	public static TextView tvDes;
	public LoadingWindow(Context context, View parent) {
		this.context = context;
		this.parent = parent;
		init();
	}

	void init() {
		int width = ScreenDetail.getScreenDetail(context).widthPixels;
		int height = ScreenDetail.getScreenDetail(context).heightPixels;
		view = LayoutInflater.from(context).inflate(R.layout.popupwindow_loading, null);
		btnClose = (Button) view.findViewById(R.id.close);
		tvDes = (TextView)view.findViewById(R.id.tvDes);

		popupWindow = new PopupWindow(view, width, height);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(false);

		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.windowfade);
	}

	public void show() {
		try {
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			
		}
	}
	public void dismiss() {
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
			
		}
	}
}
