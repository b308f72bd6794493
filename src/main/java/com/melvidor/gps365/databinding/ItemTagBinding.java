/*
 * Binds the item_tag layout's root LinearLayout and four required child views into final fields,
 * so callers get typed references instead of repeated id lookups. Both inflate overloads inflate
 * the layout and pass its root to bind. bind looks up each child by id in a fixed order, then
 * either builds the instance or throws a NullPointerException naming the first id it could not
 * find.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;
import com.melvidor.gps365.togglebutton.SwitchButton;

public final class ItemTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final SwitchButton switchEnable;

  @NonNull
  public final TextView tvTagName;

  @NonNull
  public final TextView tvTagType;

  /**
   * Private, so bind is the only way to build an instance, and every field it receives has already
   * passed a null check.
   */
  private ItemTagBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDelete,
      @NonNull SwitchButton switchEnable, @NonNull TextView tvTagName,
      @NonNull TextView tvTagType) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.switchEnable = switchEnable;
    this.tvTagName = tvTagName;
    this.tvTagType = tvTagType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root and still uses parent
    // for layout params. Attaching, when asked for, happens separately through addView.
    View root = inflater.inflate(R.layout.item_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTagBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.switch_enable;
      SwitchButton switchEnable = ViewBindings.findChildViewById(rootView, id);
      if (switchEnable == null) {
        break missingId;
      }

      id = R.id.tv_tag_name;
      TextView tvTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      id = R.id.tv_tag_type;
      TextView tvTagType = ViewBindings.findChildViewById(rootView, id);
      if (tvTagType == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. It runs only after all four
      // lookups succeed.
      return new ItemTagBinding((LinearLayout) rootView, ivDelete, switchEnable, tvTagName,
          tvTagType);
    }
    // Lookups run in field order, so if both tv_tag_name and tv_tag_type are absent, the message
    // names tv_tag_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
