/*
 * Binds the views of an AudioPlayerActivity to its fields and click handler, and undoes that
 * binding. The constructor looks up each required view under the source view by id, casts it to
 * the field's type and stores it on the target. For the eight control images it also keeps the
 * view in a private field and attaches a debouncing click listener that forwards to
 * target.onClick. unbind may run at most once after construction: it nulls the target's fields,
 * detaches those eight listeners and drops the kept views.
 */
package com.sellerex.lectures_bayanat.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sellerex.lectures_bayanat.R;

public class AudioPlayerActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind nulls it, which is how a second unbind is
   * detected.
   */
  private AudioPlayerActivity target;

  /**
   * Each of these eight fields holds one clickable control, kept only so unbind can detach its
   * click listener.
   */
  private View view2131230895;

  private View view2131230896;

  private View view2131230958;

  private View view2131230882;

  private View view2131230898;

  private View view2131230939;

  private View view2131230904;

  private View view2131230836;

  @UiThread
  public AudioPlayerActivity_ViewBinding(AudioPlayerActivity target) {
    // Uses the window's decor view as the lookup root, so every bound id must exist somewhere in
    // the activity's window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioPlayerActivity_ViewBinding(final AudioPlayerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent; the description names the field and the
    // method, so the failure says which binding broke.
    view = Utils.findRequiredView(source, R.id.playButton, "field 'playButton' and method 'onClick'");
    target.playButton = Utils.castView(view, R.id.playButton, "field 'playButton'", ImageView.class);
    view2131230895 = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the first,
    // so rapid taps don't reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All eight controls share one onClick, which receives the clicked view as its only way to
        // tell them apart.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_control, "field 'mPlayControl' and method 'onClick'");
    target.mPlayControl = Utils.castView(view, R.id.play_control, "field 'mPlayControl'", ImageView.class);
    view2131230896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_control, "field 'mStopControl' and method 'onClick'");
    target.mStopControl = Utils.castView(view, R.id.stop_control, "field 'mStopControl'", ImageView.class);
    view2131230958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_control, "field 'mNextControl' and method 'onClick'");
    target.mNextControl = Utils.castView(view, R.id.next_control, "field 'mNextControl'", ImageView.class);
    view2131230882 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_control, "field 'mPreviousControl' and method 'onClick'");
    target.mPreviousControl = Utils.castView(view, R.id.previous_control, "field 'mPreviousControl'", ImageView.class);
    view2131230898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.shuffle_control, "field 'mShuffleControl' and method 'onClick'");
    target.mShuffleControl = Utils.castView(view, R.id.shuffle_control, "field 'mShuffleControl'", ImageView.class);
    view2131230939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.repeat_control, "field 'mRepeatControl' and method 'onClick'");
    target.mRepeatControl = Utils.castView(view, R.id.repeat_control, "field 'mRepeatControl'", ImageView.class);
    view2131230904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMore, "field 'mMore' and method 'onClick'");
    target.mMore = Utils.castView(view, R.id.ivMore, "field 'mMore'", ImageView.class);
    view2131230836 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // These four views get no listener, so lookup and cast happen in one call and nothing is kept
    // for unbind.
    target.mTimeRemaining = Utils.findRequiredViewAsType(source, R.id.tvTimeRemaining, "field 'mTimeRemaining'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.tvTotalTime, "field 'mTotalTime'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioPlayerActivity target = this.target;
    // A second unbind throws here rather than calling setOnClickListener on views that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent before anything else is released.
    this.target = null;

    target.playButton = null;
    target.mPlayControl = null;
    target.mStopControl = null;
    target.mNextControl = null;
    target.mPreviousControl = null;
    target.mShuffleControl = null;
    target.mRepeatControl = null;
    target.mMore = null;
    target.mTimeRemaining = null;
    target.mTotalTime = null;
    target.toolbar = null;
    target.drawer = null;

    // The anonymous listeners capture target, so removing them breaks the link from each view back
    // to the activity.
    view2131230895.setOnClickListener(null);
    view2131230895 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
    view2131230958.setOnClickListener(null);
    view2131230958 = null;
    view2131230882.setOnClickListener(null);
    view2131230882 = null;
    view2131230898.setOnClickListener(null);
    view2131230898 = null;
    view2131230939.setOnClickListener(null);
    view2131230939 = null;
    view2131230904.setOnClickListener(null);
    view2131230904 = null;
    view2131230836.setOnClickListener(null);
    view2131230836 = null;
  }
}
