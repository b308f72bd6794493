package com.melvidor.gps365.menuact;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvidor.gps365.R;

/**
 * Assigns the listview field and routes btnPic clicks to onClick. The back arrow is wired in the
 * activity.
 */
public class TakePicActivity$$ViewBinder<T extends TakePicActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent, so the takepic layout must contain both
        // listview and btnPic.
        view = (View) finder.findRequiredView(source, R.id.listview, "field 'listview'");
        target.listview = (ListView) finder.castView(view, R.id.listview, "field 'listview'");
        view = (View) finder.findRequiredView(source, R.id.btnPic, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override public void unbind(T target) {
        // Only the field is cleared here. The click listener stays attached to the button.
        target.listview = null;
    }
}
