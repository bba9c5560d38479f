/*
 * Binds StreamFragment's list and progress bar to its inflated views and clears them again. unbind
 * may run only once; a second call throws.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sellerex.lectures_bayanat.R;

public class StreamFragment_ViewBinding implements Unbinder {
  private StreamFragment target;

  @UiThread
  public StreamFragment_ViewBinding(StreamFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so both views must
    // exist in the layout.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvStreamAudio, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamFragment target = this.target;
    // Checked before clearing, so calling unbind twice fails loudly instead of silently nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
  }
}
