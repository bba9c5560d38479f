/*
 * Binds FragmentSpeakers' list field to its view and clears it again. The constructor sets the
 * field from the inflated layout, and unbind clears it once; a second unbind throws.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sellerex.lectures_bayanat.R;

public class FragmentSpeakers_ViewBinding implements Unbinder {
  private FragmentSpeakers target;

  @UiThread
  public FragmentSpeakers_ViewBinding(FragmentSpeakers target, View source) {
    this.target = target;

    // Throws if R.id.rvCategory is missing from the layout or is not a RecyclerView, so a layout
    // change fails at bind time.
    target.rvSpeakers = Utils.findRequiredViewAsType(source, R.id.rvCategory, "field 'rvSpeakers'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSpeakers target = this.target;
    // The target is cleared first, which is what makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSpeakers = null;
  }
}
