/*
 * Connects the activity_dbdebug layout, rooted in a ScrollView, to its two buttons. inflate()
 * creates the view tree and passes it to bind(). bind() looks up btn_insert and then btn_query,
 * and throws NullPointerException naming the first one it cannot find.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class ActivityDbdebugBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnInsert;

  @NonNull
  public final Button btnQuery;

  private ActivityDbdebugBinding(@NonNull ScrollView rootView, @NonNull Button btnInsert,
      @NonNull Button btnQuery) {
    this.rootView = rootView;
    this.btnInsert = btnInsert;
    this.btnQuery = btnQuery;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDbdebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDbdebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach the view, so bind receives the inflated root; addView
    // attaches it when asked. A null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_dbdebug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDbdebugBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so that after a break the error names the button that
    // was not found.
    int id;
    missingId: {
      id = R.id.btn_insert;
      Button btnInsert = ViewBindings.findChildViewById(rootView, id);
      if (btnInsert == null) {
        break missingId;
      }

      id = R.id.btn_query;
      Button btnQuery = ViewBindings.findChildViewById(rootView, id);
      if (btnQuery == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing button is reported before a
      // wrong root type would be.
      return new ActivityDbdebugBinding((ScrollView) rootView, btnInsert, btnQuery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
