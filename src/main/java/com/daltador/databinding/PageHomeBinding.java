/*
 * Gives typed access to the 25 views of the page_home layout, under a NestedScrollView root. They
 * are TextViews, LinearLayout rows, four AlwaysMarqueeTextViews, a FrameLayout, Material cards,
 * buttons and a switch. inflate builds the layout and passes its root to bind, and bind may also
 * be called on an existing root. bind looks up all 25 IDs in a fixed order and constructs the
 * binding only when every one is found, so each public field is non-null. getRoot returns the
 * root, and the fields point at views inside that same tree, so changes made through them show on
 * screen.
 */
package com.daltador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltador.R;
import com.daltador.ui.AlwaysMarqueeTextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class PageHomeBinding implements ViewBinding {
  /**
   * Root of the page_home layout, returned by getRoot; bind casts the passed root to this type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView abiValue;

  @NonNull
  public final SwitchMaterial autoStartSwitch;

  /**
   * A LinearLayout found by its own ID. It is held apart from consoleCredentialRow and
   * consoleUrlRow, and each of the three is looked up separately.
   */
  @NonNull
  public final LinearLayout consoleAccessPanel;

  /**
   * consoleCredentialRow and consoleCredentialValue are two separate lookups; bind fails if either
   * ID is absent, even when the other exists.
   */
  @NonNull
  public final LinearLayout consoleCredentialRow;

  /**
   * Typed as the project's own AlwaysMarqueeTextView. If the view under this ID is of another
   * class, the assignment in bind throws ClassCastException rather than taking the missing-view
   * path.
   */
  @NonNull
  public final AlwaysMarqueeTextView consoleCredentialValue;

  @NonNull
  public final LinearLayout consoleUrlRow;

  @NonNull
  public final AlwaysMarqueeTextView consoleUrlValue;

  /**
   * A FrameLayout holding the ID executionAccessErrorCard. It is resolved separately from
   * executionAccessErrorText, and both are required.
   */
  @NonNull
  public final FrameLayout executionAccessErrorCard;

  @NonNull
  public final TextView executionAccessErrorText;

  @NonNull
  public final TextView heroBadgeText;

  /**
   * One of the two MaterialCardView fields, along with serviceConsoleCard. Each is matched by its
   * own ID.
   */
  @NonNull
  public final MaterialCardView heroCard;

  @NonNull
  public final TextView identityValue;

  /**
   * installDirRow and installDirValue are found independently, as are the mcpEndpoint and
   * consoleUrl row/value pairs.
   */
  @NonNull
  public final LinearLayout installDirRow;

  @NonNull
  public final AlwaysMarqueeTextView installDirValue;

  /**
   * One of four MaterialButton fields, along with startButton, stopButton and uninstallButton.
   * Each must be found for bind to succeed.
   */
  @NonNull
  public final MaterialButton languageButton;

  @NonNull
  public final LinearLayout mcpEndpointRow;

  @NonNull
  public final AlwaysMarqueeTextView mcpEndpointValue;

  @NonNull
  public final TextView rootAccessValue;

  @NonNull
  public final MaterialCardView serviceConsoleCard;

  /**
   * Typed as a plain TextView. The view under this ID only needs to be a TextView or a subclass
   * for the assignment in bind to pass.
   */
  @NonNull
  public final TextView serviceStateChip;

  @NonNull
  public final TextView shizukuAccessValue;

  @NonNull
  public final MaterialButton startButton;

  @NonNull
  public final MaterialButton stopButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MaterialButton uninstallButton;

  /**
   * Private, so bind is the only caller. It passes 25 views already checked for null, in the same
   * order as the parameters here.
   */
  private PageHomeBinding(@NonNull NestedScrollView rootView, @NonNull TextView abiValue,
      @NonNull SwitchMaterial autoStartSwitch, @NonNull LinearLayout consoleAccessPanel,
      @NonNull LinearLayout consoleCredentialRow,
      @NonNull AlwaysMarqueeTextView consoleCredentialValue, @NonNull LinearLayout consoleUrlRow,
      @NonNull AlwaysMarqueeTextView consoleUrlValue,
      @NonNull FrameLayout executionAccessErrorCard,
      @NonNull TextView executionAccessErrorText, @NonNull TextView heroBadgeText,
      @NonNull MaterialCardView heroCard, @NonNull TextView identityValue,
      @NonNull LinearLayout installDirRow, @NonNull AlwaysMarqueeTextView installDirValue,
      @NonNull MaterialButton languageButton, @NonNull LinearLayout mcpEndpointRow,
      @NonNull AlwaysMarqueeTextView mcpEndpointValue, @NonNull TextView rootAccessValue,
      @NonNull MaterialCardView serviceConsoleCard, @NonNull TextView serviceStateChip,
      @NonNull TextView shizukuAccessValue, @NonNull MaterialButton startButton,
      @NonNull MaterialButton stopButton, @NonNull TextView titleText,
      @NonNull MaterialButton uninstallButton) {
    this.rootView = rootView;
    this.abiValue = abiValue;
    this.autoStartSwitch = autoStartSwitch;
    this.consoleAccessPanel = consoleAccessPanel;
    this.consoleCredentialRow = consoleCredentialRow;
    this.consoleCredentialValue = consoleCredentialValue;
    this.consoleUrlRow = consoleUrlRow;
    this.consoleUrlValue = consoleUrlValue;
    this.executionAccessErrorCard = executionAccessErrorCard;
    this.executionAccessErrorText = executionAccessErrorText;
    this.heroBadgeText = heroBadgeText;
    this.heroCard = heroCard;
    this.identityValue = identityValue;
    this.installDirRow = installDirRow;
    this.installDirValue = installDirValue;
    this.languageButton = languageButton;
    this.mcpEndpointRow = mcpEndpointRow;
    this.mcpEndpointValue = mcpEndpointValue;
    this.rootAccessValue = rootAccessValue;
    this.serviceConsoleCard = serviceConsoleCard;
    this.serviceStateChip = serviceStateChip;
    this.shizukuAccessValue = shizukuAccessValue;
    this.startButton = startButton;
    this.stopButton = stopButton;
    this.titleText = titleText;
    this.uninstallButton = uninstallButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root; a non-null parent still supplies layout
    // params. attachToParent true requires a non-null parent, because the root is then added with
    // addView.
    View root = inflater.inflate(R.layout.page_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageHomeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception below.
    int id;
    // Before each search, id takes the next ID, so a break leaves it naming the view not found.
    // Checks run in A-to-Z order of ID names, from abiValue to uninstallButton. If heroCard and
    // stopButton are both missing, heroCard is reported and stopButton is never searched.
    missingId: {
      id = R.id.abiValue;
      TextView abiValue = ViewBindings.findChildViewById(rootView, id);
      if (abiValue == null) {
        break missingId;
      }

      id = R.id.autoStartSwitch;
      SwitchMaterial autoStartSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoStartSwitch == null) {
        break missingId;
      }

      id = R.id.consoleAccessPanel;
      LinearLayout consoleAccessPanel = ViewBindings.findChildViewById(rootView, id);
      if (consoleAccessPanel == null) {
        break missingId;
      }

      id = R.id.consoleCredentialRow;
      LinearLayout consoleCredentialRow = ViewBindings.findChildViewById(rootView, id);
      if (consoleCredentialRow == null) {
        break missingId;
      }

      // The first lookup typed as AlwaysMarqueeTextView; consoleUrlValue, installDirValue and
      // mcpEndpointValue follow the same rule. A view of another class under the ID throws
      // ClassCastException here.
      id = R.id.consoleCredentialValue;
      AlwaysMarqueeTextView consoleCredentialValue = ViewBindings.findChildViewById(rootView, id);
      if (consoleCredentialValue == null) {
        break missingId;
      }

      id = R.id.consoleUrlRow;
      LinearLayout consoleUrlRow = ViewBindings.findChildViewById(rootView, id);
      if (consoleUrlRow == null) {
        break missingId;
      }

      id = R.id.consoleUrlValue;
      AlwaysMarqueeTextView consoleUrlValue = ViewBindings.findChildViewById(rootView, id);
      if (consoleUrlValue == null) {
        break missingId;
      }

      // Typed as FrameLayout. A view under this ID that is not a FrameLayout or a subclass makes
      // this assignment throw.
      id = R.id.executionAccessErrorCard;
      FrameLayout executionAccessErrorCard = ViewBindings.findChildViewById(rootView, id);
      if (executionAccessErrorCard == null) {
        break missingId;
      }

      id = R.id.executionAccessErrorText;
      TextView executionAccessErrorText = ViewBindings.findChildViewById(rootView, id);
      if (executionAccessErrorText == null) {
        break missingId;
      }

      id = R.id.heroBadgeText;
      TextView heroBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (heroBadgeText == null) {
        break missingId;
      }

      id = R.id.heroCard;
      MaterialCardView heroCard = ViewBindings.findChildViewById(rootView, id);
      if (heroCard == null) {
        break missingId;
      }

      id = R.id.identityValue;
      TextView identityValue = ViewBindings.findChildViewById(rootView, id);
      if (identityValue == null) {
        break missingId;
      }

      id = R.id.installDirRow;
      LinearLayout installDirRow = ViewBindings.findChildViewById(rootView, id);
      if (installDirRow == null) {
        break missingId;
      }

      id = R.id.installDirValue;
      AlwaysMarqueeTextView installDirValue = ViewBindings.findChildViewById(rootView, id);
      if (installDirValue == null) {
        break missingId;
      }

      id = R.id.languageButton;
      MaterialButton languageButton = ViewBindings.findChildViewById(rootView, id);
      if (languageButton == null) {
        break missingId;
      }

      id = R.id.mcpEndpointRow;
      LinearLayout mcpEndpointRow = ViewBindings.findChildViewById(rootView, id);
      if (mcpEndpointRow == null) {
        break missingId;
      }

      id = R.id.mcpEndpointValue;
      AlwaysMarqueeTextView mcpEndpointValue = ViewBindings.findChildViewById(rootView, id);
      if (mcpEndpointValue == null) {
        break missingId;
      }

      id = R.id.rootAccessValue;
      TextView rootAccessValue = ViewBindings.findChildViewById(rootView, id);
      if (rootAccessValue == null) {
        break missingId;
      }

      id = R.id.serviceConsoleCard;
      MaterialCardView serviceConsoleCard = ViewBindings.findChildViewById(rootView, id);
      if (serviceConsoleCard == null) {
        break missingId;
      }

      id = R.id.serviceStateChip;
      TextView serviceStateChip = ViewBindings.findChildViewById(rootView, id);
      if (serviceStateChip == null) {
        break missingId;
      }

      // Only a null result breaks out. A found view of the wrong type throws at the assignment
      // instead, so a type mismatch never reaches the missing-view message.
      id = R.id.shizukuAccessValue;
      TextView shizukuAccessValue = ViewBindings.findChildViewById(rootView, id);
      if (shizukuAccessValue == null) {
        break missingId;
      }

      id = R.id.startButton;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.stopButton;
      MaterialButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.uninstallButton;
      MaterialButton uninstallButton = ViewBindings.findChildViewById(rootView, id);
      if (uninstallButton == null) {
        break missingId;
      }

      // Reached only after all 25 lookups succeed. The cast requires the root to be a
      // NestedScrollView and throws ClassCastException otherwise.
      return new PageHomeBinding((NestedScrollView) rootView, abiValue, autoStartSwitch,
          consoleAccessPanel, consoleCredentialRow, consoleCredentialValue, consoleUrlRow,
          consoleUrlValue, executionAccessErrorCard, executionAccessErrorText, heroBadgeText,
          heroCard, identityValue, installDirRow, installDirValue, languageButton,
          mcpEndpointRow, mcpEndpointValue, rootAccessValue, serviceConsoleCard, serviceStateChip,
          shizukuAccessValue, startButton, stopButton, titleText, uninstallButton);
    }
    // Maps the numeric ID to its package:type/entry name, so a missing languageButton is reported
    // as a name ending in :id/languageButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
