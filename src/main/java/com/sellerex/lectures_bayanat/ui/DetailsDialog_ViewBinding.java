/*
 * Connects a DetailsDialog to its inflated layout. The constructor looks up each required view by
 * id and assigns it to the dialog's field. It also gives the report, favourite and hide icons
 * click listeners that forward to the dialog's onClick. It keeps those three views so unbind can
 * detach their listeners. unbind clears every field and listener and can run only once; a second
 * call throws.
 */
package com.sellerex.lectures_bayanat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sellerex.lectures_bayanat.R;

public class DetailsDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a repeated unbind throw.
   */
  private DetailsDialog target;

  /**
   * This and the next two fields hold the report, favourite and hide icons, so unbind can remove
   * their listeners.
   */
  private View view2131230837;

  private View view2131230834;

  private View view2131230835;

  @UiThread
  public DetailsDialog_ViewBinding(final DetailsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view has a
    // different type, and names the field in the message.
    target.ivSpeakerImage = Utils.findRequiredViewAsType(source, R.id.ivSpeakerImage, "field 'ivSpeakerImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSpeakerName = Utils.findRequiredViewAsType(source, R.id.tvSpeakerName, "field 'tvSpeakerName'", TextView.class);
    // Clickable views are found first and then cast, because the same view object both fills the
    // field and receives the listener.
    view = Utils.findRequiredView(source, R.id.ivReport, "field 'ivReport' and method 'onClick'");
    target.ivReport = Utils.castView(view, R.id.ivReport, "field 'ivReport'", ImageView.class);
    view2131230837 = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivFavourite, "field 'ivFavourite' and method 'onClick'");
    target.ivFavourite = Utils.castView(view, R.id.ivFavourite, "field 'ivFavourite'", ImageView.class);
    view2131230834 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHide, "field 'ivHide' and method 'onClick'");
    target.ivHide = Utils.castView(view, R.id.ivHide, "field 'ivHide'", ImageView.class);
    view2131230835 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The layout id is spelled tvLangugae while the field is tvLanguage; both must stay as they
    // are to match.
    target.tvLanguage = Utils.findRequiredViewAsType(source, R.id.tvLangugae, "field 'tvLanguage'", TextView.class);
    target.tvLength = Utils.findRequiredViewAsType(source, R.id.tvLength, "field 'tvLength'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvHide = Utils.findRequiredViewAsType(source, R.id.tvHide, "field 'tvHide'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSpeakerImage = null;
    target.tvTitle = null;
    target.tvSpeakerName = null;
    target.ivReport = null;
    target.ivFavourite = null;
    target.ivHide = null;
    target.tvLanguage = null;
    target.tvLength = null;
    target.tvSize = null;
    target.tvHide = null;

    // Removing the listeners stops the views from holding a reference back to the dialog.
    view2131230837.setOnClickListener(null);
    view2131230837 = null;
    view2131230834.setOnClickListener(null);
    view2131230834 = null;
    view2131230835.setOnClickListener(null);
    view2131230835 = null;
  }
}
