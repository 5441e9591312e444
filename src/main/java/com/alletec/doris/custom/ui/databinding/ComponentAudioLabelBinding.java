/*
 * Inflates the audio-only label layout into a required parent and exposes its text label. The
 * inflated content is merged into parent, and bind then treats parent as the root, so getRoot
 * returns the caller's own ViewGroup.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.custom.ui.R;

/** The view binding for ComponentAudioLabel. */
public final class ComponentAudioLabelBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final TextView audioOnlyTextLabel;

  private ComponentAudioLabelBinding(@NonNull View rootView,
      @NonNull TextView audioOnlyTextLabel) {
    this.rootView = rootView;
    this.audioOnlyTextLabel = audioOnlyTextLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentAudioLabelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's views to parent, so the label is found as a child of parent when bind
    // runs next.
    inflater.inflate(R.layout.component_audio_label, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentAudioLabelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so that a missing label is named in the exception below.
      id = R.id.audioOnlyTextLabel;
      TextView audioOnlyTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (audioOnlyTextLabel == null) {
        break missingId;
      }

      // rootView is stored uncast, because here it is the caller's parent and not a view from the
      // layout.
      return new ComponentAudioLabelBinding(rootView, audioOnlyTextLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
