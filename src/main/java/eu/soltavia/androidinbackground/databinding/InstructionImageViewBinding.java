/*
 * Binds the instruction_image_view layout, an image with a title, to typed fields. inflate creates
 * the hierarchy and passes its root to bind. bind finds the two children by ID and either builds
 * the binding or throws, naming the first view it could not find.
 */
package eu.soltavia.androidinbackground.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import eu.soltavia.androidinbackground.R;

public final class InstructionImageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView instructionIV;

  @NonNull
  public final TextView titleTV;

  /**
   * The constructor is private, so bind is the only caller, and it calls it only after both
   * lookups succeed.
   */
  private InstructionImageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView instructionIV, @NonNull TextView titleTV) {
    this.rootView = rootView;
    this.instructionIV = instructionIV;
    this.titleTV = titleTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so parent here only supplies layout parameters for the
    // root.
    View root = inflater.inflate(R.layout.instruction_image_view, parent, false);
    // A true value needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionImageViewBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // Lookups run in order. If both views are absent, instructionIV is the one reported, because
    // the break happens before titleTV is looked up.
    missingId: {
      id = R.id.instructionIV;
      ImageView instructionIV = rootView.findViewById(id);
      if (instructionIV == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = rootView.findViewById(id);
      if (titleTV == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. Any other root throws
      // ClassCastException here instead of the NullPointerException below.
      return new InstructionImageViewBinding((ConstraintLayout) rootView, instructionIV, titleTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
