/*
 * Inflates the loading layout, whose root is itself a ProgressBar. The root and progressBar are
 * the same object. Both inflate overloads go through bind.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentLoading. */
public final class ComponentLoadingBinding implements ViewBinding {

  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar progressBar;

  private ComponentLoadingBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params; attaching happens below when requested.
    View root = inflater.inflate(R.layout.component_loading, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentLoadingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the progress bar itself, so no child lookup is done; a non-ProgressBar root
    // throws ClassCastException.
    ProgressBar progressBar = (ProgressBar) rootView;

    // The same object is passed twice, so getRoot() and progressBar always refer to one view.
    return new ComponentLoadingBinding((ProgressBar) rootView, progressBar);
  }
}
