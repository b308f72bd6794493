/*
 * Binds the map top banner layout: its RelativeLayout root plus six required children, three
 * TextViews and three ImageViews. inflate builds the tree and attaches it to a parent only when
 * asked, then calls bind. bind resolves the children in declaration order and either builds the
 * binding or throws, naming the first id it could not find.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class IncludeLayoutMapTopBannerBinding implements ViewBinding {
    private final RelativeLayout rootView;

    /**
     * Typed TextView, and bind assigns its lookup to a TextView variable, so the layout element
     * with this id must be a TextView or a subclass.
     */
    public final TextView btnBack;

    public final ImageView ivDeviceList;

    public final ImageView ivRefresh;

    /**
     * An ImageView, not a TextView; bind assigns its lookup to an ImageView variable, so the
     * element with this id must be an ImageView or a subclass.
     */
    public final ImageView tvAdd;

    public final TextView tvSec;

    public final TextView tvvTitle;

    /**
     * Private, so only bind creates instances, after all six children have been found.
     */
    private IncludeLayoutMapTopBannerBinding(RelativeLayout rootView, TextView btnBack,
            ImageView ivDeviceList, ImageView ivRefresh, ImageView tvAdd, TextView tvSec,
            TextView tvvTitle) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.ivDeviceList = ivDeviceList;
        this.ivRefresh = ivRefresh;
        this.tvAdd = tvAdd;
        this.tvSec = tvSec;
        this.tvvTitle = tvvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeLayoutMapTopBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeLayoutMapTopBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that parent only supplies layout params; addView below
        // attaches only when the flag is set, and then parent must be non-null.
        View root = inflater.inflate(R.layout.include_layout_map_top_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeLayoutMapTopBannerBinding bind(@NonNull View rootView) {
        // Looks up each required child; a missing one breaks out with its id.
        int id;
        // Each failed lookup breaks out with id set to that view's id. For example, if ivRefresh
        // is missing, btnBack and ivDeviceList are found, id is R.id.ivRefresh at the break, and
        // tvAdd, tvSec and tvvTitle are never looked up.
        missingId: {
            id = R.id.btnBack;
            TextView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.ivDeviceList;
            ImageView ivDeviceList = ViewBindings.findChildViewById(rootView, id);
            if (ivDeviceList == null) {
                break missingId;
            }

            id = R.id.ivRefresh;
            ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
            if (ivRefresh == null) {
                break missingId;
            }

            id = R.id.tvAdd;
            ImageView tvAdd = ViewBindings.findChildViewById(rootView, id);
            if (tvAdd == null) {
                break missingId;
            }

            id = R.id.tvSec;
            TextView tvSec = ViewBindings.findChildViewById(rootView, id);
            if (tvSec == null) {
                break missingId;
            }

            id = R.id.tvvTitle;
            TextView tvvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvvTitle == null) {
                break missingId;
            }

            // The cast requires the root to be a RelativeLayout, otherwise ClassCastException is
            // thrown even after every child was found.
            return new IncludeLayoutMapTopBannerBinding((RelativeLayout) rootView, btnBack,
                    ivDeviceList, ivRefresh, tvAdd, tvSec, tvvTitle);
        }
        // Reached only by a break; the resource name makes the message show the readable id
        // instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
