/*
 * Full-screen popup that shows the msg_more layout over a dimmed backdrop. Its clear and read
 * buttons report to the caller's click listener, while cancel, or a tap above the pop_layout
 * panel, dismisses it.
 */
package com.melvidor.gps365.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melvidor.gps365.R;

public class MsgPopWin extends PopupWindow {

    private Button btnClear, btnRead, btn_cancel;
    private View view;
    private Context mContext;

    public MsgPopWin(Context mContext, View.OnClickListener itemsOnClick) {
        this.view = LayoutInflater.from(mContext).inflate(R.layout.msg_more, null);
        btnClear = (Button) view.findViewById(R.id.btn_clear);
        btnRead = (Button) view.findViewById(R.id.btn_read);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        // Cancel is handled here rather than passed to the caller's listener.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        btnClear.setOnClickListener(itemsOnClick);
        btnRead.setOnClickListener(itemsOnClick);
        setOutsideTouchable(true);
        // Returns true for every touch so the full-screen root consumes it; only a lift above the
        // panel closes the popup.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top, in the root view's coordinates, marks the dimmed area;
                // event.getY is relative to the same root, so both compare directly.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Translucent black fills the full-screen window to dim what lies behind the panel.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        this.setAnimationStyle(R.style.msg_anim);
    }
}
