/*
 * Wires a ReferFragment to its layout and undoes that wiring on unbind. The constructor finds each
 * view by id and stores it in the fragment's field. For clickable views it also keeps the view in
 * a private field and sets a listener that calls the matching fragment method. The llShare view
 * gets only a listener, with no fragment field. unbind nulls the fragment fields, then removes the
 * five listeners; it must follow the constructor and can succeed only once.
 */
package com.mivitra.taxi.client.feature.refer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class ReferFragment_ViewBinding implements Unbinder {
  private ReferFragment target;

  /**
   * The five clickable views are kept here so that unbind can remove their listeners even after
   * the fragment's fields are nulled.
   */
  private View emailSupportView;
  private View emailSupport2View;
  private View hotlineView;
  private View referralView;
  private View shareView;

  @UiThread
  public ReferFragment_ViewBinding(final ReferFragment target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the listener. The quoted text names the field and
    // the method, so a missing view reports both.
    view = Utils.findRequiredView(source, R.id.tvEmail1, "field 'tvEmail1' and method 'onEmailSupportClick'");
    target.tvEmail1 = Utils.castView(view, R.id.tvEmail1, "field 'tvEmail1'", TextView.class);
    emailSupportView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmailSupportClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEmail2, "field 'tvEmail2' and method 'onEmailSupport2Click'");
    target.tvEmail2 = Utils.castView(view, R.id.tvEmail2, "field 'tvEmail2'", TextView.class);
    emailSupport2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmailSupport2Click();
      }
    });
    target.llHotLine = Utils.findRequiredViewAsType(source, R.id.llHotLine, "field 'llHotLine'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvHotline, "field 'tvHotline' and method 'onHotlineClick'");
    target.tvHotline = Utils.castView(view, R.id.tvHotline, "field 'tvHotline'", TextView.class);
    hotlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHotlineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReferral, "field 'btnReferral' and method 'onReferralClick'");
    target.btnReferral = Utils.castView(view, R.id.btnReferral, "field 'btnReferral'", TextView.class);
    referralView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReferralClick();
      }
    });
    target.tvDescriptionReferral = Utils.findRequiredViewAsType(source, R.id.tvDescriptionReferral, "field 'tvDescriptionReferral'", TextView.class);
    // llShare is looked up only to receive the share click handler.
    view = Utils.findRequiredView(source, R.id.llShare, "method 'onShareClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmail1 = null;
    target.tvEmail2 = null;
    target.llHotLine = null;
    target.tvHotline = null;
    target.btnReferral = null;
    target.tvDescriptionReferral = null;

    // Removing each listener drops the anonymous listener objects, which keep a reference to the
    // fragment they call.
    emailSupportView.setOnClickListener(null);
    emailSupportView = null;
    emailSupport2View.setOnClickListener(null);
    emailSupport2View = null;
    hotlineView.setOnClickListener(null);
    hotlineView = null;
    referralView.setOnClickListener(null);
    referralView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
