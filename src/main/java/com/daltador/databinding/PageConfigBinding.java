/*
 * Gives typed access to eight views of the page_config layout, whose root is a LinearLayout. These
 * are two EditTexts, a LinearLayout row, a Material button, switch and card, and a horizontal and
 * a vertical scroll container. inflate builds the layout and passes its root to bind. bind
 * resolves every view by ID before constructing the object, so an instance exists only when the
 * layout contains all eight. getRoot returns the root view, and the public fields point at views
 * inside that same tree.
 */
package com.daltador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltador.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class PageConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as EditText. If the view under this ID is of another class, the assignment in bind
   * throws ClassCastException, not the missing-view exception.
   */
  @NonNull
  public final EditText accessPasswordInput;

  @NonNull
  public final LinearLayout accessPasswordRow;

  @NonNull
  public final MaterialButton applyConfigButton;

  @NonNull
  public final SwitchMaterial authEnabledSwitch;

  @NonNull
  public final MaterialCardView authOptionsCard;

  @NonNull
  public final EditText configEditText;

  /**
   * Found by its own ID, separately from configScrollView; both must be present for bind to
   * succeed.
   */
  @NonNull
  public final HorizontalScrollView configHorizontalScrollView;

  @NonNull
  public final ScrollView configScrollView;

  /**
   * Private, so instances come only from bind, which checks each argument for null first.
   */
  private PageConfigBinding(@NonNull LinearLayout rootView,
      @NonNull EditText accessPasswordInput, @NonNull LinearLayout accessPasswordRow,
      @NonNull MaterialButton applyConfigButton, @NonNull SwitchMaterial authEnabledSwitch,
      @NonNull MaterialCardView authOptionsCard, @NonNull EditText configEditText,
      @NonNull HorizontalScrollView configHorizontalScrollView,
      @NonNull ScrollView configScrollView) {
    this.rootView = rootView;
    this.accessPasswordInput = accessPasswordInput;
    this.accessPasswordRow = accessPasswordRow;
    this.applyConfigButton = applyConfigButton;
    this.authEnabledSwitch = authEnabledSwitch;
    this.authOptionsCard = authOptionsCard;
    this.configEditText = configEditText;
    this.configHorizontalScrollView = configHorizontalScrollView;
    this.configScrollView = configScrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root, while a non-null parent still supplies
    // layout params. attachToParent true needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.page_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageConfigBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception below.
    int id;
    // id is set just before each lookup, so a break exits with id naming the view not found. The
    // eight checks follow A-to-Z order of ID names: with authOptionsCard and configScrollView both
    // missing, authOptionsCard is the one reported.
    missingId: {
      id = R.id.accessPasswordInput;
      EditText accessPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (accessPasswordInput == null) {
        break missingId;
      }

      id = R.id.accessPasswordRow;
      LinearLayout accessPasswordRow = ViewBindings.findChildViewById(rootView, id);
      if (accessPasswordRow == null) {
        break missingId;
      }

      id = R.id.applyConfigButton;
      MaterialButton applyConfigButton = ViewBindings.findChildViewById(rootView, id);
      if (applyConfigButton == null) {
        break missingId;
      }

      id = R.id.authEnabledSwitch;
      SwitchMaterial authEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (authEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.authOptionsCard;
      MaterialCardView authOptionsCard = ViewBindings.findChildViewById(rootView, id);
      if (authOptionsCard == null) {
        break missingId;
      }

      id = R.id.configEditText;
      EditText configEditText = ViewBindings.findChildViewById(rootView, id);
      if (configEditText == null) {
        break missingId;
      }

      id = R.id.configHorizontalScrollView;
      // A view with this ID that is not a HorizontalScrollView makes this assignment throw
      // ClassCastException.
      HorizontalScrollView configHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (configHorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.configScrollView;
      ScrollView configScrollView = ViewBindings.findChildViewById(rootView, id);
      if (configScrollView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast needs the root to be a LinearLayout
      // and throws ClassCastException if it is not.
      return new PageConfigBinding((LinearLayout) rootView, accessPasswordInput, accessPasswordRow,
          applyConfigButton, authEnabledSwitch, authOptionsCard, configEditText,
          configHorizontalScrollView, configScrollView);
    }
    // getResourceName yields the package:type/entry form, so a missing applyConfigButton is
    // reported as a name ending in :id/applyConfigButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
