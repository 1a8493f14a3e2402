/*
 * Wires ReceiptDetailActivity's views. The constructor looks up the required views in the given
 * root, assigns the two view fields, and attaches debounced click listeners that call the
 * activity's handlers; unbind later clears all of them. Both the scroll arrow and its container
 * call onScroll. The single-argument constructor uses the window's decor view as the root.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class ReceiptDetailActivity_ViewBinding implements Unbinder {
  private ReceiptDetailActivity target;

  /**
   * Each of these fields holds a view that has a click listener, so unbind can detach it.
   */
  private View view2131296534;

  private View view2131296563;

  private View view2131296606;

  private View view2131296608;

  @UiThread
  public ReceiptDetailActivity_ViewBinding(ReceiptDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiptDetailActivity_ViewBinding(final ReceiptDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is missing, so a layout lacking
    // any of these views fails when binding rather than on first use.
    view = Utils.findRequiredView(source, R.id.ivScrollReceipt, "field 'ivScrollReceipt' and method 'onScroll'");
    target.ivScrollReceipt = Utils.castView(view, R.id.ivScrollReceipt, "field 'ivScrollReceipt'", ImageView.class);
    view2131296534 = view;
    // DebouncingOnClickListener ignores further clicks until its reset runs on the next
    // main-thread pass, so a rapid double tap calls onScroll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScroll();
      }
    });
    target.tvPaidDetail = Utils.findRequiredViewAsType(source, R.id.tvPaidDetail, "field 'tvPaidDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llContainScr, "method 'onScroll'");
    view2131296563 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScroll();
      }
    });
    view = Utils.findRequiredView(source, R.id.llStatusRD, "method 'onStatusClick'");
    view2131296606 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
    view2131296608 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubTotalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptDetailActivity target = this.target;
    // A second unbind throws instead of silently passing, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivScrollReceipt = null;
    target.tvPaidDetail = null;

    // Listeners are removed so the views no longer hold callbacks that reach the activity.
    view2131296534.setOnClickListener(null);
    view2131296534 = null;
    view2131296563.setOnClickListener(null);
    view2131296563 = null;
    view2131296606.setOnClickListener(null);
    view2131296606 = null;
    view2131296608.setOnClickListener(null);
    view2131296608 = null;
  }
}
