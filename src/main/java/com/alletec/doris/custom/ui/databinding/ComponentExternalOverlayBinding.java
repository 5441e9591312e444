/*
 * Inflates the external overlay layout into a required parent and binds parent as the root, with
 * no child views exposed.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentExternalOverlay. */
public final class ComponentExternalOverlayBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  private ComponentExternalOverlayBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentExternalOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the content to parent, and parent is then passed to bind as the root.
    inflater.inflate(R.layout.component_external_overlay, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentExternalOverlayBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null view is accepted; no lookup or cast is done.
    return new ComponentExternalOverlayBinding(rootView);
  }
}
