/*
 * Connects a FeedbackDialog to its layout. It finds the three text inputs and the send icon by id
 * and assigns them to the dialog's fields. It also forwards send-icon clicks to the dialog's
 * onClick through a debouncing listener. unbind nulls the fields and removes the listener, and it
 * throws if called a second time.
 */
package com.sellerex.lectures_bayanat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sellerex.lectures_bayanat.R;

public class FeedbackDialog_ViewBinding implements Unbinder {
  private FeedbackDialog target;

  private View view2131230838;

  @UiThread
  public FeedbackDialog_ViewBinding(final FeedbackDialog target, View source) {
    this.target = target;

    View view;
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", TextInputEditText.class);
    // The input with the etPassword id fills the etEmail field, so that box in the layout is the
    // email box.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etEmail'", TextInputEditText.class);
    target.etFeedback = Utils.findRequiredViewAsType(source, R.id.etFeedback, "field 'etFeedback'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.ivSend, "field 'ivSend' and method 'onClick'");
    target.ivSend = Utils.castView(view, R.id.ivSend, "field 'ivSend'", ImageView.class);
    view2131230838 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackDialog target = this.target;
    // A null target means unbind already ran; the target is cleared just below so a second call
    // lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.etEmail = null;
    target.etFeedback = null;
    target.ivSend = null;

    // Removing the listener stops the send icon from holding a reference back to the dialog.
    view2131230838.setOnClickListener(null);
    view2131230838 = null;
  }
}
