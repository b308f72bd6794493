/*
 * Binds the item_safe_range layout, whose root is a CardView, to five required children: an
 * ImageButton, a plain View, a ToggleButton and two TextViews. Both inflate overloads produce the
 * tree and end in bind. bind checks the children in a fixed order and either builds the binding or
 * throws, naming the first missing id.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ItemSafeRangeBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageButton delete;

    /**
     * Typed as a plain View, so an element of any view class with this id satisfies the lookup.
     */
    @NonNull
    public final View line;

    @NonNull
    public final ToggleButton switchButton;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvShapeName;

    /**
     * Private, so only bind creates instances, after every child lookup has succeeded.
     */
    private ItemSafeRangeBinding(@NonNull CardView rootView, @NonNull ImageButton delete,
            @NonNull View line, @NonNull ToggleButton switchButton, @NonNull TextView tvName,
            @NonNull TextView tvShapeName) {
        this.rootView = rootView;
        this.delete = delete;
        this.line = line;
        this.switchButton = switchButton;
        this.tvName = tvName;
        this.tvShapeName = tvShapeName;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSafeRangeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSafeRangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that parent only supplies layout params; attachToParent
        // true then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.item_safe_range, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSafeRangeBinding bind(@NonNull View rootView) {
        // Looks up each required child; a missing one breaks out with its id.
        int id;
        // Lookups follow field order. For example, if switchButton is missing, delete and line are
        // found, id is R.id.switchButton at the break, and tv_name and tv_shape_name are not
        // checked.
        missingId: {
            id = R.id.delete;
            ImageButton delete = ViewBindings.findChildViewById(rootView, id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.switchButton;
            ToggleButton switchButton = ViewBindings.findChildViewById(rootView, id);
            if (switchButton == null) {
                break missingId;
            }

            // These ids use underscores (tv_name, tv_shape_name) while the fields use camel case,
            // so search by the id when renaming.
            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_shape_name;
            TextView tvShapeName = ViewBindings.findChildViewById(rootView, id);
            if (tvShapeName == null) {
                break missingId;
            }

            // The cast requires the root to be a CardView; any other root type throws
            // ClassCastException after all the children were found.
            return new ItemSafeRangeBinding((CardView) rootView, delete, line, switchButton, tvName,
                    tvShapeName);
        }
        // Reached only through a break; the resource name shows which required child the layout
        // lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
