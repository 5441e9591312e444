/*
 * Inflates the audio background dim layout and wraps its RelativeLayout root; no child views are
 * referenced. Both inflate overloads pass through bind, which only null-checks and casts.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentAudioBackgroundDim. */
public final class ComponentAudioBackgroundDimBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  private ComponentAudioBackgroundDimBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentAudioBackgroundDimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentAudioBackgroundDimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here, so the inflated layout, not parent, becomes the
    // root.
    View root = inflater.inflate(R.layout.component_audio_background_dim, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentAudioBackgroundDimBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a RelativeLayout.
    return new ComponentAudioBackgroundDimBinding((RelativeLayout) rootView);
  }
}
