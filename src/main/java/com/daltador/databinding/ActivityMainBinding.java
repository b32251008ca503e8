/*
 * Holds typed references to the views of the activity_main layout, so callers use fields instead
 * of repeated lookups. A binding comes from inflate, which inflates the layout and passes its root
 * to bind, or from bind called directly on an existing root. bind finds each required view and
 * only then calls the private constructor, so every public field is set and non-null once an
 * instance exists. getRoot returns the FrameLayout root for the caller to place on screen, and the
 * fields point at views inside that same hierarchy.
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
import androidx.viewpager2.widget.ViewPager2;

import com.daltador.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView blockingMessage;

  @NonNull
  public final FrameLayout blockingOverlay;

  @NonNull
  public final TextView blockingTitle;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so bind is the only way to create an instance, and it passes only views already
   * checked for null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView blockingMessage,
      @NonNull FrameLayout blockingOverlay, @NonNull TextView blockingTitle,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.blockingMessage = blockingMessage;
    this.blockingOverlay = blockingOverlay;
    this.blockingTitle = blockingTitle;
    this.bottomNavigation = bottomNavigation;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the root itself while a non-null parent
    // still supplies layout params. The root is added by addView only when asked, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception below.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the view not
    // found. Checks run in A-to-Z order of ID names: with both blockingTitle and viewPager
    // missing, blockingTitle is reported.
    missingId: {
      id = R.id.blockingMessage;
      TextView blockingMessage = ViewBindings.findChildViewById(rootView, id);
      if (blockingMessage == null) {
        break missingId;
      }

      id = R.id.blockingOverlay;
      FrameLayout blockingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (blockingOverlay == null) {
        break missingId;
      }

      id = R.id.blockingTitle;
      TextView blockingTitle = ViewBindings.findChildViewById(rootView, id);
      if (blockingTitle == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The cast throws ClassCastException if the
      // root passed in is not a FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, blockingMessage, blockingOverlay,
          blockingTitle, bottomNavigation, viewPager);
    }
    // getResourceName returns the package:type/entry form, so a missing viewPager is reported as a
    // name ending in :id/viewPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
