/*
 * Inflates the arrow-down button layout straight into a parent the caller supplies and exposes the
 * close button found there. inflate attaches the layout's views to parent and then binds parent
 * itself, so getRoot returns that parent and not a separate layout root.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentArrowDownButton. */
public final class ComponentArrowDownButtonBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton buttonClose;

  private ComponentArrowDownButtonBinding(@NonNull View rootView,
      @NonNull ImageButton buttonClose) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentArrowDownButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument inflate attaches the content to parent, which is why parent is required
    // and null-checked above.
    inflater.inflate(R.layout.component_arrow_down_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentArrowDownButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_close;
      // Only views under rootView are searched; a null result leads to the exception that names
      // button_close.
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      return new ComponentArrowDownButtonBinding(rootView, buttonClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
