/*
 * Binds the activity_main_tv layout, the same layout MainActivityTV passes to setContentView. The
 * root RelativeLayout serves as both rootView and activityMainTv, and the mylist ListView is its
 * one required child. inflate creates the layout detached and adds it to the parent only on
 * request.
 */
package com.norrenex.planets3dlivewallpaper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrenex.planets3dlivewallpaper.R;

public final class ActivityMainTvBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityMainTv;

  @NonNull
  public final ListView mylist;

  private ActivityMainTvBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityMainTv, @NonNull ListView mylist) {
    this.rootView = rootView;
    this.activityMainTv = activityMainTv;
    this.mylist = mylist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root itself, which bind casts and
    // searches.
    View root = inflater.inflate(R.layout.activity_main_tv, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainTvBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // A root that is not a RelativeLayout fails this cast with ClassCastException.
      RelativeLayout activityMainTv = (RelativeLayout) rootView;

      id = R.id.mylist;
      // The same list view MainActivityTV finds with findViewById.
      ListView mylist = ViewBindings.findChildViewById(rootView, id);
      if (mylist == null) {
        break missingId;
      }

      return new ActivityMainTvBinding((RelativeLayout) rootView, activityMainTv, mylist);
    }
    // The id of the missing view is still held in id, so its resource name goes into the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
