/*
 * Connects DownloadFragment's recyclerView and tvEmpty fields to their views in the given layout,
 * throwing if either id is missing or of the wrong type, and sets both fields back to null on
 * unbind.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sellerex.lectures_bayanat.R;

public class DownloadFragment_ViewBinding implements Unbinder {
  private DownloadFragment target;

  @UiThread
  public DownloadFragment_ViewBinding(DownloadFragment target, View source) {
    this.target = target;

    // The quoted field description is used in the exception message when the view is missing or
    // has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvDownload, "field 'recyclerView'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvEmpty = null;
  }
}
