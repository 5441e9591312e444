/*
 * Inflates the bottom bar layout into a required parent and binds that parent as the root,
 * exposing no child views. bind only rejects null.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentBottomBar. */
public final class ComponentBottomBarBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  private ComponentBottomBarBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The content is attached to parent, and parent, not a new layout root, is what bind receives
    // next.
    inflater.inflate(R.layout.component_bottom_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentBottomBarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null view is accepted, because no child lookup or cast is done.
    return new ComponentBottomBarBinding(rootView);
  }
}
