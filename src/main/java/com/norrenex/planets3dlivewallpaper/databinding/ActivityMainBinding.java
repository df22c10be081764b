/*
 * Gives typed access to the views of the activity_main layout. The root RelativeLayout is exposed
 * as activityMain, and four children are looked up by id and held in final fields. Both inflate
 * overloads inflate without attaching and then add the root by hand, so they always work on the
 * layout root rather than the parent. bind fails with NullPointerException naming the first
 * required id it cannot find.
 */
package com.norrenex.planets3dlivewallpaper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrenex.planets3dlivewallpaper.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityMain;

  @NonNull
  public final ImageView imageMars;

  @NonNull
  public final RelativeLayout imageSplash;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ListView mylist;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityMain, @NonNull ImageView imageMars,
      @NonNull RelativeLayout imageSplash, @NonNull ImageView imageView,
      @NonNull ListView mylist) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.imageMars = imageMars;
    this.imageSplash = imageSplash;
    this.imageView = imageView;
    this.mylist = mylist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false makes inflate return the layout root rather than the parent, which bind
    // needs as its rootView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // With attachToParent true and a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so after a break, id still holds the view that
    // was not found, and the message below names it.
    missingId: {
      // rootView must be a RelativeLayout, or this cast throws ClassCastException before any child
      // is searched.
      RelativeLayout activityMain = (RelativeLayout) rootView;

      // Children are checked in this fixed order, so when several are absent only the first one
      // here is reported.
      id = R.id.imageMars;
      ImageView imageMars = ViewBindings.findChildViewById(rootView, id);
      if (imageMars == null) {
        break missingId;
      }

      id = R.id.imageSplash;
      RelativeLayout imageSplash = ViewBindings.findChildViewById(rootView, id);
      if (imageSplash == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.mylist;
      ListView mylist = ViewBindings.findChildViewById(rootView, id);
      if (mylist == null) {
        break missingId;
      }

      return new ActivityMainBinding((RelativeLayout) rootView, activityMain, imageMars,
          imageSplash, imageView, mylist);
    }
    // Converts the numeric id back to its resource name so the exception text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
