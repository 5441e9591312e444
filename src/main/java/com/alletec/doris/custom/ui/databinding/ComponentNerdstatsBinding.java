/*
 * Inflates the stats text layout into a required parent and exposes the text view that holds the
 * statistics. The content is merged into parent, and bind runs on parent, so getRoot returns the
 * caller's ViewGroup. bind throws if text_view_stats is missing.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentNerdstats. */
public final class ComponentNerdstatsBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final TextView textViewStats;

  private ComponentNerdstatsBinding(@NonNull View rootView,
      @NonNull TextView textViewStats) {
    this.rootView = rootView;
    this.textViewStats = textViewStats;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentNerdstatsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the content to parent, which is why parent must be non-null.
    inflater.inflate(R.layout.component_nerdstats, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentNerdstatsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so the exception names the missing view.
      id = R.id.text_view_stats;
      TextView textViewStats = ViewBindings.findChildViewById(rootView, id);
      if (textViewStats == null) {
        break missingId;
      }

      // rootView is kept uncast, because it is the caller's parent and can be any View.
      return new ComponentNerdstatsBinding(rootView, textViewStats);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
