/*
 * Binds the help_window layout: a close button, five text views and a scroll view are found by id
 * beneath a RelativeLayout root. Unlike the activity bindings, the root is not exposed as a named
 * field; it is reachable only through getRoot. Field names follow the view ids with underscores
 * dropped, so TextView_AMessage1 becomes TextViewAMessage1. bind requires all seven children and
 * reports the first one it cannot find.
 */
package com.norrenex.planets3dlivewallpaper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrenex.planets3dlivewallpaper.R;

public final class HelpWindowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the view found under the ButtonClose id.
   */
  @NonNull
  public final Button ButtonClose;

  @NonNull
  public final TextView TextViewAMessage1;

  @NonNull
  public final TextView TextViewAMessage2;

  @NonNull
  public final TextView TextViewHelp;

  @NonNull
  public final TextView TextViewQMessage1;

  @NonNull
  public final TextView TextViewQMessage2;

  @NonNull
  public final ScrollView scrollViewMain;

  /**
   * Private, so instances come only from bind, which checks every argument for null first.
   */
  private HelpWindowBinding(@NonNull RelativeLayout rootView, @NonNull Button ButtonClose,
      @NonNull TextView TextViewAMessage1, @NonNull TextView TextViewAMessage2,
      @NonNull TextView TextViewHelp, @NonNull TextView TextViewQMessage1,
      @NonNull TextView TextViewQMessage2, @NonNull ScrollView scrollViewMain) {
    this.rootView = rootView;
    this.ButtonClose = ButtonClose;
    this.TextViewAMessage1 = TextViewAMessage1;
    this.TextViewAMessage2 = TextViewAMessage2;
    this.TextViewHelp = TextViewHelp;
    this.TextViewQMessage1 = TextViewQMessage1;
    this.TextViewQMessage2 = TextViewQMessage2;
    this.scrollViewMain = scrollViewMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind receives the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.help_window, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent makes this call throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run in this order, so if several views are absent, the exception names the
      // earliest one in this sequence.
      id = R.id.ButtonClose;
      Button ButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (ButtonClose == null) {
        break missingId;
      }

      // The id contains an underscore, while the field drops it.
      id = R.id.TextView_AMessage1;
      TextView TextViewAMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (TextViewAMessage1 == null) {
        break missingId;
      }

      id = R.id.TextView_AMessage2;
      TextView TextViewAMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (TextViewAMessage2 == null) {
        break missingId;
      }

      id = R.id.TextViewHelp;
      TextView TextViewHelp = ViewBindings.findChildViewById(rootView, id);
      if (TextViewHelp == null) {
        break missingId;
      }

      id = R.id.TextView_QMessage1;
      TextView TextViewQMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (TextViewQMessage1 == null) {
        break missingId;
      }

      id = R.id.TextView_QMessage2;
      TextView TextViewQMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (TextViewQMessage2 == null) {
        break missingId;
      }

      // Last required child; once it is found, every field is known to be non-null.
      id = R.id.scrollViewMain;
      ScrollView scrollViewMain = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewMain == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a RelativeLayout fails after all seven
      // lookups succeed.
      return new HelpWindowBinding((RelativeLayout) rootView, ButtonClose, TextViewAMessage1,
          TextViewAMessage2, TextViewHelp, TextViewQMessage1, TextViewQMessage2, scrollViewMain);
    }
    // id still holds the failed lookup, and its resource name makes the exception text readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
