/*
 * Attaches a debounced click listener to the tvAddPromo view that calls the dialog's
 * onAddPromoClick, and keeps the view so unbind can detach it. No fields are bound. unbind throws
 * if it is called a second time.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.xcar.R;

public class PromoDialog_ViewBinding implements Unbinder {
  private PromoDialog target;

  private View viewTvAddPromo;

  @UiThread
  public PromoDialog_ViewBinding(final PromoDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvAddPromo, "method 'onAddPromoClick'");
    viewTvAddPromo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddPromoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only the listener needs clearing, since nothing was written into the target.
    target = null;

    viewTvAddPromo.setOnClickListener(null);
    viewTvAddPromo = null;
  }
}
