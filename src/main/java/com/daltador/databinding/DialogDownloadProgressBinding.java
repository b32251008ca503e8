/*
 * Gives typed access to the six views of the dialog_download_progress layout: a Material
 * LinearProgressIndicator and five TextViews under a FrameLayout root. inflate builds the view
 * tree and hands its root to bind. bind looks up each view by ID and builds the instance only if
 * all six are present; otherwise it throws an exception naming the first ID it failed to find.
 * Because the constructor is private and reached only from bind, a DialogDownloadProgressBinding
 * never holds a null view.
 */
package com.daltador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltador.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class DialogDownloadProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A Material progress indicator rather than a plain ProgressBar. If the view with this ID has
   * another class, the assignment in bind throws ClassCastException instead of taking the
   * missing-view path.
   */
  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView progressHint;

  @NonNull
  public final TextView progressMessage;

  @NonNull
  public final TextView progressPercent;

  @NonNull
  public final TextView progressStage;

  @NonNull
  public final TextView progressTitle;

  private DialogDownloadProgressBinding(@NonNull FrameLayout rootView,
      @NonNull LinearProgressIndicator progressBar, @NonNull TextView progressHint,
      @NonNull TextView progressMessage, @NonNull TextView progressPercent,
      @NonNull TextView progressStage, @NonNull TextView progressTitle) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressHint = progressHint;
    this.progressMessage = progressMessage;
    this.progressPercent = progressPercent;
    this.progressStage = progressStage;
    this.progressTitle = progressTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout without a parent, so the root has no container layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root; the optional addView below does that, and
    // it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_download_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadProgressBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception below.
    int id;
    // id is updated before each lookup so that, after a break, it names the missing view. Lookups
    // go in A-to-Z order of ID names, from progressBar to progressTitle, so if progressHint and
    // progressStage are both missing, progressHint is reported.
    missingId: {
      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressHint;
      TextView progressHint = ViewBindings.findChildViewById(rootView, id);
      if (progressHint == null) {
        break missingId;
      }

      id = R.id.progressMessage;
      TextView progressMessage = ViewBindings.findChildViewById(rootView, id);
      if (progressMessage == null) {
        break missingId;
      }

      id = R.id.progressPercent;
      TextView progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      id = R.id.progressStage;
      TextView progressStage = ViewBindings.findChildViewById(rootView, id);
      if (progressStage == null) {
        break missingId;
      }

      id = R.id.progressTitle;
      TextView progressTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressTitle == null) {
        break missingId;
      }

      // Runs only when all six lookups succeed. The cast requires the given root to be a
      // FrameLayout and throws ClassCastException otherwise.
      return new DialogDownloadProgressBinding((FrameLayout) rootView, progressBar, progressHint,
          progressMessage, progressPercent, progressStage, progressTitle);
    }
    // Turns the numeric ID into its package:type/entry name, so a missing progressPercent shows up
    // as a name ending in :id/progressPercent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
