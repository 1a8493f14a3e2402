/*
 * Binds MyBookDetailActivity's booking-detail views for Butter Knife. For each required id it
 * finds the view under the root and casts it into a target field. Clickable views get a debounced
 * listener that calls the matching handler on the activity. unbind nulls every field, then removes
 * every click listener, and can run only once.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class MyBookDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings are already gone.
   */
  private MyBookDetailActivity target;

  /**
   * One saved view per click binding, kept so unbind can remove exactly those listeners.
   */
  private View btnMessageView;
  private View btnCallView;
  private View btnCancelView;
  private View btnLinkTrackView;
  private View tvEditToBookView;
  private View tvEditExDestinationView;
  private View btnSOSView;
  private View btnShareLocationView;
  private View btnWrongPsgView;
  private View tvEditNoteView;

  @UiThread
  public MyBookDetailActivity_ViewBinding(MyBookDetailActivity target) {
    // This form binds against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyBookDetailActivity_ViewBinding(final MyBookDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the message
    // names the field.
    target.mContentButton = Utils.findRequiredViewAsType(source, R.id.containerButton, "field 'mContentButton'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.llScroll, "field 'mScrollView'", LinearLayout.class);
    target.mContentInfo = Utils.findRequiredViewAsType(source, R.id.containerDriver, "field 'mContentInfo'", LinearLayout.class);
    // The description names both the field and the handler, so a missing view reports everything
    // that depends on it.
    view = Utils.findRequiredView(source, R.id.btnMessage, "field 'mBtnMessage' and method 'onMessageClick'");
    target.mBtnMessage = Utils.castView(view, R.id.btnMessage, "field 'mBtnMessage'", Button.class);
    btnMessageView = view;
    // The debouncing listener filters rapid repeat taps before onMessageClick, so one tap cannot
    // fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCall, "field 'mBtnCall' and method 'onCallClick'");
    target.mBtnCall = Utils.castView(view, R.id.btnCall, "field 'mBtnCall'", Button.class);
    btnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelBook, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btnCancelBook, "field 'mBtnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLinkTrack, "field 'btnLinkTrack' and method 'onLinkTrackClick'");
    target.btnLinkTrack = Utils.castView(view, R.id.btnLinkTrack, "field 'btnLinkTrack'", Button.class);
    btnLinkTrackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLinkTrackClick();
      }
    });
    target.tvDestination = Utils.findRequiredViewAsType(source, R.id.tvDestination, "field 'tvDestination'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvEditToBook, "field 'tvEditToBook' and method 'onEditDestinationClick'");
    // Despite its name the field holds an ImageButton, because castView checks the stated class.
    target.tvEditToBook = Utils.castView(view, R.id.tvEditToBook, "field 'tvEditToBook'", ImageButton.class);
    tvEditToBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditDestinationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEditExDestination, "field 'tvEditExDestination' and method 'onEditExDestinationClick'");
    target.tvEditExDestination = Utils.castView(view, R.id.tvEditExDestination, "field 'tvEditExDestination'", ImageButton.class);
    tvEditExDestinationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditExDestinationClick();
      }
    });
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
    // These two are bound as plain View with no cast, so any view type fits.
    target.llExDestination = Utils.findRequiredView(source, R.id.llExDestination, "field 'llExDestination'");
    target.viewBelowAddAddress = Utils.findRequiredView(source, R.id.viewBelowAddAddress, "field 'viewBelowAddAddress'");
    view = Utils.findRequiredView(source, R.id.btnSOS, "field 'btnSOS' and method 'onSOSClick'");
    target.btnSOS = Utils.castView(view, R.id.btnSOS, "field 'btnSOS'", ImageButton.class);
    btnSOSView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSOSClick();
      }
    });
    // The parent scroll container is bound by type only; it gets no listener.
    target.llParentScroll = Utils.findRequiredViewAsType(source, R.id.llParentScroll, "field 'llParentScroll'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnShareLocation, "field 'btnShareLocation' and method 'onShareLocationClick'");
    target.btnShareLocation = Utils.castView(view, R.id.btnShareLocation, "field 'btnShareLocation'", ImageButton.class);
    btnShareLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareLocationClick();
      }
    });
    // Bound only for its click handler, with no field on the target, so unbind only detaches the
    // listener.
    view = Utils.findRequiredView(source, R.id.btnWrongPsg, "method 'onWrongPsgClick'");
    btnWrongPsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWrongPsgClick();
      }
    });
    // Like the wrong-passenger button, this view exists only to route clicks to onEditNoteClick.
    view = Utils.findRequiredView(source, R.id.tvEditNote, "method 'onEditNoteClick'");
    tvEditNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditNoteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBookDetailActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding never points at a half-cleared target.
    this.target = null;

    // Every field set in the constructor is nulled here; fields are cleared before listeners are
    // removed.
    target.mContentButton = null;
    target.mScrollView = null;
    target.mContentInfo = null;
    target.mBtnMessage = null;
    target.mBtnCall = null;
    target.mBtnCancel = null;
    target.btnLinkTrack = null;
    target.tvDestination = null;
    target.tvEditToBook = null;
    target.tvEditExDestination = null;
    target.tvDiscount = null;
    target.llExDestination = null;
    target.viewBelowAddAddress = null;
    target.btnSOS = null;
    target.llParentScroll = null;
    target.btnShareLocation = null;

    // Removing each listener stops clicks from reaching an unbound activity; the saved view is
    // then released.
    btnMessageView.setOnClickListener(null);
    btnMessageView = null;
    btnCallView.setOnClickListener(null);
    btnCallView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnLinkTrackView.setOnClickListener(null);
    btnLinkTrackView = null;
    tvEditToBookView.setOnClickListener(null);
    tvEditToBookView = null;
    tvEditExDestinationView.setOnClickListener(null);
    tvEditExDestinationView = null;
    btnSOSView.setOnClickListener(null);
    btnSOSView = null;
    btnShareLocationView.setOnClickListener(null);
    btnShareLocationView = null;
    // The views with no field still need their listeners removed here.
    btnWrongPsgView.setOnClickListener(null);
    btnWrongPsgView = null;
    tvEditNoteView.setOnClickListener(null);
    tvEditNoteView = null;
  }
}
