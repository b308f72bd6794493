/*
 * Binds the include_tab_mine_info layout: a LinearLayout root and three TextView children, with
 * the root also exposed under a second field. inflate builds the tree and hands it to bind. bind
 * checks the children in order and throws, naming the first id it cannot find.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class IncludeTabMineInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView edimei;

    @NonNull
    public final TextView imgimei;

    /**
     * The same object as getRoot; bind takes it from the root rather than looking it up.
     */
    @NonNull
    public final LinearLayout llTabMineDeviceInfo;

    @NonNull
    public final TextView tvimei;

    /**
     * Private so that only bind creates instances; both llTabMineDeviceInfo and rootView receive
     * the same view.
     */
    private IncludeTabMineInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView edimei,
            @NonNull TextView imgimei, @NonNull LinearLayout llTabMineDeviceInfo,
            @NonNull TextView tvimei) {
        this.rootView = rootView;
        this.edimei = edimei;
        this.imgimei = imgimei;
        this.llTabMineDeviceInfo = llTabMineDeviceInfo;
        this.tvimei = tvimei;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeTabMineInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeTabMineInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that parent only shapes the layout params; the addView
        // below runs only when asked, and then needs a non-null parent.
        View root = inflater.inflate(R.layout.include_tab_mine_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeTabMineInfoBinding bind(@NonNull View rootView) {
        // Looks up each required child; a missing one breaks out with its id.
        int id;
        // Lookups run in field order. For example, if imgimei is missing, edimei is found, id is
        // R.id.imgimei at the break, and tvimei is never checked.
        missingId: {
            id = R.id.edimei;
            TextView edimei = ViewBindings.findChildViewById(rootView, id);
            if (edimei == null) {
                break missingId;
            }

            id = R.id.imgimei;
            TextView imgimei = ViewBindings.findChildViewById(rootView, id);
            if (imgimei == null) {
                break missingId;
            }

            // This layout is the root view itself, so it is obtained by a cast instead of a child
            // lookup. id is not updated because this step cannot come up missing; a root that is
            // not a LinearLayout throws ClassCastException here.
            LinearLayout llTabMineDeviceInfo = (LinearLayout) rootView;

            id = R.id.tvimei;
            TextView tvimei = ViewBindings.findChildViewById(rootView, id);
            if (tvimei == null) {
                break missingId;
            }

            // The root is cast a second time for the rootView field, so both fields hold the same
            // LinearLayout.
            return new IncludeTabMineInfoBinding((LinearLayout) rootView, edimei, imgimei,
                    llTabMineDeviceInfo, tvimei);
        }
        // Reached only through a break, with id naming the child that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
