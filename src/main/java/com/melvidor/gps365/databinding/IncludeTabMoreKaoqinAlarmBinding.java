/*
 * Binds eight required child views of include_tab_more_kaoqin_alarm, inflated straight into a
 * caller's parent, which then serves as the root: two LinearLayouts, two ImageViews and four
 * TextViews. inflate needs a non-null parent and always attaches. bind searches beneath the root
 * in a fixed order and throws, naming the first id it cannot find.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class IncludeTabMoreKaoqinAlarmBinding implements ViewBinding {
    /**
     * A plain View, because the root is the caller's parent, which can be any ViewGroup type.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView edalarm;

    @NonNull
    public final TextView edatt;

    @NonNull
    public final ImageView imgalarm;

    @NonNull
    public final ImageView imgatt;

    @NonNull
    public final LinearLayout lyalarm;

    @NonNull
    public final LinearLayout lyatt;

    @NonNull
    public final TextView tvalarm;

    @NonNull
    public final TextView tvatt;

    /**
     * Private, so instances exist only after bind has found all eight children.
     */
    private IncludeTabMoreKaoqinAlarmBinding(@NonNull View rootView, @NonNull TextView edalarm,
            @NonNull TextView edatt, @NonNull ImageView imgalarm, @NonNull ImageView imgatt,
            @NonNull LinearLayout lyalarm, @NonNull LinearLayout lyatt, @NonNull TextView tvalarm,
            @NonNull TextView tvatt) {
        this.rootView = rootView;
        this.edalarm = edalarm;
        this.edatt = edatt;
        this.imgalarm = imgalarm;
        this.imgatt = imgatt;
        this.lyalarm = lyalarm;
        this.lyatt = lyatt;
        this.tvalarm = tvalarm;
        this.tvatt = tvatt;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeTabMoreKaoqinAlarmBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The explicit check names the parameter, so a null parent fails before inflation starts.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the layout's views to parent, so bind searches
        // parent's subtree with parent as the root.
        inflater.inflate(R.layout.include_tab_more_kaoqin_alarm, parent);
        return bind(parent);
    }

    @NonNull
    public static IncludeTabMoreKaoqinAlarmBinding bind(@NonNull View rootView) {
        // Looks up each required child; a missing one breaks out with its id.
        int id;
        // Each missing child stops the lookups at once. For example, if only lyatt is absent, the
        // first five lookups succeed, id is R.id.lyatt at the break, the message names lyatt, and
        // tvalarm and tvatt are not checked.
        missingId: {
            id = R.id.edalarm;
            TextView edalarm = ViewBindings.findChildViewById(rootView, id);
            if (edalarm == null) {
                break missingId;
            }

            id = R.id.edatt;
            TextView edatt = ViewBindings.findChildViewById(rootView, id);
            if (edatt == null) {
                break missingId;
            }

            id = R.id.imgalarm;
            ImageView imgalarm = ViewBindings.findChildViewById(rootView, id);
            if (imgalarm == null) {
                break missingId;
            }

            id = R.id.imgatt;
            ImageView imgatt = ViewBindings.findChildViewById(rootView, id);
            if (imgatt == null) {
                break missingId;
            }

            id = R.id.lyalarm;
            LinearLayout lyalarm = ViewBindings.findChildViewById(rootView, id);
            if (lyalarm == null) {
                break missingId;
            }

            id = R.id.lyatt;
            LinearLayout lyatt = ViewBindings.findChildViewById(rootView, id);
            if (lyatt == null) {
                break missingId;
            }

            id = R.id.tvalarm;
            TextView tvalarm = ViewBindings.findChildViewById(rootView, id);
            if (tvalarm == null) {
                break missingId;
            }

            id = R.id.tvatt;
            TextView tvatt = ViewBindings.findChildViewById(rootView, id);
            if (tvatt == null) {
                break missingId;
            }

            // There is no cast: the root is kept as the View that was passed in.
            return new IncludeTabMoreKaoqinAlarmBinding(rootView, edalarm, edatt, imgalarm, imgatt,
                    lyalarm, lyatt, tvalarm, tvatt);
        }
        // getResourceName turns the id left by the break into a readable resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
