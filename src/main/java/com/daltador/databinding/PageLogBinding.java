/*
 * Gives typed access to four views of the page_log layout under a LinearLayout root: a TextView, a
 * Material button, and a horizontal and a vertical scroll container. inflate builds the layout and
 * passes its root to bind. bind finds each view by ID and constructs the binding only if all four
 * exist; otherwise it throws an exception naming the first missing ID. With a private constructor,
 * every instance has non-null fields.
 */
package com.daltador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltador.R;
import com.google.android.material.button.MaterialButton;

public final class PageLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView logContentText;

  @NonNull
  public final MaterialButton logExportButton;

  @NonNull
  public final HorizontalScrollView logHorizontalScrollView;

  @NonNull
  public final ScrollView logScrollView;

  /**
   * Private, so only bind creates instances, and only with views already checked for null.
   */
  private PageLogBinding(@NonNull LinearLayout rootView, @NonNull TextView logContentText,
      @NonNull MaterialButton logExportButton,
      @NonNull HorizontalScrollView logHorizontalScrollView, @NonNull ScrollView logScrollView) {
    this.rootView = rootView;
    this.logContentText = logContentText;
    this.logExportButton = logExportButton;
    this.logHorizontalScrollView = logHorizontalScrollView;
    this.logScrollView = logScrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageLogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false stops the inflater from attaching the root; the addView below does that only on
    // request, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.page_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageLogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception below.
    int id;
    // id is set before each lookup, so a break leaves it naming the view not found. Lookups go in
    // A-to-Z order of ID names: with logExportButton and logScrollView both missing,
    // logExportButton is reported.
    missingId: {
      id = R.id.logContentText;
      TextView logContentText = ViewBindings.findChildViewById(rootView, id);
      if (logContentText == null) {
        break missingId;
      }

      id = R.id.logExportButton;
      MaterialButton logExportButton = ViewBindings.findChildViewById(rootView, id);
      if (logExportButton == null) {
        break missingId;
      }

      id = R.id.logHorizontalScrollView;
      HorizontalScrollView logHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (logHorizontalScrollView == null) {
        break missingId;
      }

      id = R.id.logScrollView;
      ScrollView logScrollView = ViewBindings.findChildViewById(rootView, id);
      if (logScrollView == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed. The cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new PageLogBinding((LinearLayout) rootView, logContentText, logExportButton,
          logHorizontalScrollView, logScrollView);
    }
    // getResourceName gives the package:type/entry form, so a missing logContentText is reported
    // as a name ending in :id/logContentText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
