/*
 * Binds the cal layout, whose root is a LinearLayout, to eight typed fields: seven children found
 * by id plus the root itself as llRoot. Both inflate overloads end in bind, which checks every
 * looked-up child before calling the private constructor, so no field is ever null. Binding fails
 * only on a missing child, reported by its resource name, or on a root of another type, which
 * fails the cast.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class CalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridView gridview;

  @NonNull
  public final TextView hint;

  /**
   * Refers to the same object as rootView and getRoot, so changes made through any of them affect
   * the same layout.
   */
  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final RelativeLayout next;

  @NonNull
  public final RelativeLayout previous;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvcancel;

  /**
   * Argument order must follow the call in bind; several parameters share the types RelativeLayout
   * or TextView, so a swap would compile and bind the wrong view.
   */
  private CalBinding(@NonNull LinearLayout rootView, @NonNull GridView gridview,
      @NonNull TextView hint, @NonNull LinearLayout llRoot, @NonNull RelativeLayout next,
      @NonNull RelativeLayout previous, @NonNull RelativeLayout rlTitle, @NonNull TextView title,
      @NonNull TextView tvcancel) {
    this.rootView = rootView;
    this.gridview = gridview;
    this.hint = hint;
    this.llRoot = llRoot;
    this.next = next;
    this.previous = previous;
    this.rlTitle = rlTitle;
    this.title = title;
    this.tvcancel = tvcancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false here whatever attachToParent says, so inflate returns the new root
    // rather than the parent. The root is then added by hand, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.cal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      id = R.id.gridview;
      GridView gridview = ViewBindings.findChildViewById(rootView, id);
      if (gridview == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, since findChildViewById searches only
      // below the root. This step can therefore never take the missing-id path, though a root that
      // is not a LinearLayout throws ClassCastException here.
      LinearLayout llRoot = (LinearLayout) rootView;

      id = R.id.next;
      RelativeLayout next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.previous;
      RelativeLayout previous = ViewBindings.findChildViewById(rootView, id);
      if (previous == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvcancel;
      TextView tvcancel = ViewBindings.findChildViewById(rootView, id);
      if (tvcancel == null) {
        break missingId;
      }

      return new CalBinding((LinearLayout) rootView, gridview, hint, llRoot, next, previous,
          rlTitle, title, tvcancel);
    }
    // id still holds the first lookup that failed; for example, it holds R.id.next if both next
    // and title are absent, because next is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
