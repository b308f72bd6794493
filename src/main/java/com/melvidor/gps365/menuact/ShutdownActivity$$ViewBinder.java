package com.melvidor.gps365.menuact;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvidor.gps365.R;

/**
 * Binds only the confirm button. The back arrow is hooked up by hand in the activity.
 */
public class ShutdownActivity$$ViewBinder<T extends ShutdownActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
         View view;
        view = (View) finder.findRequiredView(source, R.id.btnConfirm, "method 'onClick'");
        // The debouncing listener ignores a repeat click posted in the same frame, so one press
        // sends one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.onClick(v);
            }
        });
     }
    @Override public void unbind(T target) {
    }
}
