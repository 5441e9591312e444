/*
 * Inflates the channel logo layout, whose root is itself an AppCompatImageView. The root and
 * channelLogoImageView are the same object, so callers can use either one. Both inflate overloads
 * go through bind.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentChannelLogo. */
public final class ComponentChannelLogoBinding implements ViewBinding {

  @NonNull
  private final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView channelLogoImageView;

  private ComponentChannelLogoBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView channelLogoImageView) {
    this.rootView = rootView;
    this.channelLogoImageView = channelLogoImageView;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentChannelLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentChannelLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here; attaching, if any, happens below.
    View root = inflater.inflate(R.layout.component_channel_logo, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentChannelLogoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is the image view, so no child lookup is done; a root of any other type throws
    // ClassCastException.
    AppCompatImageView channelLogoImageView = (AppCompatImageView) rootView;

    // The same object is passed twice, so getRoot() and channelLogoImageView always refer to one
    // view.
    return new ComponentChannelLogoBinding((AppCompatImageView) rootView, channelLogoImageView);
  }
}
