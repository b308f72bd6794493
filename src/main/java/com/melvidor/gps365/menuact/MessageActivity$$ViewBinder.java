/*
 * Binds MessageActivity's views for ButterKnife. bind finds the progress bar, title and
 * pull-to-refresh list by id and stores them in the activity's fields. It then gives the back,
 * read-all and delete-all buttons debounced click listeners that all call the activity's one
 * onClick. unbind clears the three view fields again.
 */
package com.melvidor.gps365.menuact;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvidor.gps365.R;
import com.melvidor.gps365.util.PullToRefreshListView;

public class MessageActivity$$ViewBinder<T extends MessageActivity> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        // findRequiredView fails, naming the quoted field, when the layout lacks the id. castView
        // then casts the view to the field's type and reports the same name if the type does not
        // match.
        target.pb = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.pb, "field 'pb'"), R.id.pb, "field 'pb'");
        target.tvTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'"), R.id.tvTitle, "field 'tvTitle'");
        target.listview = (PullToRefreshListView) finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'listview'"), R.id.listview, "field 'listview'");
        // All three buttons share target.onClick, which tells them apart by view id. The
        // DebouncingOnClickListener wrapper filters rapid repeated clicks before calling doClick.
        View view = (View) finder.findRequiredView(source, R.id.btnBack, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.ivRead, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.ivDel, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target)
    {
        // Only the three view fields are cleared. The click listeners set in bind stay on their
        // views.
        target.pb = null;
        target.tvTitle = null;
        target.listview = null;
    }
}
