/*
 * Inflates the ad playback controls layout and keeps typed references to its RelativeLayout root
 * and its play button. Both inflate overloads end in bind, and callers can also call bind on an
 * existing view, so every instance comes from bind. bind fails at once if the button cannot be
 * found.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentAdPlaybackControls. */
public final class ComponentAdPlaybackControlsBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonPlay;

  private ComponentAdPlaybackControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonPlay) {
    this.rootView = rootView;
    this.buttonPlay = buttonPlay;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentAdPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentAdPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes parent supply only layout params, so the returned root is the inflated
    // layout and not parent. Attaching happens below, only when asked.
    View root = inflater.inflate(R.layout.component_ad_playback_controls, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentAdPlaybackControlsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so the exception below can name the view that was not found.
      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      // The layout's root must be a RelativeLayout, or the cast throws ClassCastException.
      return new ComponentAdPlaybackControlsBinding((RelativeLayout) rootView, buttonPlay);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
