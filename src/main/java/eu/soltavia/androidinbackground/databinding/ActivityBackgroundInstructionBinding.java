/*
 * Binds the activity_background_instruction layout to typed view fields. The one-argument inflate
 * delegates to the three-argument inflate, which builds the view hierarchy from that layout and
 * hands the root to bind. bind resolves each child by ID and builds the binding through the
 * private constructor. Callers then reach the views through the public fields and getRoot. bind
 * can also be called alone on a root that is already inflated.
 */
package eu.soltavia.androidinbackground.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import eu.soltavia.androidinbackground.R;

/**
 * Holds one final reference per view, each set once in the constructor, so the fields point at the
 * views that existed when bind ran.
 */
public final class ActivityBackgroundInstructionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView allowBgSubTV;

  @NonNull
  public final TextView allowBgTV;

  @NonNull
  public final ImageButton backBTN;

  @NonNull
  public final Button finishBTN;

  @NonNull
  public final TextView finishBtnTitle;

  @NonNull
  public final LinearLayout instructionLL;

  @NonNull
  public final ScrollView instructionSV;

  /**
   * This is the root layout itself, held a second time under this name rather than found as a
   * child by ID.
   */
  @NonNull
  public final ConstraintLayout parent;

  @NonNull
  public final TextView setTV;

  /**
   * The constructor is private, so instances only come from bind, which passes it views it has
   * already checked are not null.
   */
  private ActivityBackgroundInstructionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView allowBgSubTV, @NonNull TextView allowBgTV, @NonNull ImageButton backBTN,
      @NonNull Button finishBTN, @NonNull TextView finishBtnTitle,
      @NonNull LinearLayout instructionLL, @NonNull ScrollView instructionSV,
      @NonNull ConstraintLayout parent, @NonNull TextView setTV) {
    this.rootView = rootView;
    this.allowBgSubTV = allowBgSubTV;
    this.allowBgTV = allowBgTV;
    this.backBTN = backBTN;
    this.finishBTN = finishBTN;
    this.finishBtnTitle = finishBtnTitle;
    this.instructionLL = instructionLL;
    this.instructionSV = instructionSV;
    this.parent = parent;
    this.setTV = setTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackgroundInstructionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters for the root, and
    // the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackgroundInstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the root. Parent is still used to apply its
    // layout parameters, and the attach step below then decides whether to add the root.
    View root = inflater.inflate(R.layout.activity_background_instruction, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBackgroundInstructionBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // This is a labeled block. Any break leaves it with id still holding the ID whose lookup
    // failed, and only a run where every lookup succeeds reaches the return.
    missingId: {
      id = R.id.allowBgSubTV;
      TextView allowBgSubTV = rootView.findViewById(id);
      if (allowBgSubTV == null) {
        break missingId;
      }

      id = R.id.allowBgTV;
      TextView allowBgTV = rootView.findViewById(id);
      if (allowBgTV == null) {
        break missingId;
      }

      id = R.id.backBTN;
      ImageButton backBTN = rootView.findViewById(id);
      if (backBTN == null) {
        break missingId;
      }

      id = R.id.finishBTN;
      Button finishBTN = rootView.findViewById(id);
      if (finishBTN == null) {
        break missingId;
      }

      id = R.id.finishBtnTitle;
      TextView finishBtnTitle = rootView.findViewById(id);
      if (finishBtnTitle == null) {
        break missingId;
      }

      id = R.id.instructionLL;
      LinearLayout instructionLL = rootView.findViewById(id);
      if (instructionLL == null) {
        break missingId;
      }

      id = R.id.instructionSV;
      ScrollView instructionSV = rootView.findViewById(id);
      if (instructionSV == null) {
        break missingId;
      }

      // This is a cast, not a lookup. The root must itself be a ConstraintLayout; a root of any
      // other type throws ClassCastException here.
      ConstraintLayout parent = (ConstraintLayout) rootView;

      id = R.id.setTV;
      TextView setTV = rootView.findViewById(id);
      if (setTV == null) {
        break missingId;
      }

      return new ActivityBackgroundInstructionBinding((ConstraintLayout) rootView, allowBgSubTV,
          allowBgTV, backBTN, finishBTN, finishBtnTitle, instructionLL, instructionSV, parent,
          setTV);
    }
    // For example, if backBTN is absent, the break leaves id as R.id.backBTN, so the message names
    // that resource and the later views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
