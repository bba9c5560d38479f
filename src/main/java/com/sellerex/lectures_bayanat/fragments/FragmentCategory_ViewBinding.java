/*
 * Binds FragmentCategory.rvCategory to the rvCategory view of the inflated layout when
 * constructed, and sets it back to null in unbind. The target is held only until unbind, so a
 * second unbind throws IllegalStateException. findRequiredViewAsType throws if the layout lacks
 * that id.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sellerex.lectures_bayanat.R;

public class FragmentCategory_ViewBinding implements Unbinder {
  private FragmentCategory target;

  @UiThread
  public FragmentCategory_ViewBinding(FragmentCategory target, View source) {
    this.target = target;

    target.rvCategory = Utils.findRequiredViewAsType(source, R.id.rvCategory, "field 'rvCategory'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCategory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvCategory = null;
  }
}
