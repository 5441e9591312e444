/*
 * Inflates the now-playing layout and keeps typed references to its RelativeLayout root and four
 * children: a label, a live-dot image, a time text and a title text. Both inflate overloads end in
 * bind, which looks up the children in a fixed order and throws at the first one missing. All four
 * must be present before an instance is built, so no field is ever null.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentNowPlaying. */
public final class ComponentNowPlayingBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView nowPlayingLabel;

  @NonNull
  public final ImageView nowPlayingLiveDot;

  @NonNull
  public final TextView nowPlayingTime;

  @NonNull
  public final TextView nowPlayingTitle;

  private ComponentNowPlayingBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView nowPlayingLabel, @NonNull ImageView nowPlayingLiveDot,
      @NonNull TextView nowPlayingTime, @NonNull TextView nowPlayingTitle) {
    this.rootView = rootView;
    this.nowPlayingLabel = nowPlayingLabel;
    this.nowPlayingLiveDot = nowPlayingLiveDot;
    this.nowPlayingTime = nowPlayingTime;
    this.nowPlayingTitle = nowPlayingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params, so the inflated RelativeLayout, not parent, is the
    // returned root.
    View root = inflater.inflate(R.layout.component_now_playing, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentNowPlayingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id tracks the lookup in progress. For example, if the label and live dot are found but
      // now_playing_time is not, id is left at R.id.now_playing_time, and the message names it.
      id = R.id.now_playing_label;
      TextView nowPlayingLabel = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingLabel == null) {
        break missingId;
      }

      // The live dot is looked up as an ImageView, while the other three children are TextViews.
      id = R.id.now_playing_live_dot;
      ImageView nowPlayingLiveDot = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingLiveDot == null) {
        break missingId;
      }

      id = R.id.now_playing_time;
      TextView nowPlayingTime = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingTime == null) {
        break missingId;
      }

      // This is the last lookup; passing it means all four children were found.
      id = R.id.now_playing_title;
      TextView nowPlayingTitle = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ComponentNowPlayingBinding((RelativeLayout) rootView, nowPlayingLabel,
          nowPlayingLiveDot, nowPlayingTime, nowPlayingTitle);
    }
    // Only reached through a break, so id holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
