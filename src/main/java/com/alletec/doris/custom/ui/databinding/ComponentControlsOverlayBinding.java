/*
 * Inflates the controls overlay layout and keeps typed references to its RelativeLayout root and
 * three child views: a center view and top and bottom gradients. Both inflate overloads end in
 * bind, which looks the children up one by one and stops at the first one missing. All three must
 * be present before an instance is built.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentControlsOverlay. */
public final class ComponentControlsOverlayBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View center;

  @NonNull
  public final View gradientBottom;

  @NonNull
  public final View gradientTop;

  private ComponentControlsOverlayBinding(@NonNull RelativeLayout rootView,
      @NonNull View center, @NonNull View gradientBottom, @NonNull View gradientTop) {
    this.rootView = rootView;
    this.center = center;
    this.gradientBottom = gradientBottom;
    this.gradientTop = gradientTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentControlsOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentControlsOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params, so the inflated RelativeLayout is the returned root.
    View root = inflater.inflate(R.layout.component_controls_overlay, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentControlsOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id always holds the id of the lookup in progress. For example, if center is found but
      // gradient_bottom is not, the break leaves id at R.id.gradient_bottom, and the message names
      // that view.
      id = R.id.center;
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      // Lookups run in a fixed order, center, gradient_bottom, gradient_top, so only the first
      // missing view is reported.
      id = R.id.gradient_bottom;
      View gradientBottom = ViewBindings.findChildViewById(rootView, id);
      if (gradientBottom == null) {
        break missingId;
      }

      id = R.id.gradient_top;
      View gradientTop = ViewBindings.findChildViewById(rootView, id);
      if (gradientTop == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new ComponentControlsOverlayBinding((RelativeLayout) rootView, center, gradientBottom,
          gradientTop);
    }
    // Only reached through a break, so id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
