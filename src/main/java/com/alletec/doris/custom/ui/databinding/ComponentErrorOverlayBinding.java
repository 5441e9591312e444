/*
 * Inflates the error overlay layout into a required parent and exposes its retry button, error
 * title and error message. The content is merged into parent, and bind then runs on parent. bind
 * checks the three children in a fixed order and throws at the first one missing, so a built
 * instance always holds all three.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentErrorOverlay. */
public final class ComponentErrorOverlayBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton buttonRetry;

  @NonNull
  public final TextView textErrorMessage;

  @NonNull
  public final TextView textErrorTitle;

  private ComponentErrorOverlayBinding(@NonNull View rootView,
      @NonNull ImageButton buttonRetry, @NonNull TextView textErrorMessage,
      @NonNull TextView textErrorTitle) {
    this.rootView = rootView;
    this.buttonRetry = buttonRetry;
    this.textErrorMessage = textErrorMessage;
    this.textErrorTitle = textErrorTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentErrorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the content to parent, which becomes the root that bind searches.
    inflater.inflate(R.layout.component_error_overlay, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentErrorOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before each lookup. If button_retry and text_error_message are found but
      // text_error_title is not, id ends as R.id.text_error_title, and the message names it.
      id = R.id.button_retry;
      ImageButton buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.text_error_message;
      TextView textErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (textErrorMessage == null) {
        break missingId;
      }

      id = R.id.text_error_title;
      TextView textErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (textErrorTitle == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; rootView is kept uncast because it is the
      // caller's parent.
      return new ComponentErrorOverlayBinding(rootView, buttonRetry, textErrorMessage,
          textErrorTitle);
    }
    // Only reached through a break, so id identifies the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
