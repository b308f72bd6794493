/*
 * Binds the gmap layout's root RelativeLayout and its eighteen required child views to final
 * fields, so callers get typed references instead of repeated lookups. Both inflate overloads
 * build the view tree and pass its root to bind. bind resolves every child in a fixed order. It
 * then either builds the binding through the private constructor or throws, naming the first id it
 * could not find. A built binding keeps the same view objects for its whole life and never looks
 * them up again.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

/**
 * Instances come only from bind, because the constructor is private, so every public field is
 * non-null once a binding exists.
 */
public final class GmapBinding implements ViewBinding {
    /**
     * Returned by getRoot, and typed RelativeLayout because bind casts the given view to that
     * type.
     */
    private final RelativeLayout rootView;

    public final RelativeLayout control;

    public final RelativeLayout inlay;

    public final LinearLayout layoutCarInfo;

    public final RelativeLayout layoutGoogleMap;

    public final RelativeLayout outlay;

    /**
     * Filled from the layout id sb_orbit, whose spelling differs from the field name, so search by
     * the id when editing the layout.
     */
    public final ProgressBar sbOrbit;

    public final TextView tViewBaise;

    public final TextView tViewIcon;

    public final TextView tViewLine0;

    public final TextView tViewLine1;

    public final TextView tViewLine2;

    public final TextView tViewMore;

    public final RelativeLayout top;

    public final TextView tvin;

    public final TextView tvout;

    public final TextView tvpause;

    public final TextView tvplay;

    public final TextView tvstop;

    /**
     * Private so that only bind can create a binding, after it has confirmed that each child
     * exists; the arguments are stored as given with no checks of their own.
     */
    private GmapBinding(RelativeLayout rootView, RelativeLayout control, RelativeLayout inlay,
            LinearLayout layoutCarInfo, RelativeLayout layoutGoogleMap, RelativeLayout outlay,
            ProgressBar sbOrbit, TextView tViewBaise, TextView tViewIcon, TextView tViewLine0,
            TextView tViewLine1, TextView tViewLine2, TextView tViewMore, RelativeLayout top,
            TextView tvin, TextView tvout, TextView tvpause, TextView tvplay, TextView tvstop) {
        this.rootView = rootView;
        this.control = control;
        this.inlay = inlay;
        this.layoutCarInfo = layoutCarInfo;
        this.layoutGoogleMap = layoutGoogleMap;
        this.outlay = outlay;
        this.sbOrbit = sbOrbit;
        this.tViewBaise = tViewBaise;
        this.tViewIcon = tViewIcon;
        this.tViewLine0 = tViewLine0;
        this.tViewLine1 = tViewLine1;
        this.tViewLine2 = tViewLine2;
        this.tViewMore = tViewMore;
        this.top = top;
        this.tvin = tvin;
        this.tvout = tvout;
        this.tvpause = tvpause;
        this.tvplay = tvplay;
        this.tvstop = tvstop;
    }

    /**
     * Returns the view that was passed to bind: the freshly inflated layout root, or whatever view
     * a caller bound directly.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root gets no container layout params, and
     * the caller must add getRoot to a view tree itself.
     */
    @NonNull
    public static GmapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent lets the inflater build layout params that match that container, while
        // false keeps it from attaching the view here; attaching happens below only on request.
        View root = inflater.inflate(R.layout.gmap, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // The view is attached before bind runs, so a missing child throws while the root is
        // already added to parent.
        return bind(root);
    }

    @NonNull
    public static GmapBinding bind(@NonNull View rootView) {
        // Looks up each required child; a missing one breaks out with its id.
        int id;
        // Labeled block: any lookup that finds nothing jumps past the return to the code after the
        // block, with id still holding that lookup's id. For example, if tViewIcon is absent,
        // control through tViewBaise are found, id is R.id.tViewIcon at the break, and the lookups
        // after it never run.
        missingId: {
            id = R.id.control;
            RelativeLayout control = ViewBindings.findChildViewById(rootView, id);
            if (control == null) {
                break missingId;
            }

            id = R.id.inlay;
            RelativeLayout inlay = ViewBindings.findChildViewById(rootView, id);
            if (inlay == null) {
                break missingId;
            }

            id = R.id.layoutCarInfo;
            LinearLayout layoutCarInfo = ViewBindings.findChildViewById(rootView, id);
            if (layoutCarInfo == null) {
                break missingId;
            }

            id = R.id.layoutGoogleMap;
            RelativeLayout layoutGoogleMap = ViewBindings.findChildViewById(rootView, id);
            if (layoutGoogleMap == null) {
                break missingId;
            }

            id = R.id.outlay;
            RelativeLayout outlay = ViewBindings.findChildViewById(rootView, id);
            if (outlay == null) {
                break missingId;
            }

            id = R.id.sb_orbit;
            ProgressBar sbOrbit = ViewBindings.findChildViewById(rootView, id);
            if (sbOrbit == null) {
                break missingId;
            }

            id = R.id.tViewBaise;
            TextView tViewBaise = ViewBindings.findChildViewById(rootView, id);
            if (tViewBaise == null) {
                break missingId;
            }

            id = R.id.tViewIcon;
            TextView tViewIcon = ViewBindings.findChildViewById(rootView, id);
            if (tViewIcon == null) {
                break missingId;
            }

            id = R.id.tViewLine0;
            TextView tViewLine0 = ViewBindings.findChildViewById(rootView, id);
            if (tViewLine0 == null) {
                break missingId;
            }

            id = R.id.tViewLine1;
            TextView tViewLine1 = ViewBindings.findChildViewById(rootView, id);
            if (tViewLine1 == null) {
                break missingId;
            }

            id = R.id.tViewLine2;
            TextView tViewLine2 = ViewBindings.findChildViewById(rootView, id);
            if (tViewLine2 == null) {
                break missingId;
            }

            id = R.id.tViewMore;
            TextView tViewMore = ViewBindings.findChildViewById(rootView, id);
            if (tViewMore == null) {
                break missingId;
            }

            id = R.id.top;
            RelativeLayout top = ViewBindings.findChildViewById(rootView, id);
            if (top == null) {
                break missingId;
            }

            id = R.id.tvin;
            TextView tvin = ViewBindings.findChildViewById(rootView, id);
            if (tvin == null) {
                break missingId;
            }

            id = R.id.tvout;
            TextView tvout = ViewBindings.findChildViewById(rootView, id);
            if (tvout == null) {
                break missingId;
            }

            id = R.id.tvpause;
            TextView tvpause = ViewBindings.findChildViewById(rootView, id);
            if (tvpause == null) {
                break missingId;
            }

            id = R.id.tvplay;
            TextView tvplay = ViewBindings.findChildViewById(rootView, id);
            if (tvplay == null) {
                break missingId;
            }

            id = R.id.tvstop;
            TextView tvstop = ViewBindings.findChildViewById(rootView, id);
            if (tvstop == null) {
                break missingId;
            }

            // The cast requires the bound view to be a RelativeLayout; any other type throws
            // ClassCastException here, even when all children were found.
            return new GmapBinding((RelativeLayout) rootView, control, inlay, layoutCarInfo,
                    layoutGoogleMap, outlay, sbOrbit, tViewBaise, tViewIcon, tViewLine0, tViewLine1,
                    tViewLine2, tViewMore, top, tvin, tvout, tvpause, tvplay, tvstop);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means no caller ever holds a binding with an empty
        // field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
